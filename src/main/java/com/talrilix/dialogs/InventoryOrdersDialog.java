/*
 * Shows a filterable, paged list of inventory orders in a dialog and reloads it whenever a filter
 * changes. Five search boxes, two date fields and a status picker each write into string fields on
 * the dialog. Every reload cancels the current InventoryOrdersListLoadTask, clears the adapter and
 * starts a new task with all eight filter values, always in the same order. Text searches are
 * debounced through one Handler shared by all five search listeners, so a keystroke in any box
 * drops a search still pending from another. The adapter and the first task are created in onShow,
 * and scrolling to the end starts a follow-up task from the adapter's last item.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.InventoryOrdersListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Inventory;
import com.talrilix.objects.Status;
import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Keeps all filter state in package-private fields so its static nested listeners can read and
 * write it through their owner or dialog reference. It also handles button clicks, row clicks, its
 * own show event and the dismissal of the dialogs it opens.
 */
public class InventoryOrdersDialog extends ComaxDialog implements OnDismissListener, OnShowListener, android.view.View.OnClickListener, OnItemClickListener {

	private Button add=null;
	private ListView table=null;
	private SearchView searchByOrder=null;
	private SearchView searchByFromStore=null;
	private SearchView searchByToStore=null;
	private SearchView searchByMoney=null;
	private SearchView searchByShippingDocument=null;
	/**
	 * Current text of each search box, stored untrimmed. The listeners compare trimmed values
	 * against these fields to skip a reload when only whitespace changed.
	 */
	String searchByOrderQuery="";
	String searchByFromStoreQuery="";
	String searchByToStoreQuery="";
	String searchByMoneyQuery="";
	String searchByShippingDocumentQuery="";
	/**
	 * Order-date and supply-date filters, held in the reordered form the watchers build. A change
	 * to one resets the other to empty, so the task never receives two non-empty dates.
	 */
	String date="";
	String sDate="";
	/**
	 * Static, so every instance of the dialog shares it. The add button resets it to false before
	 * opening the order details dialog.
	 */
	public static boolean submited=false;
	/**
	 * One handler shared by all five search listeners. Removing its pending callbacks is what
	 * makes the debounce work.
	 */
	Handler searchHandler=null;
	
	private LinearLayout dateLimitButton=null;
	private LinearLayout sDateLimitButton=null;
	private LinearLayout statusLimitButton=null;
	private MainContentFragment fragment=null;
	
	TextView dateLimit=null;
	private TextView sDateLimit=null;
	private TextView statusLimit=null;
	/**
	 * Status code passed to the load task. It is empty when no status was chosen or when the
	 * chosen status had no code.
	 */
	String status="";
	/**
	 * The task currently filling the adapter. A reload cancels it before replacing it; a load-more
	 * page replaces it only once it has stopped running.
	 */
	InventoryOrdersListLoadTask load_task=null;
	InventoryOrdersListAdapter adapter=null;	
	
