/*
 * Shows Status records as single-line rows of their names, on alternating backgrounds from the
 * simple-select colour pair. Rows are inflated once and then reused through a ViewHolder tag.
 * refresh starts a StatusLoadTask with this adapter and the current customer's code, and it does
 * not clear the list first. addItems and clear notify the view after each change.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Status;
import com.talrilix.tasks.StatusLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class StatusListAdapter extends SimpleAdapter {

	/**
	 * Kept by reference and never null after the constructor.
	 */
	private ArrayList<Status> list = null;
	private Context context = null;

	private boolean has_more_rows = false;

	public StatusListAdapter(Context context, int layout, ArrayList<Status> list) {

		super(context, null , layout, null, null);
		this.list = list;

		if (this.list == null) {
			this.list = new ArrayList<Status>(0);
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
		
	    // Without a recycled row, one is inflated and its name view is cached in the tag.
	    if (convertView == null){
	    	
	      convertView = li.inflate(R.layout.item_status, parent, false);
	      
	      holder = new ViewHolder();
	      
	      holder.nameView = (TextView)convertView.findViewById(R.id.STATUS_NAME);
	      
	      convertView.setTag(holder);

	    } else {
	
	      holder = (ViewHolder)convertView.getTag();
	      
	    }
	    
	    holder.nameView.setText(list.get(position).getName());
	    
	    // Even positions use the dark select background and odd ones the light, e.g. row 2 is dark
	    // and row 3 is light.
	    convertView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDarkSimpleSelect() : ColorChooser.getColorLightSimpleSelect());

	    return convertView;
	    
	}
	
	static class ViewHolder {
		
	      TextView nameView;
	    
	}
	
	public void addItems(ArrayList<Status> list) {
		
		this.list.addAll(list);
		this.notifyDataSetChanged();
		
	}
	
	public void clear() {
		
		this.list.clear();
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Needs a non-empty list; an empty one makes get(-1) throw IndexOutOfBoundsException.
	 */
	public Status getlastItem() {
		return list.get(list.size()-1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}
	
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	
	public void refresh() {

		StatusLoadTask statusTask = new StatusLoadTask(this.context, this);
		// UniRequest.customer must be set before refresh, because its code is read here and passed
		// as the task's only argument.
		statusTask.execute(new String[]{UniRequest.customer.getCode()});
		
	}

}//end
