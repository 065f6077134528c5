/*
 * Keeps order rows in its own list and binds each one into a recycled row through a ViewHolder
 * kept in the row's tag. The SimpleAdapter base holds no data, so every count, item and view call
 * is answered from that list. Rows enter only through addItems, which also shows the optional
 * print button once a non-empty page arrives, and leave only through clear. getlastItem and the
 * has-more-rows flag are kept for the caller's paging, and the flag changes only through
 * setHasMoreRows.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Order;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Open (or closed) orders of all customers, appended page by page by CustomerOrdersLoadTask.
 */
public class CustomerOrdersListAdapter extends SimpleAdapter {

	private ArrayList<Order> list = null;
	private Context context = null;
	private boolean has_more_rows = false;
	/**
	 * Shown once any rows are added and never hidden again here, not even by clear.
	 */
	private Button printBtn = null;

	/**
	 * The button may be null; as in OrderListAdapter it is only made visible once rows arrive.
	 */
	public CustomerOrdersListAdapter(Context context, int layout, ArrayList<Order> list, Button button) {
		// Null data and from/to arrays are safe here because every accessor SimpleAdapter would
		// use is overridden below.
		super(context, null, layout, null, null);
		// The caller's list is held, not copied, so addItems and clear change that same list.
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<Order>(0);
		this.context = context;
		this.printBtn = button;
	}

	public void addItems(ArrayList<Order> items) {
		// An empty page leaves the button as it was, hidden or shown.
		if (items.size() > 0 && printBtn != null) {
			printBtn.setVisibility(View.VISIBLE);
		}
		list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Does not reset the has-more-rows flag or hide the print button.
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

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when rows are cleared and loaded again.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The nine views are looked up only for a newly inflated row; a recycled row brings its
		// ViewHolder in its tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_line_item_order, parent, false);
			holder = new ViewHolder();
			holder.order = (TextView) row.findViewById(R.id.list_line_item_order_doc);
			holder.date = (TextView) row.findViewById(R.id.list_line_item_order_date);
			holder.sDate = (TextView) row.findViewById(R.id.list_line_item_order_supply_date);
			holder.customerKod = (TextView) row.findViewById(R.id.list_line_item_order_customer_kod);
			holder.customerName = (TextView) row.findViewById(R.id.list_line_item_order_customer_name);
			holder.status = (TextView) row.findViewById(R.id.list_line_item_order_status);
			holder.money = (TextView) row.findViewById(R.id.list_line_item_order_money);
			holder.branch = (TextView) row.findViewById(R.id.list_line_item_order_branch);
			holder.document = (TextView) row.findViewById(R.id.list_line_item_order_document);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Order order = list.get(position);
		// Whole numbers, as the fragment formats the order number for its tab.
		holder.order.setText(order.getOrder() != null ? String.format("%.0f", order.getOrder()) : "");
		holder.date.setText(order.getDate());
		holder.sDate.setText(order.getS_date());
		holder.customerKod.setText(order.getCustomeKod());
		holder.customerName.setText(order.getName());
		holder.status.setText(order.getStatus());
		holder.money.setText(Formatter.formatDecimal(order.getMoney()));
		// Negative sums are red; null or non-negative black, set on every bind for recycled rows.
		holder.money.setTextColor(order.getMoney() != null && order.getMoney() < 0 ? Color.RED : Color.BLACK);
		holder.branch.setText(order.getToStoreName());
		// Null and 0 show an empty cell, as in OrderListAdapter.
		holder.document.setText(order.getDocument() != null && order.getDocument() != 0 ? String.format("%.0f", order.getDocument()) : "");

		// Alternating stripes by position: row 0 dark, row 1 light, row 2 dark again.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	/**
	 * Null when the list is empty.
	 */
	public Order getlastItem() {
		if (list.size() > 0)
			return list.get(list.size() - 1);
		return null;
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * Only stores the flag; clear leaves it unchanged.
	 */
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private static class ViewHolder {
		TextView order;
		TextView date;
		TextView sDate;
		TextView customerKod;
		TextView customerName;
		TextView status;
		TextView money;
		TextView branch;
		TextView document;
	}
}
