/*
 * Fetches one sale from the server and delivers it to either a fragment or an Updateable listener.
 * The generic doInBackground(Object[]) converts its arguments to strings and calls the private
 * doInBackground(String...). That method builds and posts the request, then parses the reply on
 * the background thread in postDataBackgroundHandleResult. The parser never touches views itself:
 * every UI action, whether an update or an error dialog, is wrapped in a Runnable and passed to
 * publishProgress. onPreExecute and onPostExecute set and clear the running flag and show and
 * dismiss the loading dialog.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.SaleDetailsFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Sale;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Loads the details of a single sale.
 */
public class SaleDetailsLoadTask extends ListAsyncTaskNew {

    /**
     * True from onPreExecute until onPostExecute; isRunning reports it.
     */
    private boolean running = false;
    Updateable parent = null;
    Fragment fragment;
    /**
     * When the result is delivered, fragment wins over parent; parent is used only when fragment
     * is null, so at least one of them must be set.
     */
    public SaleDetailsLoadTask(Context context, Updateable parent, Fragment fragment){
        super(context);
        this.parent = parent;
        this.fragment = fragment;
    }

    /**
     * params[0] becomes the request's second constructor argument and params[1] the "Kod" line, so
     * at least two strings are required. A request exception is logged and shown and yields null
     * without reaching the parser, so the parser's null branch only runs when PostRequest itself
     * returns null.
     */
    private String doInBackground(String... params) {

        UniRequest request = new UniRequest("Sales/SaleOnline.aspx", params[0]);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL",UniRequest.SwSQL );
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());



        request.addLine("Kod", params[1]);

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
        super.handleResult(result);

        if (result != null) {

            try {
                JSONObject jObj = new JSONObject(result);
                //The results are in a Json ARRAY named "Table"
                JSONArray resultsArray = jObj.getJSONArray("Table");
                // Only the first row of "Table" is used. When "Table" is empty nothing is
                // published, so the caller gets neither an update nor an error dialog.
                if (resultsArray.length() > 0) {
                    JSONObject json_data = resultsArray.getJSONObject(0);
                    // Declared final so the anonymous Runnable below can capture it.
                    final Sale result_sale = new Sale(json_data);
                    r = new Runnable[] {
                            new Runnable() {
                                public void run() {
                                    // A non-null fragment is cast to SaleDetailsFragment before
                                    // the sale is passed to it.
                                    if(fragment!=null) {
                                        ((SaleDetailsFragment)fragment).update(result_sale);
                                    }else{
                                        parent.update(result_sale);

                                    }
                                }
                            }
                    };
                    publishProgress(r);
                    return;

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON, or one without a "Table" array, lands here and shows
                // the critical ExceptionDialog instead of an update.
                r = new Runnable[] {
                        new Runnable() {
                            @Override
                            public void run() {
                                new ExceptionDialog(context, context.getString(R.string.exception_text_important), context.getString(R.string.exception_text_critical)).show();

                            }
                        }

                };
                publishProgress(r);
                return;
            }

        } else {
            r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            new ExceptionDialog(context, context.getResources().getString(R.string.exception_text_important), context.getString(R.string.exception_text_critical)).show();

                        }
                    }

            };
            publishProgress(r);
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
        // Arrays.copyOf with String[].class copies the Object arguments into a String array; any
        // element that is not a String throws ArrayStoreException here.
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
        // The flag is set before the dialog is shown, so isRunning is already true while the
        // dialog opens.
        running = true;
        showLoadingDialog();
    }

}
