/*
 * Fetches the line items of one document and appends them to a TaxInvoiceDetailedReturnAdapter as
 * TaxReturnInvoiceSingleItem objects. The document is identified by the DocC value passed as the
 * first execute argument. The Object[] entry point copies the arguments to a String[]. The private
 * overload then posts the "item" request, parses the reply inside its try, and returns the raw
 * string. The adapter append goes through publishProgress as a Runnable, and running plus the
 * loading dialog span onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.TaxInvoiceDetailedReturnAdapter;
import com.talrilix.objects.TaxReturnInvoiceSingleItem;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxReturnInvoiceSingleDocument extends ListAsyncTaskNew {
    TaxInvoiceDetailedReturnAdapter adapter = null;
    private boolean running;
    private TaxReturnInvoiceSingleItem last_order = null;

    public TaxReturnInvoiceSingleDocument(Context context, TaxInvoiceDetailedReturnAdapter adapter) {
        super(context);

        running = false;
        this.adapter = adapter;
    }

    private String doInBackground(String... input) {

        // The endpoint is the same as the document list, but the command is "item" and the request
        // is keyed by the user code rather than a customer code.
        UniRequest request = new UniRequest("Erp/DocList.aspx", "item");

        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        // input[0] is read outside the try, so executing with no arguments throws
        // ArrayIndexOutOfBoundsException rather than showing the error dialog.
        request.addLine("DocC", input[0]);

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
        super.handleResult(response);
        // A null response shows the generic error dialog and leaves the adapter untouched.
        if (response == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray itemsJsonArray = jsonObject.getJSONArray("Table");
            final ArrayList<TaxReturnInvoiceSingleItem> tasks = new ArrayList<TaxReturnInvoiceSingleItem>();

            for (int i = 0; i < itemsJsonArray.length(); i++) {

                JSONObject objJson = itemsJsonArray.getJSONObject(i);
                TaxReturnInvoiceSingleItem report = new TaxReturnInvoiceSingleItem(objJson);
                tasks.add(report);
            }
            // The result is ignored, but a reply without "HasMoreRows" throws JSONException and
            // shows the error dialog, so no items are added.
            jsonObject.getBoolean("HasMoreRows");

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
        // lastItem must be a TaxReturnInvoiceSingleItem, or the cast throws ClassCastException.
        this.last_order = (TaxReturnInvoiceSingleItem) lastItem;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The copy fails with ArrayStoreException if any execute argument is not a String.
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
