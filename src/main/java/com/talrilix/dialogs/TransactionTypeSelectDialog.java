/*
 * Shows a searchable, paged list of transaction types for one card company code and records the
 * type the user taps. Showing the dialog builds the adapter and handler and loads the first page
 * with a null query. Typing reruns the search after a one-second pause, submitting reruns it
 * almost at once, and scrolling to the end loads the next page after the adapter's last item. Each
 * load is a TransactionTypeLoadTask that fills the shared adapter, and a new search cancels the
 * running task and clears the list. Tapping an item stores it and dismisses; getSelected returns
 * it, or null if the dialog closed another way.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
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
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.TransactionTypeListAdapter;
import com.talrilix.objects.TransactionType;
import com.talrilix.tasks.TransactionTypeLoadTask;
import com.talrilix.utils.UniRequest;

import com.talrilix.R;

/**
 * 
 * Transaction type search Dialog
 *
 */
public class TransactionTypeSelectDialog extends Dialog implements DialogInterface.OnShowListener,View.OnClickListener, 
																   AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	private LinearLayout dismiss = null;
	private ListView list = null;
	private SearchView search = null;
	private TextView title = null;
	
	Context context = null;
	private Handler search_handler = null;
	private TransactionType selected = null;
	TransactionTypeLoadTask type_load_task = null;
	TransactionTypeListAdapter adapter = null;
	String search_query = "";
	/**
	 * Passed to every load through toString, so it must not be null.
	 */
	Long cardCompanyCode = null;
	
	/** 
	 * Constructor
	 * @param context - Context of the caller
	 */
	public TransactionTypeSelectDialog(Context context,Long cardCompanyCode) {
		
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.context = context;
		this.cardCompanyCode = cardCompanyCode;
		this.getWindow().getAttributes().windowAnimations = R.style.club_customer_group_select_dialog_style;
		this.setContentView(R.layout.club_customer_group_select_dialog);
		this.setCancelable(true);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | 
				 					 	  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
		dismiss = (LinearLayout)findViewById(R.id.dismiss);
		list = (ListView)findViewById(R.id.list);
		search = (SearchView)findViewById(R.id.search);
		title = (TextView)findViewById(R.id.title);
		
		title.setText(this.getContext().getString(R.string.select_transaction_type));
		
		// Looks up the platform's search_plate view by name so its background can be made
		// transparent; if the id is not found the default background stays.
		View plate = search.findViewById(search.getContext()
				   .getResources().getIdentifier("android:id/search_plate", null, null));
		
		if(plate != null) plate.setBackgroundColor(Color.TRANSPARENT);
		
		dismiss.setOnClickListener(this);
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		
		this.setOnShowListener(this);
	}
	
	/** 
	 * Get the selected TransactionType object 
	 */
	public TransactionType getSelected(){
		
		return this.selected;
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.dismiss :{
				
				this.dismiss();
			}break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		
		selected = (TransactionType)adapter.getItem(position);
		this.dismiss();
	}
	
	/** Start search in the list */
	private Runnable start_search = new Runnable() {
		
		@Override public void run() {
			
			if(type_load_task != null) type_load_task.cancel(true);
			adapter.clear(); 
			type_load_task = new TransactionTypeLoadTask(context,adapter);
			type_load_task.execute(search_query,cardCompanyCode.toString());
		}
	};
	

	@Override
	public boolean onQueryTextChange(String query) {
		
		// The check uses trimmed text, so adding or removing edge spaces does not restart the
		// search, while search_query keeps the untrimmed text. Removing the pending post before
		// posting again means a burst of typing runs one search, 1000 ms after the last change.
		if(search_query.trim().compareTo(query.trim()) != 0){
		
			search_query = query;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Sends the user to login and finishes the current activity.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			
			Toast.makeText(context, R.string.please_log_in_first, Toast.LENGTH_SHORT).show();
			Intent logoutIntent = new Intent(context, LoginActivity.class);
			context.startActivity(logoutIntent);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		// Submit uses the same runnable with a 10 ms delay and drops any pending typed search, so
		// the query runs once.
		search_handler.postDelayed(start_search, 10);
		
		return false;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		// search_handler and adapter are created here, not in the constructor, so the query and
		// scroll callbacks depend on the dialog having been shown.
		search_handler = new Handler();
		adapter = new TransactionTypeListAdapter(context, R.layout.customer_group_list_adapter, null);
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
								 int visibleItemCount, int totalItemCount) {
				
				// True when the last row is on screen; for example, first visible 10 with 8
				// visible of 18 gives 18 >= 18.
				boolean is_end = ((firstVisibleItem+visibleItemCount) >= totalItemCount) ? true:false;
				
				// A next page is requested only when the current task has finished and the list is
				// not empty. The last item and hasMoreRows let the new task continue after it
				// without clearing the adapter.
				if (is_end && type_load_task != null && !type_load_task.isRunning() && adapter.getCount() > 0) {

					TransactionType last = adapter.getlastItem();

					if (last != null && adapter.hasMoreRows()) {

						type_load_task = new TransactionTypeLoadTask(context, adapter);
						type_load_task.setLastItem(last);
						type_load_task.execute(search_query,cardCompanyCode.toString());
					}
				}
			}
		});
		
		type_load_task = new TransactionTypeLoadTask(context, adapter);
		type_load_task.execute(null,cardCompanyCode.toString());
    }
}
