/*
 * Shows a searchable, paged list of suppliers and records the supplier the user taps. Pressing the
 * clear button records a placeholder supplier whose first constructor argument is null, and either
 * choice then closes the dialog. The constructor wires the views and listeners, and onShow creates
 * the handler, the adapter, the scroll listener and the first unfiltered load. Typing or
 * submitting a query waits one second on the handler before start_search cancels the current task,
 * empties the adapter and loads again with the query. Scrolling to the end loads the next page
 * after the adapter's last item while more rows remain.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.OrderSuppliersListAdapter;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.OrderSuppliersLoadTask;
import com.talrilix.utils.UniRequest;

public class OrderSuppliersSelectDialog extends SimpleSelectDialog
implements
DialogInterface.OnShowListener,
View.OnClickListener,
AdapterView.OnItemClickListener,
SearchView.OnQueryTextListener
{

	Context context = null;
	private ListView list = null;
	private SearchView search = null;
	private Button clear = null;
	
	private Handler search_handler = null;
	/**
	 * Stays null until a row is clicked or the clear button is pressed; both of those paths set it
	 * and then dismiss the dialog.
	 */
	private Supplier selected = null;

	/**
	 * Holds the newest load task. The scroll listener and start_search replace it, and the scroll
	 * listener starts a page only when this task has finished.
	 */
	OrderSuppliersLoadTask order_suppliers_load_task = null;
	OrderSuppliersListAdapter adapter = null;

	/**
	 * Stored as typed but compared trimmed, so adding or removing only surrounding spaces does not
	 * start a new search.
	 */
	String search_query = "";
	
	
	public Supplier getSelected() {
		return selected;
	}


	public OrderSuppliersSelectDialog(Context context)
	{
		super(context);

		this.context = context;
		list = (ListView) findViewById(R.id.list);
		search = (SearchView) findViewById(R.id.dialog_search);
		setTitle(getContext().getString(R.string.text_dialog_select_supplier_to_order));
		clear = (Button) findViewById(R.id.button_clear);
		clear.setVisibility(View.VISIBLE);
		clear.setOnClickListener(this);
		
		// change search's background since it's a part of a plate
		View searchPlate = search.findViewById(search.getContext()
				.getResources().getIdentifier("android:id/search_plate", null, null));
		if (searchPlate!=null) {
		    searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}
		
		search.setOnQueryTextListener(this);
		

		list.setOnItemClickListener(this);
		
		setOnShowListener(this);
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.button_clear: // Clear selection
			
			// Clearing records a placeholder instead of null, so getSelected is non-null after a
			// clear but stays null after a cancel with no earlier choice.
			selected = new Supplier(null, getContext().getString(R.string.text_dialog_select_supplier_to_order_none));
			dismiss();
			
			break;

		case R.id.button_cancel:

			dismiss();

			break;	

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selected = adapter.getItem(position);
		dismiss();
	}


	@Override
	public boolean onQueryTextChange(String newtext)
	{
		// A change beyond surrounding whitespace restarts the debounce. Removing the pending
		// start_search and posting it again means a burst of keystrokes yields one load, one
		// second after the last change. This relies on search_handler, which onShow creates.
		if (search_query.trim().compareTo(newtext.trim())!=0)
		{
			search_query = newtext;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String newtext)
	{

		// A user who is not logged in or not on a branch is sent to login, and the host activity
		// is finished.
		if ((UniRequest.isLogged()==false)||(UniRequest.isOnBranch()==false))
		{
			Toast.makeText(context, R.string.toast_message_isnotonbranch, Toast.LENGTH_SHORT).show();
			Intent loginintent = new Intent(context, LoginActivity.class);
			context.startActivity(loginintent);
			ComaxApplication.getInstance().getCurrentActivity().finish(); 
			return false;
		}

		// Submitting uses the same one-second delay as typing, so submitting and then typing again
		// within that second still yields a single search.
		search_query = newtext;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);

		return false;
	}
	

	@Override
	public void onShow(DialogInterface dialog)
	{
		
		// The handler is created here rather than in the constructor, so both query callbacks
		// depend on the dialog having been shown.
		search_handler = new Handler();
		
		adapter = new OrderSuppliersListAdapter(context, R.layout.listviewelement_row_order_supplier, null);
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
		    
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			    // Nothing to do here for now so it's empty
			}
		    
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// This is true once the last visible row reaches the end, e.g. 10 + 5 >= 15 when
				// the first visible row is 10, 5 rows are visible and there are 15 in all.
				boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
		
		        if(loadMore)
		        {
		        	// A page is requested only when the earlier task exists and has finished, the
		        	// list has rows, its last item is known and the adapter reports more rows.
		        	// Scroll events during a load therefore start nothing.
		        	if (order_suppliers_load_task!=null)
		        	{
		        		if (order_suppliers_load_task.isRunning()==false)
		        		{
		        			if (adapter.getCount()>0)
		        			{
		        				
		        				Supplier lastItem = adapter.getlastItem();
		        				
		        				if (lastItem!=null)
		        					if (adapter.hasMoreRows())
		        					{
		        						order_suppliers_load_task = new OrderSuppliersLoadTask(context, adapter);
				        				// The last item tells the task where to continue, and
				        				// passing the current query keeps the next page filtered
				        				// the same way.
				        				order_suppliers_load_task.setLastItem(lastItem);
		        						order_suppliers_load_task.execute(search_query);
		        					}
		        			}
		        		}
		        	}
		        
		        }
		    }        
		});
		
		
		// The first load passes no query, so the list opens unfiltered.
		order_suppliers_load_task = new OrderSuppliersLoadTask(context, adapter);
		order_suppliers_load_task.execute();
		
		
		
	}

	private Runnable start_search = new Runnable()
	{
		@Override
		public void run()
		{
			
			// The older task is cancelled and the adapter emptied before the new task starts, so
			// the query's results replace the list rather than extend it.
			if (order_suppliers_load_task != null) order_suppliers_load_task.cancel(true);
			adapter.clear();
			
			order_suppliers_load_task = new OrderSuppliersLoadTask(context, adapter);
			order_suppliers_load_task.execute(search_query);
		}
	};


}
