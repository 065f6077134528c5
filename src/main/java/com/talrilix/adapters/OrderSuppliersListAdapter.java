/*
 * Presents suppliers as rows of name and code. Batches are appended through addItems, and refresh
 * reloads through a task that receives this adapter. Rows alternate the SimpleSelect pair of
 * shades from ColorChooser instead of the dark and light pair the other list adapters use.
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
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.OrderSuppliersLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class OrderSuppliersListAdapter extends SimpleAdapter {
	private ArrayList<Supplier> list = null;

	private Context context = null;
	private boolean has_more_rows = false;

	private class ViewHolder {
		TextView name;
		TextView code;
	}

	public OrderSuppliersListAdapter(Context context, int layout,
			ArrayList<Supplier> list) {
		// No data or mappings reach SimpleAdapter; rows always come from product_supplier_item.
		super(context, null, layout, null, null);

		// The caller's list is kept by reference, so addItems and clear change it too; null
		// becomes an empty list.
		this.list = list;

		if (this.list == null)
			this.list = new ArrayList<Supplier>(0);

		this.context = context;

	}

	public void addItems(ArrayList<Supplier> list) {
		this.list.addAll(list);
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
	public Supplier getItem(int position) {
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

		// View lookups happen only for a newly inflated row; a reused row takes its holder from
		// the tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.product_supplier_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.table_supplier_name);
			holder.code = (TextView) vi.findViewById(R.id.table_supplier_kod);

			vi.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();

		holder.name.setText(list.get(position).getName());
		holder.code.setText(String.valueOf(list.get(position).getKod()));
		
		// Even positions use the dark select shade and odd positions the light one.
		vi.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDarkSimpleSelect()
				: ColorChooser.getColorLightSimpleSelect());

		return vi;
	}

	public Supplier getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// The task gets no arguments, and existing items are not cleared before it runs.
		new OrderSuppliersLoadTask(context, this).execute();
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
}
