/*
 * Shows Product rows, each with eight text fields, from a list the adapter keeps itself. A money
 * or quantity of zero or less is colored red. Like the other list adapters, it supports addItems,
 * clear, getlastItem and a has-more-rows flag. refresh passes the Updateable given at construction
 * to an InvoiceDetailsLoadTask, not this adapter, and does not clear the list first.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Product;
import com.talrilix.tasks.InvoiceDetailsLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Utils;

import java.util.ArrayList;

public class InvoiceDetailsListAdapter extends SimpleAdapter {

	/**
	 * Here parent is an Updateable used only by refresh; getView's ViewGroup parameter has the
	 * same name and hides this field there.
	 */
	public InvoiceDetailsListAdapter(Context context, int resourceLayout, ArrayList<Product> list, Updateable parent) {
		super(context, null, resourceLayout, null, null);
		this.list = list;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.list == null)
			this.list = new ArrayList<Product>(0);
		this.context = context;
		this.parent = parent;
	}

	public void addItems(ArrayList<Product> new_items) {
		list.addAll(new_items);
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
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Views are found and set selected only when a row is first inflated; recycled rows take
		// the holder from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_list_row_invoice_details, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.line = (TextView) convertView.findViewById(R.id.ListItemIDetailsLine);
			holder.line.setSelected(true);
			holder.kod = (TextView) convertView.findViewById(R.id.ListItemIDetailsKod);
			holder.kod.setSelected(true);
			holder.name = (TextView) convertView.findViewById(R.id.ListItemIDetailsName);
			holder.name.setSelected(true);
			holder.quantity = (TextView) convertView.findViewById(R.id.ListItemIDetailsQuantity);
			holder.quantity.setSelected(true);
			holder.mhr = (TextView) convertView.findViewById(R.id.ListItemIDetailsMhr);
			holder.mhr.setSelected(true);
			holder.aczDis = (TextView) convertView.findViewById(R.id.ListItemIDetailsAczDis);
			holder.aczDis.setSelected(true);
			holder.reserved = (TextView) convertView.findViewById(R.id.ListItemIDetailsReserved);
			holder.reserved.setSelected(true);
			holder.money = (TextView) convertView.findViewById(R.id.ListItemIDetailsMoney);
			holder.money.setSelected(true);			
			

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		Product current = list.get(position);

		// getLine returns an object whose toString is shown, so a null line throws
		// NullPointerException here.
		holder.line.setText(current.getLine().toString());
		holder.kod.setText(current.getKod());
		holder.name.setText(current.getName());
		// Quantity is printed with no decimals, so 3.0 shows as 3; the format requires a
		// floating-point value.
		holder.quantity.setText(String.format("%.0f", current.getQuantity()));
		holder.mhr.setText(current.getMhr());
		holder.aczDis.setText(current.getAcz_dis());
		holder.money.setText(current.getMoney());
		
		// Utils.parseDouble turns the money text into a number, so "0" or "-5.00" shows red. Both
		// branches set a color because a recycled row would otherwise keep the red from an earlier
		// item.
		if(Utils.parseDouble(current.getMoney())<=0){
			holder.money.setTextColor(Color.RED);
		}else{
			holder.money.setTextColor(Color.BLACK);
		}
		// A quantity of 0 or less shows red and anything above shows black, for the same recycling
		// reason.
		if(current.getQuantity()<=0){
			holder.quantity.setTextColor(Color.RED);
		}else{
			holder.quantity.setTextColor(Color.BLACK);
		}

		// Even and odd positions alternate between the dark and light backgrounds.
		convertView.setBackgroundResource(position%2==0?ColorChooser.getColorDark():ColorChooser.getColoLight());
		return convertView;
	}
	
	public Product getlastItem(){
		// Throws IndexOutOfBoundsException when the list is empty, since size minus one is -1.
		return list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return has_more_rows;
	}
	
	public void refresh() {
		// The load task receives the Updateable parent and the context; the current rows are left
		// in place.
		new InvoiceDetailsLoadTask(context, parent).execute();
	}
	
	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}

	private ArrayList<Product> list = null;
	private Context context = null;
	private boolean has_more_rows = false;
	private Updateable parent = null;

	static class ViewHolder {
		TextView line;
		TextView kod;
		TextView name;
		TextView quantity;
		TextView mhr;
		TextView aczDis;
		TextView reserved;
		TextView money;
	}
}
