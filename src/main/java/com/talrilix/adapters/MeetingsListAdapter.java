/*
 * Serves one customer's meetings from its own list and binds each into a row through a ViewHolder
 * kept in the row's tag. MeetingsLoadTask appends pages through addItems. getlastItem and the
 * has-more-rows flag are kept for paging. refresh clears the list and starts a new load for the
 * customer taken from UniRequest's static fields, handing the optional fragment on to that task.
 * The SimpleAdapter base holds no data, so its own binding is never used.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Meeting;
import com.talrilix.fragments.MeetingsFragment;
import com.talrilix.tasks.MeetingsLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

/**
 * Meetings of one customer, appended page by page by MeetingsLoadTask.
 */
public class MeetingsListAdapter extends SimpleAdapter {

	private ArrayList<Meeting> list = null;
	private Context context = null;
	/**
	 * Changed only by setHasMoreRows; clear and refresh leave it as it was.
	 */
	private boolean has_more_rows = false;
	/**
	 * May be null; it is handed on to the load task that refresh starts.
	 */
	private MeetingsFragment fragment = null;

	public MeetingsListAdapter(Context context, int resource, ArrayList<Meeting> list, MeetingsFragment fragment) {
		super(context, null, resource, null, null);
		this.fragment = fragment;
		// The caller's list is held, not copied, so addItems and clear change that same list; a
		// null argument becomes an empty list.
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<Meeting>(0);
		this.context = context;
	}

	/**
	 * Appends without checking for duplicates, so refresh clears before loading again.
	 */
	public void addItems(ArrayList<Meeting> items) {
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
		// The position is the id, so ids shift after a clear and reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The six views are looked up only for a newly inflated row; a recycled row brings its
		// holder in its tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.meetings_list_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) row.findViewById(R.id.meetings_list_item_date);
			holder.time = (TextView) row.findViewById(R.id.meetings_list_item_time);
			holder.type = (TextView) row.findViewById(R.id.meetings_list_item_type);
			holder.who = (TextView) row.findViewById(R.id.meetings_list_item_who);
			holder.where = (TextView) row.findViewById(R.id.meetings_list_item_where);
			holder.remark = (TextView) row.findViewById(R.id.meetings_list_item_remark);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Meeting meeting = list.get(position);
		holder.date.setText(meeting.getDate());
		holder.time.setText(meeting.getTime());
		holder.type.setText(meeting.getType());
		holder.who.setText(meeting.getWho());
		holder.where.setText(meeting.getWhere());
		holder.remark.setText(meeting.getRemark());

		// Even positions dark, odd light; for example row 4 dark and row 5 light.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	/**
	 * Null when the list is empty.
	 */
	public Meeting getlastItem() {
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

	/**
	 * Reloads the first page without filters, after a meeting was saved: the meetings of
	 * UniRequest.customer, or of UniRequest.club_customer when no customer is chosen (the customer
	 * MeetingUpdateTask wrote the meeting for).
	 */
	public void refresh() {
		// Cleared before the task starts, so the reloaded first page doesn't follow the old rows.
		clear();
		// UniRequest.customer is used when set, even if club_customer is also set; if both are
		// null this throws before the task starts.
		new MeetingsLoadTask(context, this, fragment).execute(new String[]{UniRequest.customer != null ? UniRequest.customer.getCode() : UniRequest.club_customer.getCode()});
	}

	private static class ViewHolder {
		TextView date;
		TextView time;
		TextView type;
		TextView who;
		TextView where;
		TextView remark;
	}
}
