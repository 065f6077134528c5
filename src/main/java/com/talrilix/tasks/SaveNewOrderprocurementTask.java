/*
 * Sends a procurement order to the server in one of two modes chosen by IsmMadaf. With IsmMadaf
 * false, the products list is serialized into a JSON "Data" line. The reply's "Params.res" then
 * decides between an error dialog and a success dialog that also clears the draft order on the
 * fragment or the parent dialog. With IsmMadaf true, a single product and quantity are sent as
 * plain lines, and the reply goes only to the base handleResult with nothing published. In both
 * modes the generic doInBackground(Object[]) converts its arguments to strings, and the loading
 * dialog and running flag follow onPreExecute and onPostExecute.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.fragments.ProcurementFragment;
import com.talrilix.objects.QtyPrt;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SaveNewOrderprocurementTask extends ListAsyncTaskNew {

    private boolean running = false;

    /**
     * Fixed at construction. It selects both the request action and whether the reply is
     * interpreted.
     */
    private boolean IsmMadaf = false;

    private ArrayList<QtyPrt> products = null;
    Dialog parent;
    ProcurementFragment fragment;

    /**
     * IsmMadaf is unboxed into the primitive field, so passing null throws NullPointerException
     * here. products is read only when IsmMadaf is false.
     */
    public SaveNewOrderprocurementTask(Context context,  ArrayList<QtyPrt> products, Boolean IsmMadaf,  ProcurementWindowDialog parent, ProcurementFragment fragment){
        super(context);
        this.products = products;
        this.IsmMadaf = IsmMadaf;
        this.parent = parent;
        this.fragment = fragment;

    }

    /**
     * params[0] is sent as "wSpk" in both modes. The Madaf mode also needs params[1] as "Prt" and
     * params[2] as "Cmt", so three strings are required there.
     */
    private String doInBackground(String... params) {


        UniRequest request;
        // else - Madaf
        if(!IsmMadaf){

            request = new UniRequest("Procurement/Recommendation_by_Selling.aspx", "SaveCmtHzm");
            request.addLine("Lk", UniRequest.LkC);
            request.addLine("SwSQL",UniRequest.SwSQL );
            request.addLine("UserC", UniRequest.UserC);
            request.addLine("Company", UniRequest.branch.getC());
            request.addLine("wSpk", params[0]);
            request.addLine("Prt_Store", UniRequest.params.getStoreC());




            // Any exception while building the payload, including one from a null products list,
            // is logged and shown and returns null before the request is sent.
            try{

                JsonObject jsonObject = new JsonObject();
                JsonObject jsonParams = new JsonObject();
                JsonArray jsonListC = new JsonArray();


                // Each QtyPrt becomes an object with keys "C", "Cmt" and "Spk". Two products give
                // {"Table":[{...},{...}],"Params":{}}, with Params always left empty.
                for(QtyPrt item:products) {

                    JsonObject jsonItemObject = new JsonObject();
                    jsonItemObject.addProperty("C", item.getCode());
                    jsonItemObject.addProperty("Cmt", item.getQty());
                    jsonItemObject.addProperty("Spk", item.getSpkC());

                    jsonListC.add(jsonItemObject);

                }

                jsonObject.add("Table", jsonListC);
                jsonObject.add("Params", jsonParams);


                StringBuilder test = new StringBuilder().append("Sended Json= ").append(jsonObject.toString());


                // The whole JSON document travels as the string value of the "Data" line.
                request.addLine("Data", jsonObject.toString());






            } catch (Exception e) {
                logAndShowError(context, e);
                return null;
            }

        }else{
            //Madaf
            request = new UniRequest("Procurement/Recommendation_by_Selling.aspx","MlayMadaf");
            request.addLine("Lk", UniRequest.LkC);
            request.addLine("SwSQL",UniRequest.SwSQL );
            request.addLine("UserC", UniRequest.UserC);
            request.addLine("Company", UniRequest.branch.getC());
            request.addLine("wSpk", params[0]);
            request.addLine("Prt_Store", UniRequest.params.getStoreC());

            request.addLine("Prt", params[1]);
            request.addLine("Cmt", params[2]);
        }





        try {
            String jsonResult = PostRequest.executeRequestAsStringResult(request);

            //This invokes directly postDataBackgroundHandleResult, that publish a progress
            postDataBackgroundHandleResult(jsonResult);
            return jsonResult;

        } catch (Exception e) {
            // Request failures are logged and shown; the task returns null
            logAndShowError(context, e);
        }

        return null;
    }

    private void onPostExecute(String result){
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    private void postDataBackgroundHandleResult(String result) {

        super.handleResult(result);

        // When IsmMadaf is true, the branch below is skipped and nothing is published, so that
        // mode shows no result dialog.
        Runnable[] r = null;

        if (!this.IsmMadaf) {

            if (result == null) {
                r = new Runnable[]{
                        new Runnable() {
                            public void run() {
                                new ExceptionDialog(context, context.getResources().getString(R.string.exception_text_important), context.getString(R.string.exception_text_critical)).show();
                            }
                        }
                };
                publishProgress(r);
                return;
            }


            try {
                JSONObject jObj = new JSONObject(result);

                //The result flag is in a Json object named "Params"
                JSONObject params = jObj.getJSONObject("Params");
                // res is read as a double, so 0 and 0.0 both match. Any value other than 0 or 1
                // falls through both branches with nothing published.
                if (params.getDouble("res") == 0d) {
                    String msg;
                    // A reply without "Msg" falls back to the generic important-error text.
                    try {
                        msg = jObj.getString("Msg");
                    } catch (Exception e) {
                        msg = context.getString(R.string.exception_text_important);
                    }
                    final String f_msg = msg;
                    r = new Runnable[]{
                            new Runnable() {
                                public void run() {
                                    new ExceptionDialog(context, f_msg, context.getString(R.string.exception_text_critical)).show();
                                }
                            }
                    };

                    publishProgress(r);
                    return;
                } else if (params.getDouble("res") == 1d) {

                    // res equal to 1 is the success case.
                    r = new Runnable[]{
                            new Runnable() {
                                public void run() {

                                    // The success dialog is shown and the draft is cleared in the
                                    // same Runnable, without waiting for the user's answer. The
                                    // fragment is cleared when it is set; otherwise parent is
                                    // cleared only if it is a ProcurementWindowDialog.
                                    new ExceptionDialog(context, context.getString(R.string.exception_text_success), context.getString(R.string.exception_do_you_want_to_cleean)).show();
                                    if(fragment!=null) {
                                        fragment.cleanDraftOrder();
                                    }else if(parent instanceof ProcurementWindowDialog ){
                                        ((ProcurementWindowDialog)parent).cleanDraftOrder();
                                    }
                                }
                            }
                    };

                    publishProgress(r);
                    return;
                }



            } catch (JSONException e) {
                // A body that is not JSON, or one missing "Params" or "res", shows the generic
                // critical dialog.
                e.printStackTrace();

                r = new Runnable[]{
                        new Runnable() {
                            public void run() {
                                new ExceptionDialog(context, context.getString(R.string.exception_text_important), context.getString(R.string.exception_text_critical)).show();
                            }
                        }
                };
                publishProgress(r);
                return;
            }


        }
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
        // The flag is raised before the loading dialog is shown.
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object last_item){
    }

}
