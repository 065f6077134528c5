/*
 * Backs a list of a customer's open invoices by binding each Invoice to a recycled row that shows
 * dates, type, document, details, money and balance. Rows alternate two background shades, and
 * money or balance at or below zero is shown in red. Items arrive through addItems, which appends
 * to the list given to the constructor. refresh starts a load task for the customer held in
 * UniRequest.customer and hands that task this adapter and the TotalSettable parent.
 */
package com.talrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.interfaces.TotalSettable;
import com.talrilix.objects.Invoice;
import com.talrilix.tasks.OpenInvoicesLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class OpenInvoicesListAdapter extends SimpleAdapter {
	private ArrayList<Invoice> list = null;

	private Context context = null;
	/**
	 * The adapter only stores this flag: setHasMoreRows sets it, hasMoreRows reports it, and the
	 * adapter never changes it itself.
	 */
	private boolean has_more_rows = false;
	private TotalSettable parent = null;

	private class ViewHolder {
		TextView date;
		TextView paymentDate;
		TextView type;
		TextView document;
		TextView details;
		TextView money;
		TextView balance;
	}

	public OpenInvoicesListAdapter(Context context, int layout,
			ArrayList<Invoice> list, TotalSettable parent) {
		// SimpleAdapter gets no data or mappings because getCount, getItem and getView are
		// overridden to read the list field. The layout argument goes no further than this call,
		// since rows always come from invoice_item.
		super(context, null, layout, null, null);

		// The list is kept by reference, not copied, so addItems and clear also change the
		// caller's list. A null argument is replaced by an empty list, so the other methods never
		// see null.
		this.list = list;

		if (this.list == null)
			this.list = new ArrayList<Invoice>(0);

		this.context = context;
		
		this.parent = parent;
	}

	public void addItems(ArrayList<Invoice> list) {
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
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay tied to an invoice once the list is cleared
		// and reloaded.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vi = view;

		// Lookups and setSelected run only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.invoice_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.date = (TextView) vi.findViewById(R.id.table_invoice_date);
			holder.date.setSelected(true);
			holder.paymentDate = (TextView) vi.findViewById(R.id.table_invoice_payment_date);
			holder.paymentDate.setSelected(true);
			holder.type = (TextView) vi.findViewById(R.id.item_invoice_type);
			holder.type.setSelected(true);
			holder.document = (TextView) vi
					.findViewById(R.id.table_invoice_doc);
			holder.document.setSelected(true);
			holder.details = (TextView) vi
					.findViewById(R.id.table_invoice_sale);
			holder.details.setSelected(true);
			holder.money = (TextView) vi
					.findViewById(R.id.table_invoice_money);
			holder.money.setSelected(true);
			holder.balance = (TextView) vi
					.findViewById(R.id.table_limit_current_balance);
			holder.balance.setSelected(true);

			vi.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();

		Invoice item = list.get(position);

		holder.date.setText(item.getDate());
		holder.paymentDate.setText(item.getPayment_date());
		// Type and document must be non-null, because toString is called on both.
		holder.type.setText(item.getType().toString());
		holder.document.setText(item.getDocument().toString());
		holder.details.setText(item.getDetails());
		
		// Zero counts here, so a balance of 0.00 is red just like a negative one. Each branch sets
		// a color, so a recycled row never keeps the previous item's color.
		if(item.getBalance() <= 0)
			holder.balance.setTextColor(Color.RED);
		else
			holder.balance.setTextColor(Color.parseColor("#555555"));
		
		if(item.getMoney() <= 0)
			holder.money.setTextColor(Color.RED);
		else 
			holder.money.setTextColor(Color.parseColor("#555555"));

		// Amounts show two decimals, rounded: 1234.5 becomes 1234.50, using the default locale's
		// decimal separator.
		holder.money.setText(String.format("%.2f", item.getMoney()));
		holder.balance.setText(String.format("%.2f", item.getBalance()));

		// Even positions get the dark shade and odd positions the light one: 0 is dark, 1 is
		// light, 2 is dark.
		vi.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
				: ColorChooser.getColoLight());

		return vi;
	}

	public Invoice getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// Current items are not cleared first, and UniRequest.customer must already be set.
		new OpenInvoicesLoadTask(context, this, parent)
				.execute(new String[] { UniRequest.customer.getCode() });
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
}
