/*
 * Shows one invoice whose type is 650–656 as a header plus a list of detail rows, and lets the
 * user step to neighbouring rows of the list that opened it. The header comes straight from the
 * Invoice, and the rows arrive later when InvoiceDetailsLoadTask calls update with a list. Prev
 * and next move position within the shared SimpleAdapter. A neighbour in the 650–656 range is
 * reloaded in this dialog; any other type is handed to OpenInvoiceDetailsDialog at the same
 * position, and this dialog is dismissed. onShow creates the row adapter that update fills, so
 * loading starts only once the dialog is shown.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.InvoiceDetailsListAdapter;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Invoice;
import com.talrilix.tasks.InvoiceDetailsLoadTask;

import java.util.ArrayList;

public class OpenInvoiceDetails650Dialog extends ComaxDialog
		implements DialogInterface.OnShowListener, Updateable {

	private ListView table = null;
	private TextView type = null;
	private TextView number = null;
	private TextView from = null;
	private Button prev = null;
	private Button next = null;
	
	private InvoiceDetailsLoadTask invoice_load_task = null;
	private InvoiceDetailsListAdapter adapter = null;
	
	private SimpleAdapter parentAdapter = null;
	private Invoice invoice = null;
	/**
	 * Mode 1 sends the task only the invoice key from getC; any other value adds a second
	 * argument, "mode".
	 */
	private short mode = 1;
	/**
	 * Index of the current invoice within parentAdapter; prev and next keep it between 0 and
	 * getCount() - 1.
	 */
	private int position = 0;
	
	public OpenInvoiceDetails650Dialog(Context context, int layout, Invoice invoice, int position, SimpleAdapter parentAdapter, short mode) {
		super(context, layout);
		this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		this.setLeftTopMargins(120, 54);
		this.invoice = invoice;
		this.position = position;
		this.parentAdapter = parentAdapter;
		this.mode = mode;
		
		// Table
		this.table = (ListView)this.findViewById(R.id.invoiceDetailsDialogList1);
		// Headers
		this.type = (TextView)this.findViewById(R.id.invoiceDetailsType);
		this.number = (TextView)this.findViewById(R.id.invoiceDetailsNumber);
		this.from = (TextView)this.findViewById(R.id.invoiceDetailsFrom);
		// Navigation buttons
		this.prev = (Button)this.findViewById(R.id.invoiceDetailsPrev);
		this.next = (Button)this.findViewById(R.id.invoiceDetailsNext);
		
		// Loading is started from onShow, not here, so the row adapter exists before any result
		// arrives.
		this.setOnShowListener(this);
		this.prev.setOnClickListener(this);
		this.next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int button = v.getId();
		
		switch(button) {
			case R.id.invoiceDetailsPrev:
				// Already on the first row: only a toast is shown and the position does not move.
				if (this.position <= 0) {
					Toast.makeText(this.getContext(),
							R.string.invoices_dialog_error_no_prev_item, Toast.LENGTH_SHORT).show();
				} else {
					this.position--;
					this.invoice = (Invoice)this.parentAdapter.getItem(this.position);
					// Inclusive range check: type 652 reloads in place, while type 660 switches to
					// the general details dialog.
					if (invoice.getType() >= 650 && invoice.getType() <= 656) {
						this.invoice_load_task = new InvoiceDetailsLoadTask(this.getContext(), this);
						if (this.mode == 1) {
							invoice_load_task.execute(new String[] {this.invoice.getC().toString()});
						} else {
							invoice_load_task.execute(new String[] {this.invoice.getC().toString(), "mode"});
						}
					} else {
						// The replacement dialog gets the same adapter, position and mode, so
						// navigation carries on from this row.
						OpenInvoiceDetailsDialog dialog = new OpenInvoiceDetailsDialog(
								this.getContext(), this.invoice, this.position, this.parentAdapter, this.mode);
						dialog.show();
						this.dismiss();
					}
				}
				break;
			case R.id.invoiceDetailsNext:
				// The last valid index is getCount() - 1; with 10 rows, position 9 cannot advance.
				if (this.position >= this.parentAdapter.getCount() - 1) {
					Toast.makeText(this.getContext(),
							R.string.invoices_dialog_error_no_prev_item, Toast.LENGTH_SHORT).show();
				} else {
					this.position++;
					this.invoice = (Invoice)this.parentAdapter.getItem(this.position);
					if (invoice.getType() >= 650 && invoice.getType() <= 656) {
						this.invoice_load_task = new InvoiceDetailsLoadTask(this.getContext(), this);
						if (this.mode == 1) {
							invoice_load_task.execute(new String[] {this.invoice.getC().toString()});
						} else {
							invoice_load_task.execute(new String[] {this.invoice.getC().toString(), "mode"});
						}
					} else {
						OpenInvoiceDetailsDialog dialog = new OpenInvoiceDetailsDialog(
								this.getContext(), this.invoice, this.position, this.parentAdapter, this.mode);
						dialog.show();
						this.dismiss();
					}
				}
				break;
		}
		
		// Every click, including one that has just dismissed this dialog, is also passed to the
		// base class.
		super.onClick(v);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.type.setText(this.invoice.getType().toString());
		this.number.setText(this.invoice.getDocument().toString());
		this.from.setText(this.invoice.getDate());
		
		// A fresh, empty row adapter is built on each show; update relies on it being set.
		this.adapter = new InvoiceDetailsListAdapter(this.getContext(), 0, null, this);
		this.table.setAdapter(adapter);
		this.invoice_load_task = new InvoiceDetailsLoadTask(this.getContext(), this);
		
		if (this.mode == 1) {
			invoice_load_task.execute(new String[] {this.invoice.getC().toString()});
		} else {
			invoice_load_task.execute(new String[] {this.invoice.getC().toString(), "mode"});
		}
	}

	@Override
	public void update(Object o) {
		// onClick has already swapped invoice to the new row, so the header changes together with
		// the rows when the task returns.
		this.type.setText(this.invoice.getType().toString());
		this.number.setText(this.invoice.getDocument().toString());
		this.from.setText(this.invoice.getDate());
		
		ArrayList list = (ArrayList)o;
		// Clearing before adding keeps rows of the previous invoice from mixing with the new ones.
		this.adapter.clear();
		this.adapter.addItems(list);
	}
}
