/*
 * Lists time reports in a scrolling table and filters them by worker, customer, project, remarks
 * and a date limit. Every filter change cancels the current TimeManagementLoadTask, clears the
 * adapter and starts a new task with the date and all four query strings, so the fields shared by
 * the inner listeners always hold the complete filter. Search typing is debounced through one
 * shared Handler, while the date watcher reloads at once. The adapter exists only after onShow,
 * which also starts the first load and hooks paging on scroll. Tapping a row opens
 * TimeManagementDetailsDialog.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.TimeManagementListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Report;
import com.talrilix.tasks.TimeManagementLoadTask;

public class TimeManagementDialog extends ComaxDialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView table = null;
	private SearchView searchByWorker = null;
	private SearchView searchByCustomer = null;
	private SearchView searchByProject = null;
	private SearchView searchByRemarks = null;
	private LinearLayout dateLimitButton = null;
	TextView dateLimit = null;

	/**
	 * Static, so the flag is shared by every instance of this dialog; when it is true at
	 * dismissal, onDismiss reloads the list.
	 */
	public static boolean submited = false;

	/**
	 * Only the most recent load task is kept. Each new search, date change or page load replaces
	 * it, and every path except paging cancels the old one first. Paging starts a task only when
	 * the previous one is no longer running.
	 */
	TimeManagementLoadTask reports_load_task = null;

	TimeManagementListAdapter adapter = null;

	/**
	 * The four queries start empty and keep the raw, untrimmed text last accepted; every load
	 * passes all of them, in this order, after the date.
	 */
	String searchByWorkerNameQuery = "";
	String searchByCustomerNameQuery = "";
	String searchByProjectNameQuery = "";
	String searchByRemarksQuery = "";
	String date = "";
	private String status = "";

	/**
	 * Created at the end of the constructor on the constructing thread. The listeners use it only
	 * from callbacks, which arrive after construction.
	 */
	Handler searchHandler = null;

	/**
	 * Debounces the worker search box: a text change schedules a reload after one second, and a
	 * submit schedules one after ten milliseconds.
	 */
	private class WorkerNameSearchListener implements
			android.widget.SearchView.OnQueryTextListener {

		private Runnable startSearch = null;

		private WorkerNameSearchListener() {
			super();

			// Built once and posted repeatedly. It reads the shared fields when it runs, not when
			// it is posted, so it always loads with the latest filters.
			this.startSearch = new Runnable() {

				@Override
				public void run() {

					if (reports_load_task != null) reports_load_task.cancel(true);
					// Clearing before the new task starts keeps rows of the cancelled search from
					// mixing with the new results; the adapter must already have been created by
					// onShow.
					adapter.clear();

					reports_load_task = new TimeManagementLoadTask(getContext(),
							adapter);

					reports_load_task.execute(date,
							searchByWorkerNameQuery, searchByCustomerNameQuery,
							searchByProjectNameQuery, searchByRemarksQuery);
				}
			};
		}

		@Override
		public boolean onQueryTextChange(String query) {

			// Compares trimmed text, so typing "smith" and then "smith " starts no new search, and
			// the field keeps "smith".
			if (searchByWorkerNameQuery.trim().compareTo(query.trim()) != 0) {

				searchByWorkerNameQuery = query;

				// Passing null removes every pending post on the shared handler, including
				// runnables posted by the other three search boxes. Only the latest change across
				// all boxes then triggers a load, and that load still carries all four queries.
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(this.startSearch, 1000);

			}

			// Returning false leaves the SearchView's own default handling in place.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {

			searchByWorkerNameQuery = query;

			searchHandler.removeCallbacksAndMessages(null);
			// Submit skips the one-second wait but still goes through the handler, which first
			// drops any pending debounced search.
			searchHandler.postDelayed(this.startSearch, 10);

			return false;
		}

	}

	/**
	 * Same debounce logic as the worker listener, but it writes the customer query.
	 */
	private class CustomerNameSearchListener implements
			android.widget.SearchView.OnQueryTextListener {

		private Runnable startSearch = null;

		private CustomerNameSearchListener() {
			super();

			this.startSearch = new Runnable() {

				@Override
				public void run() {

					if (reports_load_task != null) reports_load_task.cancel(true);
					adapter.clear();

					reports_load_task = new TimeManagementLoadTask(getContext(),
							adapter);

					reports_load_task.execute(date,
							searchByWorkerNameQuery, searchByCustomerNameQuery,
							searchByProjectNameQuery, searchByRemarksQuery);

				}
			};

		}

		@Override
		public boolean onQueryTextChange(String query) {

			if (searchByCustomerNameQuery.trim().compareTo(query.trim()) != 0) {

				searchByCustomerNameQuery = query;

				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(this.startSearch, 1000);

			}

			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {

			searchByCustomerNameQuery = query;

			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(this.startSearch, 10);

			return false;
		}

	}

	/**
	 * Same debounce logic as the worker listener, but it writes the project query.
	 */
	private class ProjectNameSearchListener implements
			android.widget.SearchView.OnQueryTextListener {

		private Runnable startSearch = null;

		private ProjectNameSearchListener() {
			super();

			this.startSearch = new Runnable() {

				@Override
				public void run() {

					if (reports_load_task != null) reports_load_task.cancel(true);
					adapter.clear();

					reports_load_task = new TimeManagementLoadTask(getContext(),
							adapter);

					reports_load_task.execute(date,
							searchByWorkerNameQuery, searchByCustomerNameQuery,
							searchByProjectNameQuery, searchByRemarksQuery);

				}
			};

		}

		@Override
		public boolean onQueryTextChange(String query) {

			if (searchByProjectNameQuery.trim().compareTo(query.trim()) != 0) {

				searchByProjectNameQuery = query;

				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(this.startSearch, 1000);
			}

			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {

			searchByProjectNameQuery = query;

			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(this.startSearch, 10);

			return false;
		}

	}

	/**
	 * Same debounce logic as the worker listener, but it writes the remarks query.
	 */
	private class RemarksSearchListener implements
			android.widget.SearchView.OnQueryTextListener {

		private Runnable startSearch = null;

		private RemarksSearchListener() {
			super();

			this.startSearch = new Runnable() {

				@Override
				public void run() {

					if (reports_load_task != null) reports_load_task.cancel(true);
					adapter.clear();

					reports_load_task = new TimeManagementLoadTask(getContext(),
							adapter);

					reports_load_task.execute(date,
							searchByWorkerNameQuery, searchByCustomerNameQuery,
							searchByProjectNameQuery, searchByRemarksQuery);

				}
			};

		}

		@Override
		public boolean onQueryTextChange(String query) {

			if (searchByRemarksQuery.trim().compareTo(query.trim()) != 0) {

				searchByRemarksQuery = query;

				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(this.startSearch, 1000);
			}

			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {

			searchByRemarksQuery = query;

			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(this.startSearch, 10);

			return false;
		}

	}

	/**
	 * Reloads as soon as the date label's text changes, with no debounce.
	 */
	private class DateLimitWatcher implements
			android.text.TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (date != null) {

				// Ignores a change whose trimmed text equals the current date, such as the same
				// date being set again.
				if (date.trim().compareTo(s.toString().trim()) == 0) {

					return;
				}
			}

			// Concatenating with an empty string turns the CharSequence into a String.
			date = s + "";
			if (date.length() > 0)
				Log.w("atf", date);
			adapter.clear();

			if (reports_load_task == null) {
				reports_load_task = new TimeManagementLoadTask(
						dateLimit.getContext(), adapter);
			} else {

				// The old task is cancelled before it is replaced so that its results stop
				// arriving for the previous date.
				reports_load_task.cancel(true);

				reports_load_task = new TimeManagementLoadTask(
						dateLimit.getContext(), adapter);

			}

			reports_load_task.execute(date, searchByWorkerNameQuery,
					searchByCustomerNameQuery, searchByProjectNameQuery,
					searchByRemarksQuery);
		}

	}

	private MainContentFragment fragment = null;

	/**
	 * Passes the dialog layout id to the parent, then looks up views, styles the four search boxes
	 * and registers all listeners. The fragment is kept only to reach its activity's
	 * FragmentManager for the date picker.
	 */
	public TimeManagementDialog(Context context, MainContentFragment fragment) {
		super(context, R.layout.time_management_dialog);

		super.setLeftTopMargins(68, 17);

		this.fragment = fragment;

		table = (ListView) findViewById(R.id.dialog_time_list);
		searchByWorker = (SearchView) findViewById(R.id.dialog_time_search_name);
		searchByCustomer = (SearchView) findViewById(R.id.dialog_time_search_customer);
		searchByProject = (SearchView) findViewById(R.id.dialog_time_search_project);
		searchByRemarks = (SearchView) findViewById(R.id.dialog_time_search_remarks);

		dateLimitButton = (LinearLayout) findViewById(R.id.dialog_time_date_button);
		dateLimit = (TextView) findViewById(R.id.dialog_time_date);

		// removes underline in search view
		View v = searchByCustomer
				.findViewById(searchByCustomer.getContext().getResources()
						.getIdentifier("android:id/search_plate", null, null));
		// The plate, close button and text field have framework-internal ids that are resolved by
		// name with getIdentifier. This check skips the styling when the plate is not found.
		if (v != null) {
			// Make underlying background transparent
			v.setBackgroundColor(Color.TRANSPARENT);

			// remove the padding of the cancel button
			ImageView searchCloseIcon = (ImageView) v
					.findViewById(context.getResources().getIdentifier(
							"android:id/search_close_btn", null, null));
			searchCloseIcon.setPadding(0, 0, 0, 0);
			// remove the padding of the text entered
			EditText textView = (EditText) v
					.findViewById(context.getResources().getIdentifier(
							"android:id/search_src_text", null, null));
			textView.setPadding(0, 0, 0, 0);
		}// end customer

		// removes underline in search view
		v = searchByWorker.findViewById(searchByWorker.getContext()
				.getResources()
				.getIdentifier("android:id/search_plate", null, null));
		if (v != null) {
			// Make underlying background transparent
			v.setBackgroundColor(Color.TRANSPARENT);

			// remove the padding of the cancel button
			ImageView searchCloseIcon = (ImageView) v
					.findViewById(context.getResources().getIdentifier(
							"android:id/search_close_btn", null, null));
			searchCloseIcon.setPadding(0, 0, 0, 0);
			// remove the padding of the text entered
			EditText textView = (EditText) v.findViewById(context
					.getResources().getIdentifier("android:id/search_src_text",
							null, null));
			textView.setPadding(0, 0, 0, 0);
		}// end worker

		// removes underline in search view
		v = searchByProject.findViewById(searchByProject.getContext()
				.getResources()
				.getIdentifier("android:id/search_plate", null, null));
		if (v != null) {
			// Make underlying background transparent
			v.setBackgroundColor(Color.TRANSPARENT);

			// remove the padding of the cancel button
			ImageView searchCloseIcon = (ImageView) v
					.findViewById(context.getResources().getIdentifier(
							"android:id/search_close_btn", null, null));
			searchCloseIcon.setPadding(0, 0, 0, 0);
			// remove the padding of the text entered
			EditText textView = (EditText) v.findViewById(context
					.getResources().getIdentifier("android:id/search_src_text",
							null, null));
			textView.setPadding(0, 0, 0, 0);
		}// end project

		// removes underline in search view
		v = searchByRemarks.findViewById(searchByRemarks.getContext()
				.getResources()
				.getIdentifier("android:id/search_plate", null, null));
		if (v != null) {
			// Make underlying background transparent
			v.setBackgroundColor(Color.TRANSPARENT);

			// remove the padding of the cancel button
			ImageView searchCloseIcon = (ImageView) v
					.findViewById(context.getResources().getIdentifier(
							"android:id/search_close_btn", null, null));
			searchCloseIcon.setPadding(0, 0, 0, 0);
			// remove the padding of the text entered
			EditText textView = (EditText) v.findViewById(context
					.getResources().getIdentifier("android:id/search_src_text",
							null, null));
			textView.setPadding(0, 0, 0, 0);
		}// end remarks

		// name
		AutoCompleteTextView textView = (AutoCompleteTextView) searchByWorker
				.findViewById(searchByWorker.getContext().getResources()
						.getIdentifier("android:id/search_src_text", null, null));
		// Black text aligned to the bottom of the field; the same two steps repeat below for the
		// other three boxes.
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.BOTTOM);

		// customer
		textView = (AutoCompleteTextView) searchByCustomer.findViewById(
				searchByCustomer.getContext().getResources()
						.getIdentifier("android:id/search_src_text", null, null));
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.BOTTOM);

		// project
		textView = (AutoCompleteTextView) searchByProject.findViewById(searchByProject.
				getContext().getResources()
						.getIdentifier("android:id/search_src_text", null, null));
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.BOTTOM);

		// remarks
		textView = (AutoCompleteTextView) searchByRemarks.findViewById(searchByRemarks
				.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null));
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.BOTTOM);

		// The listeners are attached here, but their callbacks use the adapter, which exists only
		// once onShow has run.
		this.setOnShowListener(this);

		this.searchByWorker
				.setOnQueryTextListener(new WorkerNameSearchListener());
		this.searchByCustomer
				.setOnQueryTextListener(new CustomerNameSearchListener());
		this.searchByProject
				.setOnQueryTextListener(new ProjectNameSearchListener());
		this.searchByRemarks
				.setOnQueryTextListener(new RemarksSearchListener());

		// set up date
		this.dateLimit.addTextChangedListener(new DateLimitWatcher());

		this.dateLimitButton.setOnClickListener(this);

		// when clicking on table item
		this.table.setOnItemClickListener(this);

		this.searchHandler = new Handler();

		this.setOnDismissListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		int id = clickedView.getId();

		// Opens a date picker bound to the dateLimit label. The DateLimitWatcher on that label
		// performs the reload whenever the label's text changes.
		if (id == R.id.dialog_time_date_button) {

			DatePickerFragment dateFragment = new DatePickerFragment(true);

			dateFragment.setContainer(dateLimit, (short) 1);

			DialogFragment dateFragment1 = dateFragment;
			dateFragment1
					.show(this.fragment.getActivity().getFragmentManager(),
							"datePicker");

		}
		// The parent's click handling runs for every click, including clicks on the date button.
		super.onClick(clickedView);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

		// On dismissal, reloads with no filter arguments, and only when the static flag is set.
		if (submited) {
			if (reports_load_task != null) reports_load_task.cancel(true);
			adapter.clear();
			reports_load_task = new TimeManagementLoadTask(getContext(),
					adapter);
			reports_load_task.execute();
		}

		Log.w("atf", "ihaaa " + submited);

	}

	// On Item Click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The clicked position maps straight to the adapter's item, which is shown in a new
		// details dialog. The details layout id is passed as that dialog's second argument.
		new TimeManagementDetailsDialog(this.getContext(),
				R.layout.time_management_details_dialog, (Report) adapter.getItem(position))
				.show();

	}

	@Override
	public void onShow(DialogInterface dialogInterface) {

		// A new adapter with no initial rows is created on each show, so results from an earlier
		// showing are dropped and the list starts empty.
		adapter = new TimeManagementListAdapter(this.getContext(),
				R.id.recepts_list_dialog_view, null);

		table.setAdapter(adapter);

		// for pagination
		this.table.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True once the last visible row reaches the end of the list. For example, first
				// 10, visible 8 and total 18 give 18 >= 18.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Requires an earlier task, no task running and at least one row, so scroll events
				// during a load or on an empty list start nothing.
				if (loadMore && reports_load_task != null
						&& !reports_load_task.isRunning()
						&& adapter.getCount() > 0) {
					Report item = adapter.getlastItem();

					if (item != null && adapter.hasMoreRows()) {
						reports_load_task = new TimeManagementLoadTask(
								getContext(), adapter);
						// The last item tells the new task where to continue. The adapter is not
						// cleared here, so the next page follows the rows already shown.
						reports_load_task.setLastItem(item);
						reports_load_task.execute(date, searchByWorkerNameQuery,
								searchByCustomerNameQuery, searchByProjectNameQuery,
								searchByRemarksQuery);
					}
				}

				return;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				return;
			}

		});

		// The first load starts without the date or query arguments.
		reports_load_task = new TimeManagementLoadTask(getContext(), adapter);
		reports_load_task.execute();
	}

}
