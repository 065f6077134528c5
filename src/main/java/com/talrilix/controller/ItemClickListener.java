/*
 * Runs the Runnable held in a system-list row's tag, swaps the row's icon for a loading indicator,
 * and posts ItemDelayedReset to undo that 500 ms later; a null tag does nothing.
 */
package com.talrilix.controller;

import android.view.View;

import com.talrilix.R;

class ItemClickListener implements View.OnClickListener {
    final ChildItemAdapter adapter;

    ItemClickListener(ChildItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) return;
        ((Runnable) v.getTag()).run();
        v.findViewById(R.id.module_item_img).setVisibility(View.GONE);
        v.findViewById(R.id.module_item_current_loading).setVisibility(View.VISIBLE);
        v.postDelayed(new ItemDelayedReset(this, v), 500);
    }


}
