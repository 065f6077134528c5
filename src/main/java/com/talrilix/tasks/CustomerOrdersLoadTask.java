/*
 * Loads a page of open orders into a CustomerOrdersListAdapter, then asks either a
 * CustomerOrdersFragment or a CustomersOrdersDialog to show totals for that page. The request
 * combines the static session values in UniRequest with either a single SwOpen value or a ten-slot
 * filter array, plus a paging cursor taken from last_order. Parsing runs in the background, and UI
 * work is queued through publishProgress. doInBackground returns null on every path, so
 * onPostExecute only hides the loading dialog when isShowDialog is set and clears running.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

import com.talrilix.R;
import com.talrilix.adapters.CustomerOrdersListAdapter;
import com.talrilix.dialogs.CustomersOrdersDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.CustomerOrdersFragment;
import com.talrilix.objects.Order;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrdersLoadTask extends ListAsyncTaskNew<String> {
    CustomerOrdersListAdapter adapter = null;
    Fragment fragment;
    CustomersOrdersDialog dialog;
    private Order last_order = null;
    private boolean running = false;
    private boolean isShowDialog;

    public CustomerOrdersLoadTask(Context context, CustomerOrdersListAdapter adapter, Fragment fragment, CustomersOrdersDialog dialog, boolean isShowDialog) {
        super(context);
        this.adapter = adapter;
        this.fragment = fragment;
        this.dialog = dialog;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected String doInBackground(String... params) {
        final UniRequest uniRequest = new UniRequest("Erp/OpenOrders.aspx", "table");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        uniRequest.addLine("Sort", "Doc");
        // A single parameter means only the SwOpen filter. Otherwise slots map in order to Doc,
        // Date, SupplyDate, CustomerKod, CustomerNm, StatusKod, Money, SwOpen, StoreC and
        // InvoiceNo; null slots are skipped, and at least ten entries are required.
        if (params.length == 1) {
            uniRequest.addLine("SwOpen", params[0]);
        } else {
            if (params[0] != null)
                uniRequest.addLine("Doc", params[0]);
            if (params[1] != null)
                uniRequest.addLine("Date", params[1]);
            if (params[2] != null)
                uniRequest.addLine("SupplyDate", params[2]);
            if (params[3] != null)
                uniRequest.addLine("CustomerKod", params[3]);
            if (params[4] != null)
                uniRequest.addLine("CustomerNm", params[4]);
            if (params[5] != null)
                uniRequest.addLine("StatusKod", params[5]);
            // The last four filters are also written to the warning log under tag "atf".
            if (params[6] != null) {
                uniRequest.addLine("Money", params[6]);
                Log.w("atf", params[6]);
            }
            if (params[7] != null) {
                uniRequest.addLine("SwOpen", params[7]);
                Log.w("atf", params[7]);
            }
            if (params[8] != null) {
                uniRequest.addLine("StoreC", params[8]);
                Log.w("atf", params[8]);
            }
            if (params[9] != null) {
                uniRequest.addLine("InvoiceNo", params[9]);
                Log.w("atf", params[9]);
            }
        }
        // The cursor sends the last order's code and order number formatted with no decimals (e.g.
        // 1234.0 becomes "1234"); the order number matches the "Doc" sort key.
        if (last_order != null) {
            uniRequest.addLine("lastC", String.format("%.0f", last_order.getCode()));
            uniRequest.addLine("SortValue", String.format("%.0f", last_order.getOrder()));
        }
        try {
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
            // Results reach the UI only through publishProgress inside the parser, so null is
            // returned even on success.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed to the stack trace log and also passed to logAndShowError; the
            // parser is skipped.
            logAndShowError(this.context, e);
            return null;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (isShowDialog)
            dismissLoadingDialog();
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        if (isShowDialog)
            this.showLoadingDialog();
    }

    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    private void postDataBackgroundHandleResult(String result) {
        // The base class handles the raw string first, before it is parsed here.
        super.handleResult(result);
        if (result == null) {
            this.publishProgress(new Runnable() {
                public void run() {
                    new ExceptionDialog(CustomerOrdersLoadTask.this.context, CustomerOrdersLoadTask.this.context.getResources().getString(R.string.title_error), CustomerOrdersLoadTask.this.context.getString(R.string.unknown_error)).show();
                }
            });
        } else {
            try {
                JSONObject json_response = new JSONObject(result);
                JSONArray array = json_response.getJSONArray("Table");
                ArrayList<Order> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject customer_json = array.getJSONObject(i);
                    Order item = new Order(customer_json);
                    items.add(item);
                }
                // A missing HasMoreRows key throws JSONException, so the already parsed orders are
                // dropped and the error dialog is shown.
                final boolean has_more_rows = json_response.getBoolean("HasMoreRows");

                this.publishProgress(new Runnable() {
                    public void run() {
                        // The fragment wins when both targets are set, so dialog must be non-null
                        // when fragment is null. showTotal receives only this page's orders, not
                        // everything the adapter holds.
                        if (fragment != null) {
                            adapter.addItems(items);
                            adapter.setHasMoreRows(has_more_rows);
                            ((CustomerOrdersFragment) fragment).showTotal(items);
                        } else {
                            adapter.addItems(items);
                            adapter.setHasMoreRows(has_more_rows);
                            dialog.showTotal(items);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                this.publishProgress(new Runnable() {
                    public void run() {
                        new ExceptionDialog(CustomerOrdersLoadTask.this.context, CustomerOrdersLoadTask.this.context.getString(R.string.title_error), CustomerOrdersLoadTask.this.context.getString(R.string.unknown_error)).show();
                    }
                });
            } finally {
                // The cursor is cleared after each non-null response, so a reload without
                // setLastItem starts from the first page.
                last_order = null;
            }
        }
    }

    @Override
    public void setLastItem(Object last_item) {
        // A non-Order argument throws ClassCastException; null clears the cursor.
        last_order = (Order) last_item;
    }
}
