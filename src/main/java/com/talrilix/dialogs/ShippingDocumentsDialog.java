/*
 * Shows the shipping documents for one DocType in a dialog anchored bottom-right, filtered by
 * three search boxes (document, store, remarks) and a date limit, and loads the rows through
 * ShippingDocumentLoadTask. The first load starts when the dialog is shown and passes only
 * DocType. Every later load passes the array {DocType, document query, date, store query, remarks
 * query}, read from the dialog's fields at the moment the load starts. A filter change cancels the
 * current task, clears the adapter and starts a new task. Scrolling to the bottom starts a further
 * task seeded with the adapter's last item. Tapping a row opens its details, and the add button
 * opens an order dialog.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.ShippingDocumentListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.ShippingDocumentLoadTask;

public class ShippingDocumentsDialog extends ComaxDialog implements DialogInterface.OnShowListener , View.OnClickListener , AdapterView.OnItemClickListener{

	private ListView 								list 						= null;
	/**
	 * Holds the current load; each new load gets a new instance, and the listeners below check
	 * isRunning or cancel it through this field.
	 */
	ShippingDocumentLoadTask 						shipping_document_load_task = null;
	ShippingDocumentListAdapter 					adapter 					= null;
	private Button									add							= null;
	private SearchView								searchByDoc					= null;
	private SearchView								searchByStore				= null;
	private SearchView								searchByRemarks				= null;
	private LinearLayout							dateLimitButton 			= null;
	TextView										dateLimit					= null;
	/**
	 * The filter fields start empty so the trimmed comparisons in the listeners work before any
	 * input; their values are read when a load starts, not when a search is scheduled.
	 */
	String							 			searchByDocQuery 			= "";
	String							 			searchByStoreQuery 			= "";
	String							 			searchByRemarksQuery 		= "";
	String											date						= "";
	/**
	 * Shared by all three search listeners, so clearing it from one box also drops a search
	 * pending from another.
	 */
	Handler											searchHandler				= null;
	private MainContentFragment 					fragment					= null;
	/**
	 * Sent as the first load argument and passed to the details dialog opened for a row.
	 */
	String											DocType						= null;
	private short 									OrderMode;
	private TextView								sumTV						= null;
	
	/**
	 * Every view is looked up right after super, so the dialog's content must already be in place;
	 * the three search boxes then get the same styling and a listener each.
	 */
	public ShippingDocumentsDialog(Context context, int theme  , MainContentFragment fragment ,String DocType , short OrderMode)
	{
		super(context, theme);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120 , 54);
		this.fragment	= fragment;
		this.DocType	= DocType;
		this.OrderMode	= OrderMode;
		list 			= (ListView) findViewById(R.id.list_2);
		add 			= (Button) findViewById(R.id.add_2);
		searchByDoc		= (SearchView) findViewById(R.id.search_by_doc_2);
		searchByStore	= (SearchView) findViewById(R.id.search_by_store);
		searchByRemarks	= (SearchView) findViewById(R.id.search_by_remarks);
		dateLimitButton	= (LinearLayout) findViewById(R.id.date_limit_button_2);
		dateLimit		= (TextView) findViewById(R.id.tax_invoice_return_dialog_view);
		sumTV			= (TextView) findViewById(R.id.sum_tv);
		// The framework's search plate is found by resource name; if the lookup finds nothing,
		// plate is null and that box keeps its default look, but the close button and text field
		// inside are cast and used without checks.
		View plate		= searchByDoc.findViewById(searchByDoc.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if(plate != null)
		{
			plate.setBackgroundColor(Color.TRANSPARENT);
			((ImageView)plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
			((EditText)plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
		}
		View plate2		= searchByStore.findViewById(searchByStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if(plate2 != null)
		{
			plate2.setBackgroundColor(Color.TRANSPARENT);
			((ImageView)plate2.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
			((EditText)plate2.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
		}
		View plate3		= searchByRemarks.findViewById(searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if(plate3 != null)
		{
			plate3.setBackgroundColor(Color.TRANSPARENT);
			((ImageView)plate3.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
			((EditText)plate3.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
		}
		// The inner text field is found by the same name lookup without a null check, then given
		// opaque black text aligned to the bottom.
		AutoCompleteTextView searchTextView 	= (AutoCompleteTextView) searchByDoc.findViewById(searchByDoc.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView.setTextColor(0xFF000000);
		searchTextView.setGravity(Gravity.BOTTOM);
		AutoCompleteTextView searchTextView2 	= (AutoCompleteTextView) searchByStore.findViewById(searchByStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView2.setTextColor(0xFF000000);
		searchTextView2.setGravity(Gravity.BOTTOM);
		AutoCompleteTextView searchTextView3 	= (AutoCompleteTextView) searchByRemarks.findViewById(searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		searchTextView3.setTextColor(0xFF000000);
		searchTextView3.setGravity(Gravity.BOTTOM);
		searchByDoc.setOnQueryTextListener(new DocSearchListener(this));
		searchByStore.setOnQueryTextListener(new StoreSearchListener(this));
		searchByRemarks.setOnQueryTextListener(new RemarksSearchListener(this));
		// The date picker opened from onClick is handed dateLimit as its container, and this
		// watcher turns changes to that text into a reload.
		dateLimit.addTextChangedListener(new DateLimitWatcher(this));
		dateLimitButton.setOnClickListener(this);
		add.setOnClickListener(this);
		list.setOnItemClickListener(this);
		// The first load waits for onShow, where the adapter is created; until then adapter is
		// null, so no listener that touches it can run before the dialog is shown.
		this.setOnShowListener(this);
		searchHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.add_2:
				// The last argument is null, so the order dialog opens with no existing order.
				new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, fragment ,OrderMode ,  null).show();
				break;
			case R.id.date_limit_button_2:
				DialogFragment newFragment = new DatePickerFragment(true);
				((DatePickerFragment)newFragment).setContainer(dateLimit, (short)1);
			    newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
			    break;
		}
		// Runs for every click, including the ids handled above.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter directly, and each item is expected to be a
		// CustomerDocument.
		new ExistingInvoiceDetailsDialog(getContext(), R.layout.existing_invoice_details_dialog, (CustomerDocument) adapter.getItem(position), DocType).show();
	}


	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		// A new adapter is built on every show, replacing the list contents and any earlier
		// adapter, with null as its initial list.
		adapter 					= new ShippingDocumentListAdapter(getContext(), R.id.tax_invoice_return_dialog_view ,null );
		list.setAdapter(adapter);
		list.setOnScrollListener(new LoadMoreScrollListener(this));
		shipping_document_load_task = new ShippingDocumentLoadTask(getContext(), adapter , this , null);
		shipping_document_load_task.execute(new String[]{DocType});
	}
	
	/**
	 * Adds up getAmount over the adapter's list and writes the total, e.g. amounts 10.5 and 4.5
	 * give "15.0", and an empty list gives "0.0"; the values are boxed Doubles.
	 */
	public void showSum()
	{
		if(sumTV != null)
		{
			Double sum = 0.0;
			for ( int i=0 ; i < adapter.getList().size() ; i++ )
				sum += adapter.getList().get(i).getAmount();
			sumTV.setText(String.valueOf(sum));
		}
	}
	

	/**
	 * Loads the next page when the user scrolls to the end of the list, continuing from the
	 * adapter's last row.
	 */
	static class LoadMoreScrollListener implements AbsListView.OnScrollListener
	{
		private ShippingDocumentsDialog dialog;

		LoadMoreScrollListener(ShippingDocumentsDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// load the next page once the bottom of the list is visible
			boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
			// A load only starts when no task is running, which keeps two page loads from
			// overlapping.
			if ((atBottom) && (this.dialog.shipping_document_load_task != null) && (!this.dialog.shipping_document_load_task.isRunning()) && (this.dialog.adapter.getCount() > 0))
			{
				CustomerDocument lastItem = this.dialog.adapter.getlastItem();
				if ((lastItem != null) && (this.dialog.adapter.hasMoreRows()))
				{
					// The new task is given the last row as its starting point and the current
					// filters, so the next page follows the same search.
					this.dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.getContext(), this.dialog.adapter, this.dialog, null);
					this.dialog.shipping_document_load_task.setLastItem(lastItem);
					this.dialog.shipping_document_load_task.execute(new String[] { this.dialog.DocType, this.dialog.searchByDocQuery, this.dialog.date, this.dialog.searchByStoreQuery, this.dialog.searchByRemarksQuery });
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}

	static class DateLimitWatcher implements TextWatcher{

		private ShippingDocumentsDialog dialog;

		DateLimitWatcher(ShippingDocumentsDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void afterTextChanged(Editable editable) {


		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,int after) {


		}


		@Override
		public void onTextChanged(CharSequence text, int start, int before,int count)
		{

			// Setting the same date again, ignoring surrounding spaces, does not reload; date
			// starts as an empty string, so the null check only guards later assignments.
			if( dialog.date != null && dialog.date.trim().compareTo(text.toString().trim()) == 0)
				/* values haven't changed */
				return;

			// The raw text is stored and the list is emptied before the new load, so rows from the
			// old date range never mix with the new results.
			dialog.date 					= text.toString();
			dialog.adapter.clear();
			if(dialog.shipping_document_load_task == null)
				dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.dateLimit.getContext(), dialog.adapter , dialog , null);
			else
			{
				// The running task is cancelled before it is replaced.
				dialog.shipping_document_load_task.cancel(true);
				dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.dateLimit.getContext(), dialog.adapter , dialog , null);
			}
			dialog.shipping_document_load_task.execute(new String[]{dialog.DocType , dialog.searchByDocQuery , dialog.date , dialog.searchByStoreQuery , dialog.searchByRemarksQuery});
		}

	}

	/**
	 * Debounces typing in the document box: a load runs 1000 ms after the last real change, or
	 * after 10 ms on submit.
	 */
	static class DocSearchListener implements SearchView.OnQueryTextListener{

		final ShippingDocumentsDialog dialog;
		private Runnable startSearch;

		DocSearchListener(ShippingDocumentsDialog dialog)
		{
			this.dialog		= dialog;
			startSearch		= new StartSearch(this);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// A change that differs only by leading or trailing spaces neither stores the text nor
			// schedules a search.
			if(dialog.searchByDocQuery.trim().compareTo(newText.trim()) != 0)
			{
				dialog.searchByDocQuery 		= newText;
				// Removes every pending runnable on the shared handler, including a store or
				// remarks search. Because the search that runs reads all filters at that moment,
				// typing "ab" here and then "x" in the store box within 1000 ms runs only the
				// store search, which still uses "ab".
				dialog.searchHandler.removeCallbacksAndMessages(null);
				dialog.searchHandler.postDelayed(startSearch, 1000);
			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			dialog.searchByDocQuery = query;
			dialog.searchHandler.removeCallbacksAndMessages(null);
			// A submit replaces any pending search and runs after 10 ms instead of 1000 ms.
			dialog.searchHandler.postDelayed(startSearch, 10);
			return false;
		}

		static class StartSearch implements Runnable
		{
			private DocSearchListener listener;

			StartSearch(DocSearchListener listener)
			{
				this.listener = listener;
			}

			@Override
			public void run()
			{
				// Cancel, clear, then start, in that order, so the old task cannot keep filling
				// the emptied adapter through the same adapter reference.
				if (this.listener.dialog.shipping_document_load_task != null)
				{
					this.listener.dialog.shipping_document_load_task.cancel(true);
				}
				this.listener.dialog.adapter.clear();
				this.listener.dialog.shipping_document_load_task = new ShippingDocumentLoadTask(this.listener.dialog.getContext(), this.listener.dialog.adapter, this.listener.dialog, null);
				this.listener.dialog.shipping_document_load_task.execute(new String[] { this.listener.dialog.DocType, this.listener.dialog.searchByDocQuery, this.listener.dialog.date, this.listener.dialog.searchByStoreQuery, this.listener.dialog.searchByRemarksQuery });
			}
		}
	}

	/**
	 * Same debounce as the document box (1000 ms after typing, 10 ms on submit), for the remarks
	 * filter.
	 */
	static class RemarksSearchListener implements SearchView.OnQueryTextListener{

		final ShippingDocumentsDialog dialog;
		private Runnable startSearch;

		RemarksSearchListener(ShippingDocumentsDialog dialog)
		{
			this.dialog		= dialog;
			startSearch		= new StartSearch(this);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if(dialog.searchByRemarksQuery.trim().compareTo(newText.trim()) != 0)
			{
				dialog.searchByRemarksQuery 	= newText;
				dialog.searchHandler.removeCallbacksAndMessages(null);
				dialog.searchHandler.postDelayed(startSearch, 1000);
			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {


			dialog.searchByRemarksQuery = query;
			dialog.searchHandler.removeCallbacksAndMessages(null);
			dialog.searchHandler.postDelayed(startSearch, 10);

			return false;
		}

		static class StartSearch implements Runnable
		{
			private RemarksSearchListener listener;

			StartSearch(RemarksSearchListener listener)
			{
				this.listener = listener;
			}

			@Override
			public void run()
			{
				if (this.listener.dialog.shipping_document_load_task != null)
					this.listener.dialog.shipping_document_load_task.cancel(true);
				this.listener.dialog.adapter.clear();
				this.listener.dialog.shipping_document_load_task = new ShippingDocumentLoadTask(this.listener.dialog.getContext(), this.listener.dialog.adapter, this.listener.dialog, null);
				this.listener.dialog.shipping_document_load_task.execute(new String[] { this.listener.dialog.DocType, this.listener.dialog.searchByDocQuery, this.listener.dialog.date, this.listener.dialog.searchByStoreQuery, this.listener.dialog.searchByRemarksQuery });
			}
		}
	}

	/**
	 * Debounces the store box with a shorter 800 ms delay; its delayed runnable reuses
	 * onQueryTextSubmit instead of doing the load itself.
	 */
	static class StoreSearchListener implements SearchView.OnQueryTextListener{

		final ShippingDocumentsDialog dialog;
		private Runnable startSearch;

		StoreSearchListener(ShippingDocumentsDialog dialog)
		{
			this.dialog		= dialog;
			startSearch		= new StartSearch(this);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if(dialog.searchByStoreQuery.trim().compareTo(newText.trim()) != 0)
			{
				dialog.searchByStoreQuery 	= newText;
				dialog.searchHandler.removeCallbacksAndMessages(null);
				dialog.searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}

		/**
		 * The query argument is not read; the load uses searchByStoreQuery as set by
		 * onQueryTextChange. It starts at once and drops any pending delayed store search.
		 */
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Removes only this listener's own runnable, so a search pending from the document or
			// remarks box stays queued and will reload again when it runs.
			dialog.searchHandler.removeCallbacks(startSearch);
			if (dialog.shipping_document_load_task != null)
				dialog.shipping_document_load_task.cancel(true);
			dialog.adapter.clear();
			dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.getContext(), dialog.adapter , dialog , null);
			dialog.shipping_document_load_task.execute(new String[]{dialog.DocType , dialog.searchByDocQuery , dialog.date , dialog.searchByStoreQuery , dialog.searchByRemarksQuery});
			return false;
		}

		static class StartSearch implements Runnable
		{
			private StoreSearchListener listener;

			StartSearch(StoreSearchListener listener)
			{
				this.listener = listener;
			}

			@Override
			public void run()
			{
				// The delayed search goes through the same path as a submit.
				this.listener.onQueryTextSubmit(this.listener.dialog.searchByStoreQuery);
			}
		}
	}
}
