/*
 * Shows monthly target figures from its own list, which grows page by page through addItems while
 * the base adapter gets no data. getView reuses recycled rows, keeps their TextViews in a holder
 * on the row's tag, then fills them from the item at that position with formatted numbers and
 * alternating backgrounds. The more-rows flag and the last item are only stored and read here, for
 * the code that loads the next page.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.TargetPerformance;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Target against performance per month, appended page by page by TargetPerformanceLoadTask.
 */
public class TargetPerformanceListAdapter extends SimpleAdapter {

	private ArrayList<TargetPerformance> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	/**
	 * The resource only reaches the base class; getView always inflates
	 * target_performance_list_item.
	 */
	public TargetPerformanceListAdapter(Context context, int resource, ArrayList<TargetPerformance> list) {
		// The base adapter gets no data; rows are served from this.list. A null list becomes empty.
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<TargetPerformance>(0);
		this.context = context;
	}

	/**
	 * Appends rather than replaces and keeps duplicates; ArrayList.addAll throws on a null
	 * argument, and the notify makes the list redraw with the new count.
	 */
	public void addItems(ArrayList<TargetPerformance> items) {
		list.addAll(items);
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
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent with false gives the row the parent's layout parameters
			// without adding it, which an AdapterView does not allow; the list attaches it itself.
			row = inflater.inflate(R.layout.target_performance_list_item, parent, false);
			holder = new ViewHolder();
			holder.month = (TextView) row.findViewById(R.id.target_performance_list_item_month);
			holder.target = (TextView) row.findViewById(R.id.target_performance_list_item_target);
			holder.orders = (TextView) row.findViewById(R.id.target_performance_list_item_orders);
			holder.shipDocs = (TextView) row.findViewById(R.id.target_performance_list_item_ship_docs);
			holder.status = (TextView) row.findViewById(R.id.target_performance_list_item_status);
			// The holder on the tag lets a recycled row skip the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		TargetPerformance item = list.get(position);
		// Shown as month/year; a missing part prints as "null", as TargetPerformance leaves it.
		holder.month.setText(item.getMonth() + "/" + item.getYear());
		holder.target.setText(Formatter.formatDecimal(item.getTarget()));
		holder.orders.setText(Formatter.formatDecimal(item.getOrders()));
		holder.shipDocs.setText(Formatter.formatDecimal(item.getShipDocs()));
		holder.status.setText(item.getStatus());

		// Even positions take getColorDark and odd ones getColoLight, set on every bind since a
		// recycled row may come from the other parity.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	/**
	 * Null when the list is empty.
	 */
	public TargetPerformance getlastItem() {
		// With 20 items this returns the one at index 19.
		if (list.size() > 0)
			return list.get(list.size() - 1);
		return null;
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * A plain flag; this adapter never changes it on its own.
	 */
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private static class ViewHolder {
		TextView month;
		TextView target;
		TextView orders;
		TextView shipDocs;
		TextView status;
	}
}
