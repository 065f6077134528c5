/*
 * Shows a customer's meetings in a scrolling list and reloads them through MeetingsLoadTask
 * whenever a filter changes: a remarks search, a date limit or a meeting type. The current filters
 * live in the date, type and searchByRemarksQuery fields. Each reload cancels the running task,
 * clears the shared adapter and starts a new task with the customer code and those filters.
 * Scrolling to the end pages in more rows after the adapter's last item, and tapping a row or the
 * add button opens MeetingDetailsDialog on the same adapter. The constructor finds views and wires
 * listeners before calling onCreate, which builds the adapter and starts the first load.
 */
package com.talrilix.dialogs;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Meeting;
import com.talrilix.tasks.MeetingsLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

public class MeetingsDialog extends ComaxDialog implements DialogInterface.OnDismissListener {

	public static boolean submited = false;

	Customer customer = null;
	private ListView list = null;

	private Button add = null;

	private SearchView searchByRemarks = null;

	private LinearLayout dateLimitButton = null;
	TextView dateLimit = null;
	String searchByRemarksQuery = "";
	private LinearLayout typeLimitButton = null;
	private TextView typeLimit = null;
	String date = "";
	String type = "";

	private static String typeString;
	/**
	 * Static, so the type list and its title are shared by every MeetingsDialog; onCreate replaces
	 * typeArray with a new empty list each time a dialog is built.
	 */
	private static List<String> typeArray;
	/**
	 * Array snapshot of typeArray taken when the type chooser opens; the chooser's item listener
	 * indexes into it by the tapped position.
	 */
	static CharSequence[] typeList;

	/**
	 * Delays remark searches; any pending search is removed before a new one is posted.
	 */
	Handler searchHandler = null;

	MeetingsLoadTask meetings_load_task = null;
	MeetingsListAdapter adapter = null;

	private MainContentFragment fragment = null;

	public MeetingsDialog(final Context context, int theme, Customer customer,
			MainContentFragment _fragment) {
		super(context, theme);
		super.setLeftTopMargins(120, 54);

		if (customer != null) {
			this.customer = customer;
			// Also stored in the static UniRequest.customer, so the customer of the latest
			// MeetingsDialog built with one is visible there.
			UniRequest.customer = customer;
		}

		if (_fragment != null) {
			fragment = _fragment;
		}

		setTitle(getContext().getString(R.string.post_header));
		typeString = getContext().getString(R.string.type);

		// Get access to views
		list = (ListView) findViewById(R.id.list);
		add = (Button) findViewById(R.id.add);
		typeLimitButton = (LinearLayout) findViewById(R.id.type_limit);
		typeLimit = (TextView) findViewById(R.id.type_text);
		searchByRemarks = (SearchView) findViewById(R.id.search_view);
		// Clear the search plate background and paddings
		View closeButton = searchByRemarks.findViewById(searchByRemarks
				.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null));
		// The search plate and its children are looked up by platform resource name through
		// getIdentifier; styling is skipped when no plate is found.
		if (closeButton != null) {
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			ImageView x = ((ImageView) closeButton
					.findViewById(context
							.getResources()
							.getIdentifier("android:id/search_close_btn", null,
									null)));
			x.setPadding(0, 0, 0, 0);
			EditText query = ((EditText) closeButton
					.findViewById(context
							.getResources()
							.getIdentifier("android:id/search_src_text", null,
									null)));
			query.setPadding(0, 0, 0, 0);
		}
		// The query text field is found the same way and given black text aligned to the bottom.
		AutoCompleteTextView searchText = (AutoCompleteTextView) searchByRemarks
				.findViewById(searchByRemarks.getContext().getResources()
						.getIdentifier("android:id/search_src_text", null,
								null));
		searchText.setTextColor(Color.BLACK);
		searchText.setGravity(Gravity.BOTTOM);

		dateLimitButton = (LinearLayout) findViewById(R.id.date_limit);
		dateLimit = (TextView) findViewById(R.id.date_text);

