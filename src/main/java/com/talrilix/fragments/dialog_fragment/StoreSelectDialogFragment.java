package com.talrilix.fragments.dialog_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.UniRequest;

/**
 * Searchable, paged store picker for the document header, the dialog-fragment twin of
 * StoreSelectDialog. With REQUEST_PARAMS_NO_FILTERS_IS_PSOT (the source store of a transfer) every
 * store is listed, as StoreSelectDialog does for the source store; otherwise only the user's
 * stores. In DEFAULT_STORE mode a tapped row becomes the document's store in UniRequest.params,
 * except for inventory orders (mode 8), whose two stores the header keeps. The dismiss listener
 * hears about every close.
 */
public class StoreSelectDialogFragment extends BaseDialogFragment implements OnItemClickListener,
		OnQueryTextListener {

	public static final int DEFAULT_STORE = 1;

	private ListView list = null;
	private SearchView search = null;
	private Button cancel;
	Context context;
	StoresLoadTask store_load_task = null;
	StoreListAdapter adapter = null;

	private short mode = 0;
	private int defaultStoreLoadMode = 0;
	private boolean allStoresList = false;
	private DialogInterface.OnDismissListener onDismissListener = null;

	/**
	 * Stays null until a row is clicked.
	 */
	Store selected = null;

	public void setMode(short mode) {
		this.mode = mode;
	}

	public void setDefaultStoreLoadMode(int defaultStoreLoadMode) {
		this.defaultStoreLoadMode = defaultStoreLoadMode;
	}

	public void setRequestParams(int requestParams) {
		this.allStoresList = requestParams == StoreSelectDialog.REQUEST_PARAMS_NO_FILTERS_IS_PSOT;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.store_select_dialog, container, false);

		// The activity is stored because onQueryTextSubmit casts it to Activity to finish it.
		context = getActivity();
		list = (ListView) view.findViewById(R.id.brochure_list);
		search = (SearchView) view.findViewById(R.id.search_bar);

		int searchPlateId = search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
			searchPlateView.setBackgroundColor(Color.TRANSPARENT);
		}

		cancel = getCancel_btn();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	protected final String getDialogTitle() {
		return getContext().getString(R.string.dialog_select_store_title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		search_handler = new Handler();

		adapter = new StoreListAdapter(context, R.layout.simple_spinner_dropdown_item, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The next page is asked for once the last row shows, one load at a time, while
				// the server reports more rows.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && store_load_task != null
						&& !store_load_task.isRunning() && adapter.getCount() > 0) {
					Store last_item = adapter.getlastItem();
					if (last_item != null && adapter.hasMoreRows()) {
						store_load_task = new StoresLoadTask(context, adapter, null, null, allStoresList, null);
						store_load_task.setLastItem(last_item);
						store_load_task.execute(search_query);
					}
				}
			}
		});

		store_load_task = new StoresLoadTask(context, adapter, null, null, allStoresList, null);
		store_load_task.execute();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null)
			onDismissListener.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		selected = (Store) adapter.getItem(position);

		if (defaultStoreLoadMode == DEFAULT_STORE && mode != 8) {
			// Params are created on first use. The code and name overwrite any earlier store.
			if (UniRequest.params == null) {
				UniRequest.params = new OrderDetailParams();
			}
			UniRequest.params.setStoreC(selected.getCode());
			UniRequest.params.setStoreNm(selected.getName());
		}
		// The header shows the pick; an inventory order loads its parameters once both stores are known.
		if (getParentFragment() instanceof OrderDetailsDialogFragment) {
			OrderDetailsDialogFragment header = (OrderDetailsDialogFragment) getParentFragment();
			if (allStoresList) {
				header.fromStore = selected;
				header.from_store.setText(selected.getName());
			} else {
				header.toStore = selected;
				header.store.setText(selected.getName());
			}
			header.handleStoreSelection();
		}

		dismiss();
	}

	/**
	 * Starts empty so the first trim comparison has a value.
	 */
	String search_query = "";

	private Handler search_handler = null;

	private Runnable start_search = new Runnable() {

		@Override
		public void run() {
			if (store_load_task != null) store_load_task.cancel(true);
			adapter.clear();
			store_load_task = new StoresLoadTask(context, adapter, null, null, allStoresList, null);
			store_load_task.execute(search_query);
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		// Whitespace-only edits are ignored. Each real change cancels the pending search and
		// reschedules it 1000 ms later.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (!(UniRequest.isLogged() && UniRequest.isOnBranch())) {
			Toast.makeText(context, R.string.msg_err_loading, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
			return true;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		// The short 10 ms delay runs the submitted search almost at once.
		search_handler.postDelayed(start_search, 10);
		return false;
	}
}
