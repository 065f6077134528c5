package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.CustomerOrdersListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Order;
import com.talrilix.objects.Status;
import com.talrilix.objects.Store;
import com.talrilix.tasks.CustomerOrdersLoadTask;

import java.util.ArrayList;

/**
 * Customer orders across customers, the dialog twin of CustomerOrdersFragment: filter fields
 * (order, customer code, name, sum, document), order and supply date, status and store pickers and
 * an open/closed toggle. Every filter change clears the adapter and starts a fresh load, and
 * scrolling to the end appends the next page. Add opens a new order; when that order is
 * submitted (submited is set by the products screens), the list is reloaded.
 */
public class CustomersOrdersDialog extends ComaxDialog implements DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener, AdapterView.OnItemClickListener {

	public static boolean submited;

	private MainContentFragment fragment = null;

	private Button add = null;
	private ListView table = null;
	private SearchView searchByOrder = null;
	private SearchView searchByCustomer = null;
	private SearchView searchByName = null;
	private SearchView searchByMoney = null;
	private SearchView searchByDocument = null;
	private LinearLayout dateLimitButton = null;
	private LinearLayout sDateLimitButton = null;
	private LinearLayout statusLimitButton = null;
	private LinearLayout branchBarSelect = null;
	TextView dateLimit = null;
	private TextView sDateLimit = null;
	private TextView statusLimit = null;
	private TextView branchLimit = null;
	private TextView totalTV = null;
	private CheckBox open_orders_CB = null;
	private TextView check_box_description_TV = null;

	CustomerOrdersLoadTask orders_load_task = null;
	CustomerOrdersListAdapter adapter = null;

	/**
	 * The query fields start as empty strings, so the trimmed comparisons never see null.
	 */
	String searchByOrderQuery = "";
	String searchByCustomerQuery = "";
	String searchByNameQuery = "";
	String searchByMoneyQuery = "";
	String searchByDocumentQuery = "";
	String date = "";
	String sDate = "";
	String status = "";
	/**
	 * Null until a store is chosen, and sent as null in the store slot until then.
	 */
	String store = null;
	/**
	 * 1 means open orders and 0 means closed orders.
	 */
	int openOrderStatus = 1;

	Handler searchHandler = null;

