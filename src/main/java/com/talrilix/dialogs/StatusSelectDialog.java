/*
 * Lets the user search for and pick a status from a list that StatusLoadTask fills page by page.
 * The constructor wires the views and listeners. onShow builds the Handler, adapter and scroll
 * listener and starts the first unfiltered load, so the query callbacks rely on onShow having run.
 * Typed text restarts the load through start_search after a one-second pause, and a submit
 * restarts it after 10 ms. Scrolling to the end appends the next page after the last row, and the
 * caller reads the result through getSelected after dismissal.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talrilix.adapters.StatusListAdapter;
import com.talrilix.objects.Status;
import com.talrilix.tasks.StatusLoadTask;
import com.talrilix.utils.UniRequest;

public class StatusSelectDialog extends SimpleSelectDialog implements
		DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private ListView list = null;
	private SearchView search = null;
	private Button clear = null;

	Context context = null;

	private Handler search_handler = null;
	/**
	 * Null when the dialog was closed without a choice, a blank Status after Clear, otherwise the
	 * tapped row.
	 */
	private Status selected = null;
	StatusLoadTask ststus_load_task = null;
	StatusListAdapter adapter = null;
	String search_query = "";

	public StatusSelectDialog(Context context) {
		super(context);
		this.context = context;
		list = (ListView) this.findViewById(R.id.select_list);
		search = (SearchView) this.findViewById(R.id.select_search);
		this.setTitle(this.getContext().getString(
				R.string.caption_search_status));
		clear = (Button) this.findViewById(R.id.dialog_clear);
		clear.setVisibility(View.VISIBLE);
		clear.setOnClickListener(this);
		
		// Looks up the platform's internal search plate by name. If that view is absent the
		// background is left as it is; otherwise it is made fully transparent.
		int searchPlateId = search.getContext().getResources().
				 getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
		    searchPlateView.setBackgroundColor(0x00000000);
		}
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		this.setOnShowListener(this);
	}

	public Status getSelected() {
		return selected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_clear:
			// A blank Status rather than null lets the caller tell an explicit clear apart from a
			// plain close.
			selected = new Status(null, "");
			this.dismiss();
			break;
		case R.id.dialog_title_close_button:
			this.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selected = (Status) adapter.getItem(position);
		this.dismiss();
	}

	/**
	 * Cancels any earlier load so its results do not mix into the emptied adapter, then starts a
	 * new load for the current query.
	 */
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			if (ststus_load_task != null)
				ststus_load_task.cancel(true);
			adapter.clear();
			ststus_load_task = new StatusLoadTask(context, adapter);
			ststus_load_task.execute(search_query);
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		// Compares trimmed text, so going from "abc" to "abc " does not restart the search. Each
		// real change drops the pending run and reschedules it one second later.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The current activity is finished. No search is posted once the
		// login screen is started.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.msg_err_loading, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			this.dismiss();
			return false;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 10);
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		search_handler = new Handler();
		adapter = new StatusListAdapter(this.context, R.layout.select_list_row,
				null);
		list.setAdapter(adapter);

		AbsListView.OnScrollListener onscroll = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is on screen: with first visible row 10, 8 rows visible
				// and 18 in total, 10 + 8 >= 18 asks for the next page.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore) {
					// No page is requested before any load exists, while one is running or while
					// the list is empty; otherwise the next page starts after the last loaded row.
					if (ststus_load_task == null
							|| ststus_load_task.isRunning()
							|| adapter.getCount() <= 0)
						return;
					else {
						Status last = adapter.getlastItem();
						if (last == null || !adapter.hasMoreRows())
							return;
						ststus_load_task = new StatusLoadTask(context, adapter);
						ststus_load_task.setLastItem(last);
						ststus_load_task.execute(search_query);
					}
				}
			}
		};

		list.setOnScrollListener(onscroll);
		ststus_load_task = new StatusLoadTask(this.context, adapter);
		ststus_load_task.execute();
	}

}
