/*
 * Shows price list rows from its own list of PriceList objects, bypassing SimpleAdapter's map
 * data. Each row has a code, a name and three amounts. A null or zero value leaves its cell blank,
 * and a negative mhr or netto is drawn in red. Rows are recycled through a view holder kept on
 * each view's tag, and the inflater is fetched once in the constructor.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.PriceList;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class PriceListAdapter extends SimpleAdapter {
    private ArrayList<PriceList> list = null;
    private boolean has_more_rows = false;
    /**
     * Shared across getView calls but always reloaded from the view's tag before use, so its
     * earlier value never matters.
     */
    private ViewHolder holder = null;
    private LayoutInflater layout_inflater = null;

    public PriceListAdapter(Context context, int resource, ArrayList<PriceList> list) {

        super(context, null, resource, null, null);
        this.list = list;
        // A null list becomes empty, so counting and appending still work.
        if (this.list == null) this.list = new ArrayList<PriceList>(0);
        layout_inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public void addItems(ArrayList<PriceList> list) {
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
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.price_list_row, parent, false);
            holder = new ViewHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.pricelist_code_tv);
            // Each text view is set selected once when its row is built; recycled rows keep that
            // state.
            holder.codeView.setSelected(true);
            holder.nameView = (TextView) convertView.findViewById(R.id.pricelist_name_tv);
            holder.nameView.setSelected(true);
            holder.mhrView = (TextView) convertView.findViewById(R.id.pricelist_mhr_tv);
            holder.mhrView.setSelected(true);
            holder.aczDisView = (TextView) convertView.findViewById(R.id.pricelist_acz_dis_tv);
            holder.aczDisView.setSelected(true);
            holder.nettoView = (TextView) convertView.findViewById(R.id.pricelist_netto_tv);
            holder.nettoView.setSelected(true);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        PriceList priceList = list.get(position);
        // Null or zero codes are blank; others print without decimals, e.g. 1234.0 shows as
        // "1234".
        if (priceList.getKod() != null && priceList.getKod() != 0) {
            holder.codeView.setText(String.format("%.0f", priceList.getKod()));
        } else {
            // The text is cleared only when not already empty, since a recycled view still carries
            // the text of an earlier row.
            if (!holder.codeView.getText().toString().isEmpty()) holder.codeView.setText("");
        }
        if (priceList.getName() != null && !priceList.getName().isEmpty()) {
            holder.nameView.setText(priceList.getName());
        } else {
            if (!holder.nameView.getText().toString().isEmpty()) holder.nameView.setText("");
        }
        if (priceList.getMhr() != null && priceList.getMhr() != 0) {
            // The colour is set both ways because a recycled view keeps the colour of its earlier
            // row; e.g. -3.456 shows as "-3.46" in red.
            if (priceList.getMhr() < 0) {
                holder.mhrView.setTextColor(Color.RED);
            } else {
                holder.mhrView.setTextColor(Color.BLACK);
            }
            holder.mhrView.setText(String.format("%.2f", priceList.getMhr()));
        } else {
            // A blank mhr leaves the colour unchanged, which has no effect while the text is
            // empty.
            if (!holder.mhrView.getText().toString().isEmpty()) holder.mhrView.setText("");
        }
        if (priceList.getAczDis() != null && priceList.getAczDis() != 0) {
            // Two decimals are shown, with the separator taken from the default locale.
            holder.aczDisView.setText(String.format("%.2f", priceList.getAczDis()));
        } else {
            if (!holder.aczDisView.getText().toString().isEmpty()) holder.aczDisView.setText("");
        }
        if (priceList.getNetto() != null && priceList.getNetto() != 0) {
            // Same red or black rule as mhr, so a recycled row never keeps a stale colour for a
            // non-zero netto.
            if (Double.compare(priceList.getNetto(), 0) < 0) {
                holder.nettoView.setTextColor(Color.RED);
            } else {
                holder.nettoView.setTextColor(Color.BLACK);
            }
            holder.nettoView.setText(String.format("%.2f", priceList.getNetto()));
        } else {
            if (!holder.nettoView.getText().toString().isEmpty()) holder.nettoView.setText("");
        }
        // Even positions get the dark background and odd ones the light one.
        convertView.setBackgroundResource((position % 2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
        return convertView;
    }

    public PriceList getlastItem() {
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
        TextView codeView;
        TextView nameView;
        TextView mhrView;
        TextView aczDisView;
        TextView nettoView;
    }
}
