/*
 * Shows the lines of one tax return invoice. On each show it creates a fresh adapter and runs
 * TaxReturnInvoiceSingleDocument with the invoice's getC() value as its only argument, giving the
 * task the adapter to fill.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.TaxInvoiceDetailedReturnAdapter;
import com.talrilix.objects.TaxReturnInvoice;
import com.talrilix.tasks.TaxReturnInvoiceSingleDocument;

public class TaxInvoiceReturnDetailedDialog extends ComaxDialog implements DialogInterface.OnShowListener {
    /**
     * Kept for onShow, where both the adapter and the task are built with it.
     */
    private Context context;

    private ListView list;

    private TaxInvoiceDetailedReturnAdapter adapter;

    private TaxReturnInvoiceSingleDocument taxReturnInvoiceSingleDocument;

    private TaxReturnInvoice invoice;

    public TaxInvoiceReturnDetailedDialog(Context context, int theme, TaxReturnInvoice invoice) {
        super(context, theme);
        super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        super.setLeftTopMargins(120, 54);

        this.context = context;
        this.invoice = invoice;

        list = (ListView) findViewById(R.id.list_2);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A new adapter on each show means showing the dialog again starts from an empty list.
        adapter = new TaxInvoiceDetailedReturnAdapter(context, R.id.tax_invoice_return_detailed_dialog_view, null);
        list.setAdapter(adapter);

        taxReturnInvoiceSingleDocument = new TaxReturnInvoiceSingleDocument(context, adapter);
        taxReturnInvoiceSingleDocument.execute(new String [] {invoice.getC()});
    }


}
