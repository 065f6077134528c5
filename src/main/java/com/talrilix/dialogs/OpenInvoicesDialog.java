/*
 * Lists open invoices or account movements, chosen by mode, for the current search text, with
 * totals shown below the list. OpenInvoicesLoadTask fills OpenInvoicesListAdapter one page at a
 * time. onShow starts the first page, scrolling to the bottom fetches the next page after the
 * adapter's last item, and search edits restart from scratch after a one-second pause through a
 * Handler. Tapping a row opens one of the two detail dialogs according to invoice type. The
 * new-receipt button opens NewReceiptsDialog and may print the receipt once it is submitted.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.OpenInvoicesListAdapter;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.interfaces.TotalSettable;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Invoice;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.OpenInvoicesLoadTask;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.UniRequest;

import java.io.File;

public class OpenInvoicesDialog extends ComaxDialog
		implements DialogInterface.OnShowListener,
		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener,
		TotalSettable {
	
	/**
	 * Mode values are sent as the first task argument and passed on to the detail and receipt
	 * dialogs.
	 */
	public static final short OPEN_INVOICES = 1;
	public static final short ACCOUNT_MOVEMENTS = 2;

	/**
	 * Handed to NewReceiptsDialog when the new-receipt button is pressed; null unless
	 * setSelectedCustomer was called.
	 */
	private Customer mSelectedCustomer;
	/**
	 * Sent as the second task argument; empty until the user types or submits a query.
	 */
	protected String searchText  = "";

	short mode = OPEN_INVOICES;
	
	private ListView list = null;
	private TextView total = null;
	private TextView totalMoney = null;
	private SearchView search = null;
	private Button sendEmail = null;
	private Button newReceiptBT;

	/**
	 * Only the most recent task is kept; a new one replaces it for each search and each extra
	 * page.
	 */
	OpenInvoicesLoadTask invoice_load_task = null;
	OpenInvoicesListAdapter adapter = null;
	private View content = null;
	private Handler search_handler = null;
	
	/**
	 * Starts a search from scratch: the running task is cancelled, existing rows are cleared, and
	 * a new task loads from the first page, since no last item is set on it.
	 */
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			
			if (invoice_load_task != null) invoice_load_task.cancel(true);
			adapter.clear();
			invoice_load_task = new OpenInvoicesLoadTask(context, adapter, OpenInvoicesDialog.this);
			invoice_load_task.execute(new String[] { String.valueOf(mode), searchText });
		}
	};
	
	public OpenInvoicesDialog(Context context, int layout) {
		super(context, layout);
		this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		this.setLeftTopMargins(120, 54);
		
		this.list = (ListView)this.findViewById(R.id.openInvoicesList);
		this.total = (TextView)this.findViewById(R.id.openInvoicesTotal);
		this.totalMoney = (TextView)this.findViewById(R.id.openInvoicesTotalMoney);
		this.search = (SearchView)this.findViewById(R.id.openInvoicesSearch);
		sendEmail = (Button) findViewById(R.id.open_invoices_email_sender);
		newReceiptBT = (Button)findViewById(R.id.openInvoicesNewRec);
		
		this.content = this.findViewById(R.id.openInvoicesContent);
		// Keeps the search field from taking focus as the dialog opens.
		search.setFocusable(false);
		list.setScrollingCacheEnabled(false);
		search.setOnQueryTextListener(this);
		// search_plate is looked up by name among the platform resources, and its background is
		// changed only if that view is found.
		int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}
		
		this.setOnShowListener(this);
		this.list.setOnItemClickListener(this);
		this.sendEmail.setOnClickListener(this);
		this.newReceiptBT.setOnClickListener(this);
		// Delays the start_search runnable; it is created here, so it posts to the thread building
		// the dialog.
		this.search_handler = new Handler();
	}
	
	public OpenInvoicesDialog(Context context, int layout, short mode) {
		this(context, layout);
		// Replaces the default OPEN_INVOICES after the main constructor has run.
		this.mode = mode;
	}
	
	final boolean checkPrinterStatus() {
		
		return MiniPrinterFunctions.CheckPrinterStatus(context);
	}

	/**
	 * Resolves path under the external storage root and creates any missing directories. It
	 * returns true when the directory already exists or was created, and false only when mkdirs
	 * fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}


	/**
	 * Printing needs API level 19 or above and a ready printer; otherwise an error dialog names
	 * the problem. On success, a yes/no print dialog is shown for docToPrint.
	 */
	final void printRecipe(String docToPrint) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (checkPrinterStatus()) {
				ReceiptPrintYesNoDialog dialog = new ReceiptPrintYesNoDialog(context, docToPrint, "680", true, true);
				dialog.show();					

			}else {
				ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getString(R.string.printer_issue), context.getString(R.string.ok));
				exceptionDialog.show();
			}
		} else {
			ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getString(R.string.printer_support_issue), context.getString(R.string.ok));
			exceptionDialog.show();
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.open_invoices_email_sender:{
				// The email button only shows a warning toast.
				FancyToast.makeText(context,"Under maintenance", Toast.LENGTH_SHORT,FancyToast.WARNING,false).show();

				break;
			}

			case R.id.openInvoicesNewRec:
				UniRequest.mode = 13;
				final NewReceiptsDialog dialog = new NewReceiptsDialog(context, R.layout.new_receipts_dialog, mode, null,null);
				dialog.setSelectedCustomer(mSelectedCustomer);
				// Printing happens only when the receipt was submitted, produced a document
				// number, and the printer reports ready.
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface DI) {
						if (dialog.isSubmited() && dialog.isSubmited()) {
							if(dialog.getDocNum() != null) {
								final String docNum = dialog.getDocNum();
								if(checkPrinterStatus()) {
									printRecipe(docNum);
								}
							}
						}
					}
				});
				dialog.show();

				break;
		}

		super.onClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Types 650–656 open the list-style detail dialog and others open the field-by-field one;
		// both get position and adapter, so prev and next continue through these rows.
		Invoice invoice = (Invoice)adapter.getItem(position);
		
		if (invoice.getType() >= 650 && invoice.getType() <= 656) {
			OpenInvoiceDetails650Dialog dialog = new OpenInvoiceDetails650Dialog(
					this.getContext(), R.layout.open_invoice_details_650_dialog, invoice, position, this.adapter, this.mode);
			dialog.show();
		} else {
			OpenInvoiceDetailsDialog dialog = new OpenInvoiceDetailsDialog(
					this.getContext(), invoice, position, this.adapter, this.mode);
			dialog.show();
		}
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Trimmed texts are compared, so adding a trailing space starts no search, while
		// searchText keeps the untrimmed query. Each real change removes the pending runnable and
		// posts it again one second later, so a search runs only after a second without edits.
		if (this.searchText.trim().compareTo(query.trim())!= 0) {
			this.searchText = query;
			this.search_handler.removeCallbacks(this.start_search);
			this.search_handler.postDelayed(this.start_search, 1000);
		}
		// Returning false leaves the default SearchView handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// When not logged in or not on a branch, LoginActivity starts and the current activity is
		// finished. No search is posted then.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context, R.string.connection_error , Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		// A submitted query follows the same one-second delay rather than searching at once.
		this.searchText = query;
		this.search_handler.removeCallbacks(this.start_search);
		this.search_handler.postDelayed(this.start_search, 1000);
		return false;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		// A new, empty adapter is built on each show, so rows from an earlier showing are not
		// kept.
		this.adapter = new OpenInvoicesListAdapter(this.getContext(), R.id.invoiceDetailsDetails, null, this);
		this.list.setAdapter(adapter);
		this.list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Bottom means the last visible row reaches the row count: a first visible index
				// of 40 plus 10 visible rows against 50 rows gives true.
				boolean bottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
				
				if (bottom) {
					// A next page starts only when no task is running, rows exist, and the adapter
					// reports more rows, so repeated scroll events during a load start nothing.
					// setLastItem tells the new task where the previous page ended.
					if (invoice_load_task != null && !invoice_load_task.isRunning()) {
						if(adapter.getCount() > 0) {
							Invoice lastItem = adapter.getlastItem();
							if (lastItem != null && adapter.hasMoreRows()) {
								invoice_load_task = new OpenInvoicesLoadTask(getContext(), adapter, OpenInvoicesDialog.this);
								invoice_load_task.setLastItem(lastItem);
								invoice_load_task.execute(new String[] { String.valueOf(mode), searchText });
							}
						}
					}
				}
			}
		});

		// First page load for the current mode and search text.
		invoice_load_task = new OpenInvoicesLoadTask(this.getContext(), adapter, this);
		invoice_load_task.execute(new String[] { String.valueOf(mode), searchText });
	}

	public void setSelectedCustomer(Customer mSelectedCustomer) {
		this.mSelectedCustomer = mSelectedCustomer;
	}

	@Override
	public void setTotal(Double total) {
		
		// Formats to two decimals; zero or below is drawn red and anything above in grey, so 0
		// shows as 0.00 in red.
		this.total.setText(String.format("%.2f", total));
		if(total<=0.0) {
			this.total.setTextColor(Color.RED);
		}else
			this.total.setTextColor(Color.parseColor("#555555"));
	}
	
	@Override
	public void setTotalMoney(Double totalMoney) {
		
		// Uses the same format and colour rule as setTotal, applied to the money total.
		this.totalMoney.setText(String.format("%.2f", totalMoney));
		if(totalMoney<=0.0) {
			this.totalMoney.setTextColor(Color.RED);
		}else
			this.totalMoney.setTextColor(Color.parseColor("#555555"));
	}
}
