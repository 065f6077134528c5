/*
 * Shows one existing order in a dialog: header fields and totals, plus a product list that a
 * background load fills, keyed on the order code, once the dialog is shown. The buttons lead to
 * four actions: printing on a mini printer, editing through a default-store load, supplying
 * through a SupplyByDialog and then an OrderDetailsDialog, or mailing after a print-info lookup.
 * onDismiss listens to the supply and order-details dialogs this class opens, so their closing
 * drives the next step. The adapter is only created in onShow, so the actions that read it (supply
 * and the next-dialog step) need the dialog to have been shown first.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.adapters.SelectedProductsListAdapter;
import com.talrilix.objects.Order;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.PrintDocument;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.DefaultStoreLoadTask;
import com.talrilix.tasks.ExistingOrderDetailsLoadTask;
import com.talrilix.tasks.InfoForPrintTask;
import com.talrilix.tasks.InfoForPrintTask.InfoForPrintTaskCallBack;
import com.talrilix.tasks.SendMailLoadTask;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Acts as its own click, show and dismiss listener. It also implements InfoForPrintTaskCallBack,
 * but callInfoForPrint passes an anonymous callback instead of this.
 */
public class ExistingOrderDetailsDialog extends ComaxDialog implements DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener, View.OnClickListener,InfoForPrintTaskCallBack {

	private ListView list = null;
	private TextView order_code = null;
	private TextView customerField = null;
	private TextView orderFrom = null;
	private TextView total = null;
	private TextView money = null;
	
	private Button print_button = null;
	private Button edit_order = null;
	private Button supply_order = null;
	
	private ExistingOrderDetailsLoadTask order_load_task = null;  
	private ProductsInOrderListAdapter adapter = null;  
	
	private Order order = null;
	private SupplyByDialog supplyByDialog ;
	/**
	 * Compared in onDismiss with the supply status: 0 opens order details with type 11, and any
	 * other non-null status opens type 12.
	 */
	private static Integer SUPPLY_BY_SHIPPING_ORDER = 0;
	private static Integer SUPPLY_BY_INVOICE = 1;

	private boolean status = false;
	private int docType;
	/**
	 * Only the value 1 lets the supply flow start. A null value throws in onClick when intValue is
	 * called.
	 */
	private Integer orderOpenStatus;
	/**
	 * Set by the print-info callback; a non-null document triggers sendEmail.
	 */
	PrintDocument printDocuments;
	private Button mSendEmailBtn;

	/**
	 * Views are looked up right after super, so the theme argument carries the layout:
	 * ExistingOrdersDialog passes R.layout.existing_order_details_dialog here.
	 */
	public ExistingOrderDetailsDialog(Context context, int theme, Order order , int docType , Integer orderOpenStatus) { 
		super(context, theme);
		
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		
		this.order = order;
		this.docType = docType;
		this.orderOpenStatus = orderOpenStatus;

		
		this.list = (ListView)findViewById(R.id.list);
		this.order_code = (TextView)findViewById(R.id.custom_header_bold); 
		this.customerField = (TextView)findViewById(R.id.customer);
		
		this.orderFrom = (TextView)findViewById(R.id.custom_header_normal);
		this.total = (TextView)findViewById(R.id.total);
		this.money = (TextView)findViewById(R.id.money);
		
		this.print_button = (Button)findViewById(R.id.print);
		this.edit_order = (Button)findViewById(R.id.change);
		this.supply_order = (Button)findViewById(R.id.supplyBtn);
		this.mSendEmailBtn = (Button)findViewById(R.id.sendMailBtn);
		// Only the supply button is null-checked, so it may be missing from a layout; the other
		// three must exist or setOnClickListener throws.
		if (supply_order != null)
		this.supply_order.setOnClickListener(this);
		this.print_button.setOnClickListener(this);
		this.edit_order.setOnClickListener(this);
		this.mSendEmailBtn.setOnClickListener(this);
		this.setOnShowListener(this);
	}

	
	/**
	 * Takes the third "/"-separated part of the order date as the transaction year; a date with
	 * fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private void callInfoForPrint() {
		InfoForPrintTask infoForPrintTask = new InfoForPrintTask(context, new InfoForPrintTaskCallBack() {

			@Override
			public void onPrindDocument(PrintDocument printDocument) {
				System.out.print(printDocument);
				printDocuments = printDocument;
				if (printDocuments != null) {
					sendEmail();
				}
			}
		});
		// The "#" pattern gives a whole number without grouping, e.g. 1234.0 becomes "1234".
		DecimalFormat df = new DecimalFormat("#"); 
		String orderDate = order.getDate();
		String[] splipDate = orderDate.split("/");
		String transactionYear = splipDate[2];
		
		// Argument order is order number, document type, then year.
		infoForPrintTask.execute(new String[]{df.format(order.getOrder()),String.valueOf(docType),transactionYear});
		// Dismisses at once; the callback still runs later and can call sendEmail, which reads
		// this dialog's order.
		this.dismiss();
	}

	/**
	 * Move to the next state by showing the dialog of "SelectedProductsDialog"
	 */
	private void executeNextDialog() {
		// Copies the grid/list flag so the next dialog lays out products the same way.
		SelectedProductsListAdapter.switchToGrid = ProductListAdapter.switchToGrid;
		// Hands over the products loaded into adapter; adapter is null if onShow never ran.
		SelectedProductsDialog spd = new SelectedProductsDialog(getContext(), R.layout.selected_products_dialog , adapter.getList() , this);
		spd.show();
	}
	/**
	 * Builds MM/dd/yyyy with zero padding, e.g. March 5 gives "03/05/" followed by the year.
	 */
	private String getCurrentDate() {
		Calendar now = Calendar.getInstance();
		// Create a string representing the date in API input format
		int day = now.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = now.get(Calendar.MONTH) + 1;
		int year = now.get(Calendar.YEAR);

		return (((month < 10) ? "0" : "") + month + "/"
				+ ((day < 10) ? "0" : "") + day + "/" + year);
	}

