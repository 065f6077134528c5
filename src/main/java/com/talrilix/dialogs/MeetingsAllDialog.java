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
import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.tasks.MeetingsAllLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all meetings, filtered by date, type and a remarks search, and loads further pages as the
 * list scrolls to its end. Every filter change clears the adapter and starts a new
 * MeetingsAllLoadTask with date, type and remarks. A row opens its details; add opens an empty
 * meeting.
 */
public class MeetingsAllDialog extends ComaxDialog implements DialogInterface.OnDismissListener {

	private ListView list = null;
	private Button add = null;
	private SearchView searchByRemarks = null;
	private LinearLayout dateLimitButton = null;
	TextView dateLimit = null;
	private LinearLayout typeLimitButton = null;
	private TextView typeLimit = null;
	String searchByRemarksQuery = "";
	String date = "";
	String type = "";

	private static String typeString;
	/**
	 * Shared by all instances and replaced in onCreate, so addTypeItem must only be called after a
	 * dialog has been constructed.
	 */
	private static List<String> typeArray;
	static CharSequence[] typeList;

	Handler searchHandler = null;

	MeetingsAllLoadTask meetings_load_task = null;
	MeetingsAllListAdapter adapter = null;

	private MainContentFragment fragment = null;

	public MeetingsAllDialog(final Context context, int theme, MainContentFragment fragment) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);
		this.fragment = fragment;

		setTitle(getContext().getString(R.string.all_meetings));
		typeString = getContext().getString(R.string.type);

		list = (ListView) findViewById(R.id.list);
		add = (Button) findViewById(R.id.add);
		typeLimitButton = (LinearLayout) findViewById(R.id.type_limit_button);
		typeLimit = (TextView) findViewById(R.id.type_limit);
		searchByRemarks = (SearchView) findViewById(R.id.search_remarks);
		dateLimitButton = (LinearLayout) findViewById(R.id.date_limit_button);
		dateLimit = (TextView) findViewById(R.id.date_limit);

		// Clear the search plate background and paddings
		View searchPlate = searchByRemarks.findViewById(searchByRemarks.getContext().getResources()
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
		AutoCompleteTextView searchText = (AutoCompleteTextView) searchByRemarks.findViewById(searchByRemarks
				.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchText.setTextColor(Color.BLACK);
		searchText.setGravity(Gravity.BOTTOM);

		typeLimitButton.setOnClickListener(this);
		searchByRemarks.setOnQueryTextListener(new RemarksSearchListener(this));
		dateLimit.addTextChangedListener(new DateLimitWatcher(this));
		dateLimitButton.setOnClickListener(this);
		add.setOnClickListener(this);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				new Meeting2DetailsDialog(getContext(), R.layout.meeting2_details_dialog,
						(MeetingCommon) adapter.getItem(position), MeetingsAllDialog.this.fragment, adapter,
						position).show();
			}
		});

		onCreate();
	}

	/**
	 * Skips duplicates and empty strings; items keep the order they first arrived in. Before any
	 * of these dialogs was opened (a refresh of the new screen's list) there is no list to add to.
	 */
	public static void addTypeItem(String item) {
		if (typeArray != null && !typeArray.contains(item) && !item.equals(""))
			typeArray.add(item);
	}

	private void onCreate() {
		typeArray = new ArrayList<String>();
		searchHandler = new Handler();
		adapter = new MeetingsAllListAdapter(getContext(), R.layout.meetings_all_item, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging waits for the previous load to finish and continues after the last row
				// already in the adapter, with the current filters.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && meetings_load_task != null && !meetings_load_task.isRunning()
						&& adapter.getCount() > 0) {
					MeetingCommon lastItem = adapter.getlastItem();
					if (lastItem != null && adapter.hasMoreRows()) {
						meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, null);
						meetings_load_task.setLastItem(lastItem);
						meetings_load_task.execute(new String[] { date, type, searchByRemarksQuery });
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// The first load passes no filters at all.
		meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, null);
		meetings_load_task.execute(new String[] {});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			new Meeting2DetailsDialog(getContext(), R.layout.meeting2_details_dialog, null, fragment, adapter, 0)
					.show();
			break;
		case R.id.date_limit_button:
			// The picker writes into dateLimit, and DateLimitWatcher reloads on that change.
			DialogFragment newFragment = new DatePickerFragment(true);
			((DatePickerFragment) newFragment).setContainer(dateLimit, (short) 1);
			newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
			break;
		case R.id.type_limit_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Snapshot taken when the chooser opens; the item handler indexes into it.
			typeList = typeArray.toArray(new CharSequence[typeArray.size()]);
			builder.setTitle(typeString);
			builder.setNegativeButton(getContext().getString(R.string.all_types),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null type means no type filter.
							type = null;
							dialog.dismiss();
						}
					});
			builder.setItems(typeList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					type = (String) typeList[which];
					Toast.makeText(context, type, Toast.LENGTH_SHORT).show();
				}
			});
			AlertDialog alert = builder.create();
			// Closing the chooser triggers the reload in onDismiss.
			alert.setOnDismissListener(this);
			alert.show();
			break;
		default:
		}
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the type chooser reports here.
		if (dialog instanceof AlertDialog) {
			typeLimit.setText(type);
			adapter.clear();
			if (meetings_load_task != null)
				meetings_load_task.cancel(true);
			meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, null);
			meetings_load_task.execute(new String[] { date, type, searchByRemarksQuery });
		}
	}

	static class RemarksSearchListener implements SearchView.OnQueryTextListener {
		final MeetingsAllDialog dialog;
		private Runnable startSearch = null;

		RemarksSearchListener(final MeetingsAllDialog dialog) {
			this.dialog = dialog;
			// The runnable reads the dialog fields when it runs, so it uses the latest filters.
			startSearch = new Runnable() {
				@Override
				public void run() {
					dialog.adapter.clear();
					if (dialog.meetings_load_task != null)
						dialog.meetings_load_task.cancel(true);
					dialog.meetings_load_task = new MeetingsAllLoadTask(dialog.getContext(), dialog.adapter, null);
					dialog.meetings_load_task.execute(new String[] { dialog.date, dialog.type,
							dialog.searchByRemarksQuery });
				}
			};
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Whitespace-only edits start no search. A real change re-arms the 800 ms wait.
			if (dialog.searchByRemarksQuery.trim().compareTo(newText.trim()) != 0) {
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

	static class DateLimitWatcher implements TextWatcher {
		private MeetingsAllDialog dialog;

		private DateLimitWatcher(MeetingsAllDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (dialog.date != null && dialog.date.trim().compareTo(s.toString().trim()) == 0)
				return;
			dialog.date = s.toString();
			// The picker writes dd/MM/yyyy; the first two parts are swapped for the request.
			if (dialog.date != null && !dialog.date.equals("")) {
				String[] dateItems = dialog.date.split("/");
				dialog.date = dateItems[1] + "/" + dateItems[0] + "/" + dateItems[2];
			}
			dialog.adapter.clear();
			if (dialog.meetings_load_task != null)
				// A running load must not keep filling the cleared adapter.
				dialog.meetings_load_task.cancel(true);
			dialog.meetings_load_task = new MeetingsAllLoadTask(dialog.dateLimit.getContext(), dialog.adapter, null);
			dialog.meetings_load_task.execute(new String[] { dialog.date, dialog.type, dialog.searchByRemarksQuery });
		}
	}
}
