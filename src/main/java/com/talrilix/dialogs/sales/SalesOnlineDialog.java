/*
 * Shows sales in a list with summary totals, and opens a detail dialog for a tapped sale. A
 * spinner runs from construction until closeCamomile hides it. onShow creates the adapter and
 * starts a first SalesOnlineLoadTask that is handed this dialog. A scroll listener then fetches
 * further pages whenever the list is scrolled to its end, each page continuing after the adapter's
 * last item. setTotals fills the header counters.
 */
package com.talrilix.dialogs.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.SalesOnlineListAdapter;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.objects.Sale;
import com.talrilix.tasks.SalesOnlineLoadTask;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

public class SalesOnlineDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView table = null;

    private TextView workers = null;
    private TextView hour = null;
    private TextView money = null;
    private TextView profit = null;
    private TextView yesterday = null;
    private TextView lastWeek = null;
    private LinearLayout spinnerContainer;
    private CamomileSpinner camomileSpinner;

    /**
     * Holds the latest load task; paging checks it so no new page starts while one is still
     * running, and it stays null until onShow.
     */
    SalesOnlineLoadTask orders_load_task = null;
    SalesOnlineListAdapter adapter = null;

    public SalesOnlineDialog(Context context, int theme) {
        super(context, theme);
        super.setLeftTopMargins(68, 17);

        this.table = findViewById(R.id.table);
        this.workers = findViewById(R.id.workers);
        this.hour = findViewById(R.id.hour);
        this.money = findViewById(R.id.money);
        this.profit = findViewById(R.id.profit);
        this.yesterday = findViewById(R.id.after);
        this.lastWeek = findViewById(R.id.last);
        this.spinnerContainer = findViewById(R.id.spinnerContainer);
        this.camomileSpinner = findViewById(R.id.spinner);

        this.setOnShowListener(this);
        this.table.setOnItemClickListener(this);

        // The spinner runs from here until closeCamomile is called.
        this.spinnerContainer.setVisibility(View.VISIBLE);
        camomileSpinner.start();
    }

    public void closeCamomile(){
        spinnerContainer.setVisibility(View.GONE);
        camomileSpinner.stop();
    }

    @Override
    public void onItemClick (AdapterView<?> arg0, View arg1, int pos, long id) {
        // Get the item from the list
        Sale sale = (Sale)adapter.getItem(pos);
        SaleDetailsDialog dlg = new SaleDetailsDialog(getContext(), R.layout.sale_details_dialog, adapter, sale, pos);
        dlg.show();
    }

    @Override
    public void onShow(DialogInterface arg0) {
        adapter = new SalesOnlineListAdapter(getContext(), R.id.sale_list_row_item, null, this, null);
        table.setAdapter(adapter);

        table.setOnScrollListener(new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // True once the last visible row reaches the end of the data; first 10, visible 8
                // and total 18 give 18 >= 18, so another page is requested.
                boolean loadMore = first + visible >= total;

                // The running check stops a second page request while one is in flight, and the
                // count check keeps an empty list from paging.
                if(loadMore && orders_load_task != null && !orders_load_task.isRunning() && adapter.getCount() > 0) {
                    Sale lastItem = adapter.getlastItem();

                    if(lastItem != null && adapter.hasMoreRows()){
                        // Page tasks get no dialog and pass true; setLastItem gives the row to
                        // continue after, and the customer code from UniRequest goes to execute.
                        orders_load_task = new SalesOnlineLoadTask(getContext(), adapter, null, true);
                        orders_load_task.setLastItem(lastItem);
                        orders_load_task.execute(UniRequest.customer.getCode());
                    }
                }
            }
        });

        // The first load gets this dialog and false, and runs with no arguments.
        orders_load_task = new SalesOnlineLoadTask(getContext(), adapter, this, false);
        orders_load_task.execute();
    }

    /**
     * Each zero value is shown as an empty field rather than as 0; the arguments are unboxed for
     * the comparison, so a null one throws NullPointerException.
     */
    public void setTotals(Long shownWorkers, Long labourHours, Double totalMoney, Double totalProfit,
                          Double moneyInvoicedToday, Double moneyInvoicedYesterday) {
        workers.setText(shownWorkers == 0 ? "" : shownWorkers.toString());
        hour.setText(labourHours == 0 ? "" : labourHours.toString());
        money.setText(totalMoney == 0 ? "" : Formatter.formatDecimal(totalMoney));
        profit.setText(totalProfit == 0 ? "" : Formatter.formatDecimal(totalProfit));
        yesterday.setText(moneyInvoicedToday == 0 ? "" : Formatter.formatDecimal(moneyInvoicedToday));
        lastWeek.setText(moneyInvoicedYesterday == 0 ? "" : Formatter.formatDecimal(moneyInvoicedYesterday));
    }
}
