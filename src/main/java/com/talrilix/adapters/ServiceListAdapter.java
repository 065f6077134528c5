/*
 * Lists Service records one row each, showing several name fields, the service code, the type and
 * a date whose time is cut to hours and minutes. Rows are inflated once and then reused through a
 * ViewHolder tag. refresh empties the list and starts a ServiceListLoadTask that is handed this
 * adapter, so the list shows blank until that task supplies rows. addItems and clear notify the
 * view after they change the list.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Service;
import com.talrilix.tasks.ServiceListLoadTask;
import com.talrilix.utils.ColorChooser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ServiceListAdapter extends SimpleAdapter {

	/**
	 * Kept by reference, so changes through addItems and clear reach the caller's list; never null
	 * after the constructor.
	 */
	private ArrayList<Service> list = null;
	private Context context = null;
	
	private boolean has_more_rows = false;
	
	public ServiceListAdapter(Context context, ArrayList<Service> list, int layout) {

		super(context, null , layout, null, null);
		this.list = list;

		if (this.list == null) {
			this.list = new ArrayList<Service>(0);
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

	/**
	 * Suppresses the lint warning for a SimpleDateFormat built without an explicit locale in this
	 * method.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater li;
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder; 
		
	    // Without a recycled row, one is inflated and its six TextViews are cached in the tag.
	    if (convertView == null){
	    	
	      convertView = li.inflate(R.layout.item_service, parent, false);
	      
	      holder = new ViewHolder();

	      holder.idxcNameView = (TextView)convertView.findViewById(R.id.IDXEC_NAME);
	      holder.careByNameView = (TextView)convertView.findViewById(R.id.CARE_BY_NAME);
	      holder.serviceKodView = (TextView)convertView.findViewById(R.id.SERVICE_KOD);
	      holder.attributeNameView = (TextView)convertView.findViewById(R.id.ATTRIBUTE_NAME);
	      holder.typeNameView = (TextView)convertView.findViewById(R.id.TYPE_NAME);
	      holder.dateTimeView = (TextView)convertView.findViewById(R.id.DATE_IDXIA);
	      
	      convertView.setTag(holder);
	      
	    } else {
	
	      holder = (ViewHolder)convertView.getTag();
	      
	    }

	    Service service = list.get(position);

	    holder.idxcNameView.setText(service.getIdxcName());
	    holder.careByNameView.setText(service.getCareByName());
	    holder.attributeNameView.setText(service.getAttributeName());
	    // String.valueOf turns the code into text; a bare int passed to setText would be read as a
	    // string resource id.
	    holder.serviceKodView.setText(String.valueOf(service.getServiceKod()));
	    holder.typeNameView.setText(service.getTypeName());

	    // Drops the last three characters of the time, e.g. "14:30:00" becomes "14:30" and the row
	    // shows the date, a space, then "14:30"; a time shorter than three characters makes
	    // substring throw.
	    String dateTime = service.getDate() + " " +  service.getTime().substring(0, service.getTime().length()-3);
	    
	    holder.dateTimeView.setText(dateTime);
	    
	    String dateItem = service.getUntil();
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/mm/yyyy hh:mm");
	    
	    // the parsed dates are not used further
	    try {
			Date datesIteming = sdf.parse(dateItem);
			Date dateNow = new Date();
		} catch (Exception e) {
			Date dateSql = new Date();
			Date dateNow = new Date();
		}
	    
	    
	    // Even positions are dark and odd positions are light.
	    convertView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
	    
	    return convertView;
	}
	
	static class ViewHolder {
		
		TextView idxcNameView;
	    TextView careByNameView;
	    TextView attributeNameView;
	    TextView serviceKodView;
	    TextView typeNameView;
	    TextView dateTimeView;
	    
	}
	
	public void addItems(ArrayList<Service> list) {
		
		this.list.addAll(list);
		this.notifyDataSetChanged();
		
	}
	
	public void clear() {
		
		this.list.clear();
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Needs a non-empty list; with size 0, get(-1) throws IndexOutOfBoundsException.
	 */
	public Service getlastItem() {
		return list.get(list.size()-1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}
	
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	
	public void refresh() {

		// Clearing first also notifies the view, so the old rows disappear before the load starts.
		this.clear();
		
		ServiceListLoadTask serviceTask = new ServiceListLoadTask(context, this);
		// The task receives no string arguments; it gets this adapter through its constructor.
		serviceTask.execute(new String[0]);

	}
	

}//END
