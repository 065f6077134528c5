/*
 * Shows a customer's card index as a list with credit, debit and balance totals. onShow builds the
 * adapter and starts the first load; each load task is an anonymous CardIndexLoadTask whose
 * finishLoading refreshes the totals, and scrolling to the end starts the next page after the last
 * loaded entry. Credit and debit come from the adapter, while the balance is whatever was last
 * passed to setYitra.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.CardIndexListAdapter;
import com.talrilix.objects.CardIndex;
import com.talrilix.tasks.CardIndexLoadTask;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

public class CardIndexDialog extends ComaxDialog implements DialogInterface.OnShowListener {
    private ListView list = null;
    CardIndexLoadTask card_index_load_task = null;
    CardIndexListAdapter adapter = null;
    private double yitra = 0;
    private TextView totalCreditTV;
    private TextView totalDebitTV;
    private TextView totalBalanceTV;

    public CardIndexDialog(Context context, int theme) {
        super(context, theme);
        super.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        // Anchored bottom-right, with margins of 120 and 54 handed to ComaxDialog.
        super.setLeftTopMargins(120, 54);

        list = (ListView) findViewById(R.id.card_index_list);
        totalCreditTV = (TextView) findViewById(R.id.total_credit);
        totalDebitTV = (TextView) findViewById(R.id.total_debit);
        totalBalanceTV = (TextView) findViewById(R.id.total_balance);
        this.setOnShowListener(this);
    }

    /**
     * Reads the adapter's totals, so it needs onShow to have created the adapter; the balance
     * shows 0 until setYitra is called.
     */
    final void updateTotalsView () {
        Utils.formatTextViewValue(totalCreditTV, adapter.getTotalCredit());
        Utils.formatTextViewValue(totalDebitTV, adapter.getTotalDebit());
        Utils.formatTextViewValue(totalBalanceTV, yitra);
    }

    @Override
    public void onBackPressed() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_popup:
                super.dismiss();
                break;
        }
        // The click is still passed on to ComaxDialog after a close_popup dismissal.
        super.onClick(v);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        adapter = new CardIndexListAdapter(getContext(), R.id.card_index_item, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                boolean need_to_load = i + i1 >= i2;
                // Pages only once the previous task has stopped running and the list holds rows,
                // using the same end test i + i1 >= i2.
                if (need_to_load && card_index_load_task != null && !card_index_load_task.isRunning() && adapter.getCount() > 0) {
                    CardIndex last = adapter.getlastItem();
                    if (last != null && adapter.hasMoreRows()){
                        card_index_load_task = new CardIndexLoadTask(getContext(), adapter, CardIndexDialog.this) {
                            @Override
                            protected final void finishLoading(String message){
                                super.finishLoading(message);
                                updateTotalsView();
                            }
                        };
                        card_index_load_task.setLastItem(last);
                        // Page loads pass the current customer's code, while the initial load
                        // below is started with no arguments.
                        card_index_load_task.execute(UniRequest.customer.getCode());
                    }
                }
            }
        });
        // Overriding finishLoading here and in the page task refreshes the totals after each load,
        // after the base handling has run.
        card_index_load_task = new CardIndexLoadTask(getContext(), adapter, this) {
            @Override
            protected final void finishLoading(String message){
                super.finishLoading(message);
                updateTotalsView();
            }
        };
        card_index_load_task.execute();
    }

    public void setYitra(double yitra) {
        this.yitra = yitra;
    }
}
