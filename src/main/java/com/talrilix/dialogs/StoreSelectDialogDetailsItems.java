/*
 * Lets the user search for and pick a store from a paging list like the other store picker, but
 * without a Clear button and without changing any shared state. Loads use the four-argument
 * StoresLoadTask with both extra arguments null. onShow creates the Handler, adapter and scroll
 * listener and starts the first unfiltered load, so the query callbacks rely on it having run
 * first. Typed text restarts the load after one second, and a submit restarts it after 10 ms.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.UniRequest;

public class StoreSelectDialogDetailsItems extends SimpleSelectDialog implements
		DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private ListView list = null;
	private SearchView search = null;
	
	Context context = null;

	private Handler search_handler = null;
	/**
	 * Null unless a row was tapped; closing the dialog leaves it null.
	 */
	private Store selected = null;
	StoresLoadTask store_load_task = null;
	StoreListAdapter adapter = null;
	String search_query = "";

	public StoreSelectDialogDetailsItems(Context context) {
		super(context);
		this.context = context;
		list = (ListView) this.findViewById(R.id.select_list);
		search = (SearchView) this.findViewById(R.id.select_search);
		this.setTitle(this.getContext().getString(R.string.caption_select_station));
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

	public Store getSelected() {
		return selected;
	}

	@Override
	public void onClick(View v) {
		// Only the title close button is handled; other ids fall through with no effect.
		switch (v.getId()) {
		case R.id.dialog_title_close_button:
			this.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selected = (Store) adapter.getItem(position);
		this.dismiss();
	}

	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			// Cancels the previous load before clearing, so late rows from the old query are not
			// added.
			if (store_load_task != null)
				store_load_task.cancel(true);
			adapter.clear();
			store_load_task = new StoresLoadTask(context, adapter, null, null);
			store_load_task.execute(search_query);
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		// Compares trimmed text, so whitespace-only edits keep the pending search. A real edit
		// pushes the search back to one second from now.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The current activity is finished. The dialog is then dismissed
		// and no search is posted.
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
		// Ten milliseconds makes a submit run almost at once while still cancelling any pending
		// typed search.
		search_handler.postDelayed(start_search, 10);
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		search_handler = new Handler();
		adapter = new StoreListAdapter(this.context, R.layout.select_list_row,
				null);
		list.setAdapter(adapter);

		AbsListView.OnScrollListener onscroll = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The end is reached when first plus visible covers the total, for example 5 + 7
				// >= 12.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore) {
					// No paging happens before the first task exists, during a load, or with an
					// empty list.
					if (store_load_task == null || store_load_task.isRunning()
							|| adapter.getCount() <= 0)
						return;
					else {
						Store last = adapter.getlastItem();
						// A missing last row or an adapter with no more rows ends paging;
						// otherwise the next page continues from the last store.
						if (last == null || !adapter.hasMoreRows())
							return;
						store_load_task = new StoresLoadTask(context, adapter,  null,null);
						store_load_task.setLastItem(last);
						store_load_task.execute(search_query);
					}
				}
			}
		};

		list.setOnScrollListener(onscroll);
		store_load_task = new StoresLoadTask(this.context, adapter, null, null);
		store_load_task.execute();
	}

}
