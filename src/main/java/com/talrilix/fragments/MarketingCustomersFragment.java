/*
 * Lists club customers with paging, a debounced text search and an add button, and opens
 * MarketingCustomersDetailFragment for a tapped customer. createContent binds the views and
 * creates the adapter and search handler, and onActivityCreated then starts the first unfiltered
 * load into that adapter. Loads share customerLoadTask and customerAdapter: a search cancels the
 * current task, clears the adapter and starts a new task with the query. Reaching the end of the
 * list starts a task from the last loaded customer with the current search_query and city_query.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ClubCustomerListAdapter;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.tasks.ClubCustomersLoadTask;
import com.talrilix.utils.UniRequest;

public class MarketingCustomersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	private SearchView search = null;
	private ListView list = null;
	private Button add = null;
	/**
	 * search_query starts empty so the trimmed comparison in onQueryTextChange has a string to
	 * call on.
	 */
	String search_query = "", city_query="";

	Context context;
	protected ClubCustomersLoadTask customerLoadTask = null;
	protected ClubCustomerListAdapter customerAdapter = null;

	private Handler search_handler = null;
	private MasterActivity masterActivity;

	private void initView (View view){
		search = (SearchView) view.findViewById(R.id.search_text_et);
		list = (ListView) view.findViewById(R.id.customers_list_view);
		add = (Button) view.findViewById(R.id.add_btn);
		add.setOnClickListener(this);
	}

	private void iniControllers () {

		View searchSrctxt;

		int searchBar = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchSrctxt = search.findViewById(searchBar);
		if (searchSrctxt != null)
			searchSrctxt.setBackgroundColor(Color.TRANSPARENT);

		// Created before onActivityCreated runs, which starts the first load into this adapter.
		customerAdapter = new ClubCustomerListAdapter(context, R.id.catalog_items_dialog_view, null);
		list.setAdapter(customerAdapter);

		search_handler = new Handler();

		search.setOnQueryTextListener(this);

		list.setOnItemClickListener(this);

	}

	@Override
	protected final View createContent (LayoutInflater inflater, ViewGroup root){
		View view = inflater.inflate(R.layout.marketing_customers_layout, root, false);

		context = getContext();

		masterActivity=(MasterActivity)getActivity();

		initView(view);
		iniControllers();

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView lw, int scrollState) {
			}

			// Loads the next page of customers once the end of the list is visible
			@Override
			public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// Same end-of-list test as the meeting list: first visible 10 plus 10 visible
				// reaches a total of 20, so the next page loads.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// A page is requested only while no load is in progress, so scrolling during a
					// load starts nothing.
					if ((customerLoadTask != null) && !customerLoadTask.isRunning()) {
						if ((customerAdapter.getCount() > 0)) {
							ClubCustomer trLast = customerAdapter.getlastItem();
							if (trLast != null) {
								if (customerAdapter.hasMoreRows()) {
									customerLoadTask = new ClubCustomersLoadTask(context, customerAdapter);
									customerLoadTask.setLastItem(trLast);
									// Paging sends the query, the city filter and null, while a
									// fresh search sends the query and two nulls.
									String[] editParam = new String[3];
									editParam[0] = search_query;
									editParam[1] = city_query;
									editParam[2] = null;

									customerLoadTask.execute(editParam);
								}
							}
						}
					}
				}
			}
		});

		return view;
	}

	@Override
	protected final String getTitleText () {
		return getString(R.string.Clients);
	}

	@Override
	protected final int getTitleColor () {
		return getResources().getColor(R.color.school_blue);
	}

	@Override
	protected final int getLineColor () {
		return getResources().getColor(R.color.grey_divider);
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		customerLoadTask = new ClubCustomersLoadTask(context, customerAdapter);

		// The first load runs without parameters.
		customerLoadTask.execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_btn:

				CustomerUpdateDialog updateDialog = new CustomerUpdateDialog(getContext(), R.layout.customer_update_layout, (short) 2, false, null);
				updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The list refreshes only when the dialog reports a submission; the cast
						// relies on this listener being set on a CustomerUpdateDialog only.
						if (((CustomerUpdateDialog) dialog).isSubmited()) {
							customerAdapter.refresh();
						}
					}

				});
				updateDialog.show();
				break;
		}
	}
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The tapped customer is stored in UniRequest.club_customer and also passed to the detail
		// fragment through its arguments.
		UniRequest.club_customer = (ClubCustomer)customerAdapter.getItem(position);
		MarketingCustomersDetailFragment marketingDetailsFragment = MarketingCustomersDetailFragment.newInstance((ClubCustomer) customerAdapter.getItem(position));
		masterActivity.showAndAddFragmentToStack(marketingDetailsFragment);
	}

	public boolean onQueryTextChange(String query) {
		// Unchanged trimmed text is ignored; otherwise the pending search is dropped and a new one
		// runs 1000 ms after the last change.
		if (search_query.trim().compareTo(query.trim()) == 0)
			return false;
		search_query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);

		return false;
	}
	public boolean onQueryTextSubmit(String query) {
		search_query = query;
		// Without a login or branch, shows the not-connected message, opens LoginActivity,
		// finishes the host activity and cancels any pending search instead of running it.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context,R.string.not_connected_to_internet, Toast.LENGTH_SHORT).show();

			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			((Activity) context).finish();
			search_handler.removeCallbacks(start_search);
			return false;
		}
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 100);

		return false;
	}
	/**
	 * Cancels the running load and clears the list before searching, so rows from the old query
	 * are never mixed with new results.
	 */
	private Runnable start_search = new Runnable() {

		public void run() {
			if (customerLoadTask != null)
				customerLoadTask.cancel(true);
			customerAdapter.clear();

			customerLoadTask = new ClubCustomersLoadTask(context, customerAdapter);
			customerLoadTask.execute(search_query, null, null);
		}
	};
}
