/*
 * Shows customers by name in a filterable list with alternating row backgrounds. flist keeps every
 * loaded customer and list keeps what is shown. Both are one object until a non-empty filter
 * publishes a fresh list of matches. addItems() and clear() update both under a private lock, and
 * filtering copies flist under that lock and then matches on the copy outside it. refresh() clears
 * the adapter and starts a load task that is given this adapter.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomersLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

// CUSTOMER LIST ADAPTER - BASED ON BASIC ADAPTER
public class CustomerListAdapter extends SimpleAdapter implements Filterable
{
	ArrayList<Customer> list = null;
	ArrayList<Customer> flist = null;
	private Context context = null;
	private boolean has_more_rows = false;
	/**
	 * A private monitor for changes to flist and list. Outside code that synchronizes on the
	 * adapter object cannot hold it.
	 */
	private final Object lock = new Object();
	/**
	 * Constraint from the last publish. addItems() tests new items against it, so a filtered view
	 * gains only matching items.
	 */
	private CharSequence filter_text = null;
	
	public CustomerListAdapter(Context ctx, int resource, ArrayList<Customer> list)
	{
		super(ctx, null, resource, null, null);
		this.list = list;
		this.flist = list;
		// Given null, two distinct empty lists are made, so addItems() fills both. A null filter
		// text counts as empty and lets each item through.
		if(this.list == null) 
		{
			this.list = new ArrayList<Customer>(0);
			this.flist = new ArrayList<Customer>(0);
		}
		this.context = ctx;
	}
	
	// FUNCTIONALITY TO ADD ITEMS
	public void addItems(ArrayList<Customer> items)
	{
		synchronized (lock)
		{
			this.flist.addAll(items);
			// SHOWN AND FULL LIST MAY BE THE SAME OBJECT; A FILTERED SHOWN LIST TAKES ONLY MATCHES
			if (this.flist != this.list)
				for (Customer object : items)
					if (TextUtils.isEmpty(this.filter_text) || object.getName().contains(this.filter_text.toString()))
						this.list.add(object);
		}
		notifyDataSetChanged();
	}
	
	// CLEARS AN OLD DATA AND CALLS FOR A CHANGE PROCESSS
	public void clear()
	{
		synchronized (lock)
		{
			this.list.clear();
			this.flist.clear();
		}
		notifyDataSetChanged();
	}
	
	// GET LIST SIZE
	@Override
	public int getCount()
	{
		return this.list.size();
	}
	// FILTER
	public Filter getFilter() 
	{
	    return new Filter() 
	    {
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) 
	        {
	        	FilterResults results = new FilterResults();
	        	
	            if (constraint != null && !TextUtils.isEmpty(constraint)) 
	            {
	                ArrayList<Customer> flist = new ArrayList<Customer>();
	                ArrayList<Customer> snapshot;
	                synchronized (lock)
	                {
	                	// Copying under the lock lets matching run without blocking addItems() or
	                	// clear(), which wait only for the copy to finish.
	                	snapshot = new ArrayList<Customer>(CustomerListAdapter.this.flist);
	                }
	                
	                for (Customer object : snapshot) 
	                {
	                	// Case-sensitive substring test: "ann" keeps "Joanne" but not "Ann".
	                	if (object.getName().contains(constraint.toString()))
	                	{
	                		flist.add(object);
	                	}
	                }
	                
	            	results.values = flist;
	    	        results.count = flist.size();
	            } 
	            else 
	            {
	            	// An empty constraint returns flist itself, not a copy, so after publishing,
	            	// list and flist are the same object again.
	            	results.values = CustomerListAdapter.this.flist;
	                results.count = CustomerListAdapter.this.flist.size();
	            }

	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) 
	        {
	    	    CustomerListAdapter.this.filter_text = constraint;
	    	    // Runs on the UI thread. getCount() and getView() read the new reference from here
	    	    // on.
	    	    CustomerListAdapter.this.list = (ArrayList<Customer>) results.values; // has the filtered values
	    	    CustomerListAdapter.this.notifyDataSetChanged();  // notifies the data with new filtered values
	        }
	    };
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
		CustomerListAdapter.ViewHolder holder = null;
	    
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (row == null)
	    {
	    	row = inf.inflate(R.layout.club_customer_list_item_row, parent, false);
	    	holder = new CustomerListAdapter.ViewHolder();
	    	holder.nameView = (TextView) row.findViewById(R.id.club_customer_list_item_text);
	        row.setTag(holder);
	    }
	    else
	    	holder = (CustomerListAdapter.ViewHolder) row.getTag();
	    
	    holder.nameView.setText(this.list.get(position).getName());
	    // Even positions are light and odd ones dark: positions 0 and 2 are light and position 1
	    // is dark.
	    row.setBackgroundResource((position % 2 == 0) ? ColorChooser.getColoLight() : ColorChooser.getColorDarkSimpleSelect());
	      
	    return row;
	}
	
	// LAST ITEM
	public Customer getlastItem()
	{
		// Callers must check that the list is non-empty. An empty list makes the index -1 and
		// ArrayList.get throws.
		return list.get(list.size() - 1);
	}
	
	// CHECKER FOR MORE ROWS
	public boolean hasMoreRows()
	{
		return has_more_rows;
	}
	
	// REFRESH FUNCTURE
	public void refresh()
	{
		// Both lists are emptied first, so the adapter is empty when the load task starts.
		this.clear();
		
		CustomersLoadTask cl = new CustomersLoadTask(context,this);
		cl.execute();
	}
	
	// FUNCTION TO SET CUST MORE ROWS FLAG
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
