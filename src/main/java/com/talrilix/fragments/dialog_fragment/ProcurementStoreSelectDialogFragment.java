/*
 * Lets the user pick a store in a dialog that blocks the back key and touches outside it.
 * StoresLoadTask fills StoreListAdapter page by page, and search text restarts the load from the
 * first page. Tapping a row writes the store's code and name into the shared UniRequest.params and
 * dismisses the dialog. The cancel button and onDismiss show an error alert while no store has
 * been chosen. createContentView binds the views; onActivityCreated then creates the handler and
 * the adapter and starts the first load.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;

public class ProcurementStoreSelectDialogFragment extends BaseDialogFragment implements
		OnItemClickListener, OnQueryTextListener {

	private ListView list = null;
	private SearchView search = null;
	Context context;
	StoresLoadTask store_load_task = null;

	StoreListAdapter adapter = null;

	private Button cancel;

	private View seperator;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.store_select_dialog, container, false);

		// The hosting activity; onQueryTextSubmit casts it to Activity to finish it.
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
				// The dialog only closes from the cancel button after a row was tapped; otherwise
				// an error alert is shown and its dismiss callback does nothing.
				if (selected == null) {
					DialogUtils.showComaxAlertDialog(getString(R.string.dialog_error_msg),
							getString(R.string.dialog_title_error),
							new ComaxAlertDialogDismissListener() {

								@Override
								public void onDismiss() {

								}
							});
				} else {
					ProcurementStoreSelectDialogFragment.this.dismiss();
				}
			}
		});

		seperator = getViewSeperator();
		// The base class's separator view is hidden in this dialog.
		seperator.setVisibility(View.GONE);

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
		// start_search posts to this handler, and query callbacks schedule it.
		search_handler = new Handler();

		// The adapter starts with a null list, and each load task receives this fragment as well
		// as the adapter.
		adapter = new StoreListAdapter(context, R.layout.simple_spinner_dropdown_item, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// A page is fetched when the last row is visible, no task is running, the adapter
				// has items and it reports more rows; the new page starts after the last item.
				boolean shouldLoadNewPage = false;
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					shouldLoadNewPage = true;
				}

				if (shouldLoadNewPage && store_load_task != null && !store_load_task.isRunning()
						&& adapter.getCount() > 0) {
					Store last_item = adapter.getlastItem();
					if (last_item != null) {
						if (adapter.hasMoreRows()) {
							store_load_task = new StoresLoadTask(context, adapter,
									ProcurementStoreSelectDialogFragment.this, null);
							store_load_task.setLastItem(last_item);
							store_load_task.execute(search_query);
						}
					}
				}

			}
		});

		// First load with no query argument.
		store_load_task = new StoresLoadTask(context, adapter,
				ProcurementStoreSelectDialogFragment.this, null);
		store_load_task.execute();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Outside touches and cancelling are turned off, so the dialog cannot be closed that way.
		dialog.getWindow().setWindowAnimations(R.style.animation_alert_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Consuming the back key leaves a row tap or the cancel button as the only ways to
				// close the dialog.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * Stays null until a row is tapped; the cancel button and onDismiss check it.
	 */
	Store selected = null;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With no store chosen, dismissal only brings up the error alert.
		if (selected == null) {
			DialogUtils.showComaxAlertDialog(getString(R.string.dialog_error_msg),
					getString(R.string.dialog_title_error),
					new ComaxAlertDialogDismissListener() {

						@Override
						public void onDismiss() {

						}
					});
		} else {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// UniRequest.params is created on first use, so the chosen store's code and name always
		// have a shared object to be written into.
		selected = (Store) adapter.getItem(position);

		if (UniRequest.params == null) {
			UniRequest.params = new OrderDetailParams();
		}
		UniRequest.params.setStoreC(selected.getCode());
		UniRequest.params.setStoreName(selected.getName());

		dismiss();
	}

	@Override
	public boolean onQueryTextChange(String arg0) {

		// Only changes that go beyond surrounding whitespace schedule a new load, one second
		// later.
		if (search_query.trim().compareTo(arg0.trim()) != 0) {
			search_query = arg0;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}

		return false;
	}

	String search_query = "";

	private Handler search_handler = null;

	private Runnable start_search = new Runnable() {

		@Override
		public void run() {
			// Unlike waiting for the task to finish, a running task is cancelled with interruption
			// allowed, then the list restarts from the first page.
			if (store_load_task != null) store_load_task.cancel(true);
			adapter.clear();
			store_load_task = new StoresLoadTask(context, adapter,
					ProcurementStoreSelectDialogFragment.this, null);
			store_load_task.execute(search_query);
		}
	};

	@Override
	public boolean onQueryTextSubmit(String query) {
		// When not logged in on a branch, the login screen is opened, the host activity is
		// finished and no search is scheduled.
		if (!(UniRequest.isLogged() && UniRequest.isOnBranch())) {
			Toast.makeText(context, R.string.price_list_not_allowed, Toast.LENGTH_SHORT).show();
			Intent iIntent = new Intent(context, LoginActivity.class);
			context.startActivity(iIntent);
			((Activity) context).finish();
			return false;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		// The 10 ms delay makes a submit start at once while still replacing any search that is
		// pending from typing.
		search_handler.postDelayed(start_search, 10);
		return false;
	}
}
