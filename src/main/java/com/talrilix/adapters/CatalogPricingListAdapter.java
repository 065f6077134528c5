/*
 * Supplies a list view with one pricing row per entry, showing branch, price type, price,
 * discount, net price, profit and date range. Entries come from an internal list grown by addItems
 * or emptied by clear, each change notifying the view. getView reuses a recycled row with its
 * cached holder or inflates a new one, then sets every field, so nothing from the row's earlier
 * use remains. Rows alternate dark and light backgrounds by position.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Pricing;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class CatalogPricingListAdapter extends SimpleAdapter {

    private ArrayList<Pricing> list = null;
    private Context context = null;

    /**
     * Only stored and returned here; callers set it, and nothing in this adapter reads it.
     */
    private boolean has_more_rows = false;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing; rows are served
     * by the overrides below, not by the base adapter's data.
     */
    public CatalogPricingListAdapter(Context context, int resource, ArrayList<Pricing> list) {
        super(context, null, resource, null, null);

        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<Pricing>(0);

        this.context = context;
    }


    /**
     * Appends in order without a duplicate check; new_list must not be null.
     */
    public void addItems(ArrayList<Pricing> new_list) {
        list.addAll(new_list);

        notifyDataSetChanged();
    }


    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    /**
     * Ids are positions, so they say nothing stable about which pricing entry a row holds.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a newly inflated row needs its widgets looked up; a recycled one already has its
        // holder in the tag.
        if (convertView != null) {
            v = convertView;
        } else {

			/*
             * Inflate a new row
			 */
            v = vi.inflate(R.layout.catalog_item_details_pricing_list_item, parent, false);

			/*
			 * The view holder pattern caches the widget lookups so findViewById runs only once per row view.
			 */
            holder = new ViewHolder();

            holder.branch = (TextView) v.findViewById(R.id.branch);
            holder.branch.setSelected(true);
            holder.priceType = (TextView) v.findViewById(R.id.price_type);
            holder.priceType.setSelected(true);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.price.setSelected(true);
            holder.discount = (TextView) v.findViewById(R.id.discount);
            holder.discount.setSelected(true);
            holder.nettoPrice = (TextView) v.findViewById(R.id.netto_price);
            holder.nettoPrice.setSelected(true);
            holder.profit = (TextView) v.findViewById(R.id.profit);
            holder.profit.setSelected(true);
            holder.rangeDates = (TextView) v.findViewById(R.id.range_dates);
            holder.rangeDates.setSelected(true);

            v.setTag(holder);
        }

        holder = (ViewHolder) v.getTag();

        // Branch, price type and date range are shown exactly as returned, with no blanking.
        holder.branch.setText(list.get(position).getBranch());
        holder.priceType.setText((list.get(position).getType()));
        // Each money column shows two decimals, or stays blank when the value is exactly zero: a
        // discount of 12.5 shows 12.50, -4 shows -4.00, and 0 shows nothing.
        holder.price.setText((list.get(position).getPrice() != 0.0) ? String.format("%.2f", list.get(position).getPrice()) : "");
        holder.discount.setText((list.get(position).getDiscount() != 0.0) ? String.format("%.2f", list.get(position).getDiscount()) : "");
        holder.nettoPrice.setText((list.get(position).getNettoPrice() != 0.0) ? String.format("%.2f", list.get(position).getNettoPrice()) : "");
        holder.profit.setText((list.get(position).getProfit() != 0.0) ? String.format("%.2f", list.get(position).getProfit()) : "");
        holder.rangeDates.setText((list.get(position).getRangeDates()));

        // Even positions are dark and odd positions light, so neighbouring rows always differ.
        v.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());

        return v;
    }


    /**
     * Holds the widgets of a row
     */
    private static class ViewHolder {
        TextView branch;
        TextView priceType;
        TextView price;
        TextView discount;
        TextView nettoPrice;
        TextView profit;
        TextView rangeDates;
    }


    /**
     * Throws IndexOutOfBoundsException on an empty list, because the index becomes -1.
     */
    public Pricing getlastItem() {
        return list.get(list.size() - 1);
    }


    public boolean hasMoreRows() {
        return has_more_rows;
    }


    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }
}