	public CustomersOrdersDialog(Context context, int theme, MainContentFragment fragment) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);
		this.fragment = fragment;

		setTitle(getContext().getString(R.string.customerOrdersSelectTitle));
		table = (ListView) findViewById(R.id.table_table_main);
		add = (Button) findViewById(R.id.select_customer_order_line_item_add_BUTTON);
		searchByOrder = (SearchView) findViewById(R.id.select_customer_order_by_order_SEARCH);
		searchByCustomer = (SearchView) findViewById(R.id.select_customer_order_by_customer_SEARCH);
		searchByName = (SearchView) findViewById(R.id.select_customer_order_by_name_SEARCH);
		searchByMoney = (SearchView) findViewById(R.id.select_customer_order_by_money_SEARCH);
		searchByDocument = (SearchView) findViewById(R.id.select_customer_order_by_document_SEARCH);
		dateLimitButton = (LinearLayout) findViewById(R.id.select_customer_order_by_date_LAY);
		sDateLimitButton = (LinearLayout) findViewById(R.id.select_customer_order_by_s_date_LAY);
		statusLimitButton = (LinearLayout) findViewById(R.id.select_customer_order_by_status_LAY);
		branchBarSelect = (LinearLayout) findViewById(R.id.select_customer_order_by_branch_LAY);
		dateLimit = (TextView) findViewById(R.id.select_customer_order_by_date_LABEL);
		sDateLimit = (TextView) findViewById(R.id.select_customer_order_by_s_date_LABEL);
		statusLimit = (TextView) findViewById(R.id.select_customer_order_by_status_LABEL);
		branchLimit = (TextView) findViewById(R.id.select_customer_order_by_branch_LABEL);
		totalTV = (TextView) findViewById(R.id.select_customer_order_by_total_VALUE);
		open_orders_CB = (CheckBox) findViewById(R.id.select_orders_title_bar_CB);
		check_box_description_TV = (TextView) findViewById(R.id.select_orders_title_bar_CB_description);

		SearchView[] searchViews = { searchByOrder, searchByCustomer, searchByName, searchByMoney, searchByDocument };
		for (SearchView searchView : searchViews) {
			// Strip the background and inner padding of the search field's plate. getIdentifier
			// returns 0 when the platform has no such id, and the styling is then skipped.
			View searchPlate = searchView.findViewById(context.getResources()
					.getIdentifier("android:id/search_plate", null, null));
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.TRANSPARENT);
				ImageView closeButton = (ImageView) searchPlate.findViewById(context.getResources()
						.getIdentifier("android:id/search_close_btn", null, null));
				closeButton.setPadding(0, 0, 0, 0);
				EditText query = (EditText) searchPlate.findViewById(context.getResources()
						.getIdentifier("android:id/search_src_text", null, null));
				query.setPadding(0, 0, 0, 0);
			}
			AutoCompleteTextView text = (AutoCompleteTextView) searchView.findViewById(context.getResources()
					.getIdentifier("android:id/search_src_text", null, null));
			text.setTextColor(Color.BLACK);
			text.setGravity(Gravity.BOTTOM);
		}

		// Order and document numbers wait 5 seconds, customer code 1 second, name and sum 800 ms.
		searchByOrder.setOnQueryTextListener(new SearchListener(5 * 1000) {
			@Override
			void setQuery(String query) {
				searchByOrderQuery = query;
			}

			@Override
			String getQuery() {
				return searchByOrderQuery;
			}
		});
		searchByCustomer.setOnQueryTextListener(new SearchListener(1000) {
			@Override
			void setQuery(String query) {
				searchByCustomerQuery = query;
			}

			@Override
			String getQuery() {
				return searchByCustomerQuery;
			}
		});
		searchByName.setOnQueryTextListener(new SearchListener(800) {
			@Override
			void setQuery(String query) {
				searchByNameQuery = query;
			}

			@Override
			String getQuery() {
				return searchByNameQuery;
			}
		});
		searchByMoney.setOnQueryTextListener(new SearchListener(800) {
			@Override
			void setQuery(String query) {
				searchByMoneyQuery = query;
			}

			@Override
			String getQuery() {
				return searchByMoneyQuery;
			}
		});
		searchByDocument.setOnQueryTextListener(new SearchListener(5 * 1000) {
			@Override
			void setQuery(String query) {
				searchByDocumentQuery = query;
			}

			@Override
			String getQuery() {
				return searchByDocumentQuery;
			}
		});
		dateLimit.addTextChangedListener(new DateLimitWatcher());
		sDateLimit.addTextChangedListener(new SupplyDateLimitWatcher());
		dateLimitButton.setOnClickListener(this);
		sDateLimitButton.setOnClickListener(this);
		statusLimitButton.setOnClickListener(this);
		branchBarSelect.setOnClickListener(this);
		add.setOnClickListener(this);
		open_orders_CB.setOnClickListener(this);
		table.setOnItemClickListener(this);

		// The toggle starts checked, so the first loads ask for open orders.
		open_orders_CB.setChecked(true);
		check_box_description_TV.setText("( " + getContext().getString(R.string.openOrders) + " )");

		searchHandler = new Handler();
		setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		adapter = new CustomerOrdersListAdapter(getContext(), R.layout.list_line_item_order, null, null);
		table.setAdapter(adapter);
		table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is asked for once the end shows, one load at a time, while the
				// server reports more rows. Page loads show no loading dialog.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && orders_load_task != null && !orders_load_task.isRunning() && adapter.getCount() > 0) {
					Order last = adapter.getlastItem();
					if (last != null && adapter.hasMoreRows()) {
						orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, null, CustomersOrdersDialog.this, false);
						orders_load_task.setLastItem(last);
						orders_load_task.execute(queryArgs());
					}
				}
			}
		});
		loadOrders();
	}

	/**
	 * The fixed argument order of CustomerOrdersLoadTask: order, date, supply date, customer code,
	 * name, status, sum, open flag, store, document.
	 */
	private String[] queryArgs() {
		return new String[] { searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status,
				searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentQuery };
	}

	private void loadOrders() {
		if (orders_load_task != null)
			orders_load_task.cancel(true);
		adapter.clear();
		orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, null, this, true);
		orders_load_task.execute(queryArgs());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_customer_order_by_date_LAY: {
			DialogFragment newFragment = new DatePickerFragment(true);
			((DatePickerFragment) newFragment).setContainer(dateLimit, (short) 1);
			newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
			break;
		}
		case R.id.select_customer_order_by_s_date_LAY: {
			DialogFragment newFragment = new DatePickerFragment(true);
			((DatePickerFragment) newFragment).setContainer(sDateLimit, (short) 1);
			newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
			break;
		}
		case R.id.select_customer_order_by_status_LAY: {
			StatusSelectDialog dialog = new StatusSelectDialog(getContext());
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		}
		case R.id.select_customer_order_by_branch_LAY: {
			StoreSelectDialog dialog = new StoreSelectDialog(getContext(), fragment, null);
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		}
		case R.id.select_customer_order_line_item_add_BUTTON: {
			// Reset before each new-order dialog; the products screens set it on submit.
			submited = false;
			OrderDetailsDialog dialog = new OrderDetailsDialog(getContext(), R.layout.dialog_window_order_parameters,
					fragment, (short) 3, null);
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		}
		case R.id.select_orders_title_bar_CB: {
			if (open_orders_CB.isChecked()) {
				check_box_description_TV.setText("( " + getContext().getString(R.string.openOrders) + " )");
				openOrderStatus = 1;
			} else {
				check_box_description_TV.setText("( " + getContext().getString(R.string.closedOrders) + " )");
				openOrderStatus = 0;
			}
			loadOrders();
			break;
		}
		}
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof StatusSelectDialog) {
			Status selected = ((StatusSelectDialog) dialog).getSelected();
			// No selection, or the status already active, leaves the filter and the list alone.
			if (selected == null)
				return;
			String newStatus = selected.getCode() == null ? "" : selected.getCode().toString();
			if (status.trim().compareTo(newStatus) == 0)
				return;
			status = newStatus;
			statusLimit.setText(selected.getName());
			loadOrders();
		} else if (dialog instanceof StoreSelectDialog) {
			Store selected = ((StoreSelectDialog) dialog).getSelected();
			if (selected != null) {
				store = selected.getCode();
				branchLimit.setText(selected.getName());
				loadOrders();
			}
		} else if (dialog instanceof OrderDetailsDialog) {
			if (submited)
				loadOrders();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new ExistingOrderDetailsDialog(getContext(), R.layout.existing_order_details_dialog,
				(Order) adapter.getItem(position), 616, openOrderStatus).show();
	}

	/**
	 * Shows the sum of the loaded page. Every order must have a money value.
	 */
	public void showTotal(ArrayList<Order> orders) {
		Double m = 0d;
		for (int i = 0; i < orders.size(); i++) {
			m += orders.get(i).getMoney().doubleValue();
		}
		totalTV.setText(String.valueOf(m));
	}

	/**
	 * Debounced search for one filter field. One handler serves all fields, so an edit in any field
	 * drops a search still pending from another; the search reads every field when it runs.
	 */
	private abstract class SearchListener implements SearchView.OnQueryTextListener {
		private final long delay;

		private final Runnable startSearch = new Runnable() {
			public void run() {
				loadOrders();
			}
		};

		SearchListener(long delay) {
			this.delay = delay;
		}

		abstract void setQuery(String query);

		abstract String getQuery();

		@Override
		public boolean onQueryTextChange(String newText) {
			// Whitespace-only edits start no search; the untrimmed text is stored.
			if (getQuery().trim().compareTo(newText.trim()) == 0)
				return false;
			setQuery(newText);
			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(startSearch, delay);
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	}

	/**
	 * The order date and supply date filters exclude each other. The picker writes dd/MM/yyyy; the
	 * first two parts are swapped for the request.
	 */
	private class DateLimitWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String picked = s.toString();
			if (picked.length() > 0) {
				String[] arr = picked.split("/");
				picked = arr[1] + "/" + arr[0] + "/" + arr[2];
			}
			if (date != null && date.trim().compareTo(picked.trim()) == 0)
				return;
			sDate = "";
			sDateLimit.setText("");
			date = picked;
			// A running load must not add rows after the date change.
			if (orders_load_task != null)
				orders_load_task.cancel(true);
			loadOrders();
		}
	}

	private class SupplyDateLimitWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String picked = s.toString();
			if (picked.length() > 0) {
				String[] arr = picked.split("/");
				picked = arr[1] + "/" + arr[0] + "/" + arr[2];
			}
			if (sDate != null && sDate.trim().compareTo(picked.trim()) == 0)
				return;
			date = "";
			dateLimit.setText("");
			sDate = picked;
			if (orders_load_task != null)
				orders_load_task.cancel(true);
			loadOrders();
		}
	}
}
