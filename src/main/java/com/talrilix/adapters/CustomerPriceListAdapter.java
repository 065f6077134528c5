/*
 * Feeds a ListView with PriceList rows kept in an in-memory list, showing each row's name on
 * alternating dark and light backgrounds. addItems appends rows and clear empties the list, and
 * both notify the view so it redraws. refresh starts a CustomerPriceListLoadTask with this adapter
 * and the current customer's code. A has-more-rows flag is kept for paging callers to set and
 * read. getView reuses recycled row views through a holder stored in each view's tag.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.PriceList;
import com.talrilix.tasks.CustomerPriceListLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class CustomerPriceListAdapter extends SimpleAdapter 
{
	private ArrayList<PriceList> list 	= null;
	private Context context				= null;
	private boolean has_more_rows		= false;
	
	public CustomerPriceListAdapter(Context context, int resource, ArrayList<PriceList> list) 
	{		
		// SimpleAdapter gets null data and mappings because every override here reads from the
		// list field instead.
		super(context, null, resource, null, null);		
		this.list = list;
		// A null list becomes an empty one, so getCount and addItems need no null checks.
		if(this.list == null){
			this.list = new ArrayList<PriceList>(0);
		}
		this.context = context;
	}
	
	public void addItems(ArrayList<PriceList> list){
		this.list.addAll(list);
		notifyDataSetChanged();
    }
	
	public void clear(){
		this.list.clear();
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return  list.get(position);
	}
	
	public long getItemId(int position) {		
		return position;
	}
	
	public View getView(int position, View listItem, ViewGroup parent){
   		CustomerPriceListViewHolder holder = null;
        LayoutInflater  inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Only a new row is inflated and given a holder; a recycled row already carries its holder
        // in its tag.
        if (listItem == null){
            listItem = inflater.inflate( R.layout.one_item_listview, parent, false);
            holder = new CustomerPriceListViewHolder(this);
            holder.nameView = (TextView)listItem.findViewById(R.id.nameView);
            listItem.setTag(holder);
        } 

        holder = (CustomerPriceListViewHolder)listItem.getTag();
        holder.nameView.setText(list.get(position).getName());
        // Even positions get the dark colour and odd ones the light colour; for example, position
        // 3 gets the light colour.
        int color = (position%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
   	    listItem.setBackgroundResource(color);
	return listItem;
	}

	
	/**
	 * On an empty list the index is -1 and get throws IndexOutOfBoundsException.
	 */
	public PriceList getlastItem(){
		return this.list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return this.has_more_rows;
	}
	
	public void refresh(){
		CustomerPriceListLoadTask task = new CustomerPriceListLoadTask(context, this);
		task.execute(UniRequest.customer.getCode());
	}

	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}
}
