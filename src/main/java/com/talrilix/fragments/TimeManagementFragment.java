package com.talrilix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.TimeManagementListAdapter;
import com.talrilix.fragments.dialog_fragment.TimeManagementDetailsDialogFragment;
import com.talrilix.objects.Report;
import com.talrilix.tasks.TimeManagementLoadTask;

/**
 * Report list screen with four delayed text filters and a date filter. Each filter change clears
 * the adapter and starts a new TimeManagementLoadTask that carries all five filter values.
 * Scrolling to the end loads more rows after the last loaded report.
 */
public class TimeManagementFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	//private
	private Context context;
	private MasterActivity masterActivity;
	private LinearLayout oldTitle;//not to be shown in the end
	//lists and adapters
	private ListView table=null;
	//search view
	private SearchView searchByWorker=null;
	private SearchView searchByCustomer=null;
	private SearchView searchByProject=null;
	private SearchView searchByRemarks=null;
	//buttons
	private LinearLayout dateLimitButton=null;
	//limit views
	TextView dateLimit=null;
	
	//other
	TimeManagementLoadTask reports_load_task=null;
	TimeManagementListAdapter adapter=null;
	/**
	 * Current filter values. Every load sends all of them, so changing one filter keeps the others
	 * in effect.
	 */
	String searchByWorkerNameQuery="";
	String searchByCustomerNameQuery="";
	String searchByProjectNameQuery="";
	String searchByRemarksQuery="";
	String date="";
	private String status="";
	/**
	 * All four search listeners share this handler. Clearing it in one listener also drops a
	 * search queued by another. Nothing is lost, because every queued search reads all current
	 * filters when it runs.
	 */
	Handler searchHandler=null;
	private MainContentFragment fragment=null;
	public static boolean submited=false;
	

	
	
	private void initView(View rootView){
		oldTitle=(LinearLayout)rootView.findViewById(R.id.reports_page_title_container);
		
		table=(ListView)rootView.findViewById(R.id.repors_page_list_cotainer);
		
		searchByWorker=(SearchView)rootView.findViewById(R.id.reports_page_worker_name_search);
		searchByCustomer=(SearchView)rootView.findViewById(R.id.reports_page_customer_name_search);
		searchByProject=(SearchView)rootView.findViewById(R.id.reports_page_project_name_search);
		searchByRemarks=(SearchView)rootView.findViewById(R.id.reports_page_comment_search);
		dateLimitButton=(LinearLayout)rootView.findViewById(R.id.reports_page_date_container);
		
		dateLimit=(TextView)rootView.findViewById(R.id.reports_page_date_title);
		
	}
	
	

	/**
	 * Needs initView to have run and context to be set, since both the views and context are read
	 * here.
	 */
	private void setUpController(){
		//hide the title
		oldTitle.setVisibility(View.GONE);
		// The id is resolved from the full "android:id/..." name, so the type and package
		// arguments can be null. If the platform search view has no such child, the null check
		// below skips the restyling.
		int plateId=searchByCustomer.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate=searchByCustomer.findViewById(plateId);
		
		if(searchPlate!=null){
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView closeButton=(ImageView)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			closeButton.setPadding(0, 0, 0, 0);
			EditText textSearch=(EditText)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			textSearch.setPadding(0, 0, 0, 0);
			
		}
		//modify the searches views
		plateId=searchByWorker.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchPlate=searchByWorker.findViewById(plateId);
		
		if(searchPlate!=null){
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView closeButton=(ImageView)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			closeButton.setPadding(0, 0, 0, 0);
			
			EditText textSearch=(EditText)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			textSearch.setPadding(0, 0, 0, 0);
			
		}
		
		plateId=searchByProject.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchPlate=searchByProject.findViewById(plateId);
		
		if(searchPlate!=null){
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView closeButton=(ImageView)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			closeButton.setPadding(0, 0, 0, 0);
			
			EditText textSearch=(EditText)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			textSearch.setPadding(0, 0, 0, 0);
			
		}
		
		
		plateId=searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchPlate=searchByRemarks.findViewById(plateId);
		
		if(searchPlate!=null){
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView closeButton=(ImageView)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			closeButton.setPadding(0, 0, 0, 0);
			
			EditText textSearch=(EditText)searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			textSearch.setPadding(0, 0, 0, 0);
			
		}
		
		//set the search text color and put the text at the bottom
		
		AutoCompleteTextView searchTextByWorker=(AutoCompleteTextView)searchByWorker.findViewById(searchByWorker.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        
		// The query field sits inside the SearchView. Black, bottom-aligned text is applied to
		// each of the four searches.
		searchTextByWorker.setTextColor(Color.BLACK);
        searchTextByWorker.setGravity(Gravity.BOTTOM);
        
		
		AutoCompleteTextView searchTextByCustomer=(AutoCompleteTextView)searchByCustomer.findViewById(searchByCustomer.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        
		searchTextByCustomer.setTextColor(Color.BLACK);
        searchTextByCustomer.setGravity(Gravity.BOTTOM);
		
		
		AutoCompleteTextView searchTextByProject=(AutoCompleteTextView)searchByProject.findViewById(searchByProject.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        
		searchTextByProject.setTextColor(Color.BLACK);
        searchTextByProject.setGravity(Gravity.BOTTOM);
		
		
		AutoCompleteTextView searchTextByRemarks=(AutoCompleteTextView)searchByRemarks.findViewById(searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        
		searchTextByRemarks.setTextColor(Color.BLACK);
        searchTextByRemarks.setGravity(Gravity.BOTTOM);
		
        
        //set listeners
        searchByWorker.setOnQueryTextListener(new WorkerNameSearchListener());
        searchByCustomer.setOnQueryTextListener(new CustomerNameSearchListener());
        searchByProject.setOnQueryTextListener(new ProjectNameSearchListener());
        searchByRemarks.setOnQueryTextListener(new RemarksSearchListener());
        
        
        //set listeners for limits
        dateLimit.addTextChangedListener(new DateLimitWatcher());
        
        // Clicks on the date container open the date picker; see onClick.
        dateLimitButton.setOnClickListener(this);
      
      
        table.setOnItemClickListener(this);
        //init the search handler!
        searchHandler=new Handler();
        
	}
	
	
	
	
	
	
	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		// Not attached to container here; the view is returned to the caller instead.
		View rootView=inflater.inflate(R.layout.fragment_time_management, container,false);
		
		masterActivity=(MasterActivity)getActivity();
		// Must be set before setUpController, which reads context to look up the close-button and
		// text field ids.
		context=getActivity();
		//initialize the view	
		initView(rootView);
		//set up the controller
		setUpController();
		
		
		
		return rootView;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.reports_page_title);
	}

	@Override
	protected final int getTitleColor() {
		int color=getResources().getColor(R.color.custom_grey_one);
		return color;
	}

	@Override
	protected final int getLineColor() {
		int color=getResources().getColor(R.color.custom_grey_three);
		return color;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//create the adapter to be used for data transfer
		adapter=new TimeManagementListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		table.setAdapter(adapter);
		
		//only set the listener after the adapter is set
		table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {}
			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// True once the last visible row reaches the end of the list. For example, first
				// visible 10 with 8 visible and 18 total gives 18 >= 18. An empty list also gives
				// true, hence the count check below.
				boolean loadMore=i+ i1>= i2;
				if(loadMore){
					// Pages only when no load is running, so at most one page request is in
					// flight. The new task continues after the last loaded report, and nothing is
					// requested once hasMoreRows is false.
					if(reports_load_task!=null){
						if(!reports_load_task.isRunning()){
							if(adapter.getCount()>0){
								Report last=adapter.getlastItem();
								if(last!=null&&adapter.hasMoreRows()){
									reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
									reports_load_task.setLastItem(last);
									reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);
								}

							}
						}

					}
				}
			}
		});

		
		
	
		//reload data
		 reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
		
		// The first load runs without filter arguments. It also makes reports_load_task non-null,
		// which the scroll listener requires before it will page.
		reports_load_task.execute();
		
	}
	@Override
	public void onDestroyView() {
		if(searchHandler!=null){
			searchHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}
	/*Listeners Region*/

	/**
	 * used for the change of the worker name
	 * delays by 1 second and cancels the pending searches
	 * */
	private class WorkerNameSearchListener implements SearchView.OnQueryTextListener{
		/**
		 * start thread for the search scheme;
		 * */
		private Runnable startSearch=new Runnable() {
			@Override
			public void run() {
				// Rows are cleared before the new search so that results from different filter
				// values are not mixed.
				if(reports_load_task!=null){
					reports_load_task.cancel(true);
				}
				adapter.clear();
				reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
				//start the new task
				reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);

			}
		};
		
		/**
		 * delay the search by 1 second, and cancel the pending searches
		 * */
		@Override
		public boolean onQueryTextChange(String s) {
			//if the new string is equal to the old just return
			if(searchByWorkerNameQuery.trim().compareTo(s.trim())==0){
				return false;
			}
			// The comparison above trims both sides, so adding or removing surrounding spaces does
			// not start a search. The stored value still keeps the spaces as typed.
			searchByWorkerNameQuery=s;
			// Cancels any pending search, so only the last change within one second actually runs
			// a load.
			searchHandler.removeCallbacksAndMessages(null);
			//we got new data, wait one second and then call the task
			searchHandler.postDelayed(startSearch, 1000);
			
			
			// Returning false leaves the SearchView's default handling in place.
			return false;
		}
		/**
		 * start the search almost immediately, and cancel the pending searches
		 * */
		@Override
		public boolean onQueryTextSubmit(String s) {
			searchByWorkerNameQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			
			
			// Submit skips the equality check, so resubmitting the same text reloads. The short
			// delay still goes through the handler, so a pending one-second search is replaced
			// rather than run twice.
			searchHandler.postDelayed(startSearch, 10);
			
			
			return false;
		}
		
	}
	/***
	 * used for the change of the customer name
	 * delays by 1 second and cancels the pending searches
	 * */
	private class CustomerNameSearchListener implements SearchView.OnQueryTextListener{
		/**
		 * start thread for the search scheme;
		 * */
		private Runnable startSearch=new Runnable() {
			@Override
			public void run() {
				if(reports_load_task!=null){
					reports_load_task.cancel(true);
				}
				adapter.clear();
				
				reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
				//start the new task
				reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);

			}
		};
		
		/**
		 * delay the search by 1 second, and cancel the pending searches
		 * */
		@Override
		public boolean onQueryTextChange(String s) {
			//if the new string is equal to the old just return
			if(searchByCustomerNameQuery.trim().compareTo(s.trim())==0){
				return false;
			}
			searchByCustomerNameQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			//we got new data, wait one second and then call the task
			searchHandler.postDelayed(startSearch, 1000);
			
			
			return false;
		
		}
		
		@Override
		public boolean onQueryTextSubmit(String s) {
			searchByCustomerNameQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			
			searchHandler.postDelayed(startSearch, 10);
			return false;
		}
		
	}
	
	/**
	 * project name listener
	 * delays by 1 second and cancels the pending searches
	 * */
	private class ProjectNameSearchListener implements SearchView.OnQueryTextListener{
		/**
		 * start thread for the search scheme;
		 * */
		private Runnable startSearch=new Runnable() {
			@Override
			public void run() {
				if(reports_load_task!=null){
					reports_load_task.cancel(true);
				}
				adapter.clear();
				
				reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
				//start the new task
				reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);

			}
		};
		
		/**
		 * delay the search by 1 second, and cancel the pending searches
		 * */
		@Override
		public boolean onQueryTextChange(String s) {
			//if the new string is equal to the old just return
			if(searchByProjectNameQuery.trim().compareTo(s.trim())==0){
				return false;
			}
			searchByProjectNameQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			//we got new data, wait one second and then call the task
			searchHandler.postDelayed(startSearch, 1000);
			
			
			return false;
		
		}
		
		@Override
		public boolean onQueryTextSubmit(String s) {
			searchByProjectNameQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			
			searchHandler.postDelayed(startSearch, 10);
			return false;
		}
		
	}
	
	
	/**
	 * listener for the remarks text
	 * delays first by one second, and cancels the pending searches
	 * */
	private class RemarksSearchListener implements SearchView.OnQueryTextListener{
		/**
		 * start thread for the search scheme;
		 * */
		private Runnable startSearch=new Runnable() {
			@Override
			public void run() {
				if(reports_load_task!=null){
					reports_load_task.cancel(true);
				}
				adapter.clear();
				
				reports_load_task=new TimeManagementLoadTask(getContext(), adapter);
				//start the new task
				reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);

			}
		};
		
		/**
		 * delay the search by 1 second, and cancel the pending searches
		 * */
		@Override
		public boolean onQueryTextChange(String s) {
			//if the new string is equal to the old just return
			if(searchByRemarksQuery.trim().compareTo(s.trim())==0){
				return false;
			}
			searchByRemarksQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			//we got new data, wait one second and then call the task
			searchHandler.postDelayed(startSearch, 1000);
			
			
			return false;
		
		}
		
		@Override
		public boolean onQueryTextSubmit(String s) {
			searchByRemarksQuery=s;
			searchHandler.removeCallbacksAndMessages(null);
			
			searchHandler.postDelayed(startSearch, 10);
			return false;
		}
		
	}
	
	/**
	 * a textWatcher for the date limit, cancels the current task and starts a new one
	 * */
	private class DateLimitWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
			
		}

		@Override
		public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
			// Text that is unchanged after trimming does not reload.
			if(date!=null&&date.trim().compareTo(sequence.toString().trim())==0){
				
				return;
			}
			date=sequence.toString();
			if(date.length()>0){
				Log.w("atf",date);	
			}
			
			// Unlike the searches, there is no delay here: the running task is cancelled and a new
			// load starts at once. An empty date still reloads; the length check above only guards
			// the log line.
			adapter.clear();
			if(reports_load_task==null){
				reports_load_task=new TimeManagementLoadTask(dateLimit.getContext(),adapter);
			}else{
				reports_load_task.cancel(true);
				reports_load_task=new TimeManagementLoadTask(dateLimit.getContext(),adapter);
			}
			reports_load_task.execute(date,searchByWorkerNameQuery,searchByCustomerNameQuery,searchByProjectNameQuery,searchByRemarksQuery);
		}

		@Override
		public void afterTextChanged(Editable editable) {}
	}
	

		
	
	
	
	
	@Override
	public void onClick(View view) {
		//open the date picker when the date container is clicked
		switch(view.getId()){
			case R.id.reports_page_date_container:
				// The picker gets dateLimit as its container. Any text change in dateLimit
				// triggers DateLimitWatcher's reload.
				DatePickerFragment date=new DatePickerFragment(true);
				date.setContainer(dateLimit, (short) 1);
				date.show(this.masterActivity.getFragmentManager(), "datePicker");
				break;
			
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Position i indexes the adapter's current rows, which are Report objects.
		Report selectedReport=(Report)adapter.getItem(i);
		TimeManagementDetailsDialogFragment detailsDialog=TimeManagementDetailsDialogFragment.newINstance(selectedReport);
		detailsDialog.show(masterActivity.getFragmentManager(),"timeManagementDetailsDialogFragment");
		
		}
}
