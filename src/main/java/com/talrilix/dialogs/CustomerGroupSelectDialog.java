/*
 * Shows a searchable, paged list of customer groups and stores the tapped group, which the caller
 * reads with getSelected after the dialog closes. If the dialog closes any other way, the stored
 * group stays null. The handler, adapter and first load are created in onShow, so the query and
 * scroll callbacks depend on the dialog having been shown. A changed or submitted query runs
 * start_search one second later; it cancels the current load, clears the list and loads again from
 * the start for search_query. Scrolling to the bottom loads the next page after the last group,
 * for the same query.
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
import com.talrilix.adapters.CustomerGroupListAdapter;
import com.talrilix.objects.Group;
import com.talrilix.tasks.CustomerGroupLoadTask;
import com.talrilix.utils.UniRequest;

public class CustomerGroupSelectDialog extends Dialog implements DialogInterface.OnShowListener,View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{
	
	private  LinearLayout dismiss=null;
	private  ListView list=null;
	private  SearchView search=null;
	private  TextView title=null;
	Context context=null;
	
	private Handler search_handler=null;
	
	private Group selected=null;
	
	CustomerGroupLoadTask group_load_task=null;
	CustomerGroupListAdapter adapter=null;
	
	/**
	 * Holds the latest query text. The debounced search and the page loads both read it, so later
	 * pages keep the same filter. It starts empty.
	 */
	String search_query="";
	
	/**
	 * The scroll listener reuses group_load_task, so the cancellation requested here also covers a
	 * page load that is still in flight. A new task is then started from an empty adapter.
	 */
	private Runnable start_search=new Runnable(){
		@Override
		public void run() {
			if(group_load_task!=null) group_load_task.cancel(true);
			adapter.clear();
			group_load_task=new CustomerGroupLoadTask(context,adapter);
			group_load_task.execute(search_query);
		  }
		};
	
	public CustomerGroupSelectDialog(Context ctx) {
		super(ctx,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		context=ctx;
		
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;        
		setContentView(R.layout.select_dialog);
		
		// Sets the window height to the screen height less 100 pixels, for example 1920 becomes
		// 1820, and centres the window horizontally with no x offset.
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
		
		// Finds the framework's search_plate view by name at runtime. If no such view is found,
		// the background is left unchanged.
		int search_plate_id=search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View search_plate = search.findViewById(search_plate_id);
		if (search_plate!=null) search_plate.setBackgroundColor(Color.TRANSPARENT);
		
		dismiss.setOnClickListener(this);
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		setOnShowListener(this);
		
		title.setText(getContext().getString(R.string.customer_group_select_title));
	}
	
	public Group getSelected(){
		return selected;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		// The handler is created on the thread that shows the dialog, so the delayed searches run
		// on that same thread, where they clear and refill the adapter.
		search_handler=new Handler();
		
		adapter=new CustomerGroupListAdapter(context, R.layout.listview_child_row, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// This is true once the last visible row reaches the end; for example, first 30
				// plus 10 visible is at least 40 rows. With an empty list, 0 + 0 >= 0 is also
				// true, and the count check below blocks that case.
				boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
			    // A new page starts only after the previous task has stopped running, so at most
			    // one page load runs at a time.
			    if(loadMore && group_load_task!=null && !group_load_task.isRunning()) {
			    	    if(adapter.getCount()>0){
			    	    	Group last_group=adapter.getlastItem();
			    	    	// The last group becomes the point the next page continues after.
			    	    	// Paging stops once the adapter reports no more rows.
			    	    	if(last_group!=null && adapter.hasMoreRows()){
			    	    		
			    				group_load_task=new CustomerGroupLoadTask(context,adapter);
			    				group_load_task.setLastItem(last_group);
			    				group_load_task.execute(search_query);
			        		}
			    	    }
			    }
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
			}
		});
		
		// The first load is started without a query argument, while later loads pass search_query.
		group_load_task=new CustomerGroupLoadTask(context,adapter);
		group_load_task.execute();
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
		// The group is read from the adapter by the tapped position, and the dialog closes
		// straight away.
		selected=(Group)adapter.getItem(position);
		dismiss();
	}
	
	@Override
	public boolean onQueryTextChange(String query) {
		// Only a change in the trimmed text restarts the timer, so "abc" becoming "abc " starts no
		// new search. When the text does change, it is stored untrimmed.
		if(search_query.trim().compareTo(query.trim())!=0){
			search_query=query;
			// Removing the pending run before posting a new one makes this a one-second debounce:
			// typing "a", "ab", "abc" within a second leads to a single search for "abc".
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		// Returning false lets the SearchView handle the event in its usual way.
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
		// Unlike a text change, a submit always reschedules the search, even when the text is
		// unchanged. The search still waits one second.
		search_query=query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}
}
