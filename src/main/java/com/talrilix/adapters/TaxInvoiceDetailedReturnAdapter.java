/*
 * Shows the lines of one returned invoice from its own list, which addItems extends and the base
 * adapter never sees. getView reuses recycled rows with their TextViews held in a tag holder,
 * fills eight columns from the item at that position and alternates two backgrounds by position
 * parity.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.TaxReturnInvoiceSingleItem;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Lines of one returned tax invoice, filled by TaxReturnInvoiceSingleDocument.
 */
public class TaxInvoiceDetailedReturnAdapter extends SimpleAdapter {

	private ArrayList<TaxReturnInvoiceSingleItem> list = null;
	private Context context = null;

	/**
	 * The resource is only passed on; rows always come from tax_invoice_return_detailed_list_item.
	 */
	public TaxInvoiceDetailedReturnAdapter(Context context, int resource, ArrayList<TaxReturnInvoiceSingleItem> list) {
		// The base adapter gets no data; rows are served from this.list. A null list becomes empty.
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<TaxReturnInvoiceSingleItem>(0);
		this.context = context;
	}

	/**
	 * Appends in the order given and keeps duplicates; ArrayList.addAll throws on a null argument.
	 */
	public void addItems(ArrayList<TaxReturnInvoiceSingleItem> items) {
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
		// Ids are positions, so an id names a slot rather than a particular line.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent for its layout parameters but not attached, as the list
			// adds the row itself.
			row = inflater.inflate(R.layout.tax_invoice_return_detailed_list_item, parent, false);
			holder = new ViewHolder();
			holder.line = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_line);
			holder.barcode = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_barcode);
			holder.name = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_name);
			holder.quantity = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_quantity);
			holder.bonus = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_bonus);
			holder.price = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_price);
			holder.discount = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_discount);
			holder.money = (TextView) row.findViewById(R.id.tax_invoice_return_detailed_list_item_money);
			row.setTag(holder);
		} else {
			// Reused rows carry the holder set when they were first inflated.
			holder = (ViewHolder) row.getTag();
		}

		TaxReturnInvoiceSingleItem item = list.get(position);
		holder.line.setText(String.valueOf(item.getLine()));
		// The barcode prints as a whole number with no fraction digits in the default locale, so
		// 7290001.0 shows as 7290001 and 12.6 as 13; a null barcode leaves the cell empty.
		holder.barcode.setText(item.getBarcode() != null ? String.format("%.0f", item.getBarcode()) : "");
		holder.name.setText(item.getName());
		holder.quantity.setText(Formatter.formatValue(item.getQuantity()));
		holder.bonus.setText(item.getBonus());
		holder.price.setText(Formatter.formatDecimal(item.getPrice()));
		holder.discount.setText(Formatter.formatDecimal(item.getDiscount()));
		holder.money.setText(Formatter.formatDecimal(item.getMoney()));

		// Position 0 takes getColorDark, 1 getColoLight, 2 getColorDark again; it is set on every
		// bind because a recycled row still has its previous background.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	private static class ViewHolder {
		TextView line;
		TextView barcode;
		TextView name;
		TextView quantity;
		TextView bonus;
		TextView price;
		TextView discount;
		TextView money;
	}
}
