/*
 * Shows a paged customer list that can be filtered by search text, city text and customer group,
 * plus a spinner of recently opened customers. Typing in the search or city box is debounced
 * through `handler`: each edit removes any pending `start_search` and posts it again.
 * `start_search` stops the running `CustomersLoadTask`, empties the adapter and starts a new task
 * with `search_query`, `city_query` and the selected group's code. Scrolling to the bottom starts
 * a follow-up task from the adapter's last item while more rows remain. A list of `Group` objects
 * passed to `update` fills the group spinner, and choosing a group reloads the list the same way.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.fragments.dialog_fragment.CustomerUpdateDialogFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Group;
import com.talrilix.tasks.CustomersLoadTask;
import com.talrilix.tasks.GroupInCustomerWindow;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

public class CustomersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Updateable {

	private Button close;
	Context context;
	private MasterActivity master;
	private SearchView search = null;
	private ListView list = null;
	private FloatingActionButton add = null;
	private Spinner group = null;
	Spinner last = null;
	private EditText city = null;
	ArrayList<Group> groups = null;
	/**
	 * Both start empty and are compared trimmed against new input, so an edit that only changes
	 * surrounding spaces never restarts the search.
	 */
	String search_query = "", city_query = "";
	/**
	 * Null means no group filter, and every load then passes null as the group code.
	 */
	Group selectedGroup = null;
	
	

	/**
	 * Built in `onCreate`; `onActivityCreated` and every listener below use it, so it must exist
	 * before the first load.
	 */
	protected CustomerListAdapter customerAdapter = null;
	protected CustomersLoadTask loadTask = null;
	protected Handler handler = null; 
	// reloads the list from scratch with the current filters
	Runnable start_search = new Runnable() {
		@Override
		public void run() {
			// The old task is told to stop before the adapter is emptied, so rows from an earlier
			// query are not meant to mix with the new results.
			if (loadTask != null) loadTask.cancel(true);
			customerAdapter.clear();
			loadTask = new CustomersLoadTask(context, customerAdapter);
			loadTask.execute(search_query, city_query, selectedGroup==null ? null: selectedGroup.getCode().toString());
		}
	};
	private void onCreate() {
		// last customers
		String last_customers[] = new String[UniRequest.lastCustomers.size() + 1];
		last_customers[0] = "";
		for (int i = (UniRequest.lastCustomers.size() - 1); i >= 0; --i)
			last_customers[i + 1] = UniRequest.lastCustomers.get(i).getName();

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.my_simple_spinner_item,
				last_customers);
		last.setAdapter(spinnerArrayAdapter);
		last.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the blank entry, and `pos - 1` maps back into `lastCustomers`.
				if (UniRequest.lastCustomers.size() > 0 && pos != 0) {
					CustomerDetailsDialog newDialog = new CustomerDetailsDialog(context, R.layout.customer_details_dialog,
							UniRequest.lastCustomers.get(pos - 1), null, customerAdapter, pos);
					newDialog.show();
					// Going back to the blank entry lets the same customer be chosen again,
					// because the spinner only reports a changed selection. That reset fires this
					// listener with pos 0, which does nothing.
					last.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		city.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search waits until 800 ms after the last city edit; an edit made within that
				// time cancels the pending run and starts the delay again.
				if (city_query.trim().compareTo(s.toString().trim()) != 0) {
					city_query = s.toString();
					handler.removeCallbacks(start_search);
					handler.postDelayed(start_search, 800);
				}
			}
		});

		customerAdapter = new CustomerListAdapter(context, R.id.catalog_items_dialog_view, null);
		list.setAdapter(customerAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// True once the last visible row reaches the end of the adapter, e.g. first 10 +
				// visible 8 >= 18 rows.
				boolean loadMore =
				firstVisibleItem + visibleItemCount >= totalItemCount;

				// `onScroll` fires repeatedly while scrolling. Requiring a task that is no longer
				// running and a non-empty adapter stops a second page load from starting during
				// the first, or before any rows exist.
				if (loadMore && loadTask != null && !loadTask.isRunning() && customerAdapter.getCount() > 0) {
					Customer last = customerAdapter.getlastItem();
					if (last != null && customerAdapter.hasMoreRows()) {
						loadTask = new CustomersLoadTask(context, customerAdapter);
						// The new task starts paging after this customer and keeps the current
						// filters.
						loadTask.setLastItem(last);
						loadTask.execute(search_query, city_query,
								selectedGroup == null ? null : selectedGroup.getCode().toString());
					}
				}
			}
		});

		handler = new Handler();
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
	}


	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View customers = inflater.inflate(R.layout.fragment_customers, container, false);
		context = this.getContext();
		this.master = (MasterActivity) this.getActivity();

		close = this.getCancel_btn();

		// Each field below is read by `onCreate`, so all views must be found before it is called.
		search = (SearchView) customers.findViewById(R.id.search_customers);

		int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		// Getting the 'search_plate' view.
		View searchPlate = search.findViewById(searchPlateId);
		// Making the background of 'search_plate' transparent.
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}

		list = (ListView) customers.findViewById(R.id.list_customers);

		group = (Spinner) customers.findViewById(R.id.transaction_type);

		last = (Spinner) customers.findViewById(R.id.last_customer);
		this.city = (EditText) customers.findViewById(R.id.search_city);

		// The options button comes from the base fragment and is made visible here to act as the
		// add-customer button.
		add = this.getOptionsFab();
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		close.setOnClickListener(this);


		// set adapters and listeners
		this.onCreate();
		return customers;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_fragment_customers);
	}

	@Override
	protected int getTitleColor() {
		return getResources().getColor(R.color.colorCustomersTitleBar);
	}

	@Override
	protected int getLineColor() {
		return getResources().getColor(R.color.colorCustomersTitleBarLine);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init with no filters
		loadTask = new CustomersLoadTask(context, customerAdapter);
		// With no arguments the first load is unfiltered.
		loadTask.execute();
		new GroupInCustomerWindow(this.context, this).execute();
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		search_query = query;

		// The login check runs only on submit. When it fails, the host activity is finished in
		// favour of `LoginActivity`, although `search_query` has already taken the new text.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.system_needs_login, Toast.LENGTH_SHORT).show();

			Intent login = new Intent(context, LoginActivity.class);
			context.startActivity(login);
			((Activity) context).finish();
			return false;
		}

		handler.removeCallbacks(start_search);
		// A submitted query runs after 100 ms instead of the 1000 ms used while typing, and it
		// replaces any pending typed search.
		handler.postDelayed(start_search, 100);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			handler.removeCallbacks(start_search);
			handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			master.onBackPressed();
			break;
		case R.id.options_fab:
			CustomerUpdateDialogFragment customerUpdateDialogFragment = CustomerUpdateDialogFragment
					.newInstance(getString(R.string.title_fragment_customer_add), (short) 2);
			customerUpdateDialogFragment.setListener(new CustomerUpdateDialogFragment.CustomerUpdateDialogFragmentDismissListener() {
				@Override
				public void onDismiss() {
					// The submitted flag is read through the static `getInstance`, not through the
					// local dialog reference.
					if (CustomerUpdateDialogFragment.getInstance().isSubmited()) {
						customerAdapter.refresh();
					}
				}
			});
			customerUpdateDialogFragment.show(this.getFragmentManager(), "customerUpdateDialogFragment");
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomerDetailsFragment newFragment = CustomerDetailsFragment
				.newInstance(((Customer) customerAdapter.getItem(position)).getName(), ((Customer) customerAdapter.getItem(position)).getCode());
		// The details fragment receives this list's adapter and the tapped row position.
		newFragment.adapter = customerAdapter;
		newFragment.position = position;
		// The tab is keyed by the customer's code converted to an `Integer`.
		master.createTab(newFragment, ((Customer) customerAdapter.getItem(position)).getName(), true, Integer.valueOf(((Customer) customerAdapter.getItem(position)).getCode()));
	}
	
	@Override
	public void update(Object data) {
		// Only lists are handled. A list whose first element is not a `Group` is ignored. An empty
		// list makes `get(0)` throw, the catch below absorbs it, and the spinner keeps its old
		// contents.
		if (data instanceof java.util.ArrayList)
			try {
				if (((java.util.ArrayList<?>) data).get(0) instanceof com.talrilix.objects.Group) {
					groups = (java.util.ArrayList<Group>) data;
					// As with recent customers, slot 0 is a blank "no group" entry and slot i+1
					// shows `groups[i]`. For example, kod 5 and name Retail show as "(5 -
					// Retail)".
					String groupStrings[] = new String[groups.size() + 1];
					groupStrings[0] = "";
					for (int i = 0; i < groups.size(); ++i)
						groupStrings[i + 1] = "(" + groups.get(i).getKod() + " - " + groups.get(i).getName() + ")";
					

					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(),
							R.layout.my_simple_spinner_item, groupStrings);
					group.setAdapter(spinnerArrayAdapter);
					group.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Setting the adapter reports position 0 while no group is chosen, so
							// a reload happens only when an existing group filter is being
							// cleared.
							if (position == 0) {
								if (selectedGroup != null) {
									selectedGroup = null;
									if (loadTask != null) loadTask.cancel(true);
									customerAdapter.clear();
									loadTask = new CustomersLoadTask(context, customerAdapter);
									loadTask.execute(search_query, city_query,
											(selectedGroup != null ? selectedGroup.getCode().toString() : null));
								}
							} else if (selectedGroup != groups.get(position - 1)) {
								selectedGroup = groups.get(position - 1);
								if (loadTask != null) loadTask.cancel(true);
								customerAdapter.clear();
								loadTask = new CustomersLoadTask(context, customerAdapter);
								loadTask.execute(search_query, city_query,
										(selectedGroup != null ? selectedGroup.getCode().toString() : null));
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			} catch (Exception e) {
			}
	}


}
