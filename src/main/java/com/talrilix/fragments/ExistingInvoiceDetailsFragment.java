/*
 * Shows one stored customer document: its header, its line items and its totals. newInstance packs
 * the doc type and the document into the arguments. createContent then binds the views and picks
 * the title from the doc type. After that, onActivityCreated reads the document, fills the header
 * and starts ExistingInvoiceDetailsLoadTask to fill the list adapter. setTotalAmount sets the
 * money field. The email button runs InfoForPrintTask, whose callback goes into printDocument and
 * then sendEmail. The print button checks the API level and the printer before it opens
 * PrintYesNoDialog.
 */
package com.talrilix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.objects.PrintDocument;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ExistingInvoiceDetailsLoadTask;
import com.talrilix.tasks.InfoForPrintTask;
import com.talrilix.tasks.SendMailLoadTask;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for all three buttons in onClick, which dispatches on the view id.
 */
public class ExistingInvoiceDetailsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The host activity, used only to go back when the close button is pressed.
	 */
	private MasterActivity m;
	
	private ListView list = null;
	private TextView order_code = null;
	private TextView orderFrom = null;
	private TextView total = null;
	private TextView money = null;
	private Button close;
	private Button sendEmail;
	private FloatingActionButton printFab;

	private ExistingInvoiceDetailsLoadTask order_load_task = null;
	private ProductsInOrderListAdapter adapter = null;

	/**
	 * Stays null until onActivityCreated, so onClick, sendEmail and printDocument depend on that
	 * step having run.
	 */
	private CustomerDocument order = null;
	private PrintDocument printDocuments;
	/**
	 * If there are no arguments, "0" stays, matches no case in the title switch and keeps the
	 * default title. If the arguments lack the key, getString gives null and Integer.parseInt
	 * throws NumberFormatException.
	 */
	private String docType = "0";
	private String title;
	private LinearLayout oldTitle;
	private Context context;
	public ExistingInvoiceDetailsFragment() {
	}
	
	/**
	 * Resolves path under the external storage root. Returns true if the folder already exists or
	 * mkdirs creates it, and false only when creation fails, which is also logged.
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
	 * The keys "docType" and "document" must match the reads in createContent and
	 * onActivityCreated. The document travels as a Serializable.
	 */
	public static ExistingInvoiceDetailsFragment newInstance (String docType, CustomerDocument document) {
		ExistingInvoiceDetailsFragment fragment = new ExistingInvoiceDetailsFragment();
		
		Bundle args = new Bundle();
		args.putString("docType", docType);
		args.putSerializable("document", document);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected final View createContent (final LayoutInflater inflater, ViewGroup container) {
		View fragmentView = inflater.inflate(R.layout.fragment_existing_invoice_details, container, false);
		// The host must be a MasterActivity, or this cast throws ClassCastException.
		m = (MasterActivity) getActivity();
		oldTitle = (LinearLayout) fragmentView.findViewById(R.id.layout_title_old);
		oldTitle.setVisibility(View.GONE);
		context = this.getContext();
		printFab = getPrintFab();
		sendEmail = getBtn_send_email();
		close = getCancel_btn();
		close.setOnClickListener(this);
		printFab.setOnClickListener(this);
		sendEmail.setOnClickListener(this);
		list = (ListView) fragmentView.findViewById(R.id.list);
		order_code = (TextView) fragmentView.findViewById(R.id.order_code);
		orderFrom = (TextView) fragmentView.findViewById(R.id.order_from);
		total = (TextView) fragmentView.findViewById(R.id.total);
		money = (TextView) fragmentView.findViewById(R.id.money);
			
		if (getArguments() != null) {
			docType = getArguments().getString("docType");
		}

		// The title depends on the document type
		title = getString(R.string.title_existing_inv_details);
        switch (Integer.parseInt(docType)) {
            case 616:
                title = getString(R.string.title_existing_inv_details);
                break;
            case 650:
                title = getString(R.string.title_existing_trn_details);
                break;
            case 670:
                title = getString(R.string.title_existing_ret_details);
                break;
            case 671:
                title = getString(R.string.title_existing_cha_details);
        }
		
		return fragmentView;
	}
	
	@Override
	protected final String getTitleText() {
		return title;
	}

	@Override
	protected final int getTitleColor() {
		Resources resources = this.getResources();
		return resources.getColor(R.color.title_invoice);
	}

	@Override
	protected final int getLineColor() {
		Resources resources = this.getResources();
		return resources.getColor(R.color.title_invoice_line);
	}
	
	@Override
	public void onActivityCreated (@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// The document is read here, after createContent, so every view field is already bound.
		order = (CustomerDocument) getArguments().getSerializable("document");
		
		// Any exception, such as a null customer in UniRequest, is only printed. The header may
		// then be partly filled and the load task not started.
		try {
			order_code.setText(UniRequest.customer.getName());
			// "%.0f" drops the fraction with half-up rounding, so a document number of 1234.0
			// shows as "1234".
			orderFrom.setText(String.format("%.0f", order.getDocument()) + " " + context.getString(R.string.from_date) + " " + order.getDate());
			total.setText(String.format("%.0f", order.getQuantity()));
			// Double.compare puts -0.0 below 0, so -0.0 turns red. NaN counts as larger and stays
			// black.
			if (Double.compare(order.getQuantity(), 0) < 0) {
				total.setTextColor(Color.RED);
			} else {
				total.setTextColor(Color.BLACK);
			}
			// The adapter starts with no data. The load task fills it, keyed by the document's C
			// value with no decimals.
			adapter = new ProductsInOrderListAdapter(getContext(), R.id.row_existing_order_details, null);
			list.setAdapter(adapter);

			order_load_task = new ExistingInvoiceDetailsLoadTask(getContext(), adapter, null, this);
			order_load_task.execute(String.format("%.0f", order.getC()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_email_btn:
			InfoForPrintTask infoForPrintTask = new InfoForPrintTask(context, new InfoForPrintTask.InfoForPrintTaskCallBack() {
				@Override
				public void onPrindDocument(PrintDocument printDocument) {
					printDocument(printDocument);
				}
			});
			String date="";
			DecimalFormat format = new DecimalFormat("");
			// Keeps the third "/" field of the document date. A date with fewer than three fields
			// throws ArrayIndexOutOfBoundsException, which nothing catches.
			String[] params = order.getDate().split("/");
			date = params[2];
			// Parameter order: document number, doc type, then that date field.
			infoForPrintTask.execute(String.format("%.0f", order.getDocument()), docType, date);
		break;
            case R.id.cancel_btn:
                m.onBackPressed();
                break;
            case R.id.print_fab:
                Log.w("atf", "" + order.getC().intValue());

                // Printing is offered only on API 19 and above. Older devices get an alert.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    boolean isCanPrint = MiniPrinterFunctions.CheckPrinterStatus(context);
                    if (isCanPrint) {
                        // intValue truncates the document number, so 12.9 becomes "12".
                        new PrintYesNoDialog(context, String.valueOf(order.getDocument().intValue()), docType, true, true, order.getDate(),order).show();
                    } else {
                        // The dismiss listener is empty, so this alert only informs the user.
                        DialogUtils.showComaxAlertDialog(getString(R.string.dialog_cancel_attention), getString(R.string.order_print_printer_not_work_message), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }

                } else {
                    DialogUtils.showComaxAlertDialog(getString(R.string.dialog_cancel_attention), getString(R.string.order_print_chip_problem_message), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
                break;
        }
	}
	/**
	 * Stamps the current local time as dd/MM/yyyy HH:mm, copies the branch details from
	 * UniRequest.branch and sums each product's Cmt into the item total. For example, quantities
	 * 2, 3 and -1 give 4, and an empty list gives 0. It keeps the document in a field and then
	 * sends the email, which passes only ids and the doc type.
	 */
	public void printDocument(PrintDocument printDocuments) {
		Calendar c = Calendar.getInstance();
	    @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    String currentDate = df.format(c.getTime());
		printDocuments.setDate(currentDate);
		printDocuments.setCompanyName(UniRequest.branch.getName());
		printDocuments.setCompanyId(UniRequest.branch.getC());
		printDocuments.setPhoneNumber(UniRequest.branch.getTel());
        printDocuments.setStreet(UniRequest.branch.getStreet());
        printDocuments.setStreetNo(UniRequest.branch.getStreetNo());
        printDocuments.setCityNm(UniRequest.branch.getCityNm());
		printDocuments.setDocType(docType);
		printDocuments.setRegisteredBusiness(UniRequest.branch.getRegisteredBusiness());
		double sum=0;
		List<Product> listItems = printDocuments.getProductsList();
		// A null product list would throw NullPointerException here.
		for(Product p:listItems){
		double qty = 	p.getCmt();
		 sum = sum + qty;
		}
		printDocuments.setTotalItems(sum);
		this.printDocuments=printDocuments;

		 sendEmail();
	}

	public void sendEmail() {
		// Four string arguments, in order: document number, document C, customer Kod and doc type.
		SendMailLoadTask sendMailLoadTask = new SendMailLoadTask(context);
		sendMailLoadTask.execute(String.format("%.0f", order.getDocument()),
				String.format("%.0f", order.getC()),
				String.valueOf(UniRequest.customer.getKod()),
				docType);
	}
	/**
	 * Formats to two decimals in the default locale, so -12.5 shows as "-12.50" in red.
	 */
	public void setTotalAmount(double value) {
		if (Double.compare(value, 0) < 0) {
			money.setTextColor(Color.RED);
		} else {
			money.setTextColor(Color.BLACK);
		}
		money.setText(String.format("%.2f", value));
	}
}
