/*
 * Shows a filterable, scrolling list of transfer documents in a dialog and fills it by running
 * TransferDocumentsListLoadTask against a TransferDocumentsAdapter. The constructor restyles four
 * SearchViews and wires the listeners. onShow builds the adapter, starts an unfiltered first load
 * and adds a scroll listener that loads the next page once the list end is visible. Each filter
 * listener saves its text in a query field; after a delay on the shared searchHandler it clears
 * the adapter and restarts loading with all five filter values, so every load uses the current
 * order, date, from-store, to-store and money filters together. Tapping a row opens that
 * document's detail dialog, and the add button opens an order dialog.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

import com.talrilix.R;
import com.talrilix.adapters.TransferDocumentsAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.TransferDocuments;
import com.talrilix.tasks.TransferDocumentsListLoadTask;

public class TransferDocumentsDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	private Button add = null;
	private ListView table = null;
	
	private SearchView searchByOrder = null;
	private SearchView searchByFromStore = null;
	private SearchView searchByToStore = null;
	private SearchView searchByMoney = null;
	private SearchView searchByShippingDocument = null;
	private LinearLayout dateLimitButton = null;
	private LinearLayout sDateLimitButton = null;
	private LinearLayout statusLimitButton = null;
	
	/**
	 * Filled in by the date picker started from dateLimitButton; DateLimitWatcher reacts to each
	 * change of this text.
	 */
	TextView dateLimit = null;
	private TextView sDateLimit = null;
	private TextView statusLimit = null;
	
	/**
	 * The one load that is current; any new search or page replaces it. It stays null until
	 * onShow, and the scroll listener treats null as "do not page".
	 */
	TransferDocumentsListLoadTask load_task = null;
	
	TransferDocumentsAdapter adapter = null;
	
	/**
	 * Filter values start empty and are always passed to execute in the same order: order, date,
	 * from-store, to-store, money.
	 */
	String searchByOrderQuery = "";
	String searchByFromStoreQuery = "";
	String searchByToStoreQuery = "";
	String searchByMoneyQuery = "";
	String searchByShippingDocumentQuery = "";
	
	/**
	 * Holds the picker text with its first two slash-separated parts swapped, not the text as
	 * shown.
	 */
	String date = "";
	String sDate = "";
	
	/**
	 * Static, so one flag is shared by every instance; it is reset to false just before the order
	 * dialog opens.
	 */
	static public boolean submited = false;
	
	String status = "";

	// Debounces the search listeners
	Handler searchHandler = new Handler();
	
	private MainContentFragment fragment = null;

	public TransferDocumentsDialog(Context context, MainContentFragment fragment)
	{
		super(context, R.layout.transfer_documents_dialog);
		
		// Lets touches outside the dialog's bounds reach the windows behind it instead of being
		// captured by the dialog.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// The two values set the dialog's left and top offsets through ComaxDialog.
		super.setLeftTopMargins(68, 17);
		this.fragment = fragment;
		
		table = (ListView) findViewById(R.id.table);

		searchByOrder = (SearchView) findViewById(R.id.searchByOrder);
		searchByFromStore = (SearchView) findViewById(R.id.searchByFromStore);
		searchByToStore = (SearchView) findViewById(R.id.searchByToStore);
		searchByMoney = (SearchView) findViewById(R.id.searchByMoney);
		dateLimitButton = (LinearLayout) findViewById(R.id.dateLimitButton);
		dateLimit = (TextView) findViewById(R.id.date);
		sDateLimit = (TextView) findViewById(R.id.sDate);
		
		// The plate and text views are SearchView's internal framework views, found by their
		// "android:id/..." names at runtime. The plate is only restyled when the lookup returns a
		// view.
		View plate = searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if (plate != null)
		{
			plate.setBackgroundColor(Color.TRANSPARENT);
			
			ImageView img =(ImageView) plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			img.setPadding(0, 0, 0, 0);
			
			EditText et = (EditText) plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null)); 
			et.setPadding(0,  0, 0, 0);
		}
		
		plate = searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if (plate != null)
		{
			plate.setBackgroundColor(Color.TRANSPARENT);
			ImageView img =(ImageView) plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			img.setPadding(0, 0, 0, 0);
	
			EditText et = (EditText) plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null)); 
			et.setPadding(0,  0, 0, 0);
		}
	
		plate = searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if (plate != null)
		{
			plate.setBackgroundColor(Color.TRANSPARENT);
			ImageView img =(ImageView) plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			img.setPadding(0, 0, 0, 0);
	
			EditText et = (EditText) plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null)); 
			et.setPadding(0,  0, 0, 0);
		}
		

		plate = searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if (plate != null)
		{
			plate.setBackgroundColor(Color.TRANSPARENT);
			ImageView img =(ImageView) plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			img.setPadding(0, 0, 0, 0);
	
			EditText et = (EditText) plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null)); 
			et.setPadding(0,  0, 0, 0);
		}
		
		// Only the search text colour and gravity are set here; the lookups reuse the same
		// framework id as the plate blocks above.
		AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		autoCompleteTextView.setTextColor(Color.BLACK);
		autoCompleteTextView.setGravity(Gravity.BOTTOM);
		
		autoCompleteTextView = (AutoCompleteTextView) searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		autoCompleteTextView.setTextColor(Color.BLACK);
		autoCompleteTextView.setGravity(Gravity.BOTTOM);
		
		autoCompleteTextView = (AutoCompleteTextView) searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		autoCompleteTextView.setTextColor(Color.BLACK);
		autoCompleteTextView.setGravity(Gravity.BOTTOM);
		
		autoCompleteTextView = (AutoCompleteTextView) searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		autoCompleteTextView.setTextColor(Color.BLACK);
		autoCompleteTextView.setGravity(Gravity.BOTTOM);
		
		// The order field searches only on submit, while the other three search as the text
		// changes.
		searchByOrder.setOnQueryTextListener(new OrderSearchListener());
		searchByFromStore.setOnQueryTextListener(new CustomerCodeSearchListener());
		searchByToStore.setOnQueryTextListener(new CustomerNameSearchListener());
		searchByMoney.setOnQueryTextListener(new MoneySearchListener());
		dateLimit.addTextChangedListener(new DateLimitWatcher());
		dateLimitButton.setOnClickListener(this);

		
		// Loading waits for onShow, so the adapter and first query exist only once the dialog is
		// visible.
		this.setOnShowListener(this);
		
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);
		
		table.setOnItemClickListener(this);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		// A new adapter is made each time the dialog is shown, and loading restarts from an empty
		// list.
		adapter = new TransferDocumentsAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		table.setAdapter(adapter);
		
		table.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True once the last visible row reaches the item count; for example, first 10
				// plus 8 visible against 18 items gives 18 >= 18.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				if (loadMore)
				{
					// Skips paging while the current load is still running, so each scroll burst
					// starts at most one page load.
					if (load_task == null || load_task.isRunning())
					{
						return;
					}
					
					// An empty adapter has no last row to page from, for example while a filtered
					// search that cleared it is still loading.
					if (adapter.getCount() == 0)
					{
						return;
					}
					
					TransferDocuments lastItem = adapter.getlastItem();
					// The last row is the paging anchor; hasMoreRows lets the adapter report that
					// the final page was reached.
					if (lastItem == null || !adapter.hasMoreRows())
					{
						return;
					}
					
					load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
					// The new task fetches rows after lastItem using the same five filters, so
					// pages stay consistent with the active search.
					load_task.setLastItem(lastItem);
					load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
				}
			}
		});
		
		load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
		// No filters are passed, so the first load is unfiltered.
		load_task.execute();
	}

	@Override
	public void onClick(View v)
	{
		DialogFragment dialog;
		switch (v.getId())
		{
			
		case R.id.dateLimitButton:
			// The picker writes its chosen date into dateLimit; the text change then runs
			// DateLimitWatcher, which runs the search.
			dialog = new DatePickerFragment(true);
			((DatePickerFragment) dialog).setContainer(dateLimit, (short) 1);
			dialog.show(fragment.getActivity().getFragmentManager(), "datePicker");
			break;
			
		case R.id.add:
			// Cleared before the order dialog opens, so it only shows what happened in that
			// dialog.
			submited = false;
			OrderDetailsDialog orderDialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, fragment, (short) 9, null);
			// This dialog is the order dialog's dismiss listener, and onDismiss here does nothing.
			orderDialog.setOnDismissListener(this);
			orderDialog.show();
			break;
		}
		// Runs for every clicked view, including the two handled above, so ComaxDialog can handle
		// its own buttons.
		super.onClick(v);
	}
	
	private class OrderSearchListener implements SearchView.OnQueryTextListener
	{

		/**
		 * Each listener's runnable does the same work: it cancels the current load, empties the
		 * list and reloads with every filter field.
		 */
		private Runnable startSearch = new Runnable()
		{
			
			@Override
			public void run()
			{
				if (load_task != null)
				{
					load_task.cancel(true);
				}
				adapter.clear();

				load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
				load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
			}
		};
		
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			// Trimmed comparison, so submitting the same text with only extra spaces does not
			// start a new search.
			if (searchByOrderQuery.trim().compareTo(query.trim()) != 0)
			{
				searchByOrderQuery = query;
				// All listeners share searchHandler, so this drops a pending search from any
				// field. Nothing is lost, because the search posted next reads every filter field
				// when it runs.
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Returning false in both callbacks leaves the SearchView's default behaviour in
			// place.
			return false;
		}
		
	}
	
	private class CustomerCodeSearchListener implements SearchView.OnQueryTextListener
	{

		private Runnable startSearch = new Runnable()
		{
			
			@Override
			public void run()
			{
				if (load_task != null)
				{
					load_task.cancel(true);
				}
				adapter.clear();

				load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
				load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
			}
		};
		
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Searches start only when the trimmed text really changes; each keystroke resets the
			// one-second wait, so typing fast starts one search.
			if (searchByFromStoreQuery.trim().compareTo(newText.trim()) != 0)
			{
				try
				{
					searchByFromStoreQuery = newText;
	
					searchHandler.removeCallbacksAndMessages(null);
					// This field waits 1000 ms, while the other fields wait 800 ms.
					searchHandler.postDelayed(startSearch, 1000);
				}
				catch (Exception e)
				{
					e.toString();
				}
			}
			return false;
		}
		
	}
	
	private class CustomerNameSearchListener implements SearchView.OnQueryTextListener
	{

		private Runnable startSearch = new Runnable()
		{
			
			@Override
			public void run()
			{
				if (load_task != null)
				{
					load_task.cancel(true);
				}
				adapter.clear();

				load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
				load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
			}
		};
		
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Same debounce as the from-store field, with an 800 ms wait.
			if (searchByToStoreQuery.trim().compareTo(newText.trim()) != 0)
			{
				searchByToStoreQuery = newText;

				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}
		
	}
	
	private class MoneySearchListener implements SearchView.OnQueryTextListener
	{

		private Runnable startSearch = new Runnable()
		{
			
			@Override
			public void run()
			{
				if (load_task != null)
				{
					load_task.cancel(true);
				}
				adapter.clear();

				load_task = new TransferDocumentsListLoadTask(getContext(), adapter);
				load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
			}
		};
		
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Money text is stored as typed; any parsing is left to the load task.
			if (searchByMoneyQuery.trim().compareTo(newText.trim()) != 0)
			{
				searchByMoneyQuery = newText;

				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 800);
			}
			return false;
		}
		
	}
	

	
	private class DateLimitWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// sDate is cleared on every date change, even when the trimmed date is unchanged.
			sDate = "";

			// Compares the stored reordered date with the raw text, so the same picker date
			// usually counts as a change again.
			if (date == null || date.trim().compareTo(s.toString().trim()) != 0)
			{
				date = s.toString();
				if (date.length() > 0)
				{
					// Reorders the first two date parts
					String[] parts = s.toString().split("/");
					// For text "A/B/C" this gives "B/A/C". The text must have at least three
					// slash-separated parts, or indexing throws.
					date = parts[1] + "/" + parts[0] + "/" + parts[2];
					Log.w("atf", date);
				}
				
				// Unlike the search listeners, this reloads at once with no delay on
				// searchHandler.
				adapter.clear();
				
				// Both branches make a new task; the else branch first cancels the old one. A
				// blank date still reloads, with an empty date filter.
				if (load_task == null)
				{
					load_task = new TransferDocumentsListLoadTask(dateLimit.getContext(), adapter);
				}
				else
				{
					load_task.cancel(true);
					load_task = new TransferDocumentsListLoadTask(dateLimit.getContext(), adapter);
				}
				load_task.execute(searchByOrderQuery, date, searchByFromStoreQuery, searchByToStoreQuery, searchByMoneyQuery);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Opens the detail dialog for the tapped row's TransferDocuments taken from the adapter by
		// position.
		new ExistingTransferDocumentDetailDialog(getContext(), R.layout.existing_transfer_document_detail_dialog, (TransferDocuments) adapter.getItem(position), 470).show();
	}
}
