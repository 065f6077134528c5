/*
 * Feeds a ListView with one row per Sale from a list that it keeps and changes itself. getView
 * inflates a row or reuses one, caches its eight TextViews in a ViewHolder stored as the row tag,
 * and fills them from the Sale at that position. addItems and clear change the list and then
 * notify the view so the visible rows are drawn again. The has-more-rows flag is only stored here,
 * for callers to set and read.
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
import com.talrilix.objects.Sale;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class SalesHistoryListAdapter extends SimpleAdapter {

	/**
	 * Held by reference and not copied, so addItems and clear also change the list the caller
	 * passed in; it is never null after the constructor.
	 */
	private ArrayList<Sale> list=null;
	private Context context = null;

	private boolean has_more_rows = false;
	
	public SalesHistoryListAdapter(Context context, int layout, ArrayList<Sale> list) {

		// The base class gets null data and mappings; the overridden count, item and view methods
		// read only this.list.
		super(context, null , layout, null, null);
		this.list = list;
		
		if (this.list == null) {
			this.list = new ArrayList<Sale>(0);
		}
		
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int index) {
		return this.list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater li;
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder; 
		
	    // A null convertView means there is no recycled row, so one is inflated and its TextViews
	    // are cached in the tag so later reuses skip findViewById.
	    if (convertView == null){
	    	
	      convertView = li.inflate(R.layout.sales_history_item, parent, false);
	      holder = new ViewHolder();
	      
	      holder.dateView = (TextView)convertView.findViewById(R.id.DATE_IDXIA);
	      holder.typeView = (TextView)convertView.findViewById(R.id.SOD_SIS_MAKB);
	      holder.documentView = (TextView)convertView.findViewById(R.id.BKB_DOCUMENT);
	      holder.lineView = (TextView)convertView.findViewById(R.id.SOD_MAS_SERI);
	      holder.quantityView = (TextView)convertView.findViewById(R.id.SOD_KAMUT);
	      holder.priceView = (TextView)convertView.findViewById(R.id.FITOR);
	      holder.discountView = (TextView)convertView.findViewById(R.id.SOD_ACHUZ_HANACHA);
	      holder.moneyView = (TextView)convertView.findViewById(R.id.SOD_ACHUZ_HANACHA_MISPAR);
	      convertView.setTag(holder);
	      
	    } else {
	
	      holder = (ViewHolder)convertView.getTag();
	      
	    }
	    
	    holder.dateView.setText(list.get(position).getDate());
	    holder.typeView.setText(list.get(position).getType());
	    holder.documentView.setText(list.get(position).getDocument());
	    holder.lineView.setText(list.get(position).getLine());
	    // Formats to two decimals in the default locale, e.g. a quantity of 3 shows as 3.00 and
	    // -1.5 as -1.50.
	    holder.quantityView.setText(String.format("%.2f", list.get(position).getQuantity()));
	    holder.priceView.setText(list.get(position).getPrice());
	    holder.moneyView.setText(String.format("%.2f", list.get(position).getMoney()));

	    // A discount whose text is exactly "0.0" shows blank; any other text, including "0" or
	    // "0.00", is shown as given.
	    if (!list.get(position).getDiscount().equals("0.0")) {
	    	holder.discountView.setText(list.get(position).getDiscount());
	    } else {
	    	holder.discountView.setText("");
	    }
	    
	    // Both branches set a colour because a recycled row keeps the colour of the Sale it showed
	    // before; red marks a negative value.
	    if (list.get(position).getQuantity() < 0) {
	    	holder.quantityView.setTextColor(Color.RED);
	    } else {
	    	holder.quantityView.setTextColor(Color.BLACK);
	    }

	    if (list.get(position).getMoney() < 0) {
	    	holder.moneyView.setTextColor(Color.RED);
	    } else {
	    	holder.moneyView.setTextColor(Color.BLACK);
	    }

	    // Even positions get the dark background and odd ones the light, so row 0 is dark and row
	    // 1 is light.
	    convertView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
	    
	    return convertView;
	}
	
	static class ViewHolder {
		
		TextView dateView;
		TextView typeView;
		TextView documentView;
		TextView lineView;
	    TextView quantityView;
	    TextView priceView;
	    TextView discountView;
	    TextView moneyView;
	    
	}
	
	public void addItems(ArrayList<Sale> list) {
		
		this.list.addAll(list);
		this.notifyDataSetChanged();
		
	}
	
	public void clear() {
		
		this.list.clear();
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * The list must not be empty: with size 0 this asks for index -1 and ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public Sale getlastItem() {
		return list.get(list.size()-1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}
	
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	
	

}