	/**
	 * Finds every view, restyles the search boxes and wires up all listeners. The adapter is not
	 * created here but in onShow.
	 */
	public InventoryOrdersDialog(Context context, MainContentFragment fragment) {
		super(context, R.layout.inventory_orders_dialog);
		// FLAG_NOT_TOUCH_MODAL
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Offsets the window through the base class. FLAG_NOT_TOUCH_MODAL, added just above, lets
		// touches outside the dialog reach the windows behind it.
		super.setLeftTopMargins(68, 17);
		this.fragment=fragment;
		
		table=(ListView)findViewById(R.id.table);
		searchByOrder=(SearchView)findViewById(R.id.search_by_order);
		searchByFromStore=(SearchView)findViewById(R.id.search_by_from_store);

		
		searchByToStore=(SearchView)findViewById(R.id.search_by_to_store);
		searchByMoney=(SearchView)findViewById(R.id.search_by_money);
		searchByShippingDocument=(SearchView)findViewById(R.id.search_by_shipping_document);
		dateLimitButton=(LinearLayout)findViewById(R.id.date_limit_button);
		sDateLimitButton=(LinearLayout)findViewById(R.id.s_date_limit_button);
		statusLimitButton=(LinearLayout)findViewById(R.id.status_limit_button);
		dateLimit=(TextView)findViewById(R.id.date_limit);
		sDateLimit=(TextView)findViewById(R.id.s_date_limit);
		statusLimit=(TextView)findViewById(R.id.status_limit);
		add=(Button)findViewById(R.id.add_button);
		
		// The platform search_plate, search_close_btn and search_src_text views are looked up by
		// name through getIdentifier. When a box's plate is found, its background becomes
		// transparent and its close button and text field lose their padding. The same steps
		// repeat for each of the five boxes.
		View fsearchPlate=searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_plate",null, null));
		if (fsearchPlate!=null) {
			fsearchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView cbut=(ImageView)fsearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn",null, null));
			cbut.setPadding(0, 0, 0, 0);
			EditText searchFtxt=(EditText)fsearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text",null, null));
			searchFtxt.setPadding(0, 0, 0, 0);
		}
		
		View msearchPlate=searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_plate",null, null));
		if (msearchPlate!=null) {
			msearchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView cbut=(ImageView)msearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn",null, null));
			cbut.setPadding(0, 0, 0, 0);
			EditText searchMtxt=(EditText)msearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text",null, null));
			searchMtxt.setPadding(0, 0, 0, 0);
		}
		
		View tsearchPlate=searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_plate",null, null));
		if (tsearchPlate!=null) {
			tsearchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView cbut=(ImageView)tsearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn",null, null));
			cbut.setPadding(0, 0, 0, 0);
			EditText searchTtxt=(EditText)tsearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text",null, null));
			searchTtxt.setPadding(0, 0, 0, 0);
		}
		
		View osearchPlate=searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate",null, null));
		if (osearchPlate!=null) {
			osearchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView cbut=(ImageView)osearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn",null, null));
			cbut.setPadding(0, 0, 0, 0);
			EditText searchOtxt=(EditText)osearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text",null, null));
			searchOtxt.setPadding(0, 0, 0, 0);
		}
		
		View ssearchPlate=searchByShippingDocument.findViewById(searchByShippingDocument.getContext().getResources().getIdentifier("android:id/search_plate",null, null));
		if (ssearchPlate!=null) {
			ssearchPlate.setBackgroundColor(Color.TRANSPARENT);
			ImageView cbut=(ImageView)ssearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn",null, null));
			cbut.setPadding(0, 0, 0, 0);
			EditText searchStxt=(EditText)ssearchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text",null, null));
			searchStxt.setPadding(0, 0, 0, 0);
		}

		
		
		
		// Each box's inner query field is cast to AutoCompleteTextView and given black text
		// aligned to the bottom.
		int id = searchByOrder .getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchByOrderText = (AutoCompleteTextView) searchByOrder.findViewById(id);
        searchByOrderText.setTextColor(Color.BLACK);
        searchByOrderText.setGravity(Gravity.BOTTOM);
        
        int id1 = searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchByFromStoreText = (AutoCompleteTextView) searchByFromStore.findViewById(id1);
        searchByFromStoreText.setTextColor(Color.BLACK);
        searchByFromStoreText.setGravity(Gravity.BOTTOM);
        
        int id2 = searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchByToStoreText = (AutoCompleteTextView) searchByToStore.findViewById(id2);
        searchByToStoreText.setTextColor(Color.BLACK);
        searchByToStoreText.setGravity(Gravity.BOTTOM);
        

        int id4 = searchByShippingDocument.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchByShippingDocumentText = (AutoCompleteTextView) searchByShippingDocument.findViewById(id4);
        searchByShippingDocumentText.setTextColor(Color.BLACK);
        searchByShippingDocumentText.setGravity(Gravity.BOTTOM);
        
        int id3 = searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchByMoneyText = (AutoCompleteTextView) searchByMoney.findViewById(id3);
        searchByMoneyText.setTextColor(Color.BLACK);
        searchByMoneyText.setGravity(Gravity.BOTTOM);

        // Registered as its own show listener, so a fresh adapter and a first load are set up each
        // time the dialog appears.
        this.setOnShowListener(this);
        searchByOrder.setOnQueryTextListener(new OrderSearchListener(this));
        // The from-store box's listener waits 1000 ms before searching. The other four wait 800
        // ms.
        searchByFromStore.setOnQueryTextListener(new CustomerCodeSearchListener(this));
        searchByToStore.setOnQueryTextListener(new CustomerNameSearchListener(this));
        searchByMoney.setOnQueryTextListener(new MoneySearchListener(this));
        searchByShippingDocument.setOnQueryTextListener(new OnShipingDocumentSearchListener(this));
        // The two date fields are watched as plain text, so any write of a date into those
        // TextViews triggers a reload.
        dateLimit.addTextChangedListener(new DateLimitWatcher(this));
        sDateLimit.addTextChangedListener(new SupplyDateLimitWatcher(this));
        dateLimitButton.setOnClickListener(this);
        sDateLimitButton.setOnClickListener(this);
        statusLimitButton.setOnClickListener(this);
        add.setOnClickListener(this);
        table.setOnItemClickListener(this);   
        searchHandler=new Handler();
	}

