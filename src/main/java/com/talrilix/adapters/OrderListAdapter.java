/*
 * Lists a customer's existing orders and tracks one selected row. The selected row gets a fixed
 * highlight background with white text, while other rows alternate two shades with black text.
 * getView binds each Order, then highlightItem restyles the row against selectedItem, after which
 * negative money and quantity are set back to red. Adding a non-empty batch reveals an optional
 * print button, and refresh reloads through a task keyed by UniRequest.customer. The static
 * helpers let callers restyle a row view directly.
 */
package com.talrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Order;
import com.talrilix.tasks.ExistingOrdersLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class OrderListAdapter extends SimpleAdapter {
	/**
	 * This starts at 0, so the first row is highlighted until setSelectedItem picks another.
	 */
	private int selectedItem = 0;
	
	private ArrayList<Order> list = null;

	private Context context = null;
	private boolean has_more_rows = false;

	private Button printBtn = null;
	/**
	 * Set once at construction; it is only compared against 612 when a row is inflated.
	 */
	private int docType;

	/**
	 * Only the background changes here; text colors are left as they are, unlike in highlightItem.
	 */
	public static void highlightCurrentRow(View row) {
		row.setBackgroundColor(Color.parseColor("#318720"));
	}
	
	/**
	 * The TextViews are looked up on every call instead of coming from the holder. Every branch
	 * sets every color, so a recycled row never keeps a previous highlight.
	 */
	private void highlightItem(int position, View row) {
		
		TextView orderText = (TextView) row.findViewById(R.id.table_order);
		TextView dateText = (TextView) row.findViewById(R.id.table_order_date);
		TextView dueDateText = (TextView) row.findViewById(R.id.table_order_due);
		TextView remarkText = (TextView) row.findViewById(R.id.table_order_brand);
		TextView qtText = (TextView) row.findViewById(R.id.table_order_quantity);
		TextView priceText = (TextView) row.findViewById(R.id.table_order_price);
		TextView typeText = (TextView) row.findViewById(R.id.table_order_type);
		
		if(position == selectedItem) {
			row.setBackgroundColor(Color.parseColor("#318720"));
			orderText.setTextColor(Color.WHITE);
			dateText.setTextColor(Color.WHITE);
			dueDateText.setTextColor(Color.WHITE);
			remarkText.setTextColor(Color.WHITE);
			qtText.setTextColor(Color.WHITE);
			typeText.setTextColor(Color.WHITE);
			priceText.setTextColor(Color.WHITE);
			
		} else {
			
			// This uses the same alternation as getView: even positions dark, odd positions light.
			row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
					: ColorChooser.getColoLight());
			orderText.setTextColor(Color.BLACK);
			dateText.setTextColor(Color.BLACK);
			dueDateText.setTextColor(Color.BLACK);
			remarkText.setTextColor(Color.BLACK);
			qtText.setTextColor(Color.BLACK);
			typeText.setTextColor(Color.BLACK);
			priceText.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Restores the alternating shade for the row at the given position, so position 3 gets the
	 * light one. It logs the position and the chosen shade and leaves text colors unchanged.
	 */
	public static void unhighlightCurrentRow(View row, int position) 
	{
		Log.w("POSITION",String.valueOf(position));
		row.setBackgroundColor(Color.TRANSPARENT);
		String color = "";
		if(position % 2 == 0)
		{
			row.setBackgroundResource(ColorChooser.getColorDark());
			color = "DARK";
		}
			
		else
		{
			row.setBackgroundResource(ColorChooser.getColoLight());
			color = "LIGHT";
		}
		Log.w("COLOR",color);
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
				: ColorChooser.getColoLight());
	}
	
	private class ViewHolder {
		TextView order;
		TextView date;
		TextView sDate;
		TextView remark;
		TextView quantity;
		TextView money;
		TextView status;
		TextView documentText;
		LinearLayout documentRow;
	}

	public OrderListAdapter(Context context, int layout,
			ArrayList<Order> list, Button button, int docType) {
		super(context, null, layout, null, null);

		this.list = list;

		if (this.list == null)
			this.list = new ArrayList<Order>(0);

		this.context = context;

		// The button may be null, in which case addItems skips the visibility change.
		this.printBtn = button;
		
		this.docType = docType;
	}

	public void addItems(ArrayList<Order> list) {
		
		// This is the only place the button's visibility is changed, so clear leaves it visible
		// after an earlier non-empty batch.
		if (list.size() > 0 && printBtn != null) {
			printBtn.setVisibility(View.VISIBLE);
		}
		// Items are appended, so repeated loads without clear add up.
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
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The selection is held as a position, not an Order, so after clear and reload it refers to
	 * whatever item is now at that index.
	 */
	public int getSelectedItem() {
		return selectedItem;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vi = view;

		if (vi == null) {
			vi = inflater.inflate(R.layout.existing_orders_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.order = (TextView) vi.findViewById(R.id.table_order);
			holder.order.setSelected(true);
			holder.date = (TextView) vi.findViewById(R.id.table_order_date);
			holder.date.setSelected(true);
			holder.sDate = (TextView) vi.findViewById(R.id.table_order_due);
			holder.sDate.setSelected(true);
			holder.remark = (TextView) vi.findViewById(R.id.table_order_brand);
			holder.remark.setSelected(true);
			holder.quantity = (TextView) vi
					.findViewById(R.id.table_order_quantity);
			holder.quantity.setSelected(true);
			holder.money = (TextView) vi.findViewById(R.id.table_order_price);
			holder.money.setSelected(true);
			holder.status = (TextView) vi.findViewById(R.id.table_order_type);
			holder.status.setSelected(true);
			holder.documentText = (TextView) vi
					.findViewById(R.id.table_order_document_text);
			holder.documentRow = (LinearLayout) vi
					.findViewById(R.id.table_header_order_document_text);

			// This is checked only when a row is inflated. docType never changes after
			// construction, so every row of one adapter hides or shows the document column alike.
			if(docType == 612)
			{
				holder.documentText.setVisibility(View.GONE);
				holder.documentRow.setVisibility(View.GONE);
			}
			
			vi.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();

		// Order number and quantity drop their fraction with rounding: 12.6 shows as 13.
		holder.order
				.setText(String.format("%.0f", list.get(position).getOrder()));
		holder.date.setText(list.get(position).getDate());
		holder.sDate.setText(list.get(position).getS_date());
		holder.remark.setText(list.get(position).getRemark());
		holder.quantity.setText(String.format("%.0f",
				list.get(position).getQuantity()));
		holder.money.setText(Formatter.formatDecimal(list.get(position)
				.getMoney()));
		holder.status.setText(list.get(position).getStatus());

		// A null money or quantity is shown in black rather than treated as negative.
		if(list.get(position).getMoney() != null)
			if (list.get(position).getMoney() < 0)
				holder.money.setTextColor(Color.RED);
			else
				holder.money.setTextColor(Color.BLACK);
		else
			holder.money.setTextColor(Color.BLACK);
		
		if(list.get(position).getQuantity() != null)
			if (list.get(position).getQuantity() < 0)
				holder.quantity.setTextColor(Color.RED);
			else
				holder.quantity.setTextColor(Color.BLACK);
		else
			holder.quantity.setTextColor(Color.BLACK);
		
		// highlightItem then overwrites this background with either the same alternating shade or
		// the highlight.
		vi.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
				: ColorChooser.getColoLight());

		// highlightItem sets every text to white or black, which undoes the red set above. The two
		// checks below restore red for negative values, including on the highlighted row.
		highlightItem(position, vi);
		if(list.get(position).getMoney() != null && list.get(position).getMoney() < 0)
			holder.money.setTextColor(Color.RED);
		if(list.get(position).getQuantity() != null && list.get(position).getQuantity() < 0)
			holder.quantity.setTextColor(Color.RED);
		
		// Null and 0 both blank the document text, so a recycled row never shows the previous
		// order's number.
		if(list.get(position).getDocument() != null)
		{
			if(list.get(position).getDocument() != 0)
				holder.documentText.setText(String.format("%.0f", list.get(position)
						.getDocument()));
			else
				holder.documentText.setText("");
		}
		else
			holder.documentText.setText("");
		
		return vi;
	}

	public Order getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// This passes null where the invoice adapter passes its TotalSettable, and it does not
		// clear existing rows before loading.
		new ExistingOrdersLoadTask(context, this, null).execute(new String[] { UniRequest.customer.getCode() });
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	
	/**
	 * notifyDataSetChanged is not called here, so visible rows restyle only when they are next
	 * bound.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
}
