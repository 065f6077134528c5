package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.modelsMatrix.ModuleListItem;

/**
 * The modules drawer of MasterActivity: one group row per module, its functions as child rows.
 * Group clicks are handled by the controller's GroupClickListener. A child row runs its own action
 * when tapped, the way the system list rows of ChildItemAdapter do: the row's tag holds the
 * action, the icon gives way to the loading spinner for 500 ms, then the drawer closes.
 */
public class ModulesListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ModuleListItem[] groupItems;
    /**
     * Read by group position, so it needs at least as many rows as there are groups.
     */
    private ModuleListItem[][] childItems;
    private View.OnClickListener childClickListener = new ChildRowClickListener();

    public ModulesListAdapter(Context context, ModuleListItem[] groupItems, ModuleListItem[][] childItems) {
        this.context = context;
        this.groupItems = groupItems;
        this.childItems = childItems;
    }

    @Override
    public int getGroupCount() {
        return groupItems.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupItems[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_module_group, parent, false);
        }
        ModuleListItem item = groupItems[groupPosition];
        // A recycled row may still show another group's loading spinner.
        row.findViewById(R.id.module_item_img).setVisibility(View.VISIBLE);
        row.findViewById(R.id.module_item_current_loading).setVisibility(View.GONE);
        // Disabled items are drawn at 60% opacity, as in ChildItemAdapter.
        row.setAlpha(item.isEnabled() ? 1.0f : 0.6f);
        ((TextView) row.findViewById(R.id.module_item_text_title)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.module_item_img)).setImageResource(item.getImageRes());
        // The module's secondary color marks it while it is open, its primary color otherwise.
        row.setBackgroundColor(item.isExpanded() ? item.getSecondaryColor() : item.getPrimaryColor());
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_module_child, parent, false);
        }
        row.findViewById(R.id.item_module_child_hover).setVisibility(View.GONE);
        row.findViewById(R.id.module_item_current_loading).setVisibility(View.GONE);
        row.setBackgroundColor(Color.WHITE);
        ModuleListItem item = childItems[groupPosition][childPosition];
        row.setAlpha(item.isEnabled() ? 1.0f : 0.6f);
        ((TextView) row.findViewById(R.id.module_item_text_title)).setText(item.getTitle());
        int iconRes = item.getImageRes();
        // -1 means no icon; INVISIBLE keeps its space so the titles stay aligned.
        if (iconRes != -1) {
            row.findViewById(R.id.module_item_img_layout).setVisibility(View.VISIBLE);
            row.findViewById(R.id.module_item_img).setVisibility(View.VISIBLE);
            ((ImageView) row.findViewById(R.id.module_item_img)).setImageResource(iconRes);
        } else {
            row.findViewById(R.id.module_item_img_layout).setVisibility(View.INVISIBLE);
        }
        row.setOnClickListener(childClickListener);
        // The tag carries the click action that ChildRowClickListener runs.
        row.setTag(item.getOnClickAction());
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Runs the action in the row's tag, shows the spinner in place of the icon, and after 500 ms
     * restores the icon and closes the drawer, as ItemClickListener and ItemDelayedReset do.
     */
    private class ChildRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (v.getTag() == null) return;
            ((Runnable) v.getTag()).run();
            v.findViewById(R.id.module_item_img).setVisibility(View.GONE);
            v.findViewById(R.id.module_item_current_loading).setVisibility(View.VISIBLE);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.findViewById(R.id.module_item_img).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.module_item_current_loading).setVisibility(View.GONE);
                    ((MasterActivity) context).closeDrawer();
                }
            }, 500);
        }
    }
}