	 /**
	  * "%.0f" rounds order and code to whole-number strings. The customer code comes from the
	  * static UniRequest.customer, which must already be set.
	  */
	 final  void sendEmail() {
		 SendMailLoadTask sendMailLoadTask = new  SendMailLoadTask(context);
		 sendMailLoadTask.execute(new String []{String.format("%.0f",order.getOrder()),String.format("%.0f",order.getCode()),String.valueOf(UniRequest.customer.getKod()), String.valueOf(docType)});

	 }
	public void loadDefaultStore() {
		// Passes this dialog to the task together with a Short 1, and sends today's date as the
		// only argument.
		DefaultStoreLoadTask storesTask = new DefaultStoreLoadTask(context,null,this,null,Short.valueOf("1"));
		storesTask.execute(new String[]{getCurrentDate()});
	}

	@Override
	public void onClick(View view) { 
		switch (view.getId()) {
		case R.id.print:

			// Printing is offered only on KITKAT (API 19) or later; older devices get the
			// not-supported message.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
				if (MiniPrinterFunctions.CheckPrinterStatus(context))
				{
					// intValue truncates the order number. The first flag is false here, while the
					// order list passes true.
					new PrintYesNoDialog(context,String.valueOf(order.getOrder().intValue()),docType+"",false,
							true,order.getDate(),null).show();
				}
				else{
					ExceptionDialog exDialog = new ExceptionDialog(context, context.getString(R.string.connection_error),
							context.getString(R.string.ok_button_text));
					exDialog.show();
				}
			}else{
				ExceptionDialog exDialog = new ExceptionDialog(context, context.getString(R.string.printer_not_support),
						context.getString(R.string.ok_button_text));
				exDialog.show();
			}
			break;
		case R.id.change:
			loadDefaultStore();
			break;
		case R.id.supplyBtn:
			// A value of 1 marks an open order (the list's open check box). Other orders get an
			// explanatory dialog instead.
			if (orderOpenStatus.intValue() == 1) {
				  supplyByDialog = new SupplyByDialog(context);
				 // Listening here lets onDismiss continue the flow once a supply type is chosen.
				 supplyByDialog.setOnDismissListener(this);
				 supplyByDialog.show();		
			}
			else{
				ExceptionDialog exDialog = new ExceptionDialog(context, context.getResources().getString(R.string.supply_order_title),
						context.getResources().getString(R.string.supply_order_msg));
				exDialog.show();
			}

			break;
			case R.id.sendMailBtn:
				callInfoForPrint();
				break;
		default:
			break;
		}
		// Runs for every view, after the specific handling.
		super.onClick(view);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// One listener serves both child dialog types, so the branch goes by the dialog's class.
		if (dialog instanceof SupplyByDialog) {
			// A null status means the supply dialog closed without a choice, so nothing follows.
			if ( supplyByDialog.getSupplyStatus() != null) {
				// Publishes the loaded products on the application singleton before the
				// order-details dialog opens.
				ComaxApplication.getInstance().setList(adapter.getList());
				OrderDetailsDialog orderDetailsDialog ;
				if (supplyByDialog.getSupplyStatus().intValue() == SUPPLY_BY_SHIPPING_ORDER) {
					orderDetailsDialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, null, (short) 11, order);
				}
				else {
					orderDetailsDialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, null, (short) 12, order);
				}
				// Listening again lets a submitted order-details dialog close this one too.
				orderDetailsDialog.setOnDismissListener(this);
				orderDetailsDialog.show();			
			}
		}

		else
		if (dialog instanceof OrderDetailsDialog) {
			boolean isSubmittedData =  ((OrderDetailsDialog)dialog).isSubmitted2();
			if (isSubmittedData)
			this.dismiss();
			
		}
	}

	@Override
	public void onPrindDocument(PrintDocument printDocument) {
		System.out.print(printDocument);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Document type 612 relabels the customer field as supplier.
		if (docType==612)
			customerField.setText(getContext().getResources().getString(R.string.supplier));
		order_code.setText(order.getName());
		// E.g. order 1234.0 shows as "1234", the order-from text, then the date.
		orderFrom.setText(String.format("%.0f", order.getOrder()) + " " + context.getString(R.string.order_from) + " " + order.getDate());
		this.total.setText(String.format("%.0f", order.getQuantity()));
		// Double.compare counts -0.0 as below 0.0, so a negative-zero amount is also shown in red.
		if (Double.compare(order.getMoney(), 0.0) < 0)
			this.money.setTextColor(Color.RED);
		else
			this.money.setTextColor(Color.parseColor("#555555")); 

		if (Double.compare(order.getQuantity(), 0.0) < 0)
			this.total.setTextColor(Color.RED);
		else
			this.total.setTextColor(Color.BLACK);
		
		this.money.setText(String.format("%.2f", order.getMoney()));
		// A new empty adapter is made on each show; the load task fills it asynchronously.
		adapter = new ProductsInOrderListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		this.list.setAdapter(adapter);

		order_load_task = new ExistingOrderDetailsLoadTask(this.getContext(), this.adapter);
		order_load_task.execute(String.format("%.0f", order.getCode())); 
	}


	/**
	 * Called with the order detail params. executeNextDialog() runs unless the customer is
	 * blocked, also when params is null.
	 */
	public void setParams(OrderDetailParams params) {
		// showWarning really means "go on". An obligo of zero or less with the block flag set
		// stops the flow, and its message is shown whether or not the customer is blocked. E.g.
		// obligo 0 with block true: error dialog shown, no next dialog.
		boolean showWarning = true;
		if (params != null) {

			// in case we have obligo params
			if (params.getObligo() != null) {
				if (params.getObligo() <= 0) {
					showWarning = !params.isObligoSwBlockCustomer();

					if (!TextUtils.isEmpty(params.getObligoMessageToDisplay()))
						Utils.showErrorDialog(getContext(), getContext().getString(R.string.obligo_title), params.getObligoMessageToDisplay());
				}
			}

			if (showWarning) {
				SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				String defaultStoreName = myPrefs.getString("prefStoreName", null);
				String defaultStoreId = myPrefs.getString("prefStoreId", null);
				String defaultStoreCompanyId = myPrefs.getString("prefCompanyId", null);
				// The params are stored globally even when no default store is set.
				UniRequest.params = params;
				// Any stored preference passes this check, but the inner check still needs a
				// company id that matches the chosen branch.
				if (defaultStoreName != null || defaultStoreId != null || defaultStoreCompanyId != null){

					// if we have params, we have store, but we first check if the default store is relevant to the branch we chose
					if(defaultStoreCompanyId != null && defaultStoreCompanyId.equals(UniRequest.branch.getC())){

						UniRequest.params.setStoreC(defaultStoreId);
						UniRequest.params.setStoreNm(defaultStoreName);
					}
				}
			}
		}
		if (showWarning)
			executeNextDialog();
	}
}
