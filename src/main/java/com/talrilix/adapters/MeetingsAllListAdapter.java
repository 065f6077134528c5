/*
 * Serves the meetings of all customers from its own list and binds each into a row through a
 * ViewHolder kept in the row's tag. The SimpleAdapter base gets no data, so every count, item and
 * view call is answered from that list. MeetingsAllLoadTask appends pages through addItems.
 * getlastItem and the has-more-rows flag are kept for paging, and refresh empties the list before
 * starting a new load.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.tasks.MeetingsAllLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

/**
 * All meetings (of every customer), appended page by page by MeetingsAllLoadTask.
 */
public class MeetingsAllListAdapter extends SimpleAdapter {

	/**
	 * Held, not copied, when given; a null argument is replaced by an empty list.
	 */
	private ArrayList<MeetingCommon> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public MeetingsAllListAdapter(Context context, int resource, ArrayList<MeetingCommon> list) {
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<MeetingCommon>(0);
		this.context = context;
	}

	/**
	 * Appends only; nothing filters duplicates, so a page added twice shows twice.
	 */
	public void addItems(ArrayList<MeetingCommon> items) {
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
		// The position is the id, so ids are not stable across clear and reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The seven views are looked up only when a row is inflated; a recycled row reuses the
		// holder in its tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.meetings_all_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) row.findViewById(R.id.meetings_all_item_date);
			holder.time = (TextView) row.findViewById(R.id.meetings_all_item_time);
			holder.customer = (TextView) row.findViewById(R.id.meetings_all_item_customer);
			holder.type = (TextView) row.findViewById(R.id.meetings_all_item_type);
			holder.who = (TextView) row.findViewById(R.id.meetings_all_item_who);
			holder.where = (TextView) row.findViewById(R.id.meetings_all_item_where);
			holder.remark = (TextView) row.findViewById(R.id.meetings_all_item_remark);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		MeetingCommon meeting = list.get(position);
		holder.date.setText(meeting.getDate());
		holder.time.setText(meeting.getTime());
		holder.customer.setText(meeting.getCustomer());
		holder.type.setText(meeting.getType());
		holder.who.setText(meeting.getWho());
		holder.where.setText(meeting.getWhere());
		holder.remark.setText(meeting.getRemark());

		// Striped by position: row 0 dark, row 1 light, row 2 dark.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	/**
	 * Null when the list is empty.
	 */
	public MeetingCommon getlastItem() {
		if (list.size() > 0)
			return list.get(list.size() - 1);
		return null;
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * Only stores the flag; clear and refresh leave it unchanged.
	 */
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	/**
	 * Reloads the first page without filters, after a meeting was saved. No fragment is given to
	 * the task, so the meeting types it reads go to MeetingsAllDialog.addTypeItem.
	 */
	public void refresh() {
		// Emptying the list first keeps the reload from appending to the old rows.
		clear();
		// The task gets this adapter and an empty parameter array, so no customer code is passed.
		new MeetingsAllLoadTask(context, this, null).execute(new String[]{});
	}

	private static class ViewHolder {
		TextView date;
		TextView time;
		TextView customer;
		TextView type;
		TextView who;
		TextView where;
		TextView remark;
	}
}
