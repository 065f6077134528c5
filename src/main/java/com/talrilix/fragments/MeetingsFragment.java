/*
 * Shows a customer's meetings in a paged list and lets the user narrow it by date, by meeting type
 * and by a remarks search. createContent inflates the layout, wires the filter controls and ends
 * by calling onCreate, which attaches the adapter and the paging scroll listener and starts the
 * first load for UniRequest.customer. Every filter change follows one path: cancel the running
 * MeetingsLoadTask, clear the adapter, then execute a new task with the customer code, date, type
 * and remarks query held in fields. Tapping a row or the add button opens
 * MeetingDetailsFragmentDialog sharing the same adapter.
 */
package com.talrilix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.fragments.dialog_fragment.MeetingDetailsFragmentDialog;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Meeting;
import com.talrilix.tasks.MeetingsLoadTask;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MeetingsFragment extends BaseFragment implements android.content.DialogInterface.OnDismissListener, View.OnClickListener {

	public static boolean submited = false;

	MasterActivity masterActivity;
	Context context;
	Customer customer = null;
	private ListView list = null;

	private SearchView searchByRemarks = null;

	private LinearLayout dateLimitButton = null;
	TextView dateLimit = null;

	String searchByRemarksQuery = "";

	private LinearLayout typeLimitButton = null;
	private TextView typeLimit = null;

	/**
	 * Static, so every instance shares it; addTypeItem fills it, and onCreate replaces it with an
	 * empty list each time the view is built.
	 */
	private static List<String> typeArray;
	/**
	 * Snapshot of typeArray taken when the type dialog opens, so a clicked index maps to the
	 * string that was shown.
	 */
	static CharSequence[] typeList;

	/**
	 * Filter values passed to each reload; date holds the dateLimit text with its first two
	 * slash-separated parts swapped.
	 */
	String date = "";
	String type = "";
	private static String typeString;

	/**
	 * Debounces remarks searches by holding the pending startSearch post.
	 */
	Handler searchHandler = null;
	private LinearLayout oldTitle = null;
	MeetingsLoadTask meetings_load_task = null; // Loads meetings into the adapter

	private Button cancel;
	MeetingsListAdapter adapter = null;
	private FloatingActionButton addMeetingBtn;

	private MainContentFragment fragment = null;

	/**
	 * Skips duplicates and the empty string, so each type appears once in the picker; typeArray
	 * must already have been created by onCreate.
	 */
	public static void addTypeItem(String data) {
		if (!typeArray.contains(data) && !data.equals(""))
			typeArray.add(data);
	}

	/**
	 * Needs list and customer already assigned by createContent. The first load passes only the
	 * customer code, since no filter is set yet.
	 */
	private void onCreate() {
		typeArray = new ArrayList<String>();
		searchHandler = new Handler();
		adapter = new MeetingsListAdapter(getContext(), R.id.meetings_fragment_view_2, null, this);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int s) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {
				// True once the last visible row reaches the end, e.g. first 10 + visible 8 >=
				// total 18.
				boolean loadingMore = false;
				if (first + visible >= total) {
					loadingMore = true;
				}
				if (loadingMore) {
					// A page is requested only when no load is running and the list already has
					// rows, so scrolling during a load or before the first result starts nothing.
					if (meetings_load_task != null && meetings_load_task.isRunning() == false && adapter.getCount() > 0) {
						Meeting item = adapter.getlastItem();
						if (item != null) {
							// load more items if there are any.
							if (adapter.hasMoreRows()) {
								// load more rows.
								meetings_load_task = new MeetingsLoadTask(getContext(), adapter, MeetingsFragment.this);
								// The last loaded meeting tells the task where the next page
								// begins; the filters match those of the rows already shown.
								meetings_load_task.setLastItem(item);
								meetings_load_task.execute(customer.getCode(), date, type, searchByRemarksQuery);
							}
						}
					}
				}
			}
		});
		meetings_load_task = new MeetingsLoadTask(getContext(), adapter, MeetingsFragment.this);
		if (customer != null) {
			meetings_load_task.execute(customer.getCode());
		}
	}

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View ret = inflater.inflate(R.layout.meetings_fragment, container, false);

		masterActivity = (MasterActivity) getActivity();
		context = getContext();

		oldTitle = (LinearLayout) ret.findViewById(R.id.label);
		oldTitle.setVisibility(View.GONE);

		cancel = getCancel_btn();
		addMeetingBtn = getOptionsFab();

		cancel.setOnClickListener(this);
		addMeetingBtn.setOnClickListener(this);
		customer = UniRequest.customer;

		// Used as the title of the type picker dialog.
		typeString = getContext().getString(R.string.all);

		this.list = (ListView) ret.findViewById(R.id.listview);
		this.typeLimitButton = (LinearLayout) ret.findViewById(R.id.meetRowTypeSelect);
		this.typeLimit = (TextView) ret.findViewById(R.id.meetRowValue);
		this.searchByRemarks = (SearchView) ret.findViewById(R.id.meetRowValueSearch);
		this.dateLimitButton = (LinearLayout) ret.findViewById(R.id.buttonDateLimit);
		this.dateLimit = (TextView) ret.findViewById(R.id.dateLimit);

		// Finds the platform SearchView's inner views by resource name; the padding changes are
		// skipped if the plate is not found.
		int searchPlateId = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = searchByRemarks.findViewById(searchPlateId);
		if (searchPlateView != null) {
			searchPlateView.setBackgroundColor(Color.TRANSPARENT);
			int searchICloseBtnId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView mCloseButton = (ImageView) searchPlateView.findViewById(searchICloseBtnId);
			mCloseButton.setPadding(0, 0, 0, 0);
			int searchICloseEditTxtId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText mEditText = (EditText) searchPlateView.findViewById(searchICloseEditTxtId);
			mEditText.setPadding(0, 0, 0, 0);
		}
		int autoCompleteTextViewID = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchByRemarks.findViewById(autoCompleteTextViewID);
		searchTextView.setTextColor(Color.BLACK);
		searchTextView.setGravity(Gravity.BOTTOM);

		typeLimitButton.setOnClickListener(this);
		searchByRemarks.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			private final MeetingsFragment fragment = MeetingsFragment.this;

			// Shared by both query listeners: drops whatever load is running and starts one from
			// the current date, type and query.
			private Runnable startSearch = new Runnable() {
				public void run() {
					if (fragment.meetings_load_task != null)
						fragment.meetings_load_task.cancel(true);
					fragment.adapter.clear();
					fragment.meetings_load_task = new MeetingsLoadTask(fragment.getContext(), fragment.adapter, fragment);
					if (fragment.customer != null)
						fragment.meetings_load_task.execute(fragment.customer.getCode(), fragment.date, fragment.type, fragment.searchByRemarksQuery);
				}
			};

			@Override
			public boolean onQueryTextChange(String newText) {
				// A change that only adds or removes surrounding whitespace doesn't restart the
				// search.
				if (fragment.searchByRemarksQuery.trim().compareTo(newText.trim()) == 0) {
					return false;
				}
				fragment.searchByRemarksQuery = newText;
				// Clearing pending posts before reposting means only the last change within 800 ms
				// starts a search.
				fragment.searchHandler.removeCallbacksAndMessages(null);
				fragment.searchHandler.postDelayed(startSearch, 800);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				fragment.searchByRemarksQuery = query;
				fragment.searchHandler.removeCallbacksAndMessages(null);
				// Submitting searches after 100 ms and replaces any typed search still waiting.
				fragment.searchHandler.postDelayed(startSearch, 100);
				return false;
			}

		});

		dateLimit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (date != null && date.trim().compareTo(s.toString().trim()) == 0)
					return;
				date = s.toString();
				// Empty text clears the date filter; otherwise text of the form A/B/C is stored as
				// B/A/C, which needs at least three slash-separated parts.
				if (date != null && !date.equals("")) {
					// Swap day and month
					String[] time = date.split("/");
					date = time[1] + "/" + time[0] + "/" + time[2];
				}
				// Clearing first drops rows of the old filter before the new task adds rows.
				adapter.clear();
				if (meetings_load_task != null)
					meetings_load_task.cancel(true);
				meetings_load_task = new MeetingsLoadTask(dateLimit.getContext(), adapter, MeetingsFragment.this);
				if (customer != null)
					meetings_load_task.execute(customer.getCode(), date, type, searchByRemarksQuery);
			}
		});

		dateLimitButton.setOnClickListener(this);

		ret.findViewById(R.id.meetings_fragment_view);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The dialog gets the tapped meeting plus its position, so it can start walking
				// the list from that row.
				Meeting item = (Meeting) adapter.getItem(position);
				MeetingDetailsFragmentDialog meetingDetailsFragmentDialog = MeetingDetailsFragmentDialog.newInstance(item);
				// Its previous/next buttons walk this list, and a save reloads it.
				meetingDetailsFragmentDialog.adapter = adapter;
				meetingDetailsFragmentDialog.mCurrentPosition = position;
				meetingDetailsFragmentDialog.show(masterActivity.getFragmentManager(), "meetingDetailsFragmentDialog");
			}
		});

		// Runs last because it uses list and customer, assigned above.
		onCreate();
		return (ret);
	}

	@Override
	protected final String getTitleText() {
		return (getString(R.string.meetings_title));
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.mp_theme_dark_blue);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.color_51);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.meetRowTypeSelect:
			// Type picker: an item tap or Cancel closes it, and onDismiss then applies the chosen
			// type and reloads.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			typeList = typeArray.toArray(new CharSequence[typeArray.size()]);
			builder.setTitle(typeString);
			builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel sets the type filter to null, so the reload that follows the
					// dismissal runs with a null type.
					type = null;
					dialog.dismiss();
				}
			});
			builder.setItems(typeList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Only stores the choice; the reload waits for the dialog's dismissal.
					type = (String) typeList[item];
					Toast.makeText(context, type, Toast.LENGTH_SHORT).show();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(MeetingsFragment.this);
			dialog.show();
			break;

		case R.id.buttonDateLimit:
			// The picker is handed dateLimit; the reload happens in dateLimit's text watcher once
			// its text changes.
			DatePickerFragment newCompare = new DatePickerFragment(true);
			newCompare.setContainer(dateLimit, (short) 1);
			newCompare.show(masterActivity.getFragmentManager(), "datePicker");
			break;
		case R.id.rowAddMeetingsButton:
		case R.id.options_fab:
			// Same dialog as a row tap but with no meeting given, for adding one; it still gets
			// the adapter.
			MeetingDetailsFragmentDialog meetingDetailsFragmentDialog = new MeetingDetailsFragmentDialog();
			meetingDetailsFragmentDialog.adapter = adapter;
			meetingDetailsFragmentDialog.show(masterActivity.getFragmentManager(), "meetingDetailsFragmentDialog");
			break;
			
		case R.id.btnX:
			// The cancel button leaves this screen as the back key would.
			masterActivity.onBackPressed();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogIn) {
		// Only AlertDialog dismissals (the type picker registers here) update the type label and
		// reload with the current filters.
		if (dialogIn instanceof AlertDialog) {
			typeLimit.setText(type);
			if (meetings_load_task != null)
				meetings_load_task.cancel(true);
			adapter.clear();
			meetings_load_task = new MeetingsLoadTask(getContext(), adapter, MeetingsFragment.this);
			if (customer != null)
				meetings_load_task.execute(customer.getCode(), date, type, searchByRemarksQuery);
		}
	}

}
