/*
 * Fetches the costing rows for one selected Product from the Costing endpoint, sorted by branch,
 * and appends them to a CatalogPricingListAdapter. doInBackground delegates to fetchPricing, which
 * posts the request and parses the reply in postDataBackgroundHandleResult before returning null,
 * so the task result carries no data. Adapter updates and error dialogs are handed to
 * publishProgress as Runnables. No paging cursor is kept, so each run sends the same request.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CatalogPricingListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Pricing;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogPricingLoadTask extends BaseAsyncTask {

    /**
     * Product whose code is sent as PrtC; read when the request is built.
     */
    private Product selected_item = null ;
    CatalogPricingListAdapter adapter = null ;
    public CatalogPricingLoadTask(Context context, Product selected_item, CatalogPricingListAdapter adapter) {
        super(context);
        this.selected_item = selected_item ;
        this.adapter = adapter ;
    }

    private String fetchPricing() {
        UniRequest request = new UniRequest("Prt/Costing.aspx", "table") ;
        request.addLine("Lk", UniRequest.LkC) ;
        request.addLine("SwSQL", UniRequest.SwSQL) ;
        request.addLine("UserC", UniRequest.UserC) ;
        request.addLine("Company", UniRequest.branch.getC()) ;
        request.addLine("PrtC", selected_item.getCode()) ;
        request.addLine("Sort", "Branch") ;

        try {
            String data = PostRequest.executeRequestAsStringResult(request) ;
            postDataBackgroundHandleResult(data) ;
        }
        catch(Exception e) {
            // The exception is both printed and passed to logAndShowError, and no outdated-data
            // dialog follows because parsing is skipped.
            e.printStackTrace();
            logAndShowError(context, e) ;
        }
        // Always null, because the reply has already been consumed by
        // postDataBackgroundHandleResult; onPostExecute only dismisses the loading dialog.
        return null ;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
    }

    private void postDataBackgroundHandleResult(String result) {
        // Stays null on success, where the early return publishes the adapter update instead; each
        // failure branch fills it with one dialog Runnable for the single publishProgress call at
        // the end.
        Runnable[] runnables = null ;
        if(result != null) {
            try {
                JSONObject object = new JSONObject(result);
                JSONArray table = object.getJSONArray("Table");
                final ArrayList<Pricing> pricings = new ArrayList<>();
                for(int i = 0; i < table.length(); ++i) {
                    JSONObject data_item = table.getJSONObject(i);
                    Pricing item = new Pricing(data_item);
                    pricings.add(item);
                }
                // A missing HasMoreRows throws JSONException, so the whole reply falls to the
                // error dialog even if every row parsed.
                final boolean hasMoreRows = object.getBoolean("HasMoreRows");
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(pricings);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                });
                return ;
            }
            catch(JSONException e) {
                e.printStackTrace() ;
                runnables = new Runnable[] {
                        new Runnable() {
                            @Override
                            public void run() {
                                new ExceptionDialog(context, context.getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                            }
                        }
                } ;
            }
        }
        else {
            runnables = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            new ExceptionDialog(context, context.getResources().getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                        }
                    }
            } ;
        }
        // The array feeds publishProgress's varargs directly, so its one Runnable is delivered as
        // the only progress value.
        publishProgress(runnables) ;
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPricing();
    }

    @Override
    protected void onPostExecute(Object result) {
        // fetchPricing returns null, so the cast is on null and the base onPostExecute receives no
        // data.
        super.onPostExecute((String)result) ;
        dismissLoadingDialog();
    }

    @Override
    protected void onPreExecute() {
        showLoadingDialog();
    }
}
