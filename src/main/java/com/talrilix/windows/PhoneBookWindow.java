/*
 * Shows a searchable phone book list backed by PhoneBookListAdapter and filled by
 * PhoneBookLoadTask instances. Typing is debounced through a Handler: each change replaces any
 * pending start_search with one posted 1000 ms later, and a submit posts it after 10 ms.
 * start_search cancels the current task, clears the list and loads afresh for searchQuery.
 * Scrolling to the end starts a task from the adapter's last contact to append the next rows, and
 * tapping a row opens that contact's details dialog.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talrilix.adapters.PhoneBookListAdapter;
import com.talrilix.dialogs.ContactDetailsDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Contact;
import com.talrilix.tasks.PhoneBookLoadTask;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class PhoneBookWindow extends ComaxBaseWindow implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	
	private SearchView search = null;
	private ListView list = null;	
	protected PhoneBookListAdapter listAdapter = null;
	protected PhoneBookLoadTask loadTask = null;
	/**
	 * The current search text, used by both start_search and the paging tasks; it starts empty.
	 */
	protected String searchQuery = "";

    private Handler search_handler = null;
    /**
     * Replaces any running load with a fresh one for searchQuery, emptying the list first so the
     * new results are not appended to the old ones.
     */
    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();
            loadTask = new PhoneBookLoadTask(context, listAdapter);
            loadTask.execute(searchQuery);
        }
    };
	
	public PhoneBookWindow(Context context, LinearLayout root, MainContentFragment fragment, int layoutId) {
		super(context, root, fragment, false);

		// The views must be found before onCreate, which attaches the adapter and listeners to
		// them.
		setContentView(layoutId);
		
		onCreate();
	}

	private void setContentView(int layoutId) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout content = (LinearLayout) inflater.inflate(layoutId, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		
		search = (SearchView) content.findViewById(R.id.search_bar);
		list = (ListView) content.findViewById(R.id.list_listView);
		
		super.addContent(content);
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = (Contact) listAdapter.getItem(position);
		ContactDetailsDialog contactDetailsDialog = new ContactDetailsDialog(getContext(), contact, listAdapter, position);
		contactDetailsDialog.show();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Changes that differ only in surrounding whitespace are ignored, so going from "ann" to
		// "ann " keeps the old query and schedules nothing; returning false leaves the
		// SearchView's default handling in place.
		if (searchQuery.trim().compareTo(newText.trim()) == 0) return false;
		searchQuery = newText;
		// Removing the pending run first means only the last change within 1000 ms starts a load.
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Without a login or branch this opens the login screen and finishes the activity, and
		// no search is posted.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.not_connected_to_base, Toast.LENGTH_SHORT).show();

			Intent loginIntent = new Intent(context, LoginActivity.class);

			context.startActivity(loginIntent);
			((Activity) context).finish();
			return false;
		}
		
		searchQuery = query;
		search_handler.removeCallbacks(start_search);
		// The same removal lets a submit replace any pending typed search, which then runs almost
		// at once.
		search_handler.postDelayed(start_search, 10);
		
		return false;
	}

    private void onCreate(){
		listAdapter = new PhoneBookListAdapter(context, R.id.phonebook_list_item, null);
		list.setAdapter(listAdapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // True once the last visible row reaches the adapter's count, e.g. first 40 plus
                // 10 visible meets 50 rows.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // Paging waits for an earlier task that has finished and for a non-empty list, so
                // scrolling does not start a second load while one is running.
                if(loadMore && loadTask != null && !loadTask.isRunning() && listAdapter.getCount() > 0) {
                    Contact lastItem = listAdapter.getlastItem();
                    // Paging stops when there is no last contact or the adapter reports no further
                    // rows.
                    if(lastItem == null || !listAdapter.hasMoreRows()) return;
                    loadTask = new PhoneBookLoadTask(context, listAdapter);
                    loadTask.setLastItem(lastItem);
                    loadTask.execute(searchQuery);
                }
            }
        });

        // The first load runs with no query argument; search_handler is created before the query
        // listener is set, so the query callbacks always find it.
        loadTask = new PhoneBookLoadTask(context, listAdapter);
        loadTask.execute();

        search_handler = new Handler();
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
	}
}
