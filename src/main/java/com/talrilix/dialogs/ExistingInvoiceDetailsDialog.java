/*
 * Shows one customer document, loads its product lines, and lets the user print it or send it by
 * email. The constructor binds views and picks the window title from docType. onShow fills the
 * header from the current customer and the document, then starts ExistingInvoiceDetailsLoadTask
 * with the adapter and this dialog. setTotalAmount and printDocument are the public entry points
 * for showing the total and preparing a print document. printDocument and the email button both
 * end in sendEmail, which starts the mail task and closes the dialog.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.objects.PrintDocument;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ExistingInvoiceDetailsLoadTask;
import com.talrilix.tasks.SendMailLoadTask;
import com.talrilix.utils.UniRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExistingInvoiceDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener {
	private ListView 						list 					= null;
	private TextView						order_code				= null;
	private TextView						orderFrom				= null;
	private TextView						total					= null;
	private TextView						money					= null;
	private TextView						windowTitle				= null;
	private Button							print_button			= null;
	private ExistingInvoiceDetailsLoadTask 	order_load_task			= null;
	private ProductsInOrderListAdapter		adapter					= null;
	private CustomerDocument				order					= null;
	private String							docType;
    private PrintDocument                   printDocuments;
    private Button                          mSendEmailBtn;
    private String                 			title;

	public ExistingInvoiceDetailsDialog(Context context, int style, CustomerDocument order, String docType) {
		super(context,style);	
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		this.order				= order;
		this.docType			= docType;

		list 					= (ListView) 			findViewById(R.id.itemslist);
		this.order_code			= (TextView) 			findViewById(R.id.ordernumField);
		this.orderFrom			= (TextView) 			findViewById(R.id.orderdateField);
		this.total				= (TextView) 			findViewById(R.id.totalitemsField);
		this.money				= (TextView) 			findViewById(R.id.totalmoneyField);
		this.print_button		= (Button)				findViewById(R.id.printBtn);
		mSendEmailBtn			= (Button)				findViewById(R.id.sendEmailBtn);
		windowTitle        		= (TextView)			findViewById(R.id.titleText);
		// This is the fallback title for any docType not matched below; only four codes map to
		// string resources.
		title = "Order";
		// Integer.parseInt throws NumberFormatException for a non-numeric docType, so callers must
		// pass digits.
		switch (Integer.parseInt(docType)) {
			case 671:
				title = getContext().getResources().getString(R.string.movaf_mashaa);
				break;
			case 652:
				title = getContext().getResources().getString(R.string.menu_taslum);
				break;
			case 616:
				title = getContext().getResources().getString(R.string.menu_delivery);
				break;
			case 650:
				title = getContext().getResources().getString(R.string.menu_invoice);
				break;
		}
		windowTitle.setText(title);
		print_button.setOnClickListener(this);
        mSendEmailBtn.setOnClickListener(this);

		setOnShowListener(this);
	}

	/**
	 * Creates the path under external storage, including missing parents. Returns true when the
	 * folder exists or was made, and false only when mkdirs fails.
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

    private void sendEmail(){
        // Sends the document number and C as whole-number strings, the customer's code and
        // docType. The dialog closes right after the task starts, without waiting for its result.
        new SendMailLoadTask(context).execute(String.format("%.0f",order.getDocument()), String.format("%.0f",order.getC()), String.valueOf(UniRequest.customer.getKod()),docType);
    	dismiss();
    }
	@Override
	public void onClick(View v) {
		ExceptionDialog d;
		switch (v.getId()) {
		case R.id.printBtn:
            Log.w("atf", "" + order.getC().intValue());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (MiniPrinterFunctions.CheckPrinterStatus(context)) {
                     PrintYesNoDialog p = new PrintYesNoDialog(context,String.valueOf(order.getDocument().intValue()),
                             docType, true,true,order.getDate(),order);
                     p.show();
				}
				else {
					 d = new ExceptionDialog(context,context.getString(R.string.printer_off),context.getString(R.string.error_message));
						d.show();
				}
			}
			else {
				d = new ExceptionDialog(context,context.getString(R.string.not_supported_printer),context.getString(R.string.error_message));
				d.show();
			}
			// Without this break a print click would fall through into the email case and also
			// send the mail.
			break;
		case R.id.sendEmailBtn:
            sendEmail();

            break;
		}
		// The base class sees every click after the switch, including print and email.
		super.onClick(v);
	}

	@Override
	public void onShow(DialogInterface arg0) {
		// The first header field shows the current customer's name. The next field combines number
		// and date, like "1234 <from_date text> <date>".
		order_code.setText(UniRequest.customer.getName());
		orderFrom.setText(String.format("%.0f",order.getDocument())+ " "+context.getString(R.string.from_date)+" "+order.getDate() );
		total.setText(String.format("%.0f",order.getQuantity()));
		total.setTextColor((Double.compare(order.getQuantity(), 0) < 0) ? Color.RED : Color.BLACK);
		// A new adapter on each show means reopening starts from an empty list for the load task
		// to fill.
		adapter = new ProductsInOrderListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		list.setAdapter(adapter);
		order_load_task = new ExistingInvoiceDetailsLoadTask(getContext(), adapter, this, null);
		order_load_task.execute(String.format("%.0f",order.getC()));

	}

    public void printDocument (PrintDocument printDocuments) {
        Calendar c = Calendar.getInstance();
        // Stamps the current time in dd/MM/yyyy HH:mm form, using the device's default time zone
        // and locale.
        printDocuments.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getTime()));
        printDocuments.setCompanyName(UniRequest.branch.getName());
        printDocuments.setCompanyId(UniRequest.branch.getC());
        printDocuments.setPhoneNumber(UniRequest.branch.getTel());
        printDocuments.setStreet(UniRequest.branch.getStreet());
        printDocuments.setStreetNo(UniRequest.branch.getStreetNo());
        printDocuments.setCityNm(UniRequest.branch.getCityNm());
        printDocuments.setDocType(docType);
        printDocuments.setRegisteredBusiness(UniRequest.branch.getRegisteredBusiness());
        // Total items is the sum of each product's Cmt; quantities 2, 3.5 and 1 give 6.5, and an
        // empty list gives 0.
        double totalItems = 0;
        for (Product p : printDocuments.getProductsList()) {
            totalItems += p.getCmt();
        }
        printDocuments.setTotalItems(totalItems);
        this.printDocuments = printDocuments;
        // Starts the mail task and closes the dialog once the document has been filled and stored.
        sendEmail();
    }
	/**
	 * Shows the total with two decimal places, in red when negative, so -12.5 is shown as -12.50
	 * in red.
	 */
	public void setTotalAmount(double totalPrice) {
		money.setTextColor((Double.compare(totalPrice, 0) < 0) ? Color.RED : Color.BLACK);
		money.setText(String.format("%.2f",totalPrice));
	}
}
