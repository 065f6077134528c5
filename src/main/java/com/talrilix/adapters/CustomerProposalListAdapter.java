/*
 * Feeds a ListView with CustomerDocument rows, showing document number, date, store, remark,
 * quantity and amount on alternating backgrounds. addItems appends rows and clear empties the
 * list, and both notify the view to redraw. refresh starts a CustomerProposalLoadTask with this
 * adapter and the current customer's code. The has-more-rows flag is set and read by paging
 * callers. Each row view is inflated once and then refilled through the holder kept in its tag.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.CustomerProposalLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class CustomerProposalListAdapter extends SimpleAdapter 
{
	private ArrayList<CustomerDocument> list 	= null;
	private Context context						= null;
	private boolean has_more_rows				= false;
	
	public CustomerProposalListAdapter(Context context, int resource, ArrayList<CustomerDocument> list) 
	{		
		// Data and mappings are null because getCount, getItem and getView read from the list
		// field, not from SimpleAdapter's maps.
		super(context, null, resource, null, null);		
		this.list = list;
		// A null list is replaced by an empty one, so later calls can use it directly.
		if(this.list == null){
			this.list = new ArrayList<CustomerDocument>(0);
		}
		this.context = context;
	}
	
	
	public void addItems(ArrayList<CustomerDocument> list){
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
   		CustomerProposalListViewHolder holder = null;
        LayoutInflater  inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Lookups happen only when a row is first inflated; setSelected(true) on each TextView
        // lets marquee scrolling run when the layout enables it.
        if (listItem == null){
            listItem = inflater.inflate( R.layout.one_proposal_item, parent, false);
            holder = new CustomerProposalListViewHolder(this);
            holder.documentView = (TextView)listItem.findViewById(R.id.proposalDocumentView);
            holder.documentView.setSelected(true);
            holder.dateView = (TextView)listItem.findViewById(R.id.proposalDateView);
            holder.dateView.setSelected(true);
            holder.storeView = (TextView)listItem.findViewById(R.id.proposalStoreView);
            holder.storeView.setSelected(true);
            holder.remarkView = (TextView)listItem.findViewById(R.id.proposalRemarkView);
            holder.remarkView.setSelected(true);
            holder.quantityView = (TextView)listItem.findViewById(R.id.proposalQuantityView);
            holder.quantityView.setSelected(true);
            holder.amountView = (TextView)listItem.findViewById(R.id.proposalAmountView);
            holder.amountView.setSelected(true);
            
            listItem.setTag(holder);
        } 

        holder = (CustomerProposalListViewHolder)listItem.getTag();
        // "%.0f" prints the document number with no decimals, so 1234.0 shows as "1234".
        // getDocument must return a floating-point or BigDecimal value, or the format throws
        // IllegalFormatConversionException.
        holder.documentView.setText(String.format("%.0f",list.get(position).getDocument()));
        holder.dateView.setText(list.get(position).getDate());
        holder.storeView.setText(list.get(position).getStore());
        holder.remarkView.setText(list.get(position).getRemark());
        holder.quantityView.setText(String.format("%.0f",list.get(position).getQuantity()));
        // The amount always gets two decimals, so 7.5 shows as "7.50". String.format uses the
        // default locale, so the decimal separator can be a comma.
        holder.amountView.setText(String.format("%.2f",list.get(position).getAmount()));
        
        // Row parity picks the background; position 0 is dark and position 1 is light.
        int color = (position%2 == 0) ? ColorChooser.getColorDark() : ColorChooser.getColoLight(); 
   	    listItem.setBackgroundResource(color);
	return listItem;
	}

	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public CustomerDocument getlastItem(){
		return this.list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return this.has_more_rows;
	}
	
	public void refresh(){
		CustomerProposalLoadTask task = new CustomerProposalLoadTask(context, this);
		task.execute(UniRequest.customer.getCode());
	}

	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}
}
