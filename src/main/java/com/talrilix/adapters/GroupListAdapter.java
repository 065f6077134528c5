/*
 * Feeds a ListView with Group rows showing name and code. The pressed item is highlighted by
 * colouring the row's inner LinearLayout with a soft selected colour, on top of the alternating
 * row background. Items arrive only through the constructor and addItems, so refresh just asks the
 * view to redraw. setPressPos clears every press flag, marks one position and notifies the view.
 * list_item always holds the last view returned by getView.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Group;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class GroupListAdapter extends SimpleAdapter 
{
	private ArrayList<Group> list 		= null;
	private Context context				= null;
	private View list_item 				= null;
	private boolean has_more_rows		= false;

	public GroupListAdapter(Context context, int resource, ArrayList<Group> list) 
	{		
		super(context, null, resource, null, null);		
		this.list = list;
		if(this.list == null){
			this.list = new ArrayList<Group>(0);
		}
		this.context = context;
	}
	
	
	public void addItems(ArrayList<Group> list){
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
   		GroupListViewHolder holder = null;
        LayoutInflater  inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        
        if (listItem != null) 
        {
        	this.list_item = listItem;
        } else 
        {
        	this.list_item = inflater.inflate( R.layout.one_item_listview, parent, false);
        	// Only a newly inflated row is marked selected from its item's press flag; recycled
        	// rows skip this step.
        	this.list_item.setSelected(list.get(position).isPress());
        	holder = new GroupListViewHolder(this);
            holder.nameView = (TextView)this.list_item.findViewById(R.id.nameView);
            holder.codeView = (TextView)this.list_item.findViewById(R.id.codeView);
            
            this.list_item.setTag(holder);
        } 

        holder = (GroupListViewHolder)this.list_item.getTag();
        // rowLayout is looked up on every call, including for recycled rows, so the holder always
        // points at this row's inner layout.
        holder.rowLayout = (LinearLayout)this.list_item.findViewById(R.id.llCell);
        holder.nameView.setText(list.get(position).getName());
        holder.codeView.setText(String.valueOf(list.get(position).getKod()));
        int color = (position%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
   	    this.list_item.setBackgroundResource(color);
   	    
   	    // Unpressed rows clear the inner background with resource 0, so a recycled row loses a
   	    // highlight left from the item it showed before.
   	    if(list.get(position).isPress())
   	    	holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.color_selected_soft));
   	    else
   	    	holder.rowLayout.setBackgroundResource(0);
	return this.list_item;
	}
	
	
	public Group getlastItem(){
		return this.list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return this.has_more_rows;
	}
	
	/**
	 * Only redraws; nothing is reloaded, unlike the refresh methods of the adapters that start
	 * load tasks.
	 */
	public void refresh(){
		this.notifyDataSetChanged();
	}
	
	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}
	
	/**
	 * Leaves exactly the item at pos pressed. pos must be in range, and list_item must already be
	 * set by getView.
	 */
	public void setPressPos(int pos){
		for(Group item : list){
			item.setPress(false);
		}
		
		// Parity follows the list size; with 4 groups, list_item gets the dark colour.
		int color = (list.size()%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
		this.list_item.setBackgroundResource(color);
   	    if(list.get(pos).isPress()){
	    	this.list_item.setBackgroundColor(context.getResources().getColor(R.color.color_selected));
	    }
		list.get(pos).setPress(true);
		notifyDataSetChanged();	
	}
}
