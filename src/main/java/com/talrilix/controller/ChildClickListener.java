/*
 * Handles taps on child rows of the module list: a disabled child is ignored, while an enabled one
 * becomes both the current and the last selected item in the shared controller, and the drawer is
 * closed when that item has a click action.
 */
package com.talrilix.controller;

import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    private NavigationDrawerController controller;

    ChildClickListener(NavigationDrawerController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (!controller.  mModuleListChildItem[groupPosition][childPosition].isEnabled()) {
            return false;
        }
        controller.mCurrentSelectedModuleListItem = controller.mModuleListChildItem[groupPosition][childPosition];
        controller.  mLastSelectedModuleListItem = controller.  mModuleListChildItem[groupPosition][childPosition];
        if (controller.mCurrentSelectedModuleListItem.getOnClickAction() != null) {
            controller.mDrawerLayout.closeDrawer(Gravity.START);
        }
        return false;
    }
}
