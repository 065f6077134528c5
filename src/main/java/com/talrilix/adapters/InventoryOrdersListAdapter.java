/*
 * Feeds a ListView with Inventory order rows. getView only inflates or reuses a row, stamps its
 * holder with the position and leaves the text to an InventoryOrdersThumbnailTask. That task fills
 * the row only if the holder still shows that position when it finishes. refresh starts an
 * InventoryOrdersListLoadTask with no arguments. addItems and clear notify the view, and the
 * has-more-rows flag is kept for paging callers.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Inventory;
import com.talrilix.tasks.InventoryOrdersListLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

public class InventoryOrdersListAdapter extends SimpleAdapter 
{
	private List<Inventory> list = null;
	private Context context				= null;
	private boolean has_more_rows		= false;
	
	/**
	 * Any List implementation is accepted; null becomes an empty ArrayList.
	 */
	public InventoryOrdersListAdapter(Context context, int resource, List<Inventory> list) 
	{		
		super(context, null, resource, null, null);		
		this.list = list;
		if(this.list == null){
			this.list = new ArrayList<Inventory>(0);
		}
		this.context = context;
	}
	
	
	/**
	 * The list held must support addAll; a fixed-size list would throw
	 * UnsupportedOperationException here.
	 */
	public void addItems(List<Inventory> list){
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
   		InventoryOrdersListViewHolder holder = null;
        LayoutInflater  inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Each TextView is looked up once when the row is inflated and set selected so marquee
        // scrolling can run.
        if (listItem == null){
            listItem = inflater.inflate( R.layout.one_inventory_order_item, parent, false);
            holder = new InventoryOrdersListViewHolder(this);
            holder.documentView = (TextView)listItem.findViewById(R.id.documentView);
            holder.documentView.setSelected(true);
            holder.dateView = (TextView)listItem.findViewById(R.id.dateView);
            holder.dateView.setSelected(true);
            holder.supplyDateView = (TextView)listItem.findViewById(R.id.supplyDateView);
            holder.supplyDateView.setSelected(true);
            
            holder.fromStoreView = (TextView)listItem.findViewById(R.id.fromStoreView);
            holder.fromStoreView.setSelected(true);
            holder.toStoreView = (TextView)listItem.findViewById(R.id.toStoreView);
            holder.toStoreView.setSelected(true);
            holder.moneyView = (TextView)listItem.findViewById(R.id.moneyView);
            holder.moneyView.setSelected(true);
            listItem.findViewById(R.id.receivedView);
            holder.statusView= (TextView) listItem.findViewById(R.id.statusView);
            holder.statusView.setSelected(true);
            
            listItem.setTag(holder);
        } 

        holder = (InventoryOrdersListViewHolder)listItem.getTag();
        // Records the position this holder now shows. For example, if a holder bound to position 3
        // is reused for position 17 before the task for 3 finishes, that task sees 17 and writes
        // nothing.
        holder.position = position;
       
        Inventory current = list.get(position);
        InventoryOrdersThumbnailTask task = new InventoryOrdersThumbnailTask(position, holder, current);
		// THREAD_POOL_EXECUTOR lets the tasks of many rows run in parallel, not queued on
		// AsyncTask's serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Object) null);
		
        
        // The background is set at once, while the texts appear only when the task posts its
        // result.
        int color = (position%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
   	    listItem.setBackgroundResource(color);
	return listItem;
	}

	
	public Inventory getlastItem(){
		return this.list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return this.has_more_rows;
	}
	
	public void refresh(){
		InventoryOrdersListLoadTask task = new InventoryOrdersListLoadTask(context, this);
		task.execute();
	}

	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}
}
