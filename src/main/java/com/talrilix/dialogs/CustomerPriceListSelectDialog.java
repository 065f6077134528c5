/*
 * Shows a searchable, paged list of customer price lists. It keeps the tapped price list for
 * getSelected; the value stays null if the dialog closes without a choice. The adapter, handler
 * and first load are created in onShow, and the query and scroll callbacks share them along with
 * price_load_task and search_query. Query changes and submits are delayed one second through
 * start_search, which restarts the list from the top. Reaching the bottom of the list asks for the
 * next page after the last price list shown.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerPriceListAdapter;
import com.talrilix.objects.PriceList;
import com.talrilix.tasks.CustomerPriceListLoadTask;
import com.talrilix.utils.UniRequest;

public class CustomerPriceListSelectDialog extends Dialog implements DialogInterface.OnShowListener,View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{
	private  LinearLayout dismiss=null;
	private  ListView list=null;
	private  SearchView search=null;
	private  TextView title=null;
	Context context=null;
	
	private Handler search_handler=null;
	
	private PriceList selected=null;
	
	CustomerPriceListLoadTask price_load_task=null;
	CustomerPriceListAdapter adapter=null;
	
	/**
	 * Shared by the debounced search and the scroll paging so that every page of a search uses the
	 * same text. It is empty until the user types.
	 */
	String search_query="";
	
	/**
	 * Runs once the query has been stable for one second. It asks the current task, which may be a
	 * page load, to cancel, empties the adapter, and loads the first page for search_query.
	 */
	private Runnable start_search=new Runnable(){
		@Override
		public void run() {
			if(price_load_task!=null) price_load_task.cancel(true);
			adapter.clear();
			price_load_task=new CustomerPriceListLoadTask(context,adapter);
			price_load_task.execute(search_query);
		  }
		};
	
	public CustomerPriceListSelectDialog(Context ctx) {
		super(ctx,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		context=ctx;
		
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;        
		setContentView(R.layout.select_dialog);

		// The window is made 100 pixels shorter than the screen; on a 1280-pixel-tall screen the
		// window height is set to 1180. It is centred horizontally at x offset 0.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point(); 
		display.getSize(size); 
		int height = size.y;
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.height = height-100;
	
	    setCancelable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		dismiss = (LinearLayout)findViewById(R.id.main_buttons_container);
		list = (ListView)findViewById(R.id.list);
		search = (SearchView)findViewById(R.id.search);
		title = (TextView)findViewById(R.id.title);
		
		// Looks up the framework's search_plate view by name so its background can be cleared.
		// When the lookup finds no view, nothing is changed.
		int search_plate_id=search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View search_plate = search.findViewById(search_plate_id);
		if (search_plate!=null) search_plate.setBackgroundColor(Color.TRANSPARENT);
		
		dismiss.setOnClickListener(this);
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		setOnShowListener(this);
		
		title.setText(getContext().getString(R.string.customer_price_list_select_title));
	}

	public PriceList getSelected(){
		return selected;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		// Created here rather than in the constructor, so query callbacks that arrive before the
		// dialog is shown would find it still null.
		search_handler=new Handler();
		
		adapter=new CustomerPriceListAdapter(context, R.layout.listview_child_row, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The scroll has reached the end when the first visible index plus the visible
				// count is at least the total. For example, 15 + 5 >= 20 asks for more, while 10 +
				// 5 >= 20 does not.
				boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
			    // A null or still-running task blocks paging, which keeps page requests from
			    // overlapping.
			    if(loadMore && price_load_task!=null && !price_load_task.isRunning()) {
			    	    if(adapter.getCount()>0){
			    	    	PriceList last_group=adapter.getlastItem();
			    	    	// The last price list marks where the next page starts. hasMoreRows
			    	    	// stops further requests once the data is exhausted.
			    	    	if(last_group!=null && adapter.hasMoreRows()){
			    	    		
			    				price_load_task=new CustomerPriceListLoadTask(context,adapter);
			    				price_load_task.setLastItem(last_group);
			    				price_load_task.execute(search_query);
			        		}
			    	    }
			    }
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
			}
		});
		
		// The first page is requested without a query, so it is not filtered by search_query.
		price_load_task=new CustomerPriceListLoadTask(context,adapter);
		price_load_task.execute();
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
		// The selection is stored before dismiss so it is already set when the caller reacts to
		// the dialog closing.
		selected=(PriceList)adapter.getItem(position);
		dismiss();
	}
	
	@Override
	public boolean onQueryTextChange(String query) {
		// The trimmed texts are compared so that whitespace-only edits trigger no reload. A real
		// change is stored exactly as typed, spaces included.
		if(search_query.trim().compareTo(query.trim())!=0){
			search_query=query;
			// Any search still waiting is dropped, so a burst of typing within one second produces
			// a single load for the final text.
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// If the session has no login or branch, the user is sent to LoginActivity.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context, R.string.failed_api_please_login, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		// A submit skips the unchanged-text check and always schedules a search, with the same
		// one-second delay.
		search_query=query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}
}
