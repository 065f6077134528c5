/*
 * Lists CustomerDocument records as rows of document number, date, store, remark, total quantity
 * and amount, with negative figures shown in red. The backing list is kept by reference, exposed
 * whole through getList, and grown or emptied through addItems and clear, each of which notifies
 * the view. getView inflates a row only when no recycled one is offered and caches its TextViews
 * in a ViewHolder stored as the row tag. The has-more-rows flag is held for callers and is not
 * read here.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

public class ShippingDocumentListAdapter extends SimpleAdapter {

	/**
	 * Never null after the constructor; when the caller passes null, an empty list is used
	 * instead.
	 */
	private ArrayList<CustomerDocument> list = null;  
    private Context context = null;  
    
    private boolean has_more_rows = false;
    
    public ShippingDocumentListAdapter(Context context, int layout, ArrayList<CustomerDocument> list) {
        super(context, null , layout, null, null);
        
        this.list = list;
        
        if (this.list == null) {
        	this.list = new ArrayList<CustomerDocument>(0);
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
     * Returns the live list, so changes made through it reach the view only once something calls
     * notifyDataSetChanged.
     */
    public List<CustomerDocument> getList() {
    	return list;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	LayoutInflater li;
        li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder; 
        
        if (convertView == null){
            
          convertView = li.inflate(R.layout.item_shipping_document, parent, false);
          holder = new ViewHolder();
          
          // Each view is marked selected once, when the row is inflated; a TextView with marquee
          // ellipsizing scrolls only while selected, and the state stays when the row is recycled.
          holder.documentView = (TextView)convertView.findViewById(R.id.BKB_KOD_BKB);
          holder.documentView.setSelected(true);
          holder.dateView = (TextView)convertView.findViewById(R.id.BKB_TARICH);
          holder.dateView.setSelected(true);
          holder.storeView = (TextView)convertView.findViewById(R.id.BKB_KOD_MACHSAN);
          holder.storeView.setSelected(true);
          holder.remarkView = (TextView)convertView.findViewById(R.id.BKB_REMARK);
          holder.remarkView.setSelected(true);
          holder.quantityView = (TextView)convertView.findViewById(R.id.BKB_KAMUT_TOTAL);
          holder.quantityView.setSelected(true);
          holder.amountView = (TextView)convertView.findViewById(R.id.BKB_SACH_NEHARIM);
          holder.amountView.setSelected(true);
          
          convertView.setTag(holder);
          
        } else {

          holder = (ViewHolder)convertView.getTag();
          
        }
        
        // The document number is formatted with no decimals, e.g. 10452.0 shows as 10452; %.0f
        // rounds any fraction.
        holder.documentView.setText(String.format("%.0f", list.get(position).getDocument()));
        holder.dateView.setText(list.get(position).getDate());

        // A null store is shown as an empty string.
        if(list.get(position).getStore() != null) {
        	holder.storeView.setText(list.get(position).getStore());
        } else {
        	holder.storeView.setText("");
        }
        
        holder.remarkView.setText(list.get(position).getRemark());
        holder.quantityView.setText(String.format("%.0f", list.get(position).getQuantity()));
        // A zero amount shows blank; any other amount gets two decimals, e.g. -12.5 shows as
        // -12.50.
        holder.amountView.setText(list.get(position).getAmount() != 0 ? String.format("%.2f", list.get(position).getAmount()) : "");

        // Colours are set in both branches because a reused row keeps its last colour.
        if (list.get(position).getAmount() < 0) {
        	holder.amountView.setTextColor(Color.RED);
        } else {
        	holder.amountView.setTextColor(Color.BLACK);
        }
        
        if (list.get(position).getQuantity() < 0) {
        	holder.quantityView.setTextColor(Color.RED);
        } else {
        	holder.quantityView.setTextColor(Color.BLACK);
        }
        
        // Alternates the dark background for even positions and the light one for odd positions.
        convertView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
        
        return convertView;
        
    }
    
    static class ViewHolder {
        TextView documentView;
        TextView dateView;
        TextView storeView;
        TextView remarkView;
        TextView quantityView;
        TextView amountView;
    }
    
    public void addItems(ArrayList<CustomerDocument> list) {
    	
        this.list.addAll(list);
        this.notifyDataSetChanged();
        
    }
    
    public void clear() {
    	this.list.clear();
    	this.notifyDataSetChanged();
    }
    
    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public CustomerDocument getlastItem() {
    	return list.get(list.size()-1);
    }

    public boolean hasMoreRows() {
    	return has_more_rows;
    }
    
    public void setHasMoreRows(boolean has_more_rows) {
    	this.has_more_rows = has_more_rows;
    }
    
    public void refresh() {
    	
    }

}
