/*
 * Loads sales one page at a time, sorted by name, into a SalesOnlineListAdapter, and closes a
 * SalesOnlineDialog once a page has been added. setLastItem stores the last Sale already shown,
 * doInBackgroundLoad sends its code and name as the point to continue from, and
 * postDataBackgroundHandleResult clears it after parsing. Parsed rows and the "HasMoreRows" flag
 * reach the adapter through a Runnable given to publishProgress. The isShow flag decides whether
 * the loading dialog is shown and dismissed around the request.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.SalesOnlineListAdapter;
import com.talrilix.dialogs.sales.SalesOnlineDialog;
import com.talrilix.objects.Sale;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesOnlineLoadTask extends ListAsyncTaskNew {

    SalesOnlineListAdapter adapter = null;
    private boolean running = false;
    /**
     * Set by setLastItem before execute. When it is null, the request carries no "lastC" or
     * "SortValue" lines.
     */
    private Sale last_sale = null;
    SalesOnlineDialog dialog;

    /**
     * When false, the task runs without a loading dialog; onPreExecute and both onPostExecute
     * variants check it.
     */
    private boolean isShow;

    public SalesOnlineLoadTask(Context context, SalesOnlineListAdapter adapter , SalesOnlineDialog dialog, boolean isShow){
        super(context);
        this.adapter = adapter;
        this.dialog = dialog;
        this.isShow = isShow;
    }

    /**
     * Ignores the task arguments; last_sale is the only input that changes between calls.
     */
    private String doInBackgroundLoad() {

        UniRequest request = new UniRequest("Sales/SaleOnline.aspx","table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL",UniRequest.SwSQL );
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());

        request.addLine("Sort", "Nm" );

        // Example: after setLastItem(sale), the request carries that sale's code as "lastC" and
        // its name as "SortValue", which pairs with the "Nm" sort above.
        if (last_sale != null) {
            request.addLine("lastC", last_sale.getCode().toString());
            request.addLine("SortValue", last_sale.getName());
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
       if(isShow) {
           dismissLoadingDialog();
       }
        running = false;
    }

    private void postDataBackgroundHandleResult(String result){

        Runnable[] r;

        super.handleResult(result);

        // A null reply returns before the try, so last_sale is not cleared in this case.
        if (result == null)   {
            showErrorDialog(context);
            return;
        }

        try {
            JSONObject jObj = new JSONObject(result);
            //The results are in a Json ARRAY named "Table"
            JSONArray resultsArray = jObj.getJSONArray("Table");

            //The elements loaded - attach in onProgressUpdate
            //Final for inner class access
            final ArrayList<Sale> orders = new ArrayList<Sale>();

            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject json_data = resultsArray.getJSONObject(i);
                Sale sa = new Sale(json_data);

                orders.add(sa);

            }

            final boolean hasMoreRows = jObj.getBoolean("HasMoreRows");

            r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {

                            adapter.addItems(orders);
                            adapter.setHasMoreRows(hasMoreRows);
                            // The dialog is closed only after the adapter has received the rows
                            // and the flag.
                            if(dialog !=null){
                                dialog.closeCamomile();
                            }

                        }
                    }

            };
            publishProgress(r);


        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);

        } finally {
            // Clears the continue point after both success and JSON failure, so every further page
            // needs a fresh setLastItem call before it runs.
            last_sale = null;
        }

    }

    //Must extend by setting the last Item
    @Override
    public void setLastItem(Object last_item){
        // An argument that is not a Sale throws ClassCastException here.
        this.last_sale= (Sale)last_item;
    }


    @Override
    protected final void handleResult(Object postdata) {
        postDataBackgroundHandleResult((String)postdata);
    }


    /** Perform Service Request and publish received data.
     */

    @Override
    protected Object doInBackground(Object[] params) {
        // Any execute arguments are dropped; the request is built only from last_sale and the
        // shared UniRequest values.
        return doInBackgroundLoad();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String)result);
        if(isShow) {
            dismissLoadingDialog();
        }
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        if(isShow) {
            showLoadingDialog();
        }
    }

}
