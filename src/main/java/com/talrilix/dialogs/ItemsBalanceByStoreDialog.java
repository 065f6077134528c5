/*
 * Shows one product's balance per store in a dialog and keeps a running total across pages of
 * results. When the dialog is shown, the first request goes out with a null customer id. Each
 * successful result is added to mTotalBalance and either builds the list adapter or is handed to
 * the existing adapter's updateAdapterModel. The adapter's DataLoader callback sends further
 * requests by id, and their results return through the same handleResult path. The total and the
 * adapter stay null until a request succeeds, and error handling depends on that.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.ItemsBalanceByStoreAdapter;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.manager.ItemsBalanceByStoreResult;
import com.talrilix.objects.Product;
import com.talrilix.utils.Formatter;

public class ItemsBalanceByStoreDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private Product mProduct;
    /**
     * Null until the first successful result, so the total row is left untouched while nothing has
     * loaded.
     */
    private Double mTotalBalance;
    private ItemsBalanceByStoreAdapter mItemsBalanceAdapter;
    private TextView txtTotalBalance;
    private ListView lvBalanceItemsList;
    private View llTotalContainer, viewNoData;

    public ItemsBalanceByStoreDialog(Context context, int theme, Product product) {
        super(context, theme);
        super.setGravity(Gravity.CENTER);
        super.setSmallWindow();

        mProduct = product;
        txtTotalBalance = (TextView) findViewById(R.id.total_balance);
        lvBalanceItemsList = (ListView) findViewById(R.id.list_items);
        llTotalContainer = findViewById(R.id.llContainerTotal);
        viewNoData = findViewById(R.id.no_data_view);

        setTitle(R.string.items_balance_by_store);
        // Loading waits until the dialog is actually on screen, because the first request is sent
        // from onShow.
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        loadBalanceItems(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
       super.onClick(v);
    }

    final void handleResult(final ItemsBalanceByStoreResult result) {
        // The null check keeps the first result from being added to a null Double, which would
        // throw on unboxing; for example, pages of 12.5 and then -3 give 12.5 and then 9.5.
        mTotalBalance = mTotalBalance != null ? mTotalBalance + result.getTotalBalance() : result.getTotalBalance();

        // The adapter is built once, and its DataLoader calls loadBalanceItems(id), so requests
        // the adapter starts come back through this method.
        if (mItemsBalanceAdapter == null) {
            mItemsBalanceAdapter = new ItemsBalanceByStoreAdapter(getContext(), result, new ItemsBalanceByStoreAdapter.DataLoader() {
                @Override
                public void loadData(Long id) {
                    loadBalanceItems(id);
                }
            });
            lvBalanceItemsList.setAdapter(mItemsBalanceAdapter);
        } else {
            mItemsBalanceAdapter.updateAdapterModel(result);
        }

        //show totals
        if (mTotalBalance != null) {
            // A zero total, such as pages of 5 and -5, hides the total and the list and shows the
            // empty view, yet the text is still set to the formatted zero.
            if (mTotalBalance == 0) {
                llTotalContainer.setVisibility(View.INVISIBLE);
                showHideEmptyView(true);
            } else {
                // Negative totals are shown in red.
                txtTotalBalance.setTextColor(mTotalBalance < 0 ? Color.RED : Color.BLACK);
                showHideEmptyView(false);
            }
            txtTotalBalance.setText(Formatter.formatValue(mTotalBalance));
        }
    }

    /**
     * A null customerId is used only for the first request from onShow; non-null ids come from the
     * adapter. Progress is shown before every request and hidden in both callbacks.
     */
    final void loadBalanceItems(Long customerId) {
        showProgress();
        ComaxApiManager.newInstance().requestItemsBalanceByStore(mProduct.getCode(), customerId, new Callback<ItemsBalanceByStoreResult>() {
            @Override
            public void onError(Exception e) {
                // On failure the progress indicator is cleared; if no page has loaded yet the empty
                // view is shown, otherwise the list and total stay as they were.
                ItemsBalanceByStoreDialog.this.hideProgress();
                if (mItemsBalanceAdapter == null) {
                    showHideEmptyView(true);
                }
            }

            @Override
            public void onSuccess(ItemsBalanceByStoreResult result) {
                ItemsBalanceByStoreDialog.this.hideProgress();
                handleResult(result);
            }
        });
    }

    /**
     * The total container is made INVISIBLE so it keeps its space, while the list is made GONE.
     */
    private void showHideEmptyView(boolean show) {
        if (show) {
            llTotalContainer.setVisibility(View.INVISIBLE);
            lvBalanceItemsList.setVisibility(View.GONE);
            viewNoData.setVisibility(View.VISIBLE);
        } else {
            llTotalContainer.setVisibility(View.VISIBLE);
            lvBalanceItemsList.setVisibility(View.VISIBLE);
            viewNoData.setVisibility(View.GONE);
        }
    }

}
