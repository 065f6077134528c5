/*
 * Shows open orders as rows with document number, store, document date and amount, in alternating
 * background shades. Unlike the other list adapters, addItems replaces the whole contents instead
 * of appending, and the backing list is always created here rather than passed in.
 */
package com.talrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ConfirmationWithTableDialog.OpenOrder;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

public class OpenOrdersListAdapter extends SimpleAdapter {
	private double totalBalance;
	private double totalCredit;
	private double totalDebit;

	private List<OpenOrder> list = null;

	private Context context = null;
	private boolean has_more_rows = false;

	private class ViewHolder {
		TextView doc;
		TextView store;
		TextView dateDoc;
		TextView amount;
	}

	public OpenOrdersListAdapter(Context context, int layout) {
		// No data or mappings reach SimpleAdapter; rows always come from open_orders_item whatever
		// layout is passed.
		super(context, null, layout, null, null);

		// The field starts null, so this always creates the empty list that every other method
		// relies on.
		if (list == null)
			list = new ArrayList<OpenOrder>(0);

		this.context = context;

	}

	public void addItems(List<OpenOrder> items) {
		// Clearing first makes each call a full replacement: adding 3 orders after 5 leaves 3
		// rows, not 8.
		list.clear();
		list.addAll(items);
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vi = view;

		if (vi == null) {
			vi = inflater
					.inflate(R.layout.open_orders_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.doc = (TextView) vi.findViewById(R.id.table_open_order_doc);
			holder.store = (TextView) vi.findViewById(R.id.table_open_order_store);
			holder.dateDoc = (TextView) vi.findViewById(R.id.table_open_order_date_doc);
			holder.amount = (TextView) vi.findViewById(R.id.table_open_order_cmt);

			vi.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();

		OpenOrder item = list.get(position);

		holder.doc.setText(String.valueOf(item.getDoc()));
		holder.store.setText(item.getStore());
		// The document date must be non-null, and its toString form is shown as is.
		holder.dateDoc.setText(item.getDateDoc().toString());
		// The amount is rounded half up to two decimals, so 7.125 shows as 7.13.
		holder.amount.setText(String.format("%.2f", item.getCmt()));
		vi.setBackgroundResource(position % 2 == 0 ? ColorChooser
				.getColorDark() : ColorChooser.getColoLight());
		return vi;
	}

	public OpenOrder getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

}
