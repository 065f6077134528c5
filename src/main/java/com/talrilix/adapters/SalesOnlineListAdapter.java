/*
 * Shows one row per Sale with code and name, workers, hours, money and three percentage figures,
 * and pushes totals to whichever screen owns the list. Rows are built as in the other list
 * adapters, with a ViewHolder cached in each row's tag. The override of notifyDataSetChanged sums
 * the list and hands the totals to the fragment when one was given, otherwise to the dialog, and
 * then lets the base class redraw. Because addItems and clear both go through it, the totals
 * follow every change to the list.
 */
package com.talrilix.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.sales.SalesOnlineDialog;
import com.talrilix.fragments.SalesOnlineFragment;
import com.talrilix.objects.Sale;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

public class SalesOnlineListAdapter extends SimpleAdapter {

	/**
	 * Held by reference, so addItems and clear also change the caller's list; never null after the
	 * constructor.
	 */
	private ArrayList<Sale> list = null;
	private Context context = null;
	
	private boolean has_more_rows = false;
	/**
	 * Receives the totals only when fragment is null, so at least one of the two must be non-null.
	 */
	private SalesOnlineDialog parent = null;
	/**
	 * When set, it must be a SalesOnlineFragment, because notifyDataSetChanged casts it to that
	 * type.
	 */
	private Fragment fragment = null;
	
	public SalesOnlineListAdapter(Context context, int layout, ArrayList<Sale> list, SalesOnlineDialog parent, Fragment fragment) {

		super(context, null , layout, null, null);
		this.list = list;
		
		if (this.list == null) {
			this.list = new ArrayList<Sale>(0);
		}
		
		this.context = context;
		this.parent = parent;
		this.fragment = fragment;
		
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
		
	    if (convertView == null){
	    	
	      // Inside this method, parent is the ViewGroup argument, which hides the dialog field of
	      // the same name.
	      convertView = li.inflate(R.layout.item_sales_online, parent, false);
	      holder = new ViewHolder();
	     
	      holder.kodNameView = (TextView)convertView.findViewById(R.id.KOD_NAME);
	      holder.workersView = (TextView)convertView.findViewById(R.id.WORKERS);
	      holder.hourView = (TextView)convertView.findViewById(R.id.HOUR);
	      holder.moneyView = (TextView)convertView.findViewById(R.id.SOD_ACHUZ_HANACHA_MISPAR);
	      holder.profitView = (TextView)convertView.findViewById(R.id.PROFIT);
	      holder.yesterdayView = (TextView)convertView.findViewById(R.id.YASTERDAY);
	      holder.lastWeekView = (TextView)convertView.findViewById(R.id.LASTWEEK);
	      convertView.setTag(holder);
	      
	    } else {
	
	      holder = (ViewHolder)convertView.getTag();
	      
	    }

	    // Joins code and name with " & ", e.g. code 12 and name Main give "12 & Main".
	    holder.kodNameView.setText(list.get(position).getKod() + " & " + list.get(position).getName());
	    
	    holder.workersView.setText(list.get(position).getWorkers().toString());
	    // An hour value of 0 shows as blank instead of "0".
	    holder.hourView.setText(list.get(position).getHour() == 0 ? "" :  list.get(position).getHour().toString());
	    holder.moneyView.setText(Formatter.formatDecimal(list.get(position).getMoney()));
	    holder.profitView.setText(Formatter.formatPercent(list.get(position).getProfit()));
	    holder.yesterdayView.setText(Formatter.formatPercent(list.get(position).getYesterday()));
	    holder.lastWeekView.setText(Formatter.formatPercent(list.get(position).getLastWeek()));
    
	    // Even positions get the dark background and odd ones the light.
	    convertView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
	    
	    return convertView;
	}
	
	static class ViewHolder {
		
		TextView kodNameView;
	    TextView workersView;
	    TextView hourView;
	    TextView moneyView;
	    TextView profitView;
	    TextView yesterdayView;
	    TextView lastWeekView;
	    
	}
	
	public void addItems(ArrayList<Sale> list) {
		
		this.list.addAll(list);
		this.notifyDataSetChanged();
		
	}
	
	public void clear() {
		
		this.list.clear();
		this.notifyDataSetChanged();
		
	}
	
	public Sale getlastItem() {
		return list.get(list.size()-1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}
	
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		// Totals start at zero, so an empty list, as after clear, reports all zeros.
		Long workers = 0L;
		
		Long hours = 0L;
		
		// profit is not accumulated and is passed on as zero
		Double money = 0D, profit = 0D, yeasterDay = 0D, lastWeek = 0D;

		// Each Sale's values are added in turn, e.g. two sales with 2 and 3 workers give a worker
		// total of 5.
		for(Sale sale : list) {
			
			workers += sale.getWorkers();
			hours += sale.getHour();
			money += sale.getMoney();
			yeasterDay += sale.getYesterday();
			lastWeek += sale.getLastWeek();
			
		}
		
		// Exactly one receiver gets the totals; the dialog is used only when no fragment was
		// given.
		if (fragment != null) {
			((SalesOnlineFragment)fragment).setTotals(workers, hours, money, profit, yeasterDay, lastWeek);
		} else {
			parent.setTotals(workers, hours, money, profit, yeasterDay, lastWeek);
		}
		
	    // Called last so the totals are set before the base adapter tells the view to redraw.
	    super.notifyDataSetChanged();
	}
	

}//END
