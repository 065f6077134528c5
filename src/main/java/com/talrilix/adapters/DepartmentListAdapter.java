/*
 * Feeds a ListView with Department rows showing name and code, and draws the one pressed item in
 * the selected colour. getView stores the view it returns in list_item, which getListItem exposes.
 * getList returns the backing list itself, so callers share it. setPressPos clears every item's
 * press flag, sets it on one position and notifies the view, so getView repaints with the new
 * flags. refresh starts a DepartmentLoadTask with the current customer's code.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Department;
import com.talrilix.tasks.DepartmentLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class DepartmentListAdapter extends SimpleAdapter 
{
	private ArrayList<Department> list 	= null;
	private Context context						= null;
	/**
	 * Holds the row view most recently returned by getView; setPressPos repaints it, so it is
	 * non-null only after at least one getView call.
	 */
	private View list_item 						= null;
	private boolean has_more_rows				= false;

	public DepartmentListAdapter(Context context, int resource, ArrayList<Department> list) 
	{		
		super(context, null, resource, null, null);		
		this.list = list;
		if(this.list == null){
			this.list = new ArrayList<Department>(0);
		}
		this.context = context;
	}
	
	public void addItems(ArrayList<Department> list){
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
	
	/**
	 * Returns the live list and not a copy; changes a caller makes do not notify the view unless
	 * that caller also calls notifyDataSetChanged.
	 */
	public ArrayList<Department> getList(){
		return list;
	}
	
	public View getListItem(){
		return list_item;
	}
	
	public View getView(int position, View listItem, ViewGroup parent){
   		DepartmentListViewHolder holder = null;
        LayoutInflater  inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The field is cleared first, then set either to the recycled view or to a newly inflated
        // one.
        this.list_item = null;
           
        if (listItem != null) 
        {
        	this.list_item = listItem;
        } else 
        {
        	// New rows get a holder with both TextViews; recycled rows reuse the holder already in
        	// their tag.
        	this.list_item = inflater.inflate( R.layout.one_item_listview, parent, false);
            holder = new DepartmentListViewHolder(this);
            holder.nameView = (TextView)this.list_item.findViewById(R.id.nameView);
            holder.codeView = (TextView)this.list_item.findViewById(R.id.codeView);
            this.list_item.setTag(holder);
        } 

        holder = (DepartmentListViewHolder)this.list_item.getTag();
        holder.nameView.setText(list.get(position).getName());
        holder.codeView.setText(String.valueOf(list.get(position).getKod()));
        
        int color = (position%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
   	    this.list_item.setBackgroundResource(color);
   	    
   	    // The selected colour is applied after the alternating background, so for the pressed item
   	    // it replaces that background.
   	    if(list.get(position).isPress()){
	    	this.list_item.setBackgroundColor(context.getResources().getColor(R.color.color_selected));
	    }
   	    
	return this.list_item;
	}

	
	public Object getlastItem(){
		return this.list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return this.has_more_rows;
	}
	
	public void refresh(){
		DepartmentLoadTask task = new DepartmentLoadTask(context, this);
		task.execute(UniRequest.customer.getCode());
	}

	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}
	
	/**
	 * After this runs only the item at pos is pressed. pos must be a valid index or get throws
	 * IndexOutOfBoundsException.
	 */
	public void setPressPos(int pos){
		for(Department item : list){
			item.setPress(false);
		}
		
		// Parity here follows the list size, not a row position; with 5 items, list_item gets the
		// light colour.
		int color = (list.size()%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
		this.list_item.setBackgroundResource(color);
   	    if(list.get(pos).isPress()){
	    	this.list_item.setBackgroundColor(context.getResources().getColor(R.color.color_selected));
	    }
		list.get(pos).setPress(true);
		// Notifying makes getView redraw the visible rows from the updated press flags.
		notifyDataSetChanged();	
	}
}
