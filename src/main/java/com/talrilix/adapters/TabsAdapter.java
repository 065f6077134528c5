package com.talrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.objects.TabObject;

import java.util.ArrayList;

/**
 * The tab strip of MasterActivity: one tab per open screen, at most one of them selected. Tapping
 * a tab selects it and tells the activity; the close button removes it and shows another tab.
 */
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.ViewHolder> {

    private Context context;
    private MasterActivity masterActivity;
    private ArrayList<TabObject> list = new ArrayList<>();

    public TabsAdapter(Context context, MasterActivity masterActivity) {
        this.context = context;
        this.masterActivity = masterActivity;
    }

    /**
     * The new tab goes last. When it comes selected, every other tab is unselected.
     */
    public void addItem(TabObject tabObject) {
        if (tabObject.isSelected()) {
            for (TabObject tab : list) {
                tab.setSelected(false);
            }
        }
        list.add(tabObject);
        notifyDataSetChanged();
    }

    /**
     * The list itself, not a copy.
     */
    public ArrayList<TabObject> getCurrentlist() {
        return list;
    }

    /**
     * Marks the tab at position as the only selected one; the activity shows its screen itself.
     */
    public void setSelectedExistingTab(int position) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the tab with this id. When it was the selected one, the tab now at its place (or the
     * last one) is selected and shown; with no tab left the activity shows its placeholder.
     */
    public void closeTab(Integer tabId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTabId().equals(tabId)) {
                boolean wasSelected = list.get(i).isSelected();
                list.remove(i);
                if (list.isEmpty()) {
                    notifyDataSetChanged();
                    masterActivity.onTabClicked(null);
                } else if (wasSelected) {
                    selectTab(Math.min(i, list.size() - 1));
                } else {
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    private void selectTab(int position) {
        setSelectedExistingTab(position);
        masterActivity.onTabClicked(list.get(position).getTabId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TabObject tab = list.get(position);
        holder.name.setText(tab.getTabName());
        holder.itemView.setBackgroundColor(context.getResources().getColor(tab.isSelected() ? R.color.white : R.color.lightgray));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder.getAdapterPosition());
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTab(tab.getTabId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageButton close;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_tab_name);
            close = (ImageButton) itemView.findViewById(R.id.item_tab_close);
        }
    }
}
