/*
 * Loads one page of catalog model balances from the ModelBalance endpoint and appends it to a
 * CatalogModelsBalanceListAdapter. The generic doInBackground(Object[]) copies its arguments into
 * a String array and hands them to the private overload, which builds the request, posts it and
 * parses the reply through postDataBackgroundHandleResult. Rows, the HasMoreRows flag and any
 * error dialog reach the adapter or screen only inside Runnables given to publishProgress. Paging
 * uses last_item, set through setLastItem before execution and cleared after each non-null reply,
 * while running spans onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CatalogModelsBalanceListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CatalogModel;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogModelsBalanceLoadTask extends ListAsyncTaskNew {

    CatalogModelsBalanceListAdapter adapter = null ;
    /**
     * Paging cursor: when non-null, its code and Kod are sent as lastC and SortValue so the
     * request continues after that row.
     */
    private CatalogModel last_item = null ;
    /**
     * True from onPreExecute until onPostExecute; isRunning exposes it so callers can tell a load
     * is in flight.
     */
    private boolean running = false ;
    public CatalogModelsBalanceLoadTask(Context context, CatalogModelsBalanceListAdapter adapter) {
        super(context) ;
        this.adapter = adapter ;
    }

    private String doInBackground(String... params) {
        UniRequest request = new UniRequest("Prt/Model/ModelBalance.aspx", "table") ;
        request.addLine("Lk", UniRequest.LkC) ;
        request.addLine("SwSQL", UniRequest.SwSQL) ;
        request.addLine("UserC", UniRequest.UserC) ;
        request.addLine("Company", UniRequest.branch.getC()) ;
        request.addLine("Sort", "Kod") ;
        try {
            // params[0] filters by model code and params[1] by model name, and a null entry leaves
            // that filter out.
            if(params.length > 0){
                if(params[0] != null){
                    request.addLine("ModelKod", params[0]) ;
                }
                if(params[1] != null){
                    request.addLine("ModelNm", params[1]) ;
                }
            }
            if(last_item != null) {
                request.addLine("lastC", last_item.getCode().toString()) ;
                // The sort is always Kod, so the cursor's SortValue is the last item's Kod.
                request.addLine("SortValue", last_item.getKod().toString()) ;
            }
        }
        catch(Exception e ) {
            e.printStackTrace() ;
        }

        String data = null ;
        try {
            // Parsing runs right after the request, so the adapter update is queued before this
            // method returns; any exception here goes to logAndShowError and data stays null as
            // the task result.
            data = PostRequest.executeRequestAsStringResult(request) ;
            postDataBackgroundHandleResult(data);
        }
        catch(Exception e) {
            logAndShowError(context, e);
        }
        return data ;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false ;
    }

    private void postDataBackgroundHandleResult(String result) {
        // The base class's handleResult sees the raw reply first, including a null one.
        super.handleResult(result);
        if(result != null) {
            try {
                JSONObject object = new JSONObject(result) ;
                JSONArray table = object.getJSONArray("Table");
                final ArrayList<CatalogModel> models = new ArrayList<>();
                for(int i = 0; i < table.length(); ++i) {
                    JSONObject data_item = table.getJSONObject(i);
                    CatalogModel item = new CatalogModel(data_item) ;
                    models.add(item);
                }
                // getBoolean throws JSONException when HasMoreRows is missing, so such a reply
                // shows the outdated-data dialog and adds no rows even if Table parsed.
                final boolean hasMoreRows = object.getBoolean("HasMoreRows");
                // Rows and the more-rows flag are applied together in one Runnable, so the adapter
                // gets a batch and its flag in one step.
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(models);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                });
            }
            catch(JSONException e) {
                e.printStackTrace() ;
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        new ExceptionDialog(context, context.getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                    }
                });
            }
            finally {
                // Clearing the cursor after every non-null reply makes the next run start from the
                // first page unless setLastItem is called again; a null reply leaves it in place.
                last_item = null ;
            }
        }
        else {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                }
            });
        }
    }

    @Override
    protected final void handleResult(Object result) {
        // Declared final, so subclasses cannot change this routing; the cast assumes the result is
        // a String or null.
        postDataBackgroundHandleResult((String) result);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String, for example an Integer; null entries are kept.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class)) ;
    }

    public boolean isRunning() {
        return running ;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String)result) ;
        dismissLoadingDialog();
        running = false ;
    }

    @Override
    protected void onPreExecute() {
        running = true ;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        // The cast throws ClassCastException for anything but a CatalogModel, and null clears the
        // cursor.
        last_item = (CatalogModel)item ;
    }
}