		// The dialog itself handles clicks on the type, date and add buttons in onClick.
		typeLimitButton.setOnClickListener(this);
		searchByRemarks.setOnQueryTextListener(new RemarksSearchListener(this));
		// Date changes are caught on the label's text, which the date picker is given as its
		// container, not on the button click.
		dateLimit.addTextChangedListener(new DateLimitWatcher(this));
		dateLimitButton.setOnClickListener(this);

		add.setVisibility(View.VISIBLE);
		findViewById(R.id.cancel);

		// Set OnClick listeners
		add.setOnClickListener(this);

		// Passes the tapped meeting with the adapter and its position, so the details dialog can
		// act on that row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				new MeetingDetailsDialog(getContext(),
						R.layout.meeting_details_dialog,
						(Meeting) adapter.getItem(position), null, adapter,
						position, null).show();
			}
		});

		// Must run after the views above are found, because it sets the list's adapter and scroll
		// listener.
		onCreate();
	}

	/**
	 * Adds a type to the shared chooser list, ignoring duplicates and the empty string; typeArray
	 * must already exist, which holds once any MeetingsDialog has run onCreate.
	 */
	public static void addTypeItem(String item) {
		if (!typeArray.contains(item) && !item.equals(""))
			typeArray.add(item);
	}

	/**
	 * Without a customer the first load is skipped and the list stays empty.
	 */
	private void onCreate() {
		// Create global items
		typeArray = new ArrayList<String>();
		searchHandler = new Handler();
		// Create adapter for ListView
		adapter = new MeetingsListAdapter(getContext(), R.id.meeting_row,
				null, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen; for example 10 + 5 >= 15 when rows 10 to 14
				// of 15 are visible.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// A finished previous task is required, so repeated scroll events during a load
				// start no second task; a non-empty adapter is needed to take the last item from.
				if (loadMore
						&& (meetings_load_task != null && !meetings_load_task
								.isRunning()) && adapter.getCount() > 0) {
					Meeting lastItem = adapter.getlastItem();
					if (lastItem != null && adapter.hasMoreRows()) {
						meetings_load_task = new MeetingsLoadTask(getContext(),
								adapter, null);
						// The new task gets the last loaded meeting so it fetches the rows after
						// it with the same filters.
						meetings_load_task.setLastItem(lastItem);
						meetings_load_task.execute(customer.getCode(), date, type,
								searchByRemarksQuery);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		// Get all Meetings of the customer
		meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
		// Execute
		if (customer != null)
			meetings_load_task.execute(customer.getCode());
	}

	@Override
	public void onClick(View v) {
		// Every click, handled here or not, is also passed to ComaxDialog.onClick at the end.
		switch (v.getId()) {
		case R.id.add:
			// A null meeting opens the details dialog for a new entry; this dialog is set as its
			// dismiss listener.
			MeetingDetailsDialog dialog = new MeetingDetailsDialog(
					getContext(), R.layout.meeting_details_dialog, null, null,
					adapter, 0, null);
			dialog.setOnDismissListener(this);
			dialog.show();

			break;
		case R.id.date_limit:
			// The picker writes the chosen date into dateLimit, whose DateLimitWatcher then
			// reloads; it is shown through the hosting fragment's activity, so fragment must be
			// set for this button.
			DialogFragment newFragment = new DatePickerFragment(true);
			((DatePickerFragment) newFragment).setContainer(dateLimit,
					(short) 1);
			newFragment.show(fragment.getActivity().getFragmentManager(),
					"datePicker");
			break;
		case R.id.type_limit:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			typeList = typeArray
					.toArray(new CharSequence[typeArray.size()]);
			builder.setTitle(typeString);
			builder.setNegativeButton(
					getContext().getString(R.string.all_types),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// null means no type filter; onDismiss then puts null into typeLimit,
							// which clears the label.
							type = null;
							dialog.dismiss();
						}
					});
			builder.setItems(typeList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking an item only sets the filter and shows it; the list item click
					// dismisses the dialog, and onDismiss does the reload.
					type = (String) typeList[which];
					Toast.makeText(context, type, Toast.LENGTH_SHORT).show();
				}
			});
			AlertDialog alert = builder.create();
			// Both the negative button and an item choice end in this dismissal, where the label
			// is updated and the list reloaded.
			alert.setOnDismissListener(this);
			alert.show();
			break;
		default:

		}
		super.onClick(v);
	}

	/**
	 * Debounces remark searches: typing waits 800 ms, submitting 100 ms, and any pending search is
	 * dropped so only the latest query runs.
	 */
	static class RemarksSearchListener implements
			android.widget.SearchView.OnQueryTextListener {
		final MeetingsDialog dialog;
		private Runnable startSearch = null;

		RemarksSearchListener(final MeetingsDialog dialog) {
			this.dialog = dialog;
			// Shared by both callbacks; reads the dialog's filters when it runs, not when it is
			// posted.
			startSearch = new Runnable() {
				@Override
				public void run() {
					if (dialog.meetings_load_task != null)
						dialog.meetings_load_task.cancel(true);
					dialog.adapter.clear();
					dialog.meetings_load_task = new MeetingsLoadTask(
							dialog.getContext(), dialog.adapter, null);
					if (dialog.customer != null)
						dialog.meetings_load_task.execute(dialog.customer.getCode(),
								dialog.date, dialog.type,
								dialog.searchByRemarksQuery);
				}
			};
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Compares trimmed text, so changing only surrounding spaces starts no search; the
			// stored query keeps the untrimmed text.
			if (dialog.searchByRemarksQuery.trim()
					.compareTo(newText.trim()) != 0) {
				dialog.searchByRemarksQuery = newText;
				dialog.searchHandler.removeCallbacksAndMessages(null);
				dialog.searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			dialog.searchByRemarksQuery = query;
			dialog.searchHandler.removeCallbacksAndMessages(null);
			dialog.searchHandler.postDelayed(startSearch, 100);
			return false;
		}
	}

	/**
	 * Reloads the list whenever the date label's text changes, swapping its first two
	 * slash-separated parts before using it as the date filter.
	 */
	static class DateLimitWatcher implements TextWatcher {
		private MeetingsDialog dialog;

		private DateLimitWatcher(MeetingsDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Skips the reload when the trimmed text equals the stored date.
			if (dialog.date != null
					&& dialog.date.trim().compareTo(s.toString().trim()) == 0)
				return;
			dialog.date = s.toString();
			if (dialog.date != null && !dialog.date.equals("")) {
				// Rebuilds A/B/C as B/A/C; empty text leaves the date filter empty instead.
				String[] dateItems = dialog.date.split("/");
				dialog.date = dateItems[1] + "/" + dateItems[0] + "/"
						+ dateItems[2];
			}
			dialog.adapter.clear();
			// Any running load is cancelled, then a new task is started with every current filter.
			if (dialog.meetings_load_task == null)
				dialog.meetings_load_task = new MeetingsLoadTask(
						dialog.dateLimit.getContext(), dialog.adapter, null);
			else {
				dialog.meetings_load_task.cancel(true);
				dialog.meetings_load_task = new MeetingsLoadTask(
						dialog.dateLimit.getContext(), dialog.adapter, null);
			}
			if (dialog.customer != null)
				dialog.meetings_load_task.execute(dialog.customer.getCode(),
						dialog.date, dialog.type, dialog.searchByRemarksQuery);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only AlertDialog dismissals, such as the type chooser's, refresh the type label and
		// reload with the current filters.
		if (dialog instanceof AlertDialog) {
			// Set text
			typeLimit.setText(type);
			if (meetings_load_task != null)
				meetings_load_task.cancel(true);
			adapter.clear();
			meetings_load_task = new MeetingsLoadTask(getContext(), adapter,
					null);
			if (customer != null)
				meetings_load_task.execute(customer.getCode(), date, type,
						searchByRemarksQuery);
		}
	}
}
