/*
 * Shows a filterable, paged list of transfer documents. Four search fields and a date field each
 * store their value in a field of this fragment. Each change schedules a delayed search on one
 * shared Handler, so a newer change drops any search still waiting. A search cancels the current
 * load task, clears the adapter and starts a new task with all five filter values. Scrolling to
 * the end of the list starts a task for the next page after the adapter's last item. Tapping a row
 * opens its detail dialog, and the options button opens a dialog for a new document.
 */
package com.talrilix.fragments.inventory;

import android.content.Context;
import android.content.DialogInterface;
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
import com.talrilix.adapters.TransferDocumentsAdapter;
import com.talrilix.dialogs.ExistingTransferDocumentDetailDialog;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.TransferDocuments;
import com.talrilix.tasks.TransferDocumentsListLoadTask;
import com.melnykov.fab.FloatingActionButton;

/**
 * The fragment is its own click, item-click and dismiss listener, so onClick tells its sources
 * apart by view id.
 */
public class TransferDocumentsFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Static, so the flag is shared by every instance; it is cleared each time the options button
	 * opens the new-document dialog.
	 */
	public  static boolean submited=false;
	private Context context;
	
	private LinearLayout oldTitle;
	private FloatingActionButton add=null;
	private ListView table=null;
	private SearchView searchByOrder=null,searchByFromStore=null,searchByToStore=null,searchByMoney=null
			,searchByShippingDocument=null;
	private LinearLayout dateLimitButton=null,sDateLimitButton=null,statusLimitButton=null;
	TextView dateLimit=null;
	private TextView sDateLimit=null,statusLimit=null;
	/**
	 * The only handle to the running load; every search path cancels it and replaces it, and the
	 * scroll listener reads it to avoid starting a second page load.
	 */
	TransferDocumentsListLoadTask load_task=null;
	TransferDocumentsAdapter adapter=null;
	/**
	 * Filter values are stored untrimmed, but comparisons trim them; starting at "" means the
	 * first non-blank entry always counts as a change.
	 */
	String searchByOrderQuery="",searchByFromStoreQuery="",searchByToStoreQuery="",searchByMoneyQuery="",searchByShippingDocumentQuery=""
			,date="",sDate="",status="";
	/**
	 * One Handler for all the filters; removeCallbacksAndMessages(null) on it drops a pending
	 * search from any field, not only from the field that changed.
	 */
	Handler searchHandler=null;
	private MainContentFragment fragment=null;
	
	private MasterActivity masterActivity;
	/**
	 * Looks up the views used by setUpControllers; it must run first, since setUpControllers
	 * dereferences these fields.
	 */
	private void initView(View v)
	{
		this.oldTitle=(LinearLayout)v.findViewById(R.id.transfer_documents_title);
		this.table=(ListView) v.findViewById(R.id.transfer_documents_list_table);
		this.searchByOrder=(SearchView)v.findViewById(R.id.transfer_documents_SearchByOrder);
		this.searchByFromStore=(SearchView)v.findViewById(R.id.transfer_documents_SearchByFromStore);
		this.searchByToStore=(SearchView)v.findViewById(R.id.transfer_documents_SearchByToStore);
		this.searchByMoney=(SearchView)v.findViewById(R.id.transfer_documents_SearchByMoney);
		this.dateLimitButton=(LinearLayout)v.findViewById(R.id.atf_date_limit_button);
		
		dateLimit=(TextView)v.findViewById(R.id.atf_date_limit);
		sDateLimit=(TextView)v.findViewById(R.id.atf_sdate_limit);
		
		// The floating button comes from the base class rather than from this layout; onClick
		// matches it by the id R.id.options_fab.
		add=this.getOptionsFab();
		
	}
	/**
	 * Needs context set and initView done, because it uses context and every view field directly.
	 */
	private void setUpControllers()
	{
		this.oldTitle.setVisibility(View.GONE);
		
		searchByOrder.setOnQueryTextListener(new OrderSearchListener());
		searchByFromStore.setOnQueryTextListener(new CustomerCodeSearchListener());
		searchByToStore.setOnQueryTextListener(new CustomerNameSearchListener());
		searchByMoney.setOnQueryTextListener(new MoneySearchListener());
		dateLimit.addTextChangedListener(new DateLimitWatcher(this));
		dateLimitButton.setOnClickListener(this);
		add.setOnClickListener(this);
		table.setOnItemClickListener(this);
		
		// strip the background and inner padding of each search field
		int plateId = searchByFromStore.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		
		// getIdentifier resolves framework ids by name at runtime; if the plate is not found, this
		// block is skipped for that field.
		View plate = searchByFromStore. findViewById(plateId);
		if (plate != null) {
			plate.setBackgroundColor(Color.TRANSPARENT);
			int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView)plate .findViewById(closeButtonId);
			// Inside the block, the close button and text view are cast and used without a null
			// check, so the plate is expected to contain both.
			closeButtonImage.setPadding(0, 0, 0, 0);
			
			int src_text = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText src_textView = (EditText)plate .findViewById(src_text);
			src_textView.setPadding(0, 0, 0, 0);
		}
		
		plateId = searchByMoney.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		
		plate=searchByMoney. findViewById(plateId);
		if (plate != null) {
			plate.setBackgroundColor(Color.TRANSPARENT);
			int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView)plate .findViewById(closeButtonId);
			closeButtonImage.setPadding(0, 0, 0, 0);
			
			int src_text = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText src_textView = (EditText)plate .findViewById(src_text);
			src_textView.setPadding(0, 0, 0, 0);
		}
		
		plateId = searchByToStore.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		
		plate=searchByToStore. findViewById(plateId);
		if (plate != null) {
			plate.setBackgroundColor(Color.TRANSPARENT);
			int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView)plate .findViewById(closeButtonId);
			closeButtonImage.setPadding(0, 0, 0, 0);
			
			int src_text = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText src_textView = (EditText)plate .findViewById(src_text);
			src_textView.setPadding(0, 0, 0, 0);
		
		}
		
		plateId = searchByOrder.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		
		plate=searchByOrder. findViewById(plateId);
		if (plate != null) {
			plate.setBackgroundColor(Color.TRANSPARENT);
			int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView)plate .findViewById(closeButtonId);
			closeButtonImage.setPadding(0, 0, 0, 0);
			
			int src_text = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText src_textView = (EditText)plate .findViewById(src_text);
			src_textView.setPadding(0, 0, 0, 0);
		}
		
		// These text-field lookups run outside the plate check, so each SearchView must contain a
		// search_src_text AutoCompleteTextView.
		AutoCompleteTextView searchTextView = (AutoCompleteTextView)searchByOrder
		.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView.setTextColor(Color.BLACK);
		searchTextView.setGravity(Gravity.BOTTOM);
		
		searchTextView = (AutoCompleteTextView)searchByFromStore
		.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView.setTextColor(Color.BLACK);
		searchTextView.setGravity(Gravity.BOTTOM);
		
		searchTextView = (AutoCompleteTextView)searchByToStore
		.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView.setTextColor(Color.BLACK);
		searchTextView.setGravity(Gravity.BOTTOM);
		
		
		searchTextView = (AutoCompleteTextView)searchByMoney
		.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView.setTextColor(Color.BLACK);
		searchTextView.setGravity(Gravity.BOTTOM);
		
	}
	/**
	 * Filters by the order query, but only when the query is submitted; typing alone starts no
	 * search.
	 */
	private class OrderSearchListener implements android.widget.SearchView.OnQueryTextListener
	{
		private Runnable startSearch;
		
		public OrderSearchListener()
		{
			this.startSearch=
			new Runnable() {
				
				@Override
				public void run() {
					
					// The previous task is cancelled before the adapter is cleared, so a slower
					// earlier load is stopped rather than left running against the same adapter.
					if(load_task!=null){
						load_task.cancel(true);
					}
					adapter.clear();
					load_task=new TransferDocumentsListLoadTask(getContext(), adapter);
					// Argument order is order, date, from-store, to-store, money, and every search
					// path in this class uses the same order.
					load_task.execute(searchByOrderQuery,date,searchByFromStoreQuery,searchByToStoreQuery,searchByMoneyQuery);
				}
			};
			
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Example: submitting "A1 " after "A1" trims both to equal strings, so nothing is
			// scheduled. Submitting "A2" replaces any pending search and runs it 800 ms later.
			if(searchByOrderQuery.trim().compareTo(query.trim())!=0){
				searchByOrderQuery=query;
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			// Returning false leaves the SearchView's default submit handling in place.
			return false;
		}
		@Override
		public boolean onQueryTextChange(String query) {
			
			return false;
		}
		
	}
	/**
	 * Filters by the from-store field on every keystroke, with a longer 1000 ms quiet period than
	 * the other fields.
	 */
	private class CustomerCodeSearchListener implements android.widget.SearchView.OnQueryTextListener
	{
		private Runnable startSearch;
		
		public CustomerCodeSearchListener()
		{
			this.startSearch=
			new Runnable() {
				
				@Override
				public void run() {
					
					if(load_task!=null){
						load_task.cancel(true);
					}
					adapter.clear();
					load_task=new TransferDocumentsListLoadTask(getContext(), adapter);
					load_task.execute(searchByOrderQuery,date,searchByFromStoreQuery,searchByToStoreQuery,searchByMoneyQuery);
				}
			};
			
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			
			return false;
		}
		@Override
		public boolean onQueryTextChange(String query) {
			if(searchByFromStoreQuery.trim().compareTo(query.trim())!=0){
				// Any exception while storing the query or scheduling the search is caught, and
				// the field's text change still returns normally.
				try {
					searchByFromStoreQuery=query;
					searchHandler.removeCallbacksAndMessages(null);
					searchHandler.postDelayed(startSearch, 1000);
				} catch (Exception e) {
					
					e.toString();
				}
			}
			return false;
		}
		
	}
	/**
	 * Filters by the to-store field on every keystroke, with an 800 ms delay.
	 */
	private class CustomerNameSearchListener implements android.widget.SearchView.OnQueryTextListener
	{
		private Runnable startSearch;
		
		public CustomerNameSearchListener()
		{
			this.startSearch=
			new Runnable() {
				
				@Override
				public void run() {
					
					if(load_task!=null){
						load_task.cancel(true);
					}
					adapter.clear();
					load_task=new TransferDocumentsListLoadTask(getContext(), adapter);
					load_task.execute(searchByOrderQuery,date,searchByFromStoreQuery,searchByToStoreQuery,searchByMoneyQuery);
				}
			};
			
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			
			return false;
		}
		@Override
		public boolean onQueryTextChange(String query) {
			// Example: typing "ab" fast posts a search for "a", then removes it and posts one for
			// "ab"; only the second runs, 800 ms after the last key.
			if(searchByToStoreQuery.trim().compareTo(query.trim())!=0){
				searchByToStoreQuery=query;
				
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}
	}
	/**
	 * Filters by the money field on every keystroke, with an 800 ms delay.
	 */
	private class MoneySearchListener implements android.widget.SearchView.OnQueryTextListener
	{
		private Runnable startSearch;
		
		public MoneySearchListener()
		{
			this.startSearch=
			new Runnable() {
				
				@Override
				public void run() {
					
					if(load_task!=null){
						load_task.cancel(true);
					}
					adapter.clear();
					load_task=new TransferDocumentsListLoadTask(getContext(), adapter);
					load_task.execute(searchByOrderQuery,date,searchByFromStoreQuery,searchByToStoreQuery,searchByMoneyQuery);
				}
			};
			
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			
			return false;
		}
		@Override
		public boolean onQueryTextChange(String query) {
			// The runnable reads all five filter fields when it fires, so a search dropped from
			// another field's pending post is still covered by this one.
			if(searchByMoneyQuery.trim().compareTo(query.trim())!=0){
				searchByMoneyQuery=query;
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}
		
	}
	
	
	/**
	 * The activity is cast to MasterActivity for its fragment manager. The Handler is created
	 * here, before setUpControllers installs listeners that post to it.
	 */
	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.transfer_documents_list_table,
				container, false);
		
		this.context = getActivity();
		this.masterActivity= (MasterActivity)getActivity();
		this.searchHandler=new Handler();
		
		this.initView(view);
		this.setUpControllers();
		return view;
	}
	@Override
	protected final String getTitleText() {

		return getString(R.string.menu_sTransferDocuments);

	}

	@Override
	protected final int getTitleColor() {

		return getResources().getColor(R.color.BlackForgrounf);

	}

	@Override
	protected final int getLineColor() {

		return getResources().getColor(R.color.BlackLine);

	}
	/**
	 * The adapter is created here, not in createContent; the search runnables and the date watcher
	 * read it only when they fire.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
			adapter=new TransferDocumentsAdapter(getContext(),R.id.transfer_documents_table_item,null);
			table.setAdapter(adapter);
			
			
			
		    table.setOnScrollListener(new AbsListView.OnScrollListener() {
		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		          
		        }
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		                // Example: first 10, visible 10, total 20 gives 20 >= 20, so the end is
		                // reached. onScroll fires often, so the isRunning check stops duplicate
		                // page requests.
		                final boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		            
		                // load the next page once the end of the list is reached
		                if (loadMore && load_task!=null && !load_task.isRunning() && adapter.getCount() > 0) {
		                    
		                    TransferDocuments lastItem = adapter.getlastItem();
		                    // A page is requested only when there is a last item to continue from
		                    // and the adapter reports more rows; the task is given that item to
		                    // page from, with the current filters.
		                    if(lastItem!=null && adapter.hasMoreRows()) {
		                    	load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
		                    	load_task.setLastItem(lastItem);
		                    	
		                    	load_task.execute(searchByOrderQuery,date,searchByFromStoreQuery,searchByToStoreQuery,searchByMoneyQuery);
		                    }
		                }
		           
		        }
		        
		    });
			// The first load runs with no filter arguments, unlike every later search, which
			// passes all five.
			load_task=new TransferDocumentsListLoadTask(getContext(), adapter);
		    load_task.execute();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.options_fab:
			// Cleared before the dialog opens, so its value reflects only what happens after this
			// click.
			submited=false;
			OrderDetailsDialogFragment newFragment = OrderDetailsDialogFragment.newInstance(
					"",(short) 8);
			newFragment.show(masterActivity.getFragmentManager(), "OrderDetailsDialogFragment");
			break;
		case R.id.atf_date_limit_button:
			// The picker is handed dateLimit as its container; the DateLimitWatcher on that view
			// reacts to any text change there.
			DatePickerFragment d=new DatePickerFragment(true);
			d.setContainer(dateLimit,(short)1);
			d.show(masterActivity.getFragmentManager(), "datePicker");
			break;
			
		}
		
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		
	}
	/**
	 * Reacts to text changes in dateLimit, reading and writing the filter state through the
	 * fragment it was given.
	 */
	private class DateLimitWatcher implements TextWatcher{
		TransferDocumentsFragment fragment=null;
		
		
		
		public DateLimitWatcher(TransferDocumentsFragment fragment)
		{
			this.fragment=fragment;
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
			// The second date filter is reset on every change to this field.
			fragment.sDate="";
			// The stored date is compared trimmed with the new raw text; the search runs only when
			// they differ.
			if ((fragment.date==null || fragment.date.trim()
					.compareTo(s.toString().trim()) != 0) ) {
				fragment.date=s.toString();
				if(fragment.date.length()>0){
					// swap day and month of the picked date
					String[] r=s.toString().split("/");
					// Example: "a/b/c" becomes "b/a/c". The text must have at least three
					// slash-separated parts, or the index lookups throw. Empty text skips the swap
					// and searches with no date.
					fragment.date=r[1]+"/"+r[0]+"/"+r[2];
					Log.w("atf",fragment.date);
				}
				
				// Clearing before starting the new task keeps earlier results from staying in the
				// list.
				adapter.clear();
				
				// Both branches end with a new task; the else branch also cancels the old one, as
				// the search runnables do.
				if(fragment.load_task==null){
					fragment.load_task=new TransferDocumentsListLoadTask(dateLimit.getContext(), fragment.adapter);
				}else{
					fragment.load_task.cancel(true);
					fragment.load_task=new TransferDocumentsListLoadTask(dateLimit.getContext(), fragment.adapter);
				}
				fragment.load_task.execute(fragment.searchByOrderQuery,fragment.date,fragment.searchByFromStoreQuery,fragment.searchByToStoreQuery,fragment.searchByMoneyQuery);
			}
			
		}
		
	}
	/**
	 * Opens the detail dialog for the tapped row, with the adapter item at that position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		(new ExistingTransferDocumentDetailDialog(getContext() , R.layout.activity_master_layout ,
				(TransferDocuments)adapter.getItem(position),470)).show();;
		
	}
	

}
