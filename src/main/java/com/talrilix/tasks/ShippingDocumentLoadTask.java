/*
 * Loads one page of documents of a given type for the current customer, appends them to a list
 * adapter, then asks the host fragment or dialog to recompute its sum. Paging works through
 * setLastItem: the stored last document's date goes out as SortValue. That cursor is cleared after
 * each reply that is parsed or fails to parse. Parsing happens on the worker thread inside
 * doInBackground, while the adapter and host updates are posted through publishProgress.
 * onPreExecute and onPostExecute show and hide the loading dialog and toggle running.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.ShippingDocumentListAdapter;
import com.talrilix.dialogs.ShippingDocumentsDialog;
import com.talrilix.fragments.ShippingDocumentFragment;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingDocumentLoadTask extends ListAsyncTaskNew {

    ShippingDocumentListAdapter adapter = null;
    ShippingDocumentsDialog dialog;
    ShippingDocumentFragment fragment;
    private CustomerDocument last_order = null;
    private boolean running = false;

    public ShippingDocumentLoadTask(Context context, ShippingDocumentListAdapter adapter,
                                    ShippingDocumentsDialog dialog, ShippingDocumentFragment fragment) {
        super(context);
        this.adapter = adapter;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    /**
     * params[0] is the document type and is required; an empty array throws before the request is
     * built.
     */
    private String doInBackground(String... params) {

        String controller = "Erp/DocList.aspx";
        // The controller is chosen by a substring match, so any type containing "612", such as
        // "612" or "1612", goes to OpenOrders.aspx and every other type goes to DocList.aspx.
        if(params[0].contains("612"))
            controller = "Erp/OpenOrders.aspx";
        UniRequest uniRequest = new UniRequest(controller, "table");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        uniRequest.addLine("idxC", UniRequest.customer.getCode());
        uniRequest.addLine("DocType", params[0]);
        uniRequest.addLine("Sort", "Date");

        // The request fields are logged at warning level under the tag "atf"; Lk is not among
        // them.
        Log.w("atf", "SwSQL " + UniRequest.SwSQL);
        Log.w("atf", "UserC " + UniRequest.UserC);
        Log.w("atf", "Company " + UniRequest.branch.getC());
        Log.w("atf", "idxC " + UniRequest.customer.getCode());
        Log.w("atf", "DocType " + params[0]);
        Log.w("atf", "Sort " + "Date");
        // Once more than one argument is given, indexes 1 to 4 are all read, so callers must pass
        // at least five elements. A null entry simply leaves out Doc, Date, Store or Remarks.
        if(params.length>1) {
            if (params[1] != null)
                uniRequest.addLine("Doc", params[1]);
            if (params[2] != null)
                uniRequest.addLine("Date", params[2]);
            if (params[3] != null)
                uniRequest.addLine("Store", params[3]);
            if (params[4] != null)
                uniRequest.addLine("Remarks", params[4]);
        }
        // Only the last document's date is sent as the paging key, which matches Sort being fixed
        // to Date.
        if (last_order != null)
            uniRequest.addLine("SortValue", last_order.getDate());
        try {
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(this.context, e);
            return null;
        }
    }


    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);
        // A null reply returns before the try, so last_order is not cleared on this path.
        if (result == null) {
            showErrorDialog(this.context);
            return;
        }
        try {
            ArrayList<CustomerDocument> aList = new ArrayList<CustomerDocument>();
            JSONObject jSon = new JSONObject(result);
            JSONArray table = jSon.getJSONArray("Table");
            for (int i = 0; i < table.length(); i++) {
                JSONObject obj = table.getJSONObject(i);
                aList.add(new CustomerDocument(obj));
            }
            final ArrayList<CustomerDocument> list = aList;
            // A reply without Table or HasMoreRows throws JSONException, shows the error dialog
            // and adds nothing.
            final boolean hasMoreRows = jSon.getBoolean("HasMoreRows");
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    // Rows are appended to what the adapter already holds, so successive pages
                    // accumulate.
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                    // The fragment is used when both are set; when fragment is null, dialog must
                    // be non-null.
                    if (fragment != null)
                        fragment.showSum();
                    else
                        dialog.showSum();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        } finally {
            // Clearing the cursor means the next run starts from the first page unless setLastItem
            // is called again.
            last_order = null;
        }
    }

    @Override
    protected final void handleResult(Object o) {
        postDataBackgroundHandleResult((String) o);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setLastItem(Object lastItem) {
        // Any lastItem that is not a CustomerDocument throws ClassCastException; null clears the
        // cursor.
        last_order = (CustomerDocument) lastItem;
    }

    @Override
    protected void onPostExecute(Object strings) { super.onPostExecute((String) strings); dismissLoadingDialog(); running = false; }

    @Override
    protected void onPreExecute() { running = true; showLoadingDialog(); }

}
