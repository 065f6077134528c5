/*
 * Lists price history entries, holding them in its own list of Price objects instead of the map
 * data a SimpleAdapter normally uses. Each row shows a date, a price and a discount, and a price
 * or discount that parses to zero is left blank. addItems appends and clear empties, and both
 * trigger a redraw. The has_more_rows flag is only stored and returned here.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Price;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Utils;

import java.util.ArrayList;

public class PriceHistoryListAdapter extends SimpleAdapter {
    private ArrayList<Price> list = null;
    private Context context = null;
    private boolean has_more_rows = false;

    public PriceHistoryListAdapter(Context context, int resource, ArrayList<Price> list) {

        // Null data, keys and view ids go to the superclass because getCount, getItem and getView
        // are overridden to read list.
        super(context, null, resource, null, null);
        this.list = list;
        // A null list becomes an empty one, so getCount returns 0 and addItems can append.
        if (this.list == null) this.list = new ArrayList<Price>(0);
        this.context = context;
    }

    public void addItems(ArrayList<Price> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        this.list.clear();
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        // A new row and holder are built only when no recycled view is given; the holder rides on
        // the view's tag.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.price_history_row, parent, false);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.pricehistory_date_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.pricehistory_price_tv);
            holder.discountView = (TextView) convertView.findViewById(R.id.pricehistory_discount_tv);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        holder.dateView.setText(list.get(position).getDate());
        // The price text is shown as given unless it parses to zero, e.g. "0.00" blanks the cell
        // while "12.5" stays "12.5".
        holder.priceView.setText(Utils.parseDouble(list.get(position).getPrice()) != 0 ? list.get(position).getPrice() : "");
        holder.discountView.setText(Utils.parseDouble(list.get(position).getDiscount()) != 0 ? list.get(position).getDiscount() : "");
        // Even positions get the dark background and odd ones the light one.
        convertView.setBackgroundResource((position % 2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
        return convertView;
    }

    public Price getlastItem() {
        // On an empty list this calls get(-1), which throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    public boolean hasMoreRows() {
        return has_more_rows;
    }

    public void setHasMoreRows(boolean bool) {
        has_more_rows = bool;
    }

    private class ViewHolder {
        TextView dateView;
        TextView priceView;
        TextView discountView;
    }
}
