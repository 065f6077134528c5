/*
 * Shows one transfer document: number, date, quantity and amount in the header, and a product list
 * filled in the background from the document's identifier once the dialog is shown. The only wired
 * button prints the document on the mini printer after checking the API level and the printer's
 * status. The constructor sets the layout's operation label to the transfer-receipt text.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.objects.TransferDocuments;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ExistingTransferDetailLoadTask;

public class ExistingTransferDocumentDetailDialog extends ComaxDialog implements DialogInterface.OnShowListener,
		View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView list = null;
	private TextView order_code = null;
	private TextView customerField = null;
	private TextView orderFrom = null;
	private TextView total = null;
	private TextView money = null;
	private Button print_button = null;

	private ExistingTransferDetailLoadTask transfer_load_task = null;  
	private ProductsInOrderListAdapter adapter = null;  

	private TransferDocuments transferDocuments= null;
	/**
	 * 612 switches the customer label to supplier; the value is also passed to the print dialog as
	 * text.
	 */
	private int docType;
	/**
	 * As in onItemClick below, the theme argument carries a layout resource, because views are
	 * looked up right after super.
	 */
	public ExistingTransferDocumentDetailDialog(Context context, int theme, TransferDocuments transferDocuments, int docType) {
		super(context, theme);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);

		this.transferDocuments = transferDocuments;
		this.docType = docType;

		this.list = (ListView)findViewById(R.id.list);
		this.order_code = (TextView)findViewById(R.id.custom_header_bold); 
		this.customerField = (TextView)findViewById(R.id.customer);
		// Read once here and not kept as a field.
		TextView basicOperationTV = (TextView) findViewById(R.id.add_order_number);
		basicOperationTV.setText(R.string.move_receipt);
		this.orderFrom = (TextView)findViewById(R.id.custom_header_normal);
		this.total = (TextView)findViewById(R.id.total);
		this.money = (TextView)findViewById(R.id.money);


		this.print_button = (Button)findViewById(R.id.print);
		this.print_button.setOnClickListener(this);
		this.setOnShowListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.print:
			// Printing needs KITKAT (API 19) or later; otherwise the not-supported message is
			// shown.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
				if (MiniPrinterFunctions.CheckPrinterStatus(context))
				{
					// intValue truncates the document number; the flags match those of the order
					// details dialog.
					new PrintYesNoDialog(context,String.valueOf(transferDocuments.getDoc().intValue()),docType+"",false,
							true,transferDocuments.getDate(),null).show();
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
		default:
			break;
		}
		super.onClick(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Opens a nested detail dialog for the item at that position with document type 470.
		ExistingTransferDocumentDetailDialog dialog = new ExistingTransferDocumentDetailDialog(getContext(), R.layout.existing_transfer_document_detail_dialog , 
				(TransferDocuments)adapter.getItem(position),470);
		dialog.show();
	}

	@Override
	public void onShow(final DialogInterface dialog) {

		if (docType==612)
			customerField.setText(getContext().getResources().getString(R.string.supplier));

		// The document number is shown as a whole number, e.g. 57.0 becomes "57".
		order_code.setText(String.format("%.0f", transferDocuments.getDoc()));
		orderFrom.setText(transferDocuments.getDate());
		this.total.setText(String.format("%.0f", transferDocuments.getQuantity()));
		// Negative amounts, -0.0 included through Double.compare, are shown in red; others in
		// gray.
		if (Double.compare(transferDocuments.getMoney(), 0.0) < 0)
			this.money.setTextColor(Color.RED);
		else
			this.money.setTextColor(Color.parseColor("#555555"));

		if (Double.compare(transferDocuments.getQuantity(), 0.0) < 0)
			this.total.setTextColor(Color.RED);
		else
			this.total.setTextColor(Color.BLACK);
		this.money.setText(String.format("%.2f", transferDocuments.getMoney()));
		adapter = new ProductsInOrderListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		this.list.setAdapter(adapter);

		// The load is keyed on getC() formatted as a whole number and fills the adapter created
		// just before.
		transfer_load_task = new ExistingTransferDetailLoadTask(this.getContext(), this.adapter);
		transfer_load_task.execute(String.format("%.0f", transferDocuments.getC()));  
	}
}
