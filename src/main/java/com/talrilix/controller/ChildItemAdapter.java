/*
 * Feeds the drawer's plain system list from one fixed row, index 9, of the controller's child-item
 * table, so the list's length and contents follow that array. Each row shows its item's title and
 * icon, is dimmed when disabled, and shares a single ItemClickListener that reads the row's tag
 * for the action to run.
 */
package com.talrilix.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.modelsMatrix.ModuleListItem;

class ChildItemAdapter extends ArrayAdapter {
    final NavigationDrawerController controller;
    private View.OnClickListener clickListener = new ItemClickListener(this);

    ChildItemAdapter(NavigationDrawerController controller, Context context, int moduleItemChild) {
        super(context, R.layout.item_module_child);

            this.controller = controller;
    }

    @Override
    public int getCount() {
        // Read on every call, so mModuleListChildItem must hold at least ten rows before the list
        // asks for its size.
        return controller. mModuleListChildItem[9].length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (null == row) {

            LayoutInflater layoutInflater = LayoutInflater.from(ComaxApplication.getInstance());
            row = layoutInflater.inflate(R.layout.item_module_child, null);
        }
        // A recycled row still carries an earlier item's state, so hover, background, listener and
        // tag are reset every time; for a null item the old title and icon stay.
        row.findViewById(R.id.item_module_child_hover).setVisibility(View.GONE);
        row.setBackgroundColor(Color.WHITE);
        ModuleListItem rowItem = controller.mModuleListChildItem[9][position];


        if (rowItem != null) {
            row.setAlpha(rowItem.isEnabled() ? 1.0f : 0.6f);
            ((TextView) row.findViewById(R.id.module_item_text_title)).setText(rowItem.getTitle());
            int iconRes = rowItem.getImageRes();
            // -1 means no icon; INVISIBLE keeps the image's space in the layout, where GONE would
            // remove it.
            if (iconRes != -1) {
                row.findViewById(R.id.module_item_img_layout).setVisibility(View.VISIBLE);
                ((ImageView) row.findViewById(R.id.module_item_img)).setImageResource(iconRes);
            } else {
                row.findViewById(R.id.module_item_img_layout).setVisibility(View.INVISIBLE);
            }
        }
        row.setOnClickListener(clickListener);
        // The tag carries the click action that ItemClickListener runs. A disabled item carries
        // none, so its tap does nothing, as with the group and child lists.
        row.setTag(rowItem != null && rowItem.isEnabled() ? rowItem.getOnClickAction() : null);
        return row;
    }


}
