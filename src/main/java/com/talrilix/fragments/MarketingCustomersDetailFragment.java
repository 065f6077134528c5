/*
 * Shows one club customer's detail screen with two switchable panels: a paged list of meetings and
 * a recycler of business opportunities. The customer arrives in the arguments bundle built by
 * newInstance and is read in onActivityCreated. That method also creates the meeting adapter,
 * starts the first load and builds the opportunities adapter, so createContent must already have
 * bound the views. Meeting reloads share the fields date, type and searchByRemarksQuery. Each
 * filter change (date text, type dialog dismissal, debounced remarks search) cancels the current
 * MeetingsLoadTask, clears the adapter and starts a new task with the customer code and all three
 * filters, while scrolling to the bottom starts a follow-up task from the last loaded meeting.
 */
package com.talrilix.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.MarketingCustomersRecyclerAdapter;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.dialogs.MeetingDetailsDialog;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.BusinessOpportinities;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Meeting;
import com.talrilix.tasks.MeetingsLoadTask;

import java.util.ArrayList;
import java.util.List;

public class MarketingCustomersDetailFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener{

	private ListView list = null;
	private Button add = null;
	private SearchView searchByRemarks = null;
	private LinearLayout dateLimitButton = null;
	TextView dateLimit = null;
	Context context;
	/**
	 * Starts empty rather than null so the trimmed comparison in onQueryTextChange has a string to
	 * call on.
	 */
	String searchByRemarksQuery = "";
	private LinearLayout typeLimitButton = null;
	private TextView typeLimit = null;

	MarketingCustomersRecyclerAdapter marketingCustomersRecyclerAdapter;
	ClubCustomer clubCustomer;

	private RecyclerView marketingRecycler;
	private LinearLayoutManager mLayoutManager;

	/**
	 * The one current meeting load; every new load creates a fresh task instead of executing this
	 * one again.
	 */
	MeetingsLoadTask meetings_load_task = null;
	MeetingsListAdapter adapter = null;
	private MasterActivity masterActivity;
	/**
	 * Static, so these are shared by every instance of the fragment; addTypeItem fills typeArray
	 * without an instance.
	 */
	private static String typeString;
	private static List<String> typeArray;
	/**
	 * Filters passed to every filtered load; date holds the text after its first two
	 * slash-separated parts are swapped.
	 */
	String date = "" , type = "";
	Handler searchHandler = null;

	private LinearLayout oldTitle,opportunityLL, meetingLL;

	private TableRow meetings,business_opportunities;

	public static boolean submited = false;