	@Override
	public void onClick(View view) {
		// Handles the four buttons by id. The base class's onClick then runs for every view,
		// whether or not it was handled here.
		switch(view.getId()){
		
		case R.id.status_limit_button:
        	// This dialog reports back through onDismiss, which reads the selected status from it.
        	StatusSelectDialog dialog=new StatusSelectDialog(this.getContext());
        	dialog.setOnDismissListener(this);
        	dialog.show();
		break;
        case R.id.s_date_limit_button:
        	// The picker is given sDateLimit as its container. SupplyDateLimitWatcher reloads the
        	// list once that TextView's text changes.
        	DialogFragment newFragment = new DatePickerFragment(true);
        	((DatePickerFragment)newFragment).setContainer(sDateLimit,(short)1);
        	newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
		break;
        case R.id.date_limit_button:
        	// Same as the supply-date button, but targets the order-date field, so
        	// DateLimitWatcher does the reload.
        	newFragment = new DatePickerFragment(true);
        	((DatePickerFragment)newFragment).setContainer(dateLimit,(short)1);
        	newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
		break;
		case R.id.add_button:
			// Cleared before the order details dialog opens. That dialog's dismissal is handled in
			// onDismiss.
			submited=false;
			OrderDetailsDialog dialog2=new OrderDetailsDialog(this.getContext(), R.layout.order_details_dialog_3, fragment, (short) 8, null);
			dialog2.setOnDismissListener(this);
			dialog2.show();
		break;
		}
		super.onClick(view);
	}
	@Override
	public void onDismiss(DialogInterface arg0) {
		if(arg0 instanceof StatusSelectDialog){
			Status selectedStatus=((StatusSelectDialog)arg0).getSelected();
			// A dismissal with nothing selected leaves both the filter and the list unchanged.
			if(selectedStatus==null)
				return;
			String c="";
			// A status whose code is null maps to the empty string, the same value as having no
			// status filter.
			if(selectedStatus.getCode()==null)
				c="";
			else
				c=selectedStatus.getCode().toString();
			// Reselecting the current status does nothing. For example, with status "3" and a new
			// code "3" the method returns here and the list is not cleared.
			if(status.trim().compareTo(c)==0)
				return;
			status=c;
			statusLimit.setText(selectedStatus.getName());
			// The new task receives every other current filter as well, so a status change never
			// resets the text searches or the dates.
			if(load_task!=null)
				load_task.cancel(true);
			adapter.clear();
			load_task=new InventoryOrdersListLoadTask(this.getContext(), adapter);
			load_task.execute(searchByOrderQuery,date,sDate,searchByFromStoreQuery,searchByToStoreQuery,status,searchByMoneyQuery,searchByShippingDocumentQuery);
		}
		else if(arg0 instanceof OrderDetailsDialog){
			// Closing with back leaves the list untouched. Any other close reloads the list with
			// the current filter values.
			if(!((OrderDetailsDialog)arg0).isBackPressed()){
				if(load_task!=null)
					load_task.cancel(true);
				adapter.clear();
				load_task=new InventoryOrdersListLoadTask(this.getContext(), adapter);
				load_task.execute(searchByOrderQuery,date,sDate,searchByFromStoreQuery,searchByToStoreQuery,status,searchByMoneyQuery,searchByShippingDocumentQuery);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes straight into the adapter, and that item is cast to Inventory
		// for the detail dialog. No dismiss listener is set, so viewing a row never reloads the
		// list.
		ExistingInventoryDetailsDialog dialog=new ExistingInventoryDetailsDialog(this.getContext(), R.layout.existing_transfer_document_detail_dialog, (Inventory)adapter.getItem(position), 416);
		dialog.show();
	}

	@Override
	public void onShow(DialogInterface arg0) {
		// The adapter starts empty each time the dialog is shown. Until this runs, adapter is
		// null, so every path that calls adapter.clear() relies on the dialog having been shown
		// first.
		adapter=new InventoryOrdersListAdapter(this.getContext(), R.id.recepts_list_dialog_view, null);
		table.setAdapter(adapter);
		table.setOnScrollListener(new LoadMoreScrollListener(this));
		load_task=new InventoryOrdersListLoadTask(this.getContext(), adapter);
		// This first load runs with no filter arguments, unlike every later reload, which passes
		// all eight values.
		load_task.execute();
	}
  

	/**
	 * Debounces the from-store box. Each text change stores the new query and restarts a 1000 ms
	 * delay before reloading.
	 */
	static class CustomerCodeSearchListener implements SearchView.OnQueryTextListener{

			private Runnable startSearch;
			final InventoryOrdersDialog owner;

			private CustomerCodeSearchListener(InventoryOrdersDialog owner){
				this.owner=owner;
				this.startSearch=new StartSearch(this);
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
						// A change that differs only in surrounding whitespace, such as "ab "
						// after "ab", returns early and schedules nothing.
						if(owner.searchByFromStoreQuery.trim().compareTo(arg0.trim())==0)
							return false;
						owner.searchByFromStoreQuery=arg0;
						// Clearing every callback on the shared handler is the debounce. Typing at
						// 0 ms and again at 500 ms drops the first post, so one search runs at
						// 1500 ms. This also drops a search pending from another box, but that
						// box's query is already stored, so the surviving search still uses it.
						owner.searchHandler.removeCallbacksAndMessages(null);
						owner.searchHandler.postDelayed(startSearch, 1000);
						return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}  	

		/**
		 * Runs on the handler's thread after the delay. It reloads with the owner's filter values
		 * as they are at run time, not as they were when the search was scheduled.
		 */
		static class StartSearch implements Runnable{
			private CustomerCodeSearchListener listener;

			StartSearch(CustomerCodeSearchListener listener){
				this.listener=listener;
			}
			@Override
			public void run(){
				if(listener.owner.load_task!=null){
					listener.owner.load_task.cancel(true);
				}
				listener.owner.adapter.clear();
				listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
				listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
			}
		}
	}

	/**
	 * Same debounce for the to-store box, with an 800 ms delay.
	 */
	static class CustomerNameSearchListener implements SearchView.OnQueryTextListener{

			private Runnable startSearch;
			final InventoryOrdersDialog owner;

			private CustomerNameSearchListener(InventoryOrdersDialog owner){
				this.owner=owner;
				this.startSearch=new StartSearch(this);
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
						if(owner.searchByToStoreQuery.trim().compareTo(arg0.trim())==0)
							return false;
						owner.searchByToStoreQuery=arg0;
						owner.searchHandler.removeCallbacksAndMessages(null);
						owner.searchHandler.postDelayed(startSearch, 800);
						return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}  	

		static class StartSearch implements Runnable {
			private CustomerNameSearchListener listener;

			StartSearch(CustomerNameSearchListener listener){
				this.listener=listener;
			}
			@Override
			public void run(){
				if(listener.owner.load_task!=null){
					listener.owner.load_task.cancel(true);
				}
				listener.owner.adapter.clear();
				listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
				listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
			}
		}
	}

	/**
	 * Turns the order-date field's text into the date filter and reloads at once, without any
	 * debounce.
	 */
	static class DateLimitWatcher implements TextWatcher{


		private InventoryOrdersDialog dialog;

		private DateLimitWatcher(InventoryOrdersDialog dialog){
			this.dialog=dialog;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count) {
			// The supply date is cleared before the equality check. Even unchanged text therefore
			// drops the stored supply-date filter, and in that case no reload follows.
			dialog.sDate="";
			if(dialog.date!=null && dialog.date.trim().compareTo(arg0.toString().trim())==0)
				return;
			dialog.date=arg0.toString();
			// Empty text clears the date filter. Non-empty text must contain at least two slashes,
			// because pieces[2] is read.
			if(dialog.date.length()>0){
				// swap the first two date parts
				String pieces[]=arg0.toString().split("/");
				// Only the first three parts are used: "a/b/c" becomes "b/a/c", and any part after
				// the third is dropped.
				dialog.date=pieces[1]+"/"+pieces[0]+"/"+pieces[2];
				Log.w("atf", dialog.date);
			}
			dialog.adapter.clear();
			// Both branches build a new task; the else branch first cancels the old one.
			if(dialog.load_task==null)
				dialog.load_task=new InventoryOrdersListLoadTask(dialog.dateLimit.getContext(), dialog.adapter);
			else{
				dialog.load_task.cancel(true);
				dialog.load_task=new InventoryOrdersListLoadTask(dialog.dateLimit.getContext(), dialog.adapter);
			}
			dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
		}
	}

	/**
	 * Pages the list: once the last row is visible, it starts a task that continues from the
	 * adapter's last item.
	 */
	static class LoadMoreScrollListener implements AbsListView.OnScrollListener{
		private InventoryOrdersDialog dialog;

		LoadMoreScrollListener(InventoryOrdersDialog dialog){
			this.dialog=dialog;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Becomes true once the visible range reaches the end. For example, first 10, visible
			// 5 and total 15 gives 15 >= 15. onScroll fires repeatedly, so the guards below
			// prevent duplicate loads.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		    if(loadMore) {
		        // No page is loaded before the first task exists, while any task is still running,
		        // or when the list is empty.
		        if(dialog.load_task==null || dialog.load_task.isRunning() || dialog.adapter.getCount()<=0)
		        	return;
		        Inventory last=dialog.adapter.getlastItem();
		        // The adapter's hasMoreRows decides whether another page exists. Unlike every
		        // filter reload, the adapter is not cleared here; the same eight filters are sent,
		        // with the last item set on the task.
		        if(last!=null && dialog.adapter.hasMoreRows()){
		        	dialog.load_task=new InventoryOrdersListLoadTask(dialog.getContext(), dialog.adapter);
		        	dialog.load_task.setLastItem(last);
		        	dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
		        }
		    }
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Same debounce for the money box, with an 800 ms delay.
	 */
	static class MoneySearchListener implements SearchView.OnQueryTextListener{

			private Runnable startSearch;
			final InventoryOrdersDialog owner;

			private MoneySearchListener(InventoryOrdersDialog owner){
				this.owner=owner;
				this.startSearch=new StartSearch(this);
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
						if(owner.searchByMoneyQuery.trim().compareTo(arg0.trim())==0)
							return false;
						owner.searchByMoneyQuery=arg0;
						owner.searchHandler.removeCallbacksAndMessages(null);
						owner.searchHandler.postDelayed(startSearch, 800);
						return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}  	

		/**
		 * Like the other StartSearch runnables, it reads all eight owner fields, not just the
		 * money query.
		 */
		static class StartSearch implements Runnable {
			private MoneySearchListener listener;

			StartSearch(MoneySearchListener listener){
				this.listener=listener;
			}
			@Override
			public void run(){
				if(listener.owner.load_task!=null){
					listener.owner.load_task.cancel(true);
				}
				listener.owner.adapter.clear();
				listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
				listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
			}
		}
	}

	/**
	 * Same debounce for the shipping document box, with an 800 ms delay.
	 */
	static class OnShipingDocumentSearchListener implements SearchView.OnQueryTextListener{

			private Runnable startSearch;
			final InventoryOrdersDialog owner;

			private OnShipingDocumentSearchListener(InventoryOrdersDialog owner){
				this.owner=owner;
				this.startSearch=new StartSearch(this);
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
						if(owner.searchByShippingDocumentQuery.trim().compareTo(arg0.trim())==0)
							return false;
						owner.searchByShippingDocumentQuery=arg0;
						owner.searchHandler.removeCallbacksAndMessages(null);
						owner.searchHandler.postDelayed(startSearch, 800);
						return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}  	

		static class StartSearch implements Runnable{
			private OnShipingDocumentSearchListener listener;

			StartSearch(OnShipingDocumentSearchListener listener){
				this.listener=listener;
			}
			@Override
			public void run(){
				if(listener.owner.load_task!=null){
					listener.owner.load_task.cancel(true);
				}
				listener.owner.adapter.clear();
				listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
				listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
			}
		}
	}

	/**
	 * Same debounce for the order box, with an 800 ms delay.
	 */
	static class OrderSearchListener implements SearchView.OnQueryTextListener{

			private Runnable startSearch;
			final InventoryOrdersDialog owner;

			private OrderSearchListener(InventoryOrdersDialog owner){
				this.owner=owner;
				this.startSearch=new StartSearch(this);
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
						if(owner.searchByOrderQuery.trim().compareTo(arg0.trim())==0)
							return false;
						owner.searchByOrderQuery=arg0;
						owner.searchHandler.removeCallbacksAndMessages(null);
						owner.searchHandler.postDelayed(startSearch, 800);
						return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}  	

		static class StartSearch implements Runnable {
			private OrderSearchListener listener;

			StartSearch(OrderSearchListener listener){
				this.listener=listener;
			}
			@Override
			public void run(){
				if(listener.owner.load_task!=null){
					listener.owner.load_task.cancel(true);
				}
				listener.owner.adapter.clear();
				listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
				listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
			}
		}
	}

	/**
	 * Turns the supply-date field's text into the supply-date filter and reloads at once.
	 */
	static class SupplyDateLimitWatcher implements TextWatcher{

		private InventoryOrdersDialog dialog;

		private SupplyDateLimitWatcher(InventoryOrdersDialog dialog){
			this.dialog=dialog;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count) {
			// Unlike DateLimitWatcher, the equality check comes first, so unchanged text keeps the
			// order-date filter. Only a changed supply date clears it.
			if(dialog.sDate!=null && dialog.sDate.trim().compareTo(arg0.toString().trim())==0)
				return;
			dialog.date="";
			dialog.sDate=arg0.toString();
			if(dialog.sDate.length()>0){
				// swap the first two date parts
				String pieces[]=arg0.toString().split("/");
				// Same reordering as the order-date field: "a/b/c" becomes "b/a/c". Non-empty text
				// needs at least two slashes to yield three parts.
				dialog.sDate=pieces[1]+"/"+pieces[0]+"/"+pieces[2];
			}
			if(dialog.load_task!=null)
				dialog.load_task.cancel(true);
			dialog.adapter.clear();
			dialog.load_task=new InventoryOrdersListLoadTask(dialog.getContext(), dialog.adapter);
			dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
		}

	}
}
