/*
 * Dialog that shows one club customer's records in two tabs: a paged list of meetings and a
 * recycler list of business opportunities. The constructor finds the views, styles both search
 * boxes, registers listeners and fills the status spinner, either from cached statuses or by
 * starting a status task; onShow then builds the meetings adapter and the recycler adapter and
 * starts the first loads. Each filter change (date, type, remarks text, status) cancels that tab's
 * running task, clears its adapter and starts a new task with the customer code and the tab's
 * current filters. A single Handler debounces the remarks searches of both tabs.
 */
package com.talrilix.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.CustomSpinnerAdapter;
import com.talrilix.adapters.MarketingCustomersRecyclerAdapter;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.BusinessOpportinities;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.Status;
import com.talrilix.tasks.BusinessOpportunitiesTask;
import com.talrilix.tasks.BusinessStatusTask;
import com.talrilix.tasks.MeetingsLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

public class MarketingCustomersDetailDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
View.OnClickListener{

	/**
	 * Meetings list; its adapter is only set in onShow, so item clicks before then have no adapter
	 * to read from.
	 */
	private ListView    	           list            = null;
	private Button                     add             = null;
	private SearchView                 searchByRemarks = null;
       private SearchView                 searchByRemarksBusiness = null;
       private LinearLayout               dateLimitButton = null;
       private LinearLayout               dateLimitBusiness = null;
	TextView                 dateLimit       = null;
       private TextView                   dateLimitBusinessTV  = null;
	/**
	 * Remarks text sent as the fourth argument of meeting loads; it starts empty and is compared
	 * trimmed to skip searches that change nothing.
	 */
	String                   searchByRemarksQuery = "";
       String                   searchByRemarksBusinessQuery = "";
	private LinearLayout               typeLimitButton = null;
	private TextView                   typeLimit       = null;
	/**
	 * Meeting date filter in its swapped form (see DateLimitWatcher); it starts empty and is the
	 * second argument of meeting loads.
	 */
	String                   date            = "";
       String                   dateBusiness            = "";
	String                   type            = "";
	private String                   typeBusiness            = "";
	/**
	 * Snapshot of typeArray taken each time the type chooser opens; the item listener reads the
	 * chosen type from it by index.
	 */
	static CharSequence[]			   	typeList;
	private static String				typeString;
	/**
	 * Created in onShow and used by both search listeners, so clearing its callbacks in one
	 * listener also drops a pending search of the other tab.
	 */
	Handler                  searchHandler   = null;
       /**
        * The meetings task currently tracked; it is cancelled and replaced on each reload, and the
        * scroll listener reads it to avoid overlapping page requests.
        */
       MeetingsLoadTask         meetings_load_task = null;
       MeetingsListAdapter      adapter         = null;
       /**
        * Code of the selected business status as a string, sent as the third argument of
        * opportunity loads; it stays empty until the spinner reports a selection.
        */
       String                   selectedStatus = "";
       public static boolean            submited       = false;
       private Spinner status;
       private RecyclerView  marketingRecycler;
       private LinearLayoutManager mLayoutManager;
       private LinearLayout opportunityLL;
       private LinearLayout meetingLL;
       private TableRow meetings;
       private TableRow business_opportunities;
       /**
        * Static, so it is shared by all instances; onShow replaces it with an empty list, and
        * addTypeItem fills it.
        */
       private static List<String>      typeArray   = null;
       CustomSpinnerAdapter sort_by_adapter;
       MarketingCustomersRecyclerAdapter marketingCustomersRecyclerAdapter;
       BusinessOpportunitiesTask businessOpportunitiesTask;
       Context context;
       private boolean showOpportinity;
       ClubCustomer clubCustomer;
	/**
	 * Finds the views, styles the search boxes and registers all listeners; adapters are built
	 * later, in onShow.
	 */
	public MarketingCustomersDetailDialog(Context ctx, int th, ClubCustomer clubCustomer, boolean showOpportinity) {
		super(ctx, th);
		super.setLeftTopMargins(100, 10);
		this.context = ctx;
              this.clubCustomer = clubCustomer;
              this.showOpportinity = showOpportinity;
		// onShow creates the meetings adapter, the search handler and the recycler adapter, so
		// handlers that touch them depend on the dialog having been shown.
		this.setOnShowListener(this);
		this.setTitle(getContext().getString(R.string.str_marketer_customers));
		typeString     = getContext().getString(R.string.str_type);
		this.list           = (ListView) this.findViewById(R.id.marketing_customers_list);
		this.add            = (Button) this.findViewById(R.id.add);
		this.typeLimitButton = (LinearLayout) this.findViewById(R.id.dialog_customer_limit_remarks);
		this.typeLimit       = (TextView) this.findViewById(R.id.dialog_customer_limit_remarks_tv);
		this.searchByRemarks = (SearchView) this.findViewById(R.id.dialog_customer_search_query);
              this.searchByRemarksBusiness = (SearchView) this.findViewById(R.id.dialog_customer_search_query_business_opportunities);
              this.status =(Spinner) this.findViewById(R.id.customer_details_dialog_customer_status);
              this.dateLimitButton = (LinearLayout) this.findViewById(R.id.dialog_customer_limit_date);
              this.dateLimitBusiness = (LinearLayout) this.findViewById(R.id.dialog_customer_limit_date_business);
              this.dateLimit       = (TextView) this.findViewById(R.id.dialog_customer_limit_date_tv);
              this.dateLimitBusinessTV  = (TextView) this.findViewById(R.id.dialog_customer_limit_date_tv_business);
              this.marketingRecycler = (RecyclerView) this.findViewById(R.id.marketing_customers_recycler);
              this.opportunityLL = (LinearLayout) this.findViewById(R.id.business_opportunities_ll);
              this.meetingLL = (LinearLayout) this.findViewById(R.id.meeting_ll);
              this.meetings = (TableRow) this.findViewById(R.id.dialog_tab_meetings);
              this.business_opportunities = (TableRow) this.findViewById(R.id.dialog_tab_business_opportunities);
              
              
              
              // SearchView's inner views have no public ids, so they are looked up by name at
              // runtime; getIdentifier returns 0 when the name is unknown, which the null checks
              // below allow for.
              int searchPlateId = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
              int searchPlateIdBusiness = searchByRemarksBusiness.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

              View searchPlateViewRemarks = searchByRemarks.findViewById(searchPlateId);
              View searchPlateViewRemarksBusiness = searchByRemarksBusiness.findViewById(searchPlateIdBusiness);
              // strip the background and padding of the search plates
              if (searchPlateViewRemarks != null) {
                  // Inside a found plate, the close button and the text field are assumed to
                  // exist, since their padding is set without a null check.
                  int searchBadgeId = ctx.getResources().getIdentifier("android:id/search_close_btn", null, null);
                  int srcTextId = ctx.getResources().getIdentifier("android:id/search_src_text", null, null);
                  ImageView searchBadgeImage = (ImageView) searchPlateViewRemarks.findViewById(searchBadgeId);
                  EditText editSourceText = (EditText) searchPlateViewRemarks.findViewById(srcTextId);

                  searchPlateViewRemarks.setBackgroundColor(Color.TRANSPARENT);
                  searchBadgeImage.setPadding(0, 0, 0, 0);
                  editSourceText.setPadding(0, 0, 0, 0);
              }
              if (searchPlateViewRemarksBusiness != null) {
                  int searchBadgeId = ctx.getResources().getIdentifier("android:id/search_close_btn", null, null);
                  int srcTextId = ctx.getResources().getIdentifier("android:id/search_src_text", null, null);
                  ImageView searchBadgeImage = (ImageView) searchPlateViewRemarksBusiness.findViewById(searchBadgeId);
                  EditText editSourceText = (EditText) searchPlateViewRemarksBusiness.findViewById(srcTextId);

                  searchPlateViewRemarksBusiness.setBackgroundColor(Color.TRANSPARENT);
                  searchBadgeImage.setPadding(0, 0, 0, 0);
                  editSourceText.setPadding(0, 0, 0, 0);
              }
              // The query field is cast to AutoCompleteTextView and given black text aligned to
              // the bottom; the same is done for the opportunities search box below.
              AutoCompleteTextView textView = (AutoCompleteTextView)searchByRemarks.findViewById(this.searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
              textView.setTextColor(Color.BLACK);
              textView.setGravity(Gravity.BOTTOM);

              AutoCompleteTextView textViewBusiness = (AutoCompleteTextView)searchByRemarksBusiness.findViewById(this.searchByRemarksBusiness.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
              textViewBusiness.setTextColor(Color.BLACK);
              textViewBusiness.setGravity(Gravity.BOTTOM);

              this.typeLimitButton.setOnClickListener(this);
              this.searchByRemarks.setOnQueryTextListener(new RemarksSearchListener());
              this.searchByRemarksBusiness.setOnQueryTextListener(new RemarkBusinessSearchListener());
              // The two date text views are the targets handed to the date picker in onClick; any
              // change to their text reaches these watchers, which reload the matching tab.
              this.dateLimit.addTextChangedListener(new DateLimitWatcher());
              this.dateLimitBusinessTV.addTextChangedListener(new DateLimitBusinessTVwatcher());
              this.dateLimitButton.setOnClickListener(this);
              this.dateLimitBusiness.setOnClickListener(this);
              this.meetings.setOnClickListener(this);
              this.business_opportunities.setOnClickListener(this);
              this.add.setVisibility(View.VISIBLE);
		this.add.setOnClickListener(this);
		// A tap opens the details of that meeting, passing the adapter and position along with it.
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       
	        public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                   new MeetingDetailsDialog(getContext(), R.layout.dialog_meeting_details, (Meeting)adapter.getItem(arg2), null, adapter, arg2, null).show();
	        }
	    });
            // Statuses are cached on UniRequest; when none are cached, the task is started with
            // this dialog, and addStatuses builds the spinner from a status list.
            if(UniRequest.businessStatuses == null){
                new BusinessStatusTask(getContext(), null, this).execute();   
            }else{
               // In the constructor this field is always still null, so this branch always builds
               // the adapter from the cached list.
               if(sort_by_adapter == null){
	           sort_by_adapter = new CustomSpinnerAdapter(getContext(), UniRequest.businessStatuses);
	           populateSpinner();
               }
            }
            setAccess();
		
	}
	/**
	 * Adds a type only if it is non-empty and not already listed, keeping the chooser free of
	 * duplicates; typeArray is null until the first onShow, so calls must come after a dialog has
	 * been shown.
	 */
	public static void addTypeItem(String type){
		if(!typeArray.contains(type) && !type.equals("")){
			typeArray.add(type);
		}
	}
        /**
         * Called from onShow before any opportunities load, because executeServerTask and the
         * business listeners clear this adapter and pass it to their tasks.
         */
        private void executeRecyclerAdapter(){
           this.marketingCustomersRecyclerAdapter = new MarketingCustomersRecyclerAdapter(this.context, this, null, this.clubCustomer);
             this.mLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
             this.marketingRecycler.setLayoutManager(this.mLayoutManager);
             this.marketingRecycler.setAdapter(this.marketingCustomersRecyclerAdapter);  
        }
         /**
          * Arguments are, in order: customer code, business date, status code and remarks text;
          * requires the recycler adapter built by executeRecyclerAdapter.
          */
         final void executeServerTask(){
           if(this.businessOpportunitiesTask != null) this.businessOpportunitiesTask.cancel(true);
           this. marketingCustomersRecyclerAdapter.clear();        
           this.businessOpportunitiesTask      = new BusinessOpportunitiesTask(this.context, this.marketingCustomersRecyclerAdapter, null);   
           this.businessOpportunitiesTask.execute(new String[]{this.clubCustomer.getCode(), this.dateBusiness, this.selectedStatus, this.searchByRemarksBusinessQuery});   
        }
        /**
         * Sets the spinner's adapter and a listener that turns each selection into a status filter
         * and reloads the opportunities.
         */
        private void populateSpinner(){
          this.status.setAdapter(sort_by_adapter); 	
      this.status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
	                long arg3) {
	        	// The selected index is also stored on the adapter, which can then mark the
	        	// selected row.
	        	MarketingCustomersDetailDialog.this.sort_by_adapter.setSelectedItem(arg2);
	        	Status status = (Status) MarketingCustomersDetailDialog.this.sort_by_adapter.getItem(arg2);
	        	// For example, a status whose getC() is 3 is stored as "3" and sent as the status
	        	// argument.
	        	MarketingCustomersDetailDialog.this.selectedStatus = String.valueOf(status.getC());
	        	MarketingCustomersDetailDialog.this.executeServerTask();
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
	}
            private void setAccess(){
               boolean[][] access = UniRequest.access;
               boolean[][] accessBusiness = UniRequest.access;
          }
              /**
               * true shows the meetings tab and reloads it with every meeting filter; false shows
               * the opportunities tab and reloads it through executeServerTask.
               */
              private void showList(boolean showMetting){
              if(showMetting){
                      this.meetingLL.setVisibility(View.VISIBLE);   
                      this.opportunityLL.setVisibility(View.GONE); 
                       // The running task is cancelled before the adapter is cleared, so its rows
                       // do not mix with those of the new query.
                       if(this.meetings_load_task != null) this.meetings_load_task.cancel(true);
                       this.adapter.clear();
                       this.meetings_load_task = new MeetingsLoadTask(getContext(), adapter, null);
                       this.meetings_load_task.execute(new String[]{this.clubCustomer.getCode(), this.date, this.type, this.searchByRemarksQuery});  
               }else{
                     this.meetingLL.setVisibility(View.GONE);  
                      this.opportunityLL.setVisibility(View.VISIBLE);    
                      // Cleared first: the status spinner's first selection has loaded the list already.
                      this.executeServerTask();
               }
          }
              /**
               * Replaces the spinner's adapter with the given statuses and wires the selection
               * listener again.
               */
              public void addStatuses(List<Status> businessStatuses){
        	this.sort_by_adapter = new CustomSpinnerAdapter(this.getContext(), businessStatuses);
               this.populateSpinner();    	
        }

	/**
	 * Dispatches on view id; every path except an already active tab ends in super.onClick.
	 */
	@Override
	public void onClick(View v){
		DialogFragment newFragment;
		switch(v.getId()){
			case R.id.dialog_customer_limit_remarks:
			{
				// The chooser lists the types gathered so far; when it closes, onDismiss sees an
				// AlertDialog and reloads the meetings with the current type.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				typeList	= typeArray.toArray(new CharSequence[typeArray.size()]);
				builder.setTitle(typeString);
				builder.setNegativeButton(getContext().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
							// Cancel sets type to null rather than empty, and onDismiss then shows
							// and sends that value.
							type = null;
							dialog.dismiss();
					}
				});
				builder.setItems(typeList, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an item stores it and shows it in a toast; an AlertDialog built
						// with setItems closes after the click, which leads to the reload in
						// onDismiss.
						type = (String) typeList[which];
						Toast.makeText(context, type, Toast.LENGTH_SHORT).show();
					}
				});
				AlertDialog ad = builder.create();
				ad.setOnDismissListener(this);
				ad.show();
			}
			break;
                     
                     case R.id.dialog_customer_limit_date:
			 // The picker is shown through the current activity's FragmentManager, since a dialog
			 // has none; the picked date lands in dateLimit and DateLimitWatcher reloads.
			 newFragment = new DatePickerFragment(true);
		       ((DatePickerFragment) newFragment).setContainer(this.dateLimit, (short)1);
			newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
			break;
                     case R.id.dialog_customer_limit_date_business:
			 // Same as the meetings date, but it targets the opportunities date view, whose
			 // watcher reloads the opportunities.
			 newFragment = new DatePickerFragment(true);
		       ((DatePickerFragment) newFragment).setContainer(this.dateLimitBusinessTV, (short)1);
			newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
			break;
                    case R.id.dialog_tab_meetings:
                        // Tapping the tab that is already active returns early, which skips the
                        // reload and super.onClick.
                        if(v.isActivated()){
                            return;
                        }
                        // The other tab is deactivated first, so only one tab is marked active at
                        // a time.
                        this.business_opportunities.setActivated(false);
                        v.setActivated(true);
                        this.showList(true);
                        break;
                    case R.id.dialog_tab_business_opportunities:
                        if(v.isActivated()){
                            return;
                        }
                        this.meetings.setActivated(false);
                        v.setActivated(true);
                        this.showList(false);
                        break;
                    case R.id.add:
                        // check if meeting is visible
                        if(this.meetingLL.getVisibility() == View.VISIBLE){
                             MeetingDetailsDialog meetingDetailsDialog = new MeetingDetailsDialog(getContext(), R.layout.dialog_meeting_details,null, null, adapter, 0, null);
	                meetingDetailsDialog.setOnDismissListener(this);
	                meetingDetailsDialog.show();
                        }else{
                              BusinessOpportunitiesDialogFragment newBusinessOpportunityDialog = BusinessOpportunitiesDialogFragment.newInstance(this.clubCustomer.getName(), this.clubCustomer.getCode());
                              // When the opportunity dialog closes, the recycler adapter refreshes
                              // so a newly added opportunity can show up.
                              newBusinessOpportunityDialog.setListener(new BusinessOpportunitiesDialogFragment.BusinessOpportunitiesDialogFragmentDismissListener() {
                                  @Override
                                  public void  onDismiss() {
                                      MarketingCustomersDetailDialog.this.marketingCustomersRecyclerAdapter.refresh();
                                  }
                              });
                              newBusinessOpportunityDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "businessOpportunitiesDialogFragment");                        
                        }
                        break;
		}
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof AlertDialog){
			this.typeLimit.setText(type);
	    	if(this.meetings_load_task != null) this.meetings_load_task.cancel(true);
	    	this.adapter.clear();
	    	this.meetings_load_task = new MeetingsLoadTask(this.getContext(), this.adapter, null);
	    	this.meetings_load_task.execute(new String[]{this.clubCustomer.getCode(), this.date, this.type, this.searchByRemarksQuery});
		}

	}

	/**
	 * Resets typeArray, which drops types gathered by an earlier showing, then builds the meetings
	 * adapter, paging and first load, and finally the opportunities adapter.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		this.meetings.setActivated(true);
		typeArray 		= new ArrayList<String>();
		this.searchHandler   = new Handler();
		this.adapter         = new MeetingsListAdapter(this.getContext(), R.id.meeting_list_item, null, null);
		this.list.setAdapter(this.adapter);
		this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                // A page is only requested when a task exists, is not running and the list has
                // rows, which stops repeated scroll events from starting overlapping requests.
                if (loadMore && MarketingCustomersDetailDialog.this.meetings_load_task != null && !MarketingCustomersDetailDialog.this.meetings_load_task.isRunning() && MarketingCustomersDetailDialog.this.adapter.getCount() > 0) {
                    Meeting lastItem = MarketingCustomersDetailDialog.this.adapter.getlastItem();
                    if ( (lastItem != null) && MarketingCustomersDetailDialog.this.adapter.hasMoreRows() ) {
                    	MarketingCustomersDetailDialog.this.meetings_load_task = new MeetingsLoadTask(MarketingCustomersDetailDialog.this.getContext(), MarketingCustomersDetailDialog.this.adapter, null);	            	
                    	MarketingCustomersDetailDialog.this.meetings_load_task.setLastItem(lastItem);
                    	// A paged request sends the customer code and the date, type and remarks
                    	// filters, plus the last loaded item.
                    	MarketingCustomersDetailDialog.this.meetings_load_task.execute(new String[]{MarketingCustomersDetailDialog.this.clubCustomer.getCode(), MarketingCustomersDetailDialog.this.date, MarketingCustomersDetailDialog.this.type, MarketingCustomersDetailDialog.this.searchByRemarksQuery}); 
                       }
                    }
                }
            });
		// The first load sends only the customer code, without date, type or remarks; with no
		// customer, the task is created but not started.
		this.meetings_load_task = new MeetingsLoadTask(this.getContext(), this.adapter, null);
		if(this.clubCustomer != null){
			this.meetings_load_task.execute(new String[]{this.clubCustomer.getCode()});
		}
              // Must come before showList(false) below, which clears the recycler adapter and
              // passes it to a task.
              executeRecyclerAdapter();
              // Opens on the opportunities tab when requested, marking that tab active instead.
              if(this.showOpportinity){
                    this.meetings.setActivated(false);
                    this.business_opportunities.setActivated(true);
                    this.showList(false);
              }
	}
        /**
         * Opens an existing opportunity for editing; unlike the Add path, no dismiss listener is
         * set, so the list is not refreshed here.
         */
        public void singleRowClicked(BusinessOpportinities oppotunity){
                          BusinessOpportunitiesDialogFragment newBusinessOpportunityDialog = BusinessOpportunitiesDialogFragment.newInstance(oppotunity);
                              newBusinessOpportunityDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "businessOpportunitiesDialogFragment"); 
        }
	/**
	 * Debounced meeting search: each typed change waits 800 ms and a submit waits 100 ms, and
	 * every new event removes the pending one, so only the last query runs.
	 */
	private class RemarksSearchListener implements SearchView.OnQueryTextListener{


			private Runnable startSearch = new Runnable() { 
	            
			public void run() {
	            	if(MarketingCustomersDetailDialog.this.meetings_load_task != null){
	            		MarketingCustomersDetailDialog.this.meetings_load_task.cancel(true);
	            	}
	            	MarketingCustomersDetailDialog.this.adapter.clear();
	            	MarketingCustomersDetailDialog.this.meetings_load_task = new MeetingsLoadTask(MarketingCustomersDetailDialog.this.getContext(), MarketingCustomersDetailDialog.this.adapter, null);
	            	MarketingCustomersDetailDialog.this.meetings_load_task.execute(new String[]{MarketingCustomersDetailDialog.this.clubCustomer.getCode(), MarketingCustomersDetailDialog.this.date, MarketingCustomersDetailDialog.this.type, MarketingCustomersDetailDialog.this.searchByRemarksQuery});            	
		        }
		    };
		public boolean onQueryTextChange(String newText) {
             // Trimmed texts are compared, so an edit that only adds spaces, such as "abc" to "abc
             // ", starts no search.
             if(MarketingCustomersDetailDialog.this.searchByRemarksQuery.trim().compareTo(newText.trim()) != 0){
            	 MarketingCustomersDetailDialog.this.searchByRemarksQuery = newText;
                // With null, every pending callback on the shared handler is removed, including a
                // pending opportunities search.
                MarketingCustomersDetailDialog.this.searchHandler.removeCallbacksAndMessages(null);
                MarketingCustomersDetailDialog.this.searchHandler.postDelayed(this.startSearch, 800);
             }
              // Returning false leaves the SearchView's own handling of the event in place.
              return false;
		}

		/**
		 * A submit always schedules a search, even when the text is unchanged.
		 */
		public boolean onQueryTextSubmit(	String query) {
			MarketingCustomersDetailDialog.this.searchByRemarksQuery = query;
			
            MarketingCustomersDetailDialog.this.searchHandler.removeCallbacksAndMessages(null);
            MarketingCustomersDetailDialog.this.searchHandler.postDelayed(this.startSearch, 100);
			return false;
		}
		
	}
        /**
         * Same debounce as RemarksSearchListener, but for opportunities: it rebuilds the
         * opportunity task with the business date, status and remarks filters.
         */
        private class RemarkBusinessSearchListener implements SearchView.OnQueryTextListener{


			private Runnable startSearch = new Runnable() { 
	            
			public void run() {
                            // Repeats the cancel, clear and restart steps of executeServerTask,
                            // using the query just stored.
                            if(MarketingCustomersDetailDialog.this.businessOpportunitiesTask != null) MarketingCustomersDetailDialog.this.businessOpportunitiesTask.cancel(true);
                            MarketingCustomersDetailDialog.this.marketingCustomersRecyclerAdapter.clear();
                            MarketingCustomersDetailDialog.this.businessOpportunitiesTask      = new BusinessOpportunitiesTask(MarketingCustomersDetailDialog.this.context, MarketingCustomersDetailDialog.this.marketingCustomersRecyclerAdapter, null);   
                            MarketingCustomersDetailDialog.this.businessOpportunitiesTask.execute(new String[]{MarketingCustomersDetailDialog.this.clubCustomer.getCode(), MarketingCustomersDetailDialog.this.dateBusiness, MarketingCustomersDetailDialog.this.selectedStatus, MarketingCustomersDetailDialog.this.searchByRemarksBusinessQuery});
		        }
		    };
		public boolean onQueryTextChange(String newText) {
             if(MarketingCustomersDetailDialog.this.searchByRemarksBusinessQuery.trim().compareTo(newText.trim()) != 0){
            	 MarketingCustomersDetailDialog.this.searchByRemarksBusinessQuery = newText;
                MarketingCustomersDetailDialog.this.searchHandler.removeCallbacksAndMessages(null);
                MarketingCustomersDetailDialog.this.searchHandler.postDelayed(this.startSearch, 800);
             }
              return false;
		}

		public boolean onQueryTextSubmit(	String query) {
			MarketingCustomersDetailDialog.this.searchByRemarksBusinessQuery = query;
			
            MarketingCustomersDetailDialog.this.searchHandler.removeCallbacksAndMessages(null);
            MarketingCustomersDetailDialog.this.searchHandler.postDelayed(this.startSearch, 100);
			return false;
		}
		
	}
	/**
	 * Reacts in onTextChanged and reloads the meetings whenever the date text differs from the
	 * stored date.
	 */
	private class DateLimitWatcher implements TextWatcher{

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
			if(!((MarketingCustomersDetailDialog.this.date != null)&&(MarketingCustomersDetailDialog.this.date.trim().compareTo(s.toString().trim()) == 0))){
				MarketingCustomersDetailDialog.this.date = s.toString();
				if(MarketingCustomersDetailDialog.this.date != null && !MarketingCustomersDetailDialog.this.date.equals("")){
			 // swap the first two date parts
			 String [] dateArray = MarketingCustomersDetailDialog.this.date.split("/");
			 MarketingCustomersDetailDialog.this.date = dateArray[1]+"/"+dateArray[0]+"/"+dateArray[2];
				}
				// Empty text also reloads the list, sending an empty date.
				MarketingCustomersDetailDialog.this.adapter.clear();
				if(MarketingCustomersDetailDialog.this.meetings_load_task != null){
					MarketingCustomersDetailDialog.this.meetings_load_task.cancel(true);
				}
				// The task's context comes from the date view, not from the dialog.
				MarketingCustomersDetailDialog.this.meetings_load_task = new MeetingsLoadTask(MarketingCustomersDetailDialog.this.dateLimit.getContext(), MarketingCustomersDetailDialog.this.adapter, null);
				MarketingCustomersDetailDialog.this.meetings_load_task.execute(new String[]{MarketingCustomersDetailDialog.this.clubCustomer.getCode(), MarketingCustomersDetailDialog.this.date, MarketingCustomersDetailDialog.this.type, MarketingCustomersDetailDialog.this.searchByRemarksQuery});		
			}
			
		}
		
	}
        /**
         * Same as DateLimitWatcher, but it reacts in afterTextChanged and reloads the
         * opportunities tab with the business date, status and remarks filters.
         */
        private class DateLimitBusinessTVwatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(!((MarketingCustomersDetailDialog.this.dateBusiness != null)&&(MarketingCustomersDetailDialog.this.dateBusiness.trim().compareTo(s.toString().trim()) == 0))){
				MarketingCustomersDetailDialog.this.dateBusiness = s.toString();
				// Same swap as for meetings: "x/y/z" is stored as "y/x/z", so at least three parts
				// are needed.
				if(MarketingCustomersDetailDialog.this.dateBusiness != null && !MarketingCustomersDetailDialog.this.dateBusiness.equals("")){
			 // swap the first two date parts
			 String [] dateArray = MarketingCustomersDetailDialog.this.dateBusiness.split("/");
			 MarketingCustomersDetailDialog.this.dateBusiness = dateArray[1]+"/"+dateArray[0]+"/"+dateArray[2];
				}
				MarketingCustomersDetailDialog.this.marketingCustomersRecyclerAdapter.clear();
				if(MarketingCustomersDetailDialog.this.businessOpportunitiesTask != null){
					MarketingCustomersDetailDialog.this.businessOpportunitiesTask.cancel(true);
				}
				MarketingCustomersDetailDialog.this.businessOpportunitiesTask = new BusinessOpportunitiesTask(MarketingCustomersDetailDialog.this.context, MarketingCustomersDetailDialog.this.marketingCustomersRecyclerAdapter, null);
				// The argument order matches executeServerTask: code, business date, status,
				// remarks.
				MarketingCustomersDetailDialog.this.businessOpportunitiesTask.execute(new String[]{MarketingCustomersDetailDialog.this.clubCustomer.getCode(), MarketingCustomersDetailDialog.this.dateBusiness, MarketingCustomersDetailDialog.this.selectedStatus, MarketingCustomersDetailDialog.this.searchByRemarksBusinessQuery});	
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}

}
