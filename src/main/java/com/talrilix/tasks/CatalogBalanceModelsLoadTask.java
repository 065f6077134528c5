/*
 * Fetches one page of balance models from the ItemModel endpoint, name-sorted and optionally
 * filtered by a query, and appends them to a CatalogBalanceModelsListAdapter. The worker thread
 * posts the request and parses the JSON. The adapter update or an error dialog is handed to
 * publishProgress as a Runnable. last_item carries the paging cursor between runs: setLastItem
 * sets it, the next request sends it, and the parser clears it. running spans onPreExecute to
 * onPostExecute and is read through isRunning.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CatalogBalanceModelsListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.BalanceModel;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogBalanceModelsLoadTask extends ListAsyncTaskNew<String>{

    CatalogBalanceModelsListAdapter adapter = null;
    /**
     * When null, the request omits lastC and SortValue.
     */
    private BalanceModel last_item = null;
    private boolean running = false;

    public CatalogBalanceModelsLoadTask(Context context, CatalogBalanceModelsListAdapter adapter) {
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
        UniRequest request = new UniRequest("Server/Combo/ItemModel.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL",UniRequest.SwSQL);
        request.addLine("UserC",UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Sort", "Nm");

        // Only params[0] is read, as the search text.
        if(params != null && params.length > 0) request.addLine("q", params[0]);

        if (last_item != null) {
            // The code is turned into text with String.valueOf; a model with code 42 and name
            // "Basic" adds lastC=42 and SortValue=Basic.
            request.addLine("lastC", String.valueOf(last_item.getCode()));
            request.addLine("SortValue", last_item.getName());
        }

        String result = null;
        try {
            result = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(result);
        } catch (final Exception e) {
            logAndShowError(context,e);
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

    private void postDataBackgroundHandleResult(String string) {
        // A null reply returns before the try, so its finally never runs and last_item keeps the
        // cursor.
        if(string == null) {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getResources().getString(R.string.dialog_server_error_title), context.getString(R.string.dialog_server_returned_null_error_text));
                    exceptionDialog.show();
                }
            });
            return;
        }
        try {
            JSONObject json = new JSONObject(string);
            JSONArray jsonArray = json.getJSONArray("Table");
            final ArrayList<BalanceModel> balanceModelsList = new ArrayList<BalanceModel>();
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject jsonCustomer = jsonArray.getJSONObject(i);
                BalanceModel newBalanceModel = new BalanceModel(jsonCustomer);
                balanceModelsList.add(newBalanceModel);
            }
            // A row that fails to build, or a missing HasMoreRows, jumps to the catch before
            // publishProgress, so the adapter gets either every row of a page or none.
            final boolean hasMoreRows = json.getBoolean("HasMoreRows");


            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(balanceModelsList);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    ExceptionDialog exceptionDialog = new ExceptionDialog(context, context.getString(R.string.dialog_server_error_title), context.getString(R.string.dialog_server_returned_null_error_text));
                    exceptionDialog.show();
                }
            });
        } finally {
            // Cleared for both parsed and malformed replies, so a later run without setLastItem
            // sends no cursor.
            last_item = null;
        }
    }

    @Override
    protected final void onResultReceived(final Object result) {
        postDataBackgroundHandleResult((String)result);
    }

    @Override
    public void setLastItem(final Object item) {
        last_item = (BalanceModel)item;
    }

    public boolean isRunning() {
        return running;
    }
}
