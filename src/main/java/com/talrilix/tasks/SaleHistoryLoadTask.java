/*
 * Loads sale history rows for a period and appends them to a SalesHistoryListAdapter. The generic
 * doInBackground(Object[]) reaches the private doInBackground(String...), which builds and posts
 * the request and parses the reply on the background thread in postDataBackgroundHandleResult. The
 * parsed list and the server's "HasMoreRows" flag are applied together in one Runnable given to
 * publishProgress, so the adapter is only changed there. onPreExecute and onPostExecute toggle the
 * running flag and the loading dialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.SalesHistoryListAdapter;
import com.talrilix.objects.Sale;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleHistoryLoadTask extends ListAsyncTaskNew {

    SalesHistoryListAdapter adapter = null;
    private boolean running = false;



    public SaleHistoryLoadTask(Context context, SalesHistoryListAdapter adapter){
        super(context);
        this.adapter = adapter;
    }

    /**
     * params[0] is sent as "MonthsOfViewNumber" and params[1] as "PrtC". The "idxC" and "IdxProj"
     * lines are added only when UniRequest.customer and the project code are non-null, which
     * widens the query when they are absent.
     */
    private String doInBackground(String... params) {

        UniRequest request = new UniRequest("Sales/SummarizedByIdxPrt.aspx","table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL",UniRequest.SwSQL );
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());

        request.addLine("MonthsOfViewNumber", params[0]);
        if(UniRequest.customer!=null) {
            request.addLine("idxC", UniRequest.customer.getCode());
        }
        request.addLine("PrtC", params[1]);
        if(UniRequest.params.getProjectCode()!=null) {
            request.addLine("IdxProj", UniRequest.params.getProjectCode());
        }

        try {
            String jsonResult = PostRequest.executeRequestAsStringResult(request);

            //This invokes directly postDataBackgroundHandleResult, that publish a progress
            postDataBackgroundHandleResult(jsonResult);
            return jsonResult;

        } catch (Exception e) {
            logAndShowError(context, e);
        }

        return null;
    }

    private void onPostExecute(String result){
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    private void postDataBackgroundHandleResult(String result){

        Runnable[] r;

        try {
            super.handleResult(result);

            // A null reply shows the error dialog and publishes nothing, so the adapter keeps its
            // current rows and more-rows flag.
            if (result == null)   {
                showErrorDialog(context);
                return;
            }


            JSONObject jObj = new JSONObject(result);
            //The results are in a Json ARRAY named "Table"
            JSONArray resultsArray = jObj.getJSONArray("Table");

            //The elements loaded - attach in onProgressUpdate
            //Final for inner class access
            final ArrayList<Sale> orders = new ArrayList<Sale>();

            // Every row becomes a Sale in server order. An empty "Table" still publishes an empty
            // list together with the flag.
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject json_data = resultsArray.getJSONObject(i);
                Sale sa = new Sale(json_data);

                orders.add(sa);

            }

            // getBoolean throws when "HasMoreRows" is absent. That discards the rows already
            // parsed and shows the error dialog instead.
            final boolean hasMoreRows = jObj.getBoolean("HasMoreRows");

            r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {

                            adapter.addItems(orders);
                            adapter.setHasMoreRows(hasMoreRows);


                        }
                    }

            };
            publishProgress(r);


        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);

        }

    }

    //Must extend by setting the last Item
    @Override
    public void setLastItem(Object last_item){
    }


    @Override
    protected final void handleResult(Object postdata) {
        postDataBackgroundHandleResult((String)postdata);
    }


    /** Perform Service Request and publish received data.
     */

    @Override
    protected Object doInBackground(Object[] params) {
        // Copies the Object arguments into a String array for the overload above; a non-String
        // element throws ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public boolean isRunning() {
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
        running = true;
        showLoadingDialog();
    }

}
