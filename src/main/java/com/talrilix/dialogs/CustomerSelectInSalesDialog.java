/*
 * Shows a searchable, paged list of customers on top of SimpleSelectDialog and keeps the tapped
 * customer for getSelected, which stays null if the dialog closes without a choice. onShow creates
 * the handler, adapter and first load. The query and scroll callbacks then reuse them together
 * with customer_load_task and search_query. A changed or submitted query runs one second later and
 * restarts the list from the top. Reaching the bottom loads the next page after the last customer,
 * using the same query.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomerSelectInSalesLoadTask;
import com.talrilix.utils.UniRequest;

public class CustomerSelectInSalesDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener,View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{
	private  ListView list=null;
	private  SearchView search=null;
	Context context=null;
	
	private Handler search_handler=null;
	
	private Customer selected=null;
	
	CustomerSelectInSalesLoadTask customer_load_task=null;
	CustomerListAdapter adapter=null;
	
	/**
	 * The current filter text. Both the delayed search and the scroll paging send it, so all pages
	 * match one query.
	 */
	String search_query="";
	
	/**
	 * Asks the current task, whether it is a first or a later page, to cancel, empties the list,
	 * and starts loading from the top for search_query.
	 */
	private Runnable start_search=new Runnable(){
		@Override
		public void run() {
			if(customer_load_task!=null) customer_load_task.cancel(true);
			adapter.clear();
			customer_load_task=new CustomerSelectInSalesLoadTask(context,adapter);
			customer_load_task.execute(search_query);
		  }
		};
	
	public CustomerSelectInSalesDialog(Context ctx) {
		super(ctx);

		context=ctx;
		
		// The views are looked up straight after the base constructor, which must already have set
		// a layout that contains both ids.
		list = (ListView)findViewById(R.id.list);
		search = (SearchView)findViewById(R.id.search);
		
		setTitle(getContext().getString(R.string.customer_select_title));
		
		// Clears the background of the framework's search_plate view, found by name. If it is not
		// found, the view is left as is.
		int search_plate_id=search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View search_plate = search.findViewById(search_plate_id);
		if (search_plate!=null) search_plate.setBackgroundColor(Color.TRANSPARENT);
		
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		setOnShowListener(this);
	}
	
	public Customer getSelected(){
		return selected;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		// Bound to the thread showing the dialog, so the delayed search runs there and can update
		// the adapter.
		search_handler=new Handler();
		
		adapter=new CustomerListAdapter(context, R.layout.listview_child_row, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Reaches the end when, for example, 12 + 8 >= 20. An empty list gives 0 + 0 >= 0,
				// and the count check below excludes that case.
				boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
			    // At most one page load at a time: a new one starts only when the current task is
			    // not null and has stopped running.
			    if(loadMore && customer_load_task!=null && !customer_load_task.isRunning()) {
			    	    if(adapter.getCount()>0){
			    	    	Customer last_group=adapter.getlastItem();
			    	    	if(last_group!=null && adapter.hasMoreRows()){
			    	    		
			    				customer_load_task=new CustomerSelectInSalesLoadTask(context,adapter);
			    				customer_load_task.setLastItem(last_group);
			    				customer_load_task.execute(search_query);
			        		}
			    	    }
			    }
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
			}
		});
		
		// The first load is started without search_query, unlike later page and search loads.
		customer_load_task=new CustomerSelectInSalesLoadTask(context,adapter);
		customer_load_task.execute();
	}

	@Override
	public void onClick(View src) {
		switch(src.getId()){
		case R.id.main_buttons_container:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The customer at the tapped position is kept, and the dialog closes immediately.
		selected=(Customer)adapter.getItem(position);
		dismiss();
	}
	
	@Override
	public boolean onQueryTextChange(String query) {
		// Only a change in the trimmed text reschedules; a change that only adds outer spaces,
		// such as "ann " after "ann", is ignored.
		if(search_query.trim().compareTo(query.trim())!=0){
			search_query=query;
			search_handler.removeCallbacks(start_search);
			// Cancelling the pending run first means only the last change within one second starts
			// a search.
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Without a login and branch the user is sent to LoginActivity.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context, R.string.failed_api_please_login, Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(context, LoginActivity.class);
			context.startActivity(intent2);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		// A submit reschedules even when the text is unchanged, and it also waits one second.
		search_query=query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}
}
