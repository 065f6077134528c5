/*
 * Posted by GroupClickListener 500 ms after a group action runs: shows the row's icon again, hides
 * the loading indicator and closes the drawer, which needs the controller's context to be a
 * MasterActivity.
 */
package com.talrilix.controller;

import android.view.View;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;

class GroupDelayedReset implements Runnable{
    private GroupClickListener listener;
    private View view;

    GroupDelayedReset(GroupClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        view.findViewById(R.id.module_item_img).setVisibility(View.VISIBLE);
        view.findViewById(R.id.module_item_current_loading).setVisibility(View.GONE);

        ((MasterActivity)listener.controller. mContext).closeDrawer();
    }
}
