package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

/**
 * Adapter for a paged list of Store rows. All row data comes from the list field; SimpleAdapter's
 * map-based data is not used.
 */
public class StoreListAdapter extends SimpleAdapter {
    private ArrayList<Store> list = null;
    private boolean has_more_rows = false;
    private Context context = null;

    /**
     * Init & Instantiation.
     *
     * @param context The Context the view is running in.
     * @param layout  Resource identifier of a view layout that renders the values in data.
     * @param list    The data to be displayed.
     */
    public StoreListAdapter(Context context, int layout, ArrayList<Store> list) {
        // Null data, from and to work only because getCount, getItem and getView are all
        // overridden to read from list.
        super(context, null, layout, null, null);
        this.list = list;
        // A null list is replaced with an empty one, so later methods never check for null.
        if (list == null) this.list = new ArrayList<Store>(0);
        this.context = context;
    }

    /**
     * Adds more items to the list.
     *
     * @param items The items to be added.
     */
    public void addItems(ArrayList<Store> items, int currentPage) {
        // Every page except page 1 is preceded by a placeholder Store with two empty fields and
        // the "show more rows" label. Two pages of 10 give 21 rows, with the placeholder at index
        // 10.
        if (currentPage != 1)
            list.add(new Store("", "", context.getResources().getString(R.string.label_show_more_rows)));
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clears all items from the list.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Gets the count of the items in the list.
     */
    public int getCount() {
        return list.size();
    }

    /**
     * Gets an item out of the list.
     *
     * @param position The position of the item.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Gets hold of the row identifier of an item.
     *
     * @param position The position of the item.
     */
    public long getItemId(int position) {
        // The row id is the position, so ids shift whenever rows are added or cleared.
        return position;
    }

    /**
     * Returns a view for a row.
     *
     * @param position    Row number.
     * @param view        The view to be returned.
     * @param parent_view The parent.
     */
    public View getView(int position, View view, ViewGroup parent_view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.store_list_adapter, parent_view, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.stor_name);
            holder.kodView = (TextView) view.findViewById(R.id.stor_kod);
            view.setTag(holder);
        }
        // The holder is read from the tag for both fresh and recycled views, so a recycled view
        // must come from the same row layout.
        holder = (ViewHolder) view.getTag();
        holder.nameView.setText(list.get(position).getName());
        holder.kodView.setText(String.valueOf(list.get(position).getKod()));

        // Rows alternate colors: even positions (0, 2, ...) get the dark select color, odd
        // positions the light one.
        int colorPos = position % 2;
        //display background for all items
        int background_color;
        if (colorPos == 0)
            background_color = ColorChooser.getColorDarkSimpleSelect();
        else
            background_color = ColorChooser.getColorLightSimpleSelect();

        view.setBackgroundResource(background_color);

        return view;
    }

    /**
     * Gets the last item in the list.
     */
    public Store getlastItem() {
        // Throws if the list is empty.
        return list.get(list.size() - 1);
    }

    public boolean hasMoreRows() {
        return has_more_rows;
    }

    /**
     * Refreshes the store list.
     */
    public void refresh() {
        StoresLoadTask task = new StoresLoadTask(context, this, null, null);
        // Reloads for the current customer code. The list is not cleared here before the task
        // runs.
        task.execute(new String[]{UniRequest.customer.getCode()});
    }

    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }

    class ViewHolder {
        TextView nameView;
        TextView kodView;
    }


}
