/*
 * Shows the header of one inventory document and loads its product lines into a list. The
 * constructor binds views and registers the listeners. onShow fills the header from the Inventory
 * object, creates a fresh adapter and starts an ExistingInventoryDetailsLoadTask keyed by the
 * inventory's C value as a whole number. The print button checks the Android version and the
 * printer status before opening a PrintYesNoDialog. If either check fails, it shows an
 * ExceptionDialog with the reason.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.objects.Inventory;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ExistingInventoryDetailsLoadTask;

public class ExistingInventoryDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener  {	
	private ListView 						list 					= null;
	private TextView						order_code				= null;
	private TextView						customerField			= null;
	private TextView						orderFrom				= null;
	private TextView						total					= null;
	private TextView						money					= null;
	private Button							print_button			= null;
	private ExistingInventoryDetailsLoadTask 	inventory_load_task		= null;
	private ProductsInOrderListAdapter		adapter					= null;
	private Inventory					inventory				= null;
	private int 							docType;
	
	public ExistingInventoryDetailsDialog(Context context, int style, Inventory inventory, int docType) {
		super(context,style);	
		// Anchors the dialog to the bottom-right corner with no margin offset.
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(0, 0);
		this.inventory=inventory;
		this.docType=docType;
		list 							= (ListView) 									findViewById(R.id.itemslist);
		this.order_code					= (TextView) 									findViewById(R.id.ordernumField);
		this.customerField				= (TextView) 									findViewById(R.id.customerField);
		this.orderFrom					= (TextView) 									findViewById(R.id.orderdateField);
		this.total						= (TextView) 									findViewById(R.id.totalitemsField);
		this.money						= (TextView) 									findViewById(R.id.totalmoneyField);
		this.print_button				= (Button)										findViewById(R.id.printBtn);
		print_button.setOnClickListener(this);
		setOnShowListener(this);			
	}
	
	@Override
	public void onClick(View v) {
		ExceptionDialog d;
		switch (v.getId()) {
		case R.id.printBtn:
			// Printing needs KitKat (API 19) or later; older systems get a not-supported error
			// dialog instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {			
				if (MiniPrinterFunctions.CheckPrinterStatus(context)) {
				        // The document number goes as an integer string and docType as text; no
				        // CustomerDocument is passed, unlike the invoice dialog's print call.
				        PrintYesNoDialog p = new PrintYesNoDialog(context,String.valueOf(inventory.getDoc().intValue()),docType+"",
				                                                  false,true,inventory.getDate(),null);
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
		}
		// The base class handles every click after the switch, including the print button.
		super.onClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens a nested details dialog for the tapped row with a fixed layout and docType 416.
		ExistingInventoryDetailsDialog dialog = new ExistingInventoryDetailsDialog(getContext(), R.layout.existing_transfer_document_detail_dialog,(Inventory)adapter.getItem(arg2),416);
		dialog.show();	
		
	}

	@Override
	public void onShow(DialogInterface arg0) {
		// Only docType 612 relabels the customer field; other types keep the text from the layout.
		if (docType == 612)
			customerField.setText(getContext().getResources().getString(R.string.spinner_title_search_by_exist_inventory));
		// %.0f prints the document number as a whole number, so 1234.0 shows as 1234.
		order_code.setText(String.format("%.0f",inventory.getDoc()));
		orderFrom.setText(inventory.getDate());
		total.setText(String.format("%.0f",inventory.getQuantity()));
		// Negative values are shown in red. Double.compare orders -0.0 below 0, so a negative zero
		// is red too.
		money.setTextColor((Double.compare(inventory.getMoney(), 0) < 0) ? Color.RED : Color.parseColor("#555555"));
		total.setTextColor((Double.compare(inventory.getQuantity(), 0) < 0) ? Color.RED : Color.BLACK);
		money.setText(String.format("%.2f",inventory.getMoney()));
		// A new adapter is created on every show, so reopening the dialog starts from an empty
		// list that the load task then fills.
		adapter = new ProductsInOrderListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		list.setAdapter(adapter);
		inventory_load_task = new ExistingInventoryDetailsLoadTask(getContext(), adapter);
		// The task starts only after the adapter is attached to the list, so rows it adds appear
		// there.
		inventory_load_task.execute(String.format("%.0f",inventory.getC()));
		
	}
}
