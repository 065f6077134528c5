/*
 * Lists cumulative sales rows, each showing a store, a name and three totals: today, this week and
 * this month. Items arrive in batches through addItems() and are removed with clear(), and each
 * call is followed by a redraw. getlastItem() and the has-more-rows flag are exposed for callers
 * that page through the data. Each total is formatted and coloured by its sign, and rows alternate
 * between two backgrounds.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.CumulativeSale;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

// CUMULATIVE SALE LIST ADAPTER - BASED ON BASIC ADAPTER
public class CumulativeSalesListAdapter extends SimpleAdapter
{
	private ArrayList<CumulativeSale> list = null;
	private Context context = null;
	/**
	 * Starts false and is changed only through setHasMoreRows().
	 */
	private boolean has_more_rows = false;
	
	public CumulativeSalesListAdapter(Context ctx, int resource, ArrayList<CumulativeSale> list)
	{
		super(ctx, null, resource, null, null);
		this.list = list;
		
		// A null list becomes an empty one, so getCount() returns 0 instead of failing.
		if(this.list == null) 
		{
			this.list = new ArrayList<CumulativeSale>(0);
		}
		
		this.context = ctx;
	}
	
	// FUNCTIONALITY TO ADD ITEMS
	public void addItems(ArrayList<CumulativeSale> items)
	{
		// New items are appended after the existing ones, so repeated batches build one growing
		// list. Duplicates are not checked.
		list.addAll(items);
		notifyDataSetChanged();
	}
	
	// CLEARS AN OLD DATA AND CALLS FOR A CHANGE PROCESSS
	public void clear()
	{
		list.clear();
		notifyDataSetChanged();
	}
	
	// GET LIST SIZE
	@Override
	public int getCount()
	{
		return list.size();
	}
	// ITEM
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	// ITEM ID
	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they do not stay with an item once clear() or a reload changes the
		// order.
		return position;
	}
		
	// RENDERING - CALLS A RENDER FOR THE LIST ITEM
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		CumulativeSalesListAdapter.ViewHolder holder = null;
	    
		// CREATE NEW ROW OR JUST LOAD WITH OLD CONTENTS
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The five text views are looked up once for each inflated row and kept in the holder tag,
	    // so reused rows skip findViewById.
	    if (row == null)
	    {
	    	row = inf.inflate(R.layout.cumulative_sale_list_item_row, parent, false);
	    	holder = new CumulativeSalesListAdapter.ViewHolder();
	    	holder.storeView = (TextView) row.findViewById(R.id.cumulative_sale_list_item_store); 
	    	holder.nameView = (TextView) row.findViewById(R.id.cumulative_sale_list_item_name);
	    	holder.todayView = (TextView) row.findViewById(R.id.cumulative_sale_list_item_today);
	    	holder.thisWeekView = (TextView) row.findViewById(R.id.cumulative_sale_list_item_this_week);
	    	holder.thisMonthView= (TextView) row.findViewById(R.id.cumulative_sale_list_item_this_month);
	        row.setTag(holder);
	    }
	    else
	    	holder = (CumulativeSalesListAdapter.ViewHolder) row.getTag();
	    
	    // SHOW DATA/THINGS ON THE SCREEN
	    holder.storeView.setText(list.get(position).getStore().toString());
	    holder.nameView.setText(list.get(position).getName());
	    
	    // today
	    holder.todayView.setText(Formatter.formatDecimal(list.get(position).getToday()));
	    // Only values above zero get the positive colour; zero and negative values share the plain
	    // one. For example, 0.0 is plain and 0.01 is positive.
	    holder.todayView.setTextColor((list.get(position).getToday().doubleValue() > 0.0) ? this.context.getColor(R.color.cumulative_sale_data_positive) : this.context.getColor(R.color.cumulative_sale_data));
	    
	    // this week
	    holder.thisWeekView.setText(Formatter.formatDecimal(list.get(position).getThisWeek()));
	    holder.thisWeekView.setTextColor((list.get(position).getThisWeek().doubleValue() > 0.0) ? this.context.getColor(R.color.cumulative_sale_data_positive) : this.context.getColor(R.color.cumulative_sale_data));
	    
	    // this month
	    holder.thisMonthView.setText(Formatter.formatDecimal(list.get(position).getThisMonth()));
	    holder.thisMonthView.setTextColor((list.get(position).getThisMonth().doubleValue() > 0.0) ? this.context.getColor(R.color.cumulative_sale_data_positive) : this.context.getColor(R.color.cumulative_sale_data));
	    
	    // COLOR CHOOSER
	    row.setBackgroundResource((position % 2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
	    
	    return row;
	}
	
	// LAST ITEM
	public CumulativeSale getlastItem()
	{
		// Requires a non-empty list. With no items, size()-1 is -1 and ArrayList.get throws.
		return list.get(list.size() - 1);
	}
	
	// CHECKER FOR MORE ROWS
	public boolean hasMoreRows()
	{
		return has_more_rows;
	}
	
	//FUNCTIONALITY TO SET CUSTOM HAS MORE ROWS FLAG
	public void setHasMoreRows(boolean val)
	{
		this.has_more_rows = val;
	}
	
	//HOLDER CLASS FOR FAST LIST RENDERING
	private class ViewHolder
	{
		/**
		 * Filled when a row is inflated and read back from the row tag when the row is reused.
		 */
		TextView nameView;
		TextView storeView;
		TextView todayView;
		TextView thisWeekView;
		TextView thisMonthView;
	}
}
