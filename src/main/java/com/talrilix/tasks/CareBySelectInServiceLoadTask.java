/*
 * Loads one page of customers from the UsersComp endpoint, sorted by name and optionally narrowed
 * by a search term, and appends them to a CustomerListAdapter. doInBackground posts the request
 * and parses the reply on the worker thread. The adapter update or an error dialog is wrapped in a
 * Runnable and handed to publishProgress. Paging state lives in last_customer: setLastItem stores
 * it, the next run sends it as a cursor, and parsing clears it. running is true from onPreExecute
 * until onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Customer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareBySelectInServiceLoadTask extends ListAsyncTaskNew<String> {
    CustomerListAdapter adapter = null;
    /**
     * When null, no lastC or SortValue is sent, so the request carries no cursor.
     */
    private Customer last_customer = null;
    private boolean running = false;

    public CareBySelectInServiceLoadTask(Context context, CustomerListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    protected String doInBackground(final String... params) {
        UniRequest request = new UniRequest("Server/Combo/UsersComp.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Sort", "Nm");
        // Only the first parameter is used, as the search text; without one the request is
        // unfiltered.
        if (params != null && params.length > 0)
            request.addLine("q", params[0]);

        // For a last customer with code "C7" and name "Adams", this adds lastC=C7 and
        // SortValue=Adams, pairing the cursor with the Nm sort key.
        if (last_customer != null) {
            request.addLine("lastC", last_customer.getCode());
            request.addLine("SortValue", last_customer.getName());
        }

        String result = null;
        try {
            result = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(result);
        } catch (final Exception e) {
            logAndShowError(context, e);
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        dismissLoadingDialog();
        running = false;
    }

    /**
     * A null reply returns before the try, so the finally block is skipped and the cursor from
     * setLastItem survives; parsed or malformed replies both clear it.
     */
    private void postDataBackgroundHandleResult(String string) {
        if (string == null) {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getResources()
                            .getString(R.string.dialog_server_error_title), context.getString(R.string.dialog_server_returned_null_error_text));
                    exceptionDialog.show();
                }
            });
            return;
        }
        try {
            JSONObject json = new JSONObject(string);
            JSONArray jsonArray = json.getJSONArray("Table");
            final ArrayList<Customer> customerList = new ArrayList<Customer>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCustomer = jsonArray.getJSONObject(i);
                Customer newCustomer = new Customer(jsonCustomer);
                customerList.add(newCustomer);
            }
            // Read after the loop, so a reply missing HasMoreRows fails as a whole and nothing
            // reaches the adapter.
            final boolean hasMoreRows = json.getBoolean("HasMoreRows");
            // The list and flag are captured as finals and applied together when the Runnable
            // runs.
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(customerList);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getString(R.string.dialog_server_error_title),
                            context.getString(R.string.dialog_server_returned_null_error_text));
                    exceptionDialog.show();
                }
            });
        } finally {
            last_customer = null;
        }
    }

    @Override
    protected final void onResultReceived(final Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    public void setLastItem(final Object item) {
        last_customer = (Customer) item;
    }

    public boolean isRunning() {
        return running;
    }

}
