/*
 * Lists returned invoices from its own list, which addItems grows and the base adapter never
 * reads. getView reuses rows, keeps their six TextViews in a tag holder, fills them from the item
 * at that position and alternates two backgrounds by position parity.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.TaxReturnInvoice;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Returned tax invoices of the current customer, filled by TaxRetunInvoiceTask.
 */
public class TaxInvoiceReturnAdapter extends SimpleAdapter {

	private ArrayList<TaxReturnInvoice> list = null;
	private Context context = null;

	/**
	 * The resource goes to the base class only; getView inflates tax_invoice_return_list_item.
	 */
	public TaxInvoiceReturnAdapter(Context context, int resource, ArrayList<TaxReturnInvoice> list) {
		// The base adapter gets no data; rows are served from this.list. A null list becomes empty.
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<TaxReturnInvoice>(0);
		this.context = context;
	}

	/**
	 * Appends without dropping duplicates, then triggers a redraw; ArrayList.addAll throws on a
	 * null argument.
	 */
	public void addItems(ArrayList<TaxReturnInvoice> items) {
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
			// The row is laid out with the parent's parameters but not added to it, since the list
			// attaches it.
			row = inflater.inflate(R.layout.tax_invoice_return_list_item, parent, false);
			holder = new ViewHolder();
			holder.doc = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_doc);
			holder.date = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_date);
			holder.store = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_store);
			holder.quantity = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_quantity);
			holder.money = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_money);
			holder.remarks = (TextView) row.findViewById(R.id.tax_invoice_return_list_item_remarks);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		TaxReturnInvoice item = list.get(position);
		// The document number prints with no decimals, rounded in the default locale, so 1045.0
		// shows as 1045; a null number leaves the field blank.
		holder.doc.setText(item.getDoc() != null ? String.format("%.0f", item.getDoc()) : "");
		holder.date.setText(item.getDate());
		holder.store.setText(item.getStoreNm());
		holder.quantity.setText(Formatter.formatValue(item.getQuantity()));
		holder.money.setText(Formatter.formatDecimal(item.getMoney()));
		holder.remarks.setText(item.getRemarks());

		// Even positions take getColorDark and odd ones getColoLight, reapplied on each bind so a
		// recycled row never keeps the other shade.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	private static class ViewHolder {
		TextView doc;
		TextView date;
		TextView store;
		TextView quantity;
		TextView money;
		TextView remarks;
	}
}
