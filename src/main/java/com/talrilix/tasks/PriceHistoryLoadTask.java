/*
 * Fetches the price history of one product for the current customer, sorted by date, and appends
 * the rows to the history adapter. doInBackground builds the request from shared UniRequest
 * session values plus the product code passed as the first argument, posts it, then parses the
 * JSON reply while still in the background. The parsed Price list and HasMoreRows flag reach the
 * adapter through a Runnable given to publishProgress. running covers the span from onPreExecute
 * to onPostExecute for isRunning.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.PriceHistoryListAdapter;
import com.talrilix.objects.Price;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceHistoryLoadTask extends ListAsyncTaskNew {
    PriceHistoryListAdapter adapter = null;

    public PriceHistoryLoadTask(Context context, PriceHistoryListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }
    /**
     * Left empty: this task keeps no paging cursor, so every run requests from the start of the
     * history.
     */
    @Override
    public void setLastItem(Object item) {
    }

    private boolean running = false;

    private String doInBackground(String... query) {


        UniRequest request = new UniRequest("/Prt/Mhr_Prt_His.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());

        request.addLine("Sort", "Date");
        // The customer code comes from UniRequest.params, which must be set before execute.
        request.addLine("MhrC", UniRequest.params.getMhrC());
        // The product code must be passed; an empty argument array throws here, before the try
        // block below.
        request.addLine("PrtC", query[0]);
        // The project filter is optional and sent only when a project code is set.
        if(UniRequest.params.getProjectCode() != null)
            request.addLine("IdxProj", UniRequest.params.getProjectCode());

        String my_string_result = null;
        try {
            my_string_result = PostRequest.executeRequestAsStringResult(request);

            postDataBackgroundHandleResult(my_string_result);

            return my_string_result;

        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }

    private void onPostExecute(String s) {
        super.onPostExecute(s);
        // Exceptions from dismissing the dialog are swallowed; running is only reset when
        // dismissing succeeds.
        try {
            dismissLoadingDialog();
            running = false;
        }
        catch (Exception ex){}

    }

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);

        // A null reply means the request failed, so the error dialog is shown instead of parsing.
        if (result == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("Table");

            final ArrayList<Price> list = new ArrayList<Price>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Fill prices array
                JSONObject ja = jsonArray.getJSONObject(i);
                list.add(new Price(ja));
            }

            // A missing HasMoreRows raises JSONException, so nothing is added even when Table
            // parsed.
            final boolean hasMoreRows = json.getBoolean("HasMoreRows");

            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        }
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Converts the arguments to String[]; non-String elements raise ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(arg0, arg0.length, String[].class));
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute((String) s);
        try {
            dismissLoadingDialog();
            running = false;
        }
        catch (Exception ex){}
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }


}
