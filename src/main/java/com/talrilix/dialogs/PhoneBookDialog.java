/*
 * Shows a searchable, paged grid of contacts. The constructor creates the adapter, the scroll
 * listener and the handler, and it starts the first unfiltered load, so onShow has nothing to do.
 * Queries go through the handler to start_search, which cancels the running task, empties the
 * adapter and loads again with the query. Scrolling to the end loads the next page after the
 * adapter's last contact while more rows remain.
 */
package com.talrilix.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.PhoneBookListAdapter;
import com.talrilix.objects.Contact;
import com.talrilix.tasks.PhoneBookLoadTask;
import com.talrilix.utils.UniRequest;

public class PhoneBookDialog extends ComaxDialog implements DialogInterface.OnShowListener, SearchView.OnQueryTextListener
{
	
	private SearchView search = null;
	private GridView list = null;
	
	protected PhoneBookListAdapter phone_book_adapter = null;
	PhoneBookLoadTask phone_book_load_task = null;
	/**
	 * Stored as typed, while onQueryTextChange compares trimmed copies, so whitespace-only edits
	 * start no search.
	 */
	protected String search_query = "";
	
	private Handler search_handler = null;

	public PhoneBookDialog(Context context)
	{
		super(context, R.layout.dialog_phone_book);
		super.setLeftTopMargins(68, 17);
		
		
		search = (SearchView) findViewById(R.id.dialog_search);
		
		
		View searchPlate = search.findViewById(search.getContext()
				.getResources().getIdentifier("android:id/search_plate", null, null));
		if (searchPlate!=null) {
		    searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}

		// Made non-focusable so the search box does not take focus when the dialog opens.
		search.setFocusable(false);
		
		
		list = (GridView) findViewById(R.id.list_2);
		// Created with no initial data; the load tasks add the rows.
		phone_book_adapter = new PhoneBookListAdapter(context, 0, null);
		list.setAdapter(phone_book_adapter);
		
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
				// This is true once the last visible cell reaches the end, e.g. 20 + 12 >= 32.
				boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
		
		        if(loadMore)
		        {
		        	if (phone_book_load_task!=null)
		        	{
		        		if (phone_book_load_task.isRunning()==false)
		        		{
		        			if (phone_book_adapter.getCount()>0)
		        			{
		        				
		        				Contact lastItem = phone_book_adapter.getlastItem();
		        				
		        				// Another page is requested only if the earlier task exists and
		        				// has finished, the grid is not empty, a last contact exists and
		        				// the adapter reports more rows.
		        				if (lastItem!=null)
		        					if (phone_book_adapter.hasMoreRows())
		        					{
		        						phone_book_load_task = new PhoneBookLoadTask(context, phone_book_adapter);
		        						phone_book_load_task.setLastItem(lastItem);
		        						phone_book_load_task.execute(search_query);
		        					}
		        			}
		        		}
		        	}
		        
		        }
		    }        
		});
		
		// The handler is created before the query listener is registered, so the query callbacks
		// always find it.
		search_handler = new Handler();
		
		search.setOnQueryTextListener(this);
		
		// The first load has no query, so the grid opens with the unfiltered phone book.
		phone_book_load_task = new PhoneBookLoadTask(context, phone_book_adapter);
		phone_book_load_task.execute();
		
	}


	@Override
	public void onShow(DialogInterface dialog)
	{
	}

	private Runnable start_search = new Runnable()
	{
		@Override
		public void run()
		{     
			
			// The running task is cancelled and the grid emptied first, so the query's results
			// replace the old rows.
			if (phone_book_load_task!=null)
				phone_book_load_task.cancel(true);
			phone_book_adapter.clear();
			phone_book_load_task = new PhoneBookLoadTask(context, phone_book_adapter);
			 
			phone_book_load_task.execute(search_query);

		}
	};



	
	@Override
	public boolean onQueryTextChange(String newtext)
	{
		// Only a change beyond surrounding whitespace reposts start_search. Each keystroke pushes
		// the search one second later, so a burst of typing runs one load.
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

		// A user who is not logged in or not on a branch gets a message and is sent to login. The
		// cast means the dialog's context must be an Activity here.
		if ((UniRequest.isLogged()==false)||(UniRequest.isOnBranch()==false))
		{
			Toast.makeText(context, R.string.toast_message_isnotonbranch, Toast.LENGTH_SHORT).show();
			Intent loginintent = new Intent(context, LoginActivity.class);
			context.startActivity(loginintent);
			((Activity)context).finish(); 
			return false;
		}

		search_query = newtext;
		search_handler.removeCallbacks(start_search);
		// Submitting waits only 10 ms, against one second for typing, so an explicit search starts
		// almost at once and still replaces any pending one.
		search_handler.postDelayed(start_search, 10);

		return false;
	}
	
}
