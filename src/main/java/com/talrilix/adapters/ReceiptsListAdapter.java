/*
 * Lists receipts with document number, date, customer, name and amount, and can mark one row as
 * selected. After each added batch it reports that batch's total to an optional ReceptsListDialog.
 * getView binds a recycled or newly inflated row, then highlightItem recolors it according to
 * selectedItem. refresh empties the list and starts a ReceiptsLoadTask.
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
import com.talrilix.dialogs.ReceptsListDialog;
import com.talrilix.objects.Receipt;
import com.talrilix.tasks.ReceiptsLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

public class ReceiptsListAdapter extends SimpleAdapter {

	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int selectedItem = -1;
	private ArrayList<Receipt> list = null;
	private Context context = null;
	private Double totalSum = 0.0;
	private boolean has_more_rows = false;
	private ReceptsListDialog receptsListDialog;

	public ReceiptsListAdapter(Context context, int layout_id, ArrayList<Receipt> object, ReceptsListDialog fd) {
		super(context, null, layout_id, null, null);
		list = object;

		if (list == null)
			list = new ArrayList<Receipt>(0);

		this.context = context;

		// A null dialog leaves the field null, and addItems then skips reporting the total.
		if (fd != null)
			this.receptsListDialog = fd;
	}

	/**
	 * Restyles a row: the selected position gets a fixed background and white text, and every
	 * other row gets the alternating stripe and black text.
	 */
	private void highlightItem(int position, View item) {
		TextView tv_doc = (TextView) item.findViewById(R.id.textview_doc);
		TextView tv_date = (TextView) item.findViewById(R.id.textView_date);
		TextView tv_customer = (TextView) item.findViewById(R.id.textview_customer);
		TextView tv_name = (TextView) item.findViewById(R.id.textview_name);
		TextView tv_money = (TextView) item.findViewById(R.id.textView_money);

		int normalColor = Color.BLACK, focusedColor = Color.WHITE;

		if (position == selectedItem) {
			item.setBackgroundColor(Color.parseColor("#318720"));
			tv_doc.setTextColor(focusedColor);
			tv_date.setTextColor(focusedColor);
			tv_customer.setTextColor(focusedColor);
			tv_name.setTextColor(focusedColor);
			tv_money.setTextColor(focusedColor);
		} else {
			item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
			tv_doc.setTextColor(normalColor);
			tv_date.setTextColor(normalColor);
			tv_customer.setTextColor(normalColor);
			tv_name.setTextColor(normalColor);
			tv_money.setTextColor(normalColor);
		}

	}

	/**
	 * Adds items loaded in the background to the list view.
	 */
	public void addItems(ArrayList<Receipt> list) {
		// The total is rebuilt from the incoming batch only, e.g. a batch of 10.0 and -2.5 reports
		// 7.5 regardless of rows already listed.
		totalSum = 0.0;
		for (Receipt receipt : list) {
			totalSum += receipt.getMoney();

		}
		this.list.addAll(list);
		if (receptsListDialog != null)
			receptsListDialog.sentToText(totalSum);
		notifyDataSetChanged();
	}

	/**
	 * For clear list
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
		return position;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View list_item = item;

		if (list_item == null) {
			list_item = layout_inflater.inflate(R.layout.line_receiptg, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.doc = (TextView) list_item.findViewById(R.id.textview_doc);
			holder.doc.setSelected(true);

			holder.date = (TextView) list_item.findViewById(R.id.textView_date);
			holder.date.setSelected(true);

			holder.customer = (TextView) list_item.findViewById(R.id.textview_customer);
			holder.customer.setSelected(true);

			holder.name = (TextView) list_item.findViewById(R.id.textview_name);
			holder.name.setSelected(true);

			holder.money = (TextView) list_item.findViewById(R.id.textView_money);
			holder.money.setSelected(true);

			list_item.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) list_item.getTag();
		Receipt receipt = list.get(position);

		// %.0f prints the number rounded with no decimal part, e.g. 1234.0 becomes 1234.
		holder.doc.setText(String.format("%.0f", receipt.getDoc()));

		holder.date.setText(receipt.getDate());
		holder.customer.setText(String.format("%.0f", receipt.getCustomer()));
		holder.name.setText(receipt.getName());

		if (receipt.getMoney() < 0)
			holder.money.setTextColor(Color.RED);
		else
			holder.money.setTextColor(Color.BLACK);
		holder.money.setText(Formatter.formatDecimal(receipt.getMoney()));

		list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());

		// highlightItem resets every text color, so the red for a negative amount is applied again
		// afterward; a selected row with -5 shows its amount in red on the highlight background.
		highlightItem(position, list_item);
		if (receipt.getMoney() < 0)
			holder.money.setTextColor(Color.RED);

		return list_item;
	}

	public Receipt getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		clear();
		// The list is emptied and notified before the task starts, so the view shows no rows until
		// new ones are added.
		new ReceiptsLoadTask(context, this, null, true).execute();
		totalSum = 0.0;
	}

	// setters and getters
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	public void setSelectedItem(int selectedItem) {
		// Does not call notifyDataSetChanged, so the highlight appears only once the list is
		// redrawn.
		this.selectedItem = selectedItem;
	}

	private class ViewHolder {

		TextView doc;
		TextView date;
		TextView customer;
		TextView name;
		TextView money;
	}
}
