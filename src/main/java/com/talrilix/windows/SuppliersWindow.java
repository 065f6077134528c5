/*
 * Shows a searchable, paged list of suppliers and opens a details dialog for the one tapped. The
 * constructor inflates the layout, finds the search box and list, adds the content and calls
 * onCreate. onCreate attaches the adapter and a scroll listener that loads the next page after the
 * last supplier, starts the first unfiltered load, and only then registers the query and click
 * listeners. Query changes and submits both schedule start_search on one Handler, which cancels
 * the running task, clears the adapter and reloads for searchQuery.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.dialogs.SuppliersDetailsDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SuppliersLoadTask;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class SuppliersWindow  extends ComaxBaseWindow implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
	private SearchView search = null;
	private ListView list = null;
	protected SuppliersListAdapter suppliersAdapter = null;
	/**
	 * Latest load task; paging waits until it is no longer running, and start_search cancels it
	 * before replacing it.
	 */
	protected SuppliersLoadTask suppliersLoadTask = null;
	/**
	 * Filter used by each search and by every later page.
	 */
	protected String searchQuery = "";
	/**
	 * Posts start_search; it is created in onCreate before the query listener is registered.
	 */
	private Handler search_handler = null;

	public SuppliersWindow(Context context, LinearLayout view, MainContentFragment fragment, int contentViewId) {
		super(context, view, fragment,false);
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(params);
		search = (SearchView) content.findViewById(R.id.search);
		// Looks up the platform's search plate id by name at runtime; when no view is found, the
		// transparent background is skipped.
		int id = search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(id);
		if (searchPlate!=null)
			searchPlate.setBackgroundColor(Color.TRANSPARENT); 
		// The list is found by its resource id in the inflated layout.
		list = (ListView) content.findViewById(R.id.list_2);
		// The content is added before onCreate, which relies on list and search having been found.
		super.addContent(content);
		onCreate();
	}

	private void onCreate()
	{
		suppliersAdapter = new SuppliersListAdapter(context, R.id.catalog_items_dialog_view, null);
		list.setAdapter(suppliersAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
                    
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) 
            {
                    // True once the last visible row reaches the end of the list; for example,
                    // first 40 plus visible 10 is at least total 50.
                    boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                    // An existing, idle task and a non-empty adapter are required, so a page that
                    // is still loading blocks further requests from repeated scroll callbacks.
                    if (loadMore && suppliersLoadTask != null && !suppliersLoadTask.isRunning()  && suppliersAdapter.getCount()>0)
                    {
                    	Supplier lastSup = suppliersAdapter.getlastItem();
                		
                        if(lastSup != null)
                        {
                        	if (suppliersAdapter.hasMoreRows())
                        	{
                        		// The next page starts after lastSup and keeps the current
                        		// searchQuery; hasMoreRows on the adapter decides whether another
                        		// page exists.
                        		suppliersLoadTask =  new SuppliersLoadTask(context , suppliersAdapter);
                                suppliersLoadTask.setLastItem(lastSup);
                                suppliersLoadTask.execute(searchQuery);
                        	}
                        }                               
                    }
            }
        });
		// The first load has no query argument, so the list starts unfiltered. It also sets the
		// task that the scroll listener checks before paging.
		suppliersLoadTask = new SuppliersLoadTask(context, suppliersAdapter);
		suppliersLoadTask.execute(new String[0]);

		// The handler is created before the listeners are registered, so no query callback can run
		// while search_handler is still null.
		search_handler = new Handler();
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
	}

	/**
	 * Repeats the constructor's inflation for another layout id, then calls onCreate again, which
	 * creates a new adapter and starts a fresh load.
	 */
	private void setContentView(int contentViewId)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(params);
		search = (SearchView) content.findViewById(R.id.search);
		int id = search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(id);
		if (searchPlate!=null)
			searchPlate.setBackgroundColor(Color.TRANSPARENT); 
		list = (ListView) content.findViewById(R.id.list_2);
		super.addContent(content);
		onCreate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Takes the supplier at the tapped position in the adapter and opens a new details dialog
		// for it, passing the fragment as well.
		SuppliersDetailsDialog suppDetailsDlg = new SuppliersDetailsDialog(getContext(),R.layout.suppliers_details_dialog,(Supplier)suppliersAdapter.getItem(position),fragment);
		suppDetailsDlg.show();	
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Trimmed texts are compared, so spacing-only edits do not trigger a search. Other edits
		// reschedule the search one second after the latest keystroke, so a quick burst of typing
		// causes one load.
		if(!this.searchQuery.trim().equals(newText.trim()))
		{
			this.searchQuery = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);			
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		// A submit needs both a login and a branch. Otherwise the user is sent to LoginActivity
		// and the host, which must be an Activity, is finished.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch())
		{
			Toast.makeText(context, R.string.error_login_required, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity)context).finish();
			return false;
		}

		searchQuery = query;
		search_handler.removeCallbacks(start_search);
		// A submit also waits 1000 ms, but it replaces any pending search, so only one load
		// starts.
		search_handler.postDelayed(start_search, 1000);
		
		return false;
	}

	private Runnable start_search = new Runnable() {
		public void run() 
		{
			// The previous load is cancelled and the rows are cleared, then a new task loads the
			// first page for searchQuery. That task becomes the one paging checks.
			if (suppliersLoadTask != null) suppliersLoadTask.cancel(true);
			suppliersAdapter.clear();
			suppliersLoadTask = new SuppliersLoadTask(context, suppliersAdapter);
			suppliersLoadTask.execute(searchQuery);   
		}
	};

}
