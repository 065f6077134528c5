/*
 * Serves Report rows from its own ArrayList instead of SimpleAdapter's maps. addItems and clear
 * change that list and notify the attached view. getView inflates a row or reuses a recycled one,
 * then fills its eight text fields and alternates its background. The has_more_rows flag is only
 * stored and returned here, and whoever loads the pages sets it.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Report;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

/**
 * Worked-hours reports, appended page by page by TimeManagementLoadTask.
 */
public class TimeManagementListAdapter extends SimpleAdapter {

	private ArrayList<Report> list = null;
	private Context context = null;
	/**
	 * Set and read only through setHasMoreRows and hasMoreRows; no other method here changes it.
	 */
	private boolean has_more_rows = false;

	public TimeManagementListAdapter(Context context, int resource, ArrayList<Report> list) {
		// The base adapter gets no data; rows are served from this.list. A null list becomes empty.
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<Report>(0);
		this.context = context;
	}

	/**
	 * New reports go after the existing ones, so earlier rows keep their positions. A null items
	 * list makes addAll throw.
	 */
	public void addItems(ArrayList<Report> items) {
		list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * This does not reset has_more_rows, so the caller sets it again after a reload.
	 */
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
	 * The position serves as the id. Rows are only appended or cleared, so a row keeps its id
	 * until clear.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run once per inflated row.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.time_management_list_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) row.findViewById(R.id.time_management_list_item_date);
			holder.worker = (TextView) row.findViewById(R.id.time_management_list_item_worker);
			holder.customer = (TextView) row.findViewById(R.id.time_management_list_item_customer);
			holder.project = (TextView) row.findViewById(R.id.time_management_list_item_project);
			holder.from = (TextView) row.findViewById(R.id.time_management_list_item_from);
			holder.until = (TextView) row.findViewById(R.id.time_management_list_item_until);
			holder.total = (TextView) row.findViewById(R.id.time_management_list_item_total);
			holder.remarks = (TextView) row.findViewById(R.id.time_management_list_item_remarks);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Every field is rewritten each time, because a reused row still shows the previous
		// report's values.
		Report item = list.get(position);
		holder.date.setText(item.getDate());
		holder.worker.setText(item.getWorker());
		holder.customer.setText(item.getCustomer());
		holder.project.setText(item.getProject());
		holder.from.setText(item.getFrom());
		holder.until.setText(item.getUntilTime());
		// String.valueOf makes sure setText gets text; a bare int would be taken as a string
		// resource id.
		holder.total.setText(String.valueOf(item.getTotal()));
		holder.remarks.setText(item.getRemarks());

		// Even positions are dark and odd ones light (0 dark, 1 light, 2 dark). The background is
		// reset on every call because a reused row may come from the other parity.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	/**
	 * Null when the list is empty.
	 */
	public Report getlastItem() {
		if (list.size() > 0)
			return list.get(list.size() - 1);
		return null;
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private static class ViewHolder {
		TextView date;
		TextView worker;
		TextView customer;
		TextView project;
		TextView from;
		TextView until;
		TextView total;
		TextView remarks;
	}
}
