/*
 * Backs a list view with a caller-supplied list of categories, drawing each row as a code and a
 * name. The base SimpleAdapter is given no data, so the count, items, ids and row views come from
 * the overrides here, which read the kept list. Rows are reused through a holder stored in the row
 * tag. clear() empties that list in place and then asks the view to redraw.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Category;

import java.util.ArrayList;

// CATEGORIES LIST ADAPTER - BASED ON BASIC ADAPTER
public class CategoriesListAdapter extends SimpleAdapter
{
	/**
	 * Held by reference, not copied, so clear() also empties the caller's list. It must be
	 * non-null because no empty default is made.
	 */
	private ArrayList<Category> list = null;
	private Context context = null;
	
	public CategoriesListAdapter(Context ctx, int resource, ArrayList<Category> list)
	{
		super(ctx, null, resource, null, null);
		this.list = list;
		this.context = ctx;
	}
	
	// FUNCTIONALITY - CLEARS AN OLD DATA AND CALLS FOR A CHANGE PROCESSS
	public void clear()
	{
		this.list.clear();
		this.notifyDataSetChanged();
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
		CategoriesListAdapter.ViewHolder holder = null;
	    
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A null convertView means there is no row to reuse, so one is inflated and its two text
	    // views are cached in a holder tag. Otherwise the tag from the earlier inflation is read
	    // back.
	    if (row == null)
	    {
	    	row = inf.inflate(R.layout.service_list_item_row, parent, false);
	    	holder = new CategoriesListAdapter.ViewHolder();
	    	holder.codeView = (TextView) row.findViewById(R.id.service_list_item_code);
	    	holder.nameView = (TextView) row.findViewById(R.id.service_list_item_text);
	        row.setTag(holder);
	    }
	    else
	    	holder = (CategoriesListAdapter.ViewHolder) row.getTag();
	    
	    holder.codeView.setText(this.list.get(position).getCode());
	    holder.nameView.setText(this.list.get(position).getName());
	    
	      return row;
	}
	
	// RENDERING UI HOLDER
	private class ViewHolder
	{
		TextView nameView;
		TextView codeView;
	}
}
