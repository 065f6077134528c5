/*
 * Shows every field of one invoice in separate text views and lets the user step through the rows
 * of the list that opened it. onShow starts InvoiceDetailsLoadTask with the invoice key, and
 * update receives the loaded Invoice, clears all views and fills them again. Prev and next move
 * position within the shared SimpleAdapter. A neighbour outside the 650–656 type range reloads
 * here by calling onShow again, while one inside it is handed to OpenInvoiceDetails650Dialog and
 * this dialog is dismissed.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Invoice;
import com.talrilix.tasks.InvoiceDetailsLoadTask;

public class OpenInvoiceDetailsDialog extends ComaxDialog
		implements DialogInterface.OnShowListener,
		View.OnClickListener,
		Updateable {
	
	private Context context;
	private Button prev = null;
	private Button next = null;
	
	private TextView type = null;
	private TextView document = null;
	private TextView line = null;
	private TextView account = null;
	private TextView accountCode = null;
	private TextView alternateAccount = null;
	private TextView alternateAccountCode = null;
	private TextView money = null;
	private TextView typeName = null;
	private TextView reference = null;
	private TextView details = null;
	private TextView documentDate = null;
	private TextView paymentDue = null;
	private TextView activityDate = null;
	private TextView accountingDate = null;
	
	/**
	 * Replaced by the loaded Invoice in update; before that it is the adapter row used to start
	 * the load.
	 */
	private Invoice invoice = null;
	private int position = 0;
	private short mode = 1;
	/**
	 * The list of the dialog that opened this one; prev and next index into it by position.
	 */
	private SimpleAdapter adapter = null;
	
	public OpenInvoiceDetailsDialog(Context context, Invoice invoice, int position, SimpleAdapter adapter, short mode) {
		super(context, R.layout.open_invoice_details_dialog);
		// Keeps the soft keyboard hidden on open, and pans the window instead of resizing it when
		// the keyboard appears.
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setLeftTopMargins(120, 54);
		// Lets the back key dismiss the dialog.
		this.setCancelable(true);
		this.invoice = invoice;
		this.position = position;
		this.adapter = adapter;
		this.mode = mode;
		
		this.prev = (Button)this.findViewById(R.id.invoiceDetailsPrev);
		this.next = (Button)this.findViewById(R.id.invoiceDetailsNext);
		
		this.type = (TextView)this.findViewById(R.id.invoiceDetailsType);
		this.document = (TextView)this.findViewById(R.id.invoiceDetailsDocument);
		this.line = (TextView)this.findViewById(R.id.invoiceDetailsLine);
		this.account = (TextView)this.findViewById(R.id.invoiceDetailsAccount);
		this.accountCode = (TextView)this.findViewById(R.id.invoiceDetailsAccountCode);
		this.alternateAccount = (TextView)this.findViewById(R.id.invoiceDetailsAlternateAccount);
		this.alternateAccountCode = (TextView)this.findViewById(R.id.invoiceDetailsAlternateAccountCode);
		this.money = (TextView)this.findViewById(R.id.invoiceDetailsMoney);
		this.typeName = (TextView)this.findViewById(R.id.invoiceDetailsTypeName);
		this.reference = (TextView)this.findViewById(R.id.invoiceDetailsReference);
		this.details = (TextView)this.findViewById(R.id.invoiceDetailsDetails);
		this.documentDate = (TextView)this.findViewById(R.id.invoiceDetailsDocumentDate);
		this.paymentDue = (TextView)this.findViewById(R.id.invoiceDetailsPaymentDue);
		this.activityDate = (TextView)this.findViewById(R.id.invoiceDetailsActivityDate);
		this.accountingDate = (TextView)this.findViewById(R.id.invoiceDetailsAccountingDate);
		
		this.setOnShowListener(this);
		this.prev.setOnClickListener(this);
		this.next.setOnClickListener(this);
	}

	/**
	 * Blanks every field so that nothing from the previous invoice stays. update depends on this,
	 * because it leaves the alternate account fields untouched when they hold no value.
	 */
	public void clear() {
		this.type.setText("");
		this.document.setText("");
		this.line.setText("");
		this.account.setText("");
		this.accountCode.setText("");
		this.alternateAccount.setText("");
		this.alternateAccountCode.setText("");
		this.money.setText("");
		this.typeName.setText("");
		this.reference.setText("");
		this.details.setText("");
		this.documentDate.setText("");
		this.paymentDue.setText("");
		this.activityDate.setText("");
		this.accountingDate.setText("");
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.invoiceDetailsClose: {
				this.dismiss();
				break;
			}
			case R.id.invoiceDetailsPrev:
				// First row reached: only a toast is shown and the position is unchanged.
				if (this.position <= 0) {
					Toast.makeText(getContext(),
							getContext().getString(R.string.invoices_dialog_error_no_prev_item), Toast.LENGTH_SHORT).show();
				} else {
					this.position--;
					this.invoice = (Invoice)this.adapter.getItem(this.position);
					
					// Types 650–656 need the list-style dialog, so this one hands over position,
					// adapter and mode and then dismisses itself.
					if (invoice.getType() >= 650 && invoice.getType() <= 656) {
						OpenInvoiceDetails650Dialog dialog = new OpenInvoiceDetails650Dialog(
								this.getContext(), R.layout.open_invoice_details_650_dialog, this.invoice, this.position, this.adapter, this.mode);
						dialog.show();
						this.dismiss();
					} else {
						// Calling onShow directly reruns the load for the new invoice without
						// reshowing the dialog; the old values stay visible until update runs.
						this.onShow(this);
					}
				}
				break;
			case R.id.invoiceDetailsNext:
				// Stops at index getCount() - 1, the last row.
				if (this.position >= this.adapter.getCount() - 1) {
					Toast.makeText(getContext(),
							getContext().getString(R.string.invoices_dialog_error_no_prev_item), Toast.LENGTH_SHORT).show();
				} else {
					this.position++;
					this.invoice = (Invoice)this.adapter.getItem(this.position);
					
					if (invoice.getType() >= 650 && invoice.getType() <= 656) {
						OpenInvoiceDetails650Dialog dialog = new OpenInvoiceDetails650Dialog(
								this.getContext(), R.layout.open_invoice_details_650_dialog, this.invoice, this.position, this.adapter, this.mode);
						dialog.show();
						this.dismiss();
					} else {
						this.onShow(this);
					}
				}
				break;
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		
		// Mode 1 builds a one-element argument array holding the invoice key; any other mode adds
		// "mode" as a second element.
		new InvoiceDetailsLoadTask(this.getContext(), this).execute(
			this.mode == 1 ? (
				new String[] {this.invoice.getC().toString()}):(
				new String[] {this.invoice.getC().toString(), "mode"})
		);
	}

	@Override
	public void update(Object o) {
		this.clear();
		// o is expected to be the Invoice the task loaded; it replaces the current one, so every
		// field below comes from the loaded copy.
		this.invoice = (Invoice)o;
		
		this.type.setText(this.invoice.getType().toString());
		this.document.setText(this.invoice.getDocument().toString());
		this.line.setText(this.invoice.getLine().toString());
		this.account.setText(this.invoice.getAcount());
		// The code is shown in parentheses, so code 1234 reads "(1234)".
		this.accountCode.setText("(" + this.invoice.getAcountCode() + ")");
		
		// Both a real null and the text "null", in any letter case, count as absent; the field
		// then keeps the blank set by clear.
		if (this.invoice.getAlternate_acount() != null && this.invoice.getAlternate_acount().compareToIgnoreCase("null") != 0) {
			this.alternateAccount.setText(this.invoice.getAlternate_acount());
		}
		if (this.invoice.getAlternateAcountCode() != null && this.invoice.getAlternateAcountCode().compareToIgnoreCase("null") != 0) {
			this.alternateAccountCode.setText(this.invoice.getAlternateAcountCode());
		}
		
		// Formats to two decimals in the default locale, so 12.5 shows as 12.50.
		this.money.setText(String.format("%.2f", this.invoice.getMoney()));
		this.typeName.setText(this.invoice.getTypeName().toString());
		this.reference.setText(this.invoice.getReference().toString());
		this.details.setText(this.invoice.getDetails().toString());
		this.documentDate.setText(this.invoice.getDate().toString());
		this.paymentDue.setText(this.invoice.getPayment_date().toString());
		this.activityDate.setText(this.invoice.getActivity_date().toString());
		this.accountingDate.setText(this.invoice.getAccounting_date().toString());
		
		// The colour is set in both branches because the same view is reused across invoices: a
		// negative amount shows red, and zero or above shows black.
		if(this.invoice.getMoney()<0.0) {
			this.money.setTextColor(Color.RED);
		}else
			this.money.setTextColor(Color.BLACK);
	}
}
