/*
 * Shows the figures for one sale and steps through neighbouring items with prev and next buttons.
 * The constructor looks up all widgets and wires the buttons. On show, a SaleDetailsLoadTask
 * starts with the "item" action and the current sale code. Results return through update(), which
 * resets every field and reformats it from the returned Sale. Prev and next keep the position
 * inside the adapter's bounds and start a new task with "prev_item" or "next_item" only when the
 * previous task has finished.
 */
package com.talrilix.dialogs.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Sale;
import com.talrilix.tasks.SaleDetailsLoadTask;
import com.talrilix.utils.Formatter;

public class SaleDetailsDialog extends ComaxDialog
        implements DialogInterface.OnShowListener, Updateable, View.OnClickListener {
    private Button prev = null;
    private Button next = null;
    private Button submit = null;

    private TextView branch = null;
    private TextView invoices = null;
    private TextView quantity = null;
    private TextView money = null;
    private TextView yesterday = null;
    private TextView lastWeek = null;
    private TextView everage = null;
    private TextView everagePrice = null;
    private TextView percentProfit = null;
    private TextView percentDifferent1 = null;
    private TextView percentDifferent2 = null;
    private TextView workers = null;
    private TextView lastTime = null;
    private TextView profit = null;

    private Sale sale = null;
    /**
     * Index of the shown item within the adapter; it bounds prev and next.
     */
    private int position = 0;
    /**
     * Latest load task, replaced on each navigation. onClick checks isRunning on it, so onShow has
     * to have created it first.
     */
    private SaleDetailsLoadTask task = null;

    private SimpleAdapter adapter = null;

    public SaleDetailsDialog(Context context, int theme, SimpleAdapter adapter, Sale sale, int position) {
        super(context, theme);
        super.setLeftTopMargins(68, 17);
        this.adapter = adapter;
        this.sale = sale;
        this.position = position;

        this.prev = (Button) findViewById(R.id.buttonSaleDetailsPrev);
        this.next = (Button) findViewById(R.id.buttonSaleDetailsNext);
        this.submit = (Button) findViewById(R.id.buttonSaleDetailsSubmit);

        this.branch = (TextView) findViewById(R.id.textViewSaleDetailsBranchName);
        this.invoices = (TextView) findViewById(R.id.textViewSaleDetailsInvoices);
        this.quantity = (TextView) findViewById(R.id.textViewSaleDetailsQuantity);
        this.money = (TextView) findViewById(R.id.textViewSaleDetailsMoney);
        this.yesterday = (TextView) findViewById(R.id.textViewSaleDetailsYesterday);
        this.lastWeek = (TextView) findViewById(R.id.textViewSaleDetailsLastWeek);
        this.everage = (TextView) findViewById(R.id.textViewSaleDetailsEverage);
        this.everagePrice = (TextView) findViewById(R.id.textViewSaleDetailsEverageMoney);
        this.percentProfit = (TextView) findViewById(R.id.textViewSaleDetailsProfitPercent);
        this.percentDifferent1 = (TextView) findViewById(R.id.textViewSaleDetailsPercentDiffent1);
        this.percentDifferent2 = (TextView) findViewById(R.id.textViewSaleDetailsPercentDiffent2);
        this.workers = (TextView) findViewById(R.id.textViewSaleDetailsWorkers);
        this.lastTime = (TextView) findViewById(R.id.textViewSaleDetailsLastTime);
        this.lastWeek = (TextView) findViewById(R.id.textViewSaleDetailsLastWeek);
        this.profit = (TextView) findViewById(R.id.textViewSaleDetailsProfit);

        this.setOnShowListener(this);
        this.submit.setOnClickListener(this);
        this.prev.setOnClickListener(this);
        this.next.setOnClickListener(this);
    }

    /**
     * Resets every field to a placeholder. update calls it first, so fields update leaves unset
     * keep these values.
     */
    public void clear() {
        this.branch.setText("");
        this.invoices.setText("");
        this.quantity.setText("0");
        this.money.setText("0.00");
        this.yesterday.setText("0.00");
        this.lastWeek.setText("0.00");
        this.everage.setText("0.00");
        this.everagePrice.setText("0.00");
        this.percentProfit.setText("0.00");
        this.profit.setText("0.00");
        this.workers.setText("0.00");
        this.lastTime.setText("0.00");
        this.percentDifferent1.setText("0.00");
        this.percentDifferent2.setText("0.00");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonSaleDetailsPrev:
            // Example: with 5 items in the adapter, prev at position 0 or next at position 4 only
            // shows the toast.
            if (position <= 0) {
                Toast.makeText(getContext(), this.getContext().getString(R.string.toast_not_more_then_item),
                        Toast.LENGTH_SHORT).show();
            } else if (!task.isRunning()) {
                // The position moves only when no load is running, so clicks during loading are
                // ignored without a message; it changes before the result arrives.
                position--;
                task = new SaleDetailsLoadTask(getContext(), this, null);
                task.execute(new String[] { "prev_item", this.sale.getKod().toString() });
            }
            break;
        case R.id.buttonSaleDetailsNext:
            if (position >= adapter.getCount() - 1) {
                Toast.makeText(getContext(), this.getContext().getString(R.string.toast_not_more_then_item),
                        Toast.LENGTH_SHORT).show();
            } else if (!task.isRunning()) {
                position++;
                task = new SaleDetailsLoadTask(getContext(), this, null);
                task.execute(new String[] { "next_item", this.sale.getKod().toString() });
            }
            break;
        case R.id.buttonSaleDetailsSubmit:
            this.dismiss();
            break;
        }
        // The base handler runs for every click, including after dismiss.
        super.onClick(v);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        task = new SaleDetailsLoadTask(getContext(), this, null);
        task.execute(new String[] { "item", this.sale.getKod().toString() });
    }

    @Override
    public void update(Object result) {
        clear();
        // The result replaces the held sale, so the next prev or next request sends this item's
        // code.
        sale = (Sale) result;

        this.branch.setText(this.sale.getKod() + " & " + this.sale.getName());
        this.invoices.setText("");
        this.quantity.setText(Formatter.formatDecimal(this.sale.getQuantity()));
        this.money.setText(Formatter.formatDecimal(this.sale.getMoney()));
        this.yesterday.setText(Formatter.formatDecimal(this.sale.getYesterday()));
        this.lastWeek.setText(Formatter.formatDecimal(this.sale.getLastWeek()));
        this.everage.setText("0.00");
        // Average price is money divided by quantity. Example: money 300 and quantity 4 gives 75.
        // With quantity 0 the field keeps the "0.00" from clear.
        if (this.sale.getQuantity() != 0) {
            this.everagePrice.setText(Formatter.formatDecimal(this.sale.getMoney() / this.sale.getQuantity()));
        }
        this.percentProfit.setText(Formatter.formatDecimal(this.sale.getProfit()));
        this.profit.setText(Formatter.formatDecimal(this.sale.getProfitMoney()));
        this.workers.setText(this.sale.getWorkers().toString());
        this.lastTime.setText(this.sale.getHour().toString());
        this.percentDifferent1.setText("0.00");
        this.percentDifferent2.setText("0.00");
    }
}
