/*
 * Lets the user search for and pick a store from a list that StoresLoadTask fills page by page,
 * then records the chosen store code in the shared UniRequest.params. Both constructors wire the
 * same views and listeners; the five-argument one also sets allStoresList and second_store, which
 * every load task receives. onShow builds the Handler, adapter and scroll listener and starts the
 * first unfiltered load, so the query callbacks rely on it having run. Typed text restarts the
 * load after a one-second pause and a submit after 10 ms, while reaching the end of the list
 * appends the next page.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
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
import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.UniRequest;

public class StoreSelectDialog extends SimpleSelectDialog implements
		DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	/**
	 * Store list filters for StoreSelectDialogFragment.setRequestParams: IS_PSOT lists every store
	 * (the source store of a transfer), NOT_PSOT only the user's stores.
	 */
	public static final int REQUEST_PARAMS_NO_FILTERS_NOT_PSOT = 0;
	public static final int REQUEST_PARAMS_NO_FILTERS_IS_PSOT = 1;

	private ListView list = null;
	private SearchView search = null;
	private Button clear = null;
	
	Context context = null;

	private Handler search_handler = null;
	private Store selected = null;
	/**
	 * Handed unchanged to every StoresLoadTask; it is null when the three-argument constructor was
	 * used.
	 */
	Store second_store = null;
	StoresLoadTask store_load_task = null;
	StoreListAdapter adapter = null;
	String search_query = "";
	boolean allStoresList = false;
	/**
	 * Stays false when UniRequest.mode is 8, since a tap then leaves UniRequest.params untouched.
	 */
	private boolean storeChanged = false;
	private MainContentFragment fragment;
	/**
	 * Passed through to each StoresLoadTask; this class never shows or dismisses it itself.
	 */
	Dialog loadingDialog = null;

	public StoreSelectDialog(Context context, MainContentFragment fragment, Dialog loadingDialog) {
		super(context);
		this.fragment = fragment;
		this.context = context;
		this.loadingDialog = loadingDialog;
		list = (ListView) this.findViewById(R.id.select_list);
		search = (SearchView) this.findViewById(R.id.select_search);
		this.setTitle(this.getContext().getString(R.string.caption_select_station));
		clear = (Button)this.findViewById(R.id.dialog_clear);
		// Clears the background of the platform's internal search plate when that view exists;
		// both constructors repeat this step.
		int searchPlateId = search.getContext().getResources().
				 getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
		    searchPlateView.setBackgroundColor(0x00000000);
		}
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		this.setOnShowListener(this);
		clear.setOnClickListener(this);
		clear.setVisibility(View.VISIBLE);
	}
	public StoreSelectDialog(Context context, MainContentFragment fragment, Dialog loadingDialog, boolean allStoresList, Store second_store) {
		super(context);
		this.fragment = fragment;
		this.context = context;
		this.loadingDialog = loadingDialog;
		this.allStoresList = allStoresList;
		this.second_store = second_store;
		list = (ListView) this.findViewById(R.id.select_list);
		search = (SearchView) this.findViewById(R.id.select_search);
		this.setTitle(this.getContext().getString(R.string.caption_select_station));
		clear = (Button)this.findViewById(R.id.dialog_clear);
		int searchPlateId = search.getContext().getResources().
				 getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
		    searchPlateView.setBackgroundColor(0x00000000);
		}
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		this.setOnShowListener(this);
		clear.setOnClickListener(this);
		clear.setVisibility(View.VISIBLE);
	}

	public Store getSelected() {
		return selected;
	}

	/**
	 * The flag given to the five-argument constructor as allStoresList; OrderDetailsDialog passes
	 * true when picking the source store.
	 */
	public boolean isFromStore() {
		return allStoresList;
	}

	/**
	 * True when the tapped store's code differed from the store already in UniRequest.params.
	 */
	public boolean isStoreChanged() {
		return storeChanged;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_clear:
			// A Store with null codes and an empty name marks an explicit clear, distinct from the
			// null left by a plain close.
			selected = new Store(null, null, "");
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
		selected = (Store) adapter.getItem(position);
		// Creates the shared params on first use so the store code has somewhere to be stored.
		if (UniRequest.params == null) UniRequest.params = new OrderDetailParams();
		if (UniRequest.mode != 8) {
			// Compares before overwriting, so picking the store already held gives false.
			storeChanged = !selected.getCode().equals(UniRequest.params.getStoreC());
			UniRequest.params.setStoreC(selected.getCode());
		}
		this.dismiss();
	}

	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			// Any running load is cancelled before the adapter is emptied, so its rows do not land
			// in the new result list.
			if (store_load_task != null) store_load_task.cancel(true);
			adapter.clear();
			store_load_task = new StoresLoadTask(context, adapter, null, loadingDialog, allStoresList,second_store );
			store_load_task.execute(search_query);
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		// Compares trimmed text, so adding only spaces does not reschedule. A real change replaces
		// the pending run with one due in one second.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The current activity is finished. The search below is then not
		// posted.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.msg_err_loading, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			this.dismiss();
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		// The short delay still routes the search through the Handler and replaces any pending
		// one-second run from typing.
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
				// For example, rows 20 to 29 shown out of 30 gives 20 + 10 >= 30, so the next page
				// is requested.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore) {
					// Skipped before the first load exists, while a load is running, or while no
					// rows are loaded, so scrolling never starts a page during a running load.
					if (store_load_task == null || store_load_task.isRunning()
							|| adapter.getCount() <= 0)
						return;
					else {
						Store last = adapter.getlastItem();
						// Stops when the adapter reports no further rows; otherwise the new task
						// continues after the last loaded store with the current query.
						if (last == null || !adapter.hasMoreRows())
							return;
						store_load_task = new StoresLoadTask(context, adapter,  null,loadingDialog, allStoresList,second_store);
						store_load_task.setLastItem(last);
						store_load_task.execute(search_query);
					}
				}
			}
		};

		list.setOnScrollListener(onscroll);
		store_load_task = new StoresLoadTask(this.context, adapter, null,loadingDialog, allStoresList,second_store);
		// The first load runs with no query argument, unlike later loads, which pass search_query.
		store_load_task.execute();
	}

}
