package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.City;
import com.talrilix.tasks.CustomerCityLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

//CUSTOMER CITY LIST ADAPTER - BASED ON BASIC ADAPTER
public class CustomerCityListAdapter extends SimpleAdapter
{
	private ArrayList<City> list = null;
	private Context context = null;
	/**
	 * ONLY SETHASMOREROWS CHANGES THIS FLAG. CLEAR AND REFRESH LEAVE IT AS IT IS.
	 */
	private boolean has_more_rows = false;
	
	public CustomerCityListAdapter(Context ctx, int resource, ArrayList<City> list)
	{
		super(ctx, null, resource, null, null);
		// THE CALLER'S LIST IS HELD, NOT COPIED, SO ADDITEMS AND CLEAR CHANGE IT. NULL BECOMES AN
		// EMPTY LIST.
		this.list = list;
		if(this.list == null) this.list = new ArrayList<City>(0);
		this.context = ctx;
	}
	
	// FUNCTIONALITY TO ADD ITEMS
	public void addItems(ArrayList<City> items)
	{
		this.list.addAll(items);
		notifyDataSetChanged();
	}
	
	// CLEARS AN OLD DATA AND CALLS FOR A CHANGE PROCESSS
	public void clear()
	{
		this.list.clear();
		notifyDataSetChanged();
	}
	
	// GET LIST SIZE
	@Override
	public int getCount()
	{
		return this.list.size();
	}
	// ITEM
	@Override
	public Object getItem(int position)
	{
		return this.list.get(position);
	}
	// ITEM ID
	@Override
	public long getItemId(int position)
	{
		return position;
	}
		
	// RENDERING - CALLS A RENDER FOR THE LIST ITEM
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		CustomerCityListAdapter.ViewHolder holder = null;
	    
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (row == null)
	    {
	    	row = inf.inflate(R.layout.text_only_list_item_row, parent, false);
	    	holder = new CustomerCityListAdapter.ViewHolder();
	    	holder.nameView = (TextView) row.findViewById(R.id.text_only_list_item_text);
	        row.setTag(holder);
	    }
	    else
	    	holder = (CustomerCityListAdapter.ViewHolder) row.getTag();
	    
	    holder.nameView.setText(this.list.get(position).getName());
	    // EVEN POSITIONS DARK, ODD LIGHT. IT IS SET ON EVERY CALL BECAUSE A RECYCLED ROW KEEPS ITS
	    // OLD BACKGROUND.
	    row.setBackgroundResource((position % 2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
	    
	    return row;
	}
	
	// LAST ITEM
	public City getlastItem()
	{
		// THROWS WHEN THE LIST IS EMPTY.
		return list.get(list.size() - 1);
	}
	
	// HAS MORE ROWS FLAG
	public boolean hasMoreRows()
	{
		return has_more_rows;
	}
	
	// REFRESH FUNCTURE
	public void refresh()
	{
		// THE LIST IS NOT CLEARED FIRST. UNIREQUEST.CUSTOMER MUST BE SET HERE, SINCE ITS CODE IS
		// PASSED TO THE TASK.
		CustomerCityLoadTask cl = new CustomerCityLoadTask(context,this);
		cl.execute(UniRequest.customer.getCode());
	}
	
	//FUNCTIONALITY TO SET CUSTOM HAS MORE ROWS FLAG
	public void setHasMoreRows(boolean val)
	{
		this.has_more_rows = val;
	}
	
	// HOLDER CLASS FOR FAST RENDERING
	private class ViewHolder
	{
		TextView nameView;
	}
}
