/*
 * Loads a customer's documents of one type and appends each row to a TaxInvoiceReturnAdapter as a
 * TaxReturnInvoice. The caller passes the document type as the first execute argument. The
 * Object[] doInBackground copies the arguments into a String[] and hands them to the private
 * overload. That overload posts the request, parses the reply inside its try, and returns the raw
 * string. running and the loading dialog bracket the work from onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.TaxInvoiceReturnAdapter;
import com.talrilix.objects.TaxReturnInvoice;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxRetunInvoiceTask extends ListAsyncTaskNew {

    TaxInvoiceReturnAdapter adapter = null;
    private boolean running;
    private TaxReturnInvoice last_order = null;

    public TaxRetunInvoiceTask(Context context, TaxInvoiceReturnAdapter adapter) {
        super(context);

        running = false;
        this.adapter = adapter;
    }

    private String doInBackground(String ... input) {

        UniRequest request = new UniRequest("Erp/DocList.aspx", "table");

        // UniRequest.customer and UniRequest.branch must already be set; the customer code scopes
        // the list and the branch code picks the company.
        request.addLine("idxC", UniRequest.customer.getCode());
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        // input[0] is read before the try block, so executing with no arguments throws
        // ArrayIndexOutOfBoundsException instead of showing the error dialog.
        request.addLine("DocType", input[0]);
        request.addLine("Sort","Doc");
        try {
            String response = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(response);
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            logAndShowError(context, ex);
            return null;
        }
    }
    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        this.running = false;
    }
    private void postDataBackgroundHandleResult(String response) {
        // The base handleResult receives the response first, even when it is null.
        super.handleResult(response);
        if (response == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray itemsJsonArray = jsonObject.getJSONArray("Table");
            final ArrayList<TaxReturnInvoice> tasks = new ArrayList<TaxReturnInvoice>();

            for (int i = 0; i < itemsJsonArray.length(); i++) {

                JSONObject objJson = itemsJsonArray.getJSONObject(i);
                TaxReturnInvoice report = new TaxReturnInvoice(objJson);
                tasks.add(report);
            }
            // The value is discarded, but the key must still exist. Without it JSONException is
            // thrown and no rows reach the adapter.
            jsonObject.getBoolean("HasMoreRows");

            // Only the row append runs inside the Runnable; no has-more-rows flag is set on this
            // adapter.
            this.publishProgress(new Runnable() {
                @Override
                public void run() {

                    adapter.addItems(tasks);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        }
    }

    @Override
    protected final void handleResult(Object response) {
        postDataBackgroundHandleResult((String) response);
    }
    @Override
    public void setLastItem(Object lastItem) {
        // lastItem must be a TaxReturnInvoice, or this cast throws ClassCastException.
        this.last_order = (TaxReturnInvoice) lastItem;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String; null entries are copied as null.
        return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    public boolean isRunning() {

        return this.running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        dismissLoadingDialog();
        this.running = false;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        showLoadingDialog();
    }

}
