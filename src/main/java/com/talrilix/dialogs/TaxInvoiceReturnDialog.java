/*
 * Lists tax return invoices and opens the detailed dialog for a tapped row. On show it creates the
 * adapter, attaches a scroll listener and runs a TaxRetunInvoiceTask that receives the adapter.
 * The task is kept in a field so the scroll listener can check whether a load is still running.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.TaxInvoiceReturnAdapter;
import com.talrilix.objects.TaxReturnInvoice;
import com.talrilix.tasks.TaxRetunInvoiceTask;

public class TaxInvoiceReturnDialog extends ComaxDialog implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener {

    TaxRetunInvoiceTask taxRetunInvoiceTask;
    private ListView list = null;
    TaxInvoiceReturnAdapter adapter;

    public TaxInvoiceReturnDialog(Context context, int theme) {
        super(context, theme);
        super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        super.setLeftTopMargins(120, 54);

        list = (ListView) findViewById(R.id.list_2);
        // Taps can only be handled after onShow, because that is where the adapter is set.
        list.setOnItemClickListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's TaxReturnInvoice goes to the detailed dialog, which loads that
        // invoice's lines once it is shown.
        TaxInvoiceReturnDetailedDialog taxInvoiceReturnDetailedDialog = new TaxInvoiceReturnDetailedDialog(context,R.layout.tax_invoice_return_detailed_dialog,(TaxReturnInvoice) adapter.getItem(position));
        taxInvoiceReturnDetailedDialog.show();

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Created on each show, so a reshown dialog starts from an empty list.
        adapter = new TaxInvoiceReturnAdapter(getContext(), R.id.tax_invoice_return_dialog_view, null);

        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                // The null check ignores scroll events that arrive before the task below is
                // assigned.
                if(loadMore && taxRetunInvoiceTask != null){
                    if(taxRetunInvoiceTask.isRunning()){
                        return;
                    }
                    adapter.getCount();
                }
            }

        });
        taxRetunInvoiceTask = new TaxRetunInvoiceTask(context, adapter);
        // The task is started with a single fixed string argument.
        taxRetunInvoiceTask.execute(new String[] { "654"});
    }
}
