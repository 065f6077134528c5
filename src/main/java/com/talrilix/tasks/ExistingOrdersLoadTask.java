/*
 * Loads a page of the current customer's orders, sorted by date, and appends them to an
 * OrderListAdapter. A caller may first pass the last shown order through setLastItem;
 * doInBackground then sends it as a cursor, and parsing clears it afterwards. onPreExecute sets
 * the running flag and shows a loading dialog, and onPostExecute hides it and clears the flag.
 * Adapter updates and error dialogs go through publishProgress as Runnables rather than being run
 * while parsing.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.OrderListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Order;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingOrdersLoadTask extends ListAsyncTaskNew
{
    OrderListAdapter adapter = null;
    /**
     * Paging cursor; when it is null the request carries no lastC or SortValue lines.
     */
    private Order last_order = null;
    private boolean running = false;
    private ListView list = null;

    public ExistingOrdersLoadTask(Context context, OrderListAdapter adapter, ListView list) {
        super(context);
        this.adapter = adapter;
        this.list = list;
    }

    private String doInBackground(String... docType)
    {
        UniRequest req = new UniRequest( "Erp/OpenOrders.aspx", "table");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        req.addLine("idxC", UniRequest.customer.getCode());
        req.addLine("Sort", "Date");
        // Two parameters are required: the first is the document type and the second goes out as
        // SwOpen; fewer parameters throw before the try.
        req.addLine("DocType", docType[0]);
        req.addLine("SwOpen", docType[1]);

        // Paging cursor set through setLastItem. Because Sort is "Date", SortValue carries the
        // last order's date and lastC its code. The code is sent as a plain whole number in any
        // locale, so code 1234 is sent as "1234".
        if (last_order != null) {
            req.addLine("lastC", String.format(Locale.ROOT, "%.0f", last_order.getCode()));
            req.addLine("SortValue", last_order.getDate());
        }

        try {
            String result = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(result);

            return result;
        }catch (Exception ex) {
            // Unlike the parse step, a request exception bypasses the finally below, so last_order
            // stays set for the next run.
            logAndShowError(context, ex);
            return null;
        }
    }

    private void onPostExecute(String result)
    {
        super.onPostExecute(result);

        dismissLoadingDialog();

        running = false;
    }

    private void postDataBackgroundHandleResult(String result)
    {
        super.handleResult(result);

        // Returns before the try is entered, so last_order is not cleared in this case.
        if (result == null) {
            publishProgress(new Runnable[] {new Runnable() { @Override public void run() {
                ExceptionDialog dlg = new ExceptionDialog(context, context.getResources().getString(R.string.dialog_title_error), context.getString(R.string.error_parse_json));
                dlg.show(); } } });
            return;
        }

        try
        {
            JSONObject jsonResult = new JSONObject(result);
            JSONArray jArray = jsonResult.getJSONArray("Table");
            final ArrayList<Order> items = new ArrayList<Order>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jobject = jArray.getJSONObject(i);
                Order item = new Order(jobject);
                items.add(item);
            }

            // Read after the loop, so a missing flag discards the rows parsed above and shows the
            // error dialog.
            final boolean hasMoreRows = jsonResult.getBoolean("HasMoreRows");

            publishProgress(new Runnable[] {new Runnable() { @Override public void run() {
                adapter.addItems(items);
                adapter.setHasMoreRows(hasMoreRows);
            } } });
        }
        catch (JSONException ex) {
            ex.printStackTrace();

            publishProgress(new Runnable[] {new Runnable() { @Override public void run() {
                ExceptionDialog dlg = new ExceptionDialog(context, context.getString(R.string.dialog_title_error), context.getString(R.string.error_parse_json));
                dlg.show(); } } });
        }
        finally {
            // Clears the cursor after every parsed or failed reply, so a following load sends no
            // cursor unless setLastItem is called again.
            last_order = null;
        }
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String)result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Unchecked conversion to String[]; it throws ArrayStoreException on non-String elements.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String)result);

        dismissLoadingDialog();

        running = false;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object lastItem) {
        // The cast requires an Order: any other non-null type throws ClassCastException, and null
        // clears the cursor.
        this.last_order = (Order)lastItem;
    }
}
