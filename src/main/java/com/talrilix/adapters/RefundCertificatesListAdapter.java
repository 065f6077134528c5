/*
 * Lists a customer's refund documents with number, date, store, remark, quantity and amount. It
 * follows the same pattern as the other list adapters: a caller-supplied list, addItems and clear
 * methods that notify the view, and a ViewHolder cached in each row's tag. refresh starts a
 * RefundCertificatesLoadTask for the customer held in UniRequest.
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
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.RefundCertificatesLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class RefundCertificatesListAdapter extends SimpleAdapter {

	private ArrayList<CustomerDocument> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public RefundCertificatesListAdapter(Context context, int layout_id, ArrayList<CustomerDocument> object) {
		super(context, null, layout_id, null, null);
		// Kept by reference; a null list becomes an empty one.
		list = object;

		if (list == null)
			list = new ArrayList<CustomerDocument>(0);

		this.context = context;
	}

	/**
	 * Adds items loaded in the background to the list view.
	 */
	public void addItems(ArrayList<CustomerDocument> list) {
		this.list.addAll(list);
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
		// Ids are positions, so they change when rows are cleared or reloaded.
		return position;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View list_item = item;

		if (list_item == null) {
			list_item = layout_inflater.inflate(R.layout.line_customer_refunds, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.document = (TextView) list_item.findViewById(R.id.tv_refunds_document);
			holder.document.setSelected(true);

			holder.date = (TextView) list_item.findViewById(R.id.tv_refunds_day);
			holder.date.setSelected(true);

			holder.store = (TextView) list_item.findViewById(R.id.tv_refunds_Sonif);
			holder.store.setSelected(true);

			holder.remark = (TextView) list_item.findViewById(R.id.tv_refunds_ShlobPrim);
			holder.remark.setSelected(true);

			holder.quantity = (TextView) list_item.findViewById(R.id.tv_refunds_SlobQuan);
			holder.quantity.setSelected(true);

			holder.amount = (TextView) list_item.findViewById(R.id.tv_refunds_SlobCash);
			holder.amount.setSelected(true);

			list_item.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) list_item.getTag();
		CustomerDocument customerDocument = list.get(position);

		// %.0f prints the document number rounded with no decimal part.
		holder.document.setText(String.format("%.0f", customerDocument.getDocument()));
		holder.date.setText(customerDocument.getDate());
		holder.store.setText(customerDocument.getStore());
		holder.remark.setText(customerDocument.getRemark());
		// %d requires an integral quantity, e.g. 3 prints as 3.
		holder.quantity.setText(String.format("%d", customerDocument.getQuantity()));
		String stringFormat = "%d";

		String.format(stringFormat, customerDocument.getQuantity());

		// A zero amount is hidden with INVISIBLE, which keeps its space in the row; any other
		// amount shows with two decimals, red when negative, e.g. -12.5 as a red -12.50.
		if (customerDocument.getAmount() != 0.0) {
			holder.amount.setVisibility(View.VISIBLE);
			if (customerDocument.getAmount() < 0)
				holder.amount.setTextColor(Color.RED);
			else
				holder.amount.setTextColor(Color.BLACK);

			holder.amount.setText(String.format("%.2f", customerDocument.getAmount()));
		} else
			holder.amount.setVisibility(View.INVISIBLE);

		// Even positions get the dark color and odd positions the light color.
		list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());

		return list_item;
	}

	public CustomerDocument getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// Needs UniRequest.customer to be set, since its code is read immediately; unlike the
		// receipts adapter, the current rows are not cleared first.
		new RefundCertificatesLoadTask(context, this).execute(UniRequest.customer.getCode());
	}

	// setters and getters
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private class ViewHolder {
		TextView document;
		TextView date;
		TextView store;
		TextView remark;
		TextView quantity;
		TextView amount;
	}
}