	@Override
	protected final View createContent (LayoutInflater inflater, ViewGroup root){

		View view = inflater.inflate(R.layout.marketing_customers_detail_fragment, root, false);

		context = getContext();

		masterActivity=(MasterActivity)getActivity();

		// initView must run first because iniControllers dereferences the views it binds.
		initView(view);
		iniControllers();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> l, final View view, int position,long earg3){
				new MeetingDetailsDialog(getContext(), R.layout.single_meeting_layout_details,(Meeting)adapter.getItem(position), null, adapter, position, null).show();
			}});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView lw, int scrollState) {
			}

			// Loads the next page of meetings once the end of the list is visible
			@Override
			public void onScroll(AbsListView lw, final int firstVisibleItem,
								 final int visibleItemCount, final int totalItemCount) {
				// Fires once the last row is visible: with firstVisibleItem 15, visibleItemCount 5
				// and totalItemCount 20, 15 + 5 >= 20, so the next page is requested.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Requires the previous task to have finished, so the many scroll events
					// raised during a load don't start duplicate pages.
					if ((meetings_load_task != null) && !meetings_load_task.isRunning()) {
						if ((adapter.getCount() > 0)) {
							Meeting trLast = adapter.getlastItem();
							if (trLast != null) {
								if(adapter.hasMoreRows()) {
									meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
									meetings_load_task.setLastItem(trLast);
									// Sends the current filters so the next page matches what is
									// already listed.
									meetings_load_task.execute(clubCustomer.getCode(), date, type, searchByRemarksQuery);

								}
							}
						}
					}
				}


			}
		});

		return view;
	}
	private void initView(View view) {

		list = (ListView) view.findViewById(R.id.meetings_list_view);
		add = (Button) view.findViewById(R.id.add_btn);
		typeLimitButton = (LinearLayout) view.findViewById(R.id.type_limit_btn);
		typeLimit = (TextView) view.findViewById(R.id.type_text);
		searchByRemarks = (SearchView) view.findViewById(R.id.search_by_title);
		dateLimitButton = (LinearLayout) view.findViewById(R.id.date_limit_btn);
		dateLimit = (TextView) view.findViewById(R.id.date_text);
		marketingRecycler = (RecyclerView) view.findViewById(R.id.mall_categories_list);
		opportunityLL = (LinearLayout) view.findViewById(R.id.opportunity_ll);
		meetingLL = (LinearLayout) view.findViewById(R.id.meeting_list_ll);
		meetings = (TableRow) view.findViewById(R.id.tableRow_meetings);
		business_opportunities = (TableRow) view.findViewById(R.id.tableRow_current_opportunities);
		oldTitle = (LinearLayout) view.findViewById(R.id.activity_title_old);

	}
	private void iniControllers() {

		oldTitle.setVisibility(View.GONE);

		View searchSrctxt;
		typeString = getContext().getString(R.string.types);

		// Looks up the platform's internal search plate id by name; findViewById returns null when
		// no such view exists, hence the guard.
		int searchBar = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchSrctxt = searchByRemarks.findViewById(searchBar);
		if (searchSrctxt != null) {
			searchSrctxt.setBackgroundColor(Color.TRANSPARENT);

			final ImageView btnSearchClose = (ImageView) searchSrctxt.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			btnSearchClose.setPadding(0, 0, 0, 0);

			final EditText txtSearch = ((EditText) searchSrctxt.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null)));
			txtSearch.setPadding(0, 0, 0, 0);
		}

		// Colours the query text black and aligns it to the bottom of the search field.
		int searchBarTwo = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchByRemarks.findViewById(searchBarTwo);
		searchEditText.setTextColor(Color.BLACK);
		searchEditText.setGravity(Gravity.BOTTOM);

		typeLimitButton.setOnClickListener(this);
		add.setOnClickListener(this);
		searchByRemarks.setOnQueryTextListener(new RemarksSearchListener());
		// The date picker writes its result into dateLimit, and this watcher turns that text
		// change into a reload.
		dateLimit.addTextChangedListener(new DateLimitWatcher());
		dateLimitButton.setOnClickListener(this);

		meetings.setOnClickListener(this);
		business_opportunities.setOnClickListener(this);
	}
	public static MarketingCustomersDetailFragment newInstance(ClubCustomer clubCustomer) {
		MarketingCustomersDetailFragment f = new MarketingCustomersDetailFragment();

		Bundle args = new Bundle();
		// The customer travels in the arguments under "clubCustomer" as a Serializable and is read
		// back in onActivityCreated.
		args.putSerializable("clubCustomer" , clubCustomer);
		f.setArguments(args);

		return f;
	}
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(getArguments() != null){
			clubCustomer = (ClubCustomer) getArguments().getSerializable("clubCustomer");

		}

		// The meetings tab starts activated, so a click on it returns early until the other tab is
		// chosen.
		meetings.setActivated(true);

		// Replaced with an empty list each time, so types gathered by an earlier instance are
		// dropped; addTypeItem depends on this list existing.
		typeArray = new ArrayList<>();

		searchHandler = new Handler();

		adapter = new MeetingsListAdapter(getContext(), R.id.meetings_fragment_view_2, null ,null);
		list.setAdapter(adapter);

		meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
		// The first load sends only the customer code, with no filters; nothing loads when the
		// arguments held no customer.
		if(clubCustomer != null){
			meetings_load_task.execute(clubCustomer.getCode());
		}

		executeRecyclerAdapter();

	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_btn :
				// The add button acts on whichever panel is showing: the meeting dialog when the
				// meeting list is visible, otherwise the opportunities dialog for this customer.
				if(meetingLL.getVisibility() == View.VISIBLE){
					// Passes no meeting and position 0, unlike item clicks, which pass the tapped
					// meeting; onDismiss reloads only when the dismissed dialog is an AlertDialog.
					MeetingDetailsDialog meetingDetailsDialog = new MeetingDetailsDialog(getContext(), R.layout.single_meeting_layout_details,null, null, adapter, 0, null);
					meetingDetailsDialog.setOnDismissListener(this);
					meetingDetailsDialog.show();
				}else{

					BusinessOpportunitiesDialogFragment businessOpportunitiesDialogFragment = BusinessOpportunitiesDialogFragment.newInstance(clubCustomer.getName(), clubCustomer.getCode());
					businessOpportunitiesDialogFragment.setListener(new BusinessOpportunitiesDialogFragment.BusinessOpportunitiesDialogFragmentDismissListener() {
						@Override
						public void onDismiss() {
							// Reloads the opportunities so a change made in the dialog appears in
							// the recycler.
							marketingCustomersRecyclerAdapter.refresh();
						}
					});
					businessOpportunitiesDialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "businessOpportunitiesDialogFragment");
				}
				break;
			case R.id.tableRow_meetings:

				// Clicking the tab that is already active does nothing.
				if(v.isActivated()){
					return;
				}

				business_opportunities.setActivated(false);
				v.setActivated(true);
				showList(true);
				break;
			case R.id.tableRow_current_opportunities:
				if(v.isActivated()){
					return;
				}

				meetings.setActivated(false);
				v.setActivated(true);
				showList(false);
				break;
			case R.id.type_limit_btn :
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				// Rebuilt from typeArray each time the dialog opens, so types added since the last
				// opening appear; the item listener indexes into this same array.
				typeList = typeArray.toArray(new CharSequence[typeArray.size()]);
				b.setTitle(typeString);
				b.setNegativeButton(getContext().getString(R.string.CANCEL_STR), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel clears type to null; the dismissal then runs onDismiss, which
						// reloads with that null type.
						type = null;
						dialog.dismiss();
					}
				});
				b.setItems(typeList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an item only stores the type; the reload happens when the
						// dialog closes and onDismiss runs.
						type = (String) typeList[which];
						Toast.makeText(context,type, Toast.LENGTH_SHORT).show();
					}
				});
				AlertDialog alert = b.create();
				alert.setOnDismissListener(this);
				alert.show();
				break;
			case R.id.date_limit_btn:
				// The picker writes the chosen date into dateLimit, where DateLimitWatcher picks
				// it up.
				DialogFragment newFragment = new DatePickerFragment(true);
				((DatePickerFragment)newFragment).setContainer(dateLimit, (short)1);
				newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
				break;
		}
	}

	private void showList(boolean b){

		if(b){
			meetingLL.setVisibility(View.VISIBLE);
			opportunityLL.setVisibility(View.GONE);
			// Switching back to meetings keeps the listed rows and only swaps in a new, unexecuted
			// task.
			meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
		}else{

			meetingLL.setVisibility(View.GONE);
			opportunityLL.setVisibility(View.VISIBLE);
			marketingCustomersRecyclerAdapter.refresh();
		}
	}

	@Override
	protected final String getTitleText () {
		return getString(R.string.BUSINESS_OPPORTIONITIES);
	}

	@Override
	protected final int getTitleColor () {
		return getResources ().getColor (R.color.school_blue);
	}

	@Override
	protected final int getLineColor () {
		return getResources ().getColor (R.color.grey_divider);
	}

	/**
	 * Handles dismissal of both the type dialog and the meeting dialog; only an AlertDialog shows
	 * the chosen type and reloads the list with every filter.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof AlertDialog) {
			typeLimit.setText(type);
			if (meetings_load_task != null) meetings_load_task.cancel(true);
			adapter.clear();
			meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
			meetings_load_task.execute(clubCustomer.getCode(),date,type,searchByRemarksQuery);

		}
	}

	class DateLimitWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Ignores text whose trimmed value equals the stored date, so repeated notifications
			// don't restart the load.
			if (date != null && date.trim().compareTo(s.toString().trim()) == 0)
				return;
			date = s.toString();

			if(date != null && !date.equals("")){
				// Swap the first two date parts
				String[] temp = date.split("/");

				// Text "A/B/C" splits into {"A","B","C"} and becomes "B/A/C".
				date = temp[1] + "/" + temp[0] + "/" + temp[2];

			}
			// Clears the rows first so the results for the new date don't mix with old ones; any
			// running task is cancelled before being replaced.
			adapter.clear();
			if (meetings_load_task == null) {
				meetings_load_task = new MeetingsLoadTask(dateLimit.getContext(), adapter, null);
			} else {

				meetings_load_task.cancel(true);
				meetings_load_task = new MeetingsLoadTask(dateLimit.getContext(), adapter, null);
			}
			meetings_load_task.execute(clubCustomer.getCode(), date, type, searchByRemarksQuery);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	class RemarksSearchListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextChange(String query) {
			// A change that only adds or removes surrounding spaces leaves the trimmed query
			// equal, so no search is scheduled.
			if (searchByRemarksQuery.trim().compareTo(query.trim()) == 0)
				return false;
			searchByRemarksQuery = query;
			// Drops any pending search so only the last keystroke within 800 ms triggers a load:
			// typing "a" then "b" quickly posts twice but runs once, 800 ms after "b".
			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(startSearch, 800);

			return false;
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchByRemarksQuery = query;
			searchHandler.removeCallbacksAndMessages(null);
			// Submitting replaces the pending debounce with a near-immediate 100 ms search.
			searchHandler.postDelayed(startSearch, 100);

			return false;
		}
		/**
		 * Shared by both callbacks; it reads the fields when it runs, so it uses the latest query,
		 * date and type.
		 */
		private Runnable startSearch = new Runnable() {

			public void run() {
				if (meetings_load_task != null) meetings_load_task.cancel(true);
				adapter.clear();

				meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
				meetings_load_task.execute(clubCustomer.getCode(), date, type, searchByRemarksQuery);
			}
		};
	}

	/**
	 * Adds a type only if it is not already present and is non-empty, so repeated or blank values
	 * never appear twice in the dialog.
	 */
	public static void addTypeItem(String typeItem){
		if(!typeArray.contains(typeItem)) {
			if(!typeItem.equals("")) {
				typeArray.add(typeItem);
			}
		}
	}
	/**
	 * Snapshot of typeArray taken when the type dialog opens; the dialog's item listener reads the
	 * chosen entry from it.
	 */
	static CharSequence[] typeList;


	private void executeRecyclerAdapter() {
		// The fragment and the customer are handed to the adapter together with the context.
		marketingCustomersRecyclerAdapter = new MarketingCustomersRecyclerAdapter(context,null,this,clubCustomer);
		mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
		marketingRecycler.setLayoutManager(mLayoutManager);
		marketingRecycler.setAdapter(marketingCustomersRecyclerAdapter);
	}
	/**
	 * Opens the opportunity dialog for an existing row, unlike the add button, which builds one
	 * from the customer's name and code; no refresh listener is attached here.
	 */
	public void singleRowClicked(BusinessOpportinities businessOpportinities) {
		BusinessOpportunitiesDialogFragment businessOpportunitiesDialogFragment = BusinessOpportunitiesDialogFragment.newInstance(businessOpportinities);
		businessOpportunitiesDialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(),"businessOpportunitiesDialogFragment");
	}
}
