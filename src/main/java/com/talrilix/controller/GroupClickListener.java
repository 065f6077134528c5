/*
 * Handles taps on group rows of the module list. An enabled group becomes the current and last
 * selected item, its expanded flag flips and the adapter refreshes; if it has a click action, the
 * action runs, the row's icon gives way to a loading indicator, and GroupDelayedReset undoes that
 * and closes the drawer 500 ms later.
 */
package com.talrilix.controller;

import android.view.View;
import android.widget.ExpandableListView;

import com.talrilix.R;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final NavigationDrawerController controller;

    GroupClickListener(NavigationDrawerController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        if (!controller.  mModuleListGroupItem[groupPosition].isEnabled()) {
            return false;
        }

        controller.mCurrentSelectedModuleListItem =  controller.mModuleListGroupItem[groupPosition];
        controller.  mLastSelectedModuleListItem =  controller.  mModuleListGroupItem[groupPosition];
        Runnable action =  controller. mCurrentSelectedModuleListItem.getOnClickAction();
        controller.  mModuleListGroupItem[groupPosition].setExpanded(!controller.   mModuleListGroupItem[groupPosition].isExpanded());

        controller. moduleListAdapter.notifyDataSetChanged();
        if (action != null) {
            action.run();
            v.findViewById(R.id.module_item_img).setVisibility(View.GONE);
            v.findViewById(R.id.module_item_current_loading).setVisibility(View.VISIBLE);
            v.postDelayed(new GroupDelayedReset(this, v), 500);
        }

        // Collapse other expanded groups that have no children
        for (int i = 0; i < controller. mModuleListGroupItem.length; i++) {
            if (controller. mModuleListGroupItem[i].isExpanded() && i != groupPosition) {
                // For example, with group 2 tapped and groups 0 and 4 expanded, group 0 with no
                // children collapses while group 4 with three children stays open.
                if (controller. mModuleListChildItem[i].length == 0)
                    controller. mModuleListGroupItem[i].setExpanded(false);
            }
        }
        return false;

    }
}
