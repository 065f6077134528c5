/*
 * Posted by ItemClickListener 500 ms after a system-list action runs: restores the row's icon,
 * hides the loading indicator and closes the drawer through MasterActivity, reaching the
 * controller via listener and adapter.
 */
package com.talrilix.controller;

import android.view.View;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;

class ItemDelayedReset implements Runnable{
    private ItemClickListener listener;
    private View view;

    ItemDelayedReset(ItemClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        view.findViewById(R.id.module_item_img).setVisibility(View.VISIBLE);
        view.findViewById(R.id.module_item_current_loading).setVisibility(View.GONE);

        ((MasterActivity)listener.adapter.controller. mContext).closeDrawer();
    }
}
