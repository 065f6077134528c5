/*
 * Asks the server to mail a document and reports the outcome with a toast. The generic
 * doInBackground(Object[]) converts its arguments to strings for the private
 * doInBackground(String...). That method posts the request and passes the reply to
 * postDataBackgroundHandleResult on the background thread. The handler reads the "Result" field
 * and publishes a Runnable that, when run, looks up the application's current activity and posts a
 * success or warning toast onto its UI thread. A null reply shows an ExceptionDialog instead, and
 * the running flag and loading dialog follow onPreExecute and onPostExecute.
 */
package com.talrilix.tasks;

import android.app.Activity;
import android.content.Context;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMailLoadTask extends ListAsyncTaskNew {

    private boolean running = false;



    /**
     * Needs only a context; all request data comes from the execute arguments.
     */
    public SendMailLoadTask(Context context){
        super(context);

    }

    /**
     * Four strings are required, and they are not sent in index order. Example: execute(a, b, c,
     * d) sends MlayDoc=a, MlayDocC=b, DocType=d, IdxKod=c.
     */
    private String doInBackground(String... params) {

        UniRequest request = new UniRequest("/Erp/DocMail/DocMail.aspx","execute");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL",UniRequest.SwSQL );
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());

        request.addLine("MlayDoc", params[0]);
        request.addLine("MlayDocC", params[1]);
        request.addLine("DocType", params[3]);
        request.addLine("IdxKod", params[2]);

        try {
            String jsonResult = PostRequest.executeRequestAsStringResult(request);

            //This invokes directly postDataBackgroundHandleResult, that publish a progress
            postDataBackgroundHandleResult(jsonResult);
            return jsonResult;

        } catch (Exception e) {
            e.printStackTrace();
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


        final String result_String;
        Runnable[] r;
        super.handleResult(result);



        // Reached only when PostRequest returns null rather than throwing, since a thrown
        // exception skips this handler.
        if (result == null) {
            r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            new ExceptionDialog(context, context.getResources().getString(R.string.exception_text_important), context.getString(R.string.exception_text_critical)).show();

                        }
                    }

            };
            publishProgress(r);
            return;
        }


        try {
            JSONObject entitiesJsonObj = new JSONObject(result);
            result_String = entitiesJsonObj.getString("Result");

              r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            Activity activity;
                            Runnable r;
                            // Only the exact string "true" counts as success; any other value,
                            // such as "True" or "false", gives the warning toast.
                            if(result_String.equals("true")){
                                // The toast is not shown directly in this Runnable but posted
                                // through the current activity's runOnUiThread.
                                activity=  ComaxApplication.getInstance().getCurrentActivity() ;
                                r =  new Runnable() {
                                    @Override
                                    public void run() {
                                        FancyToast.makeText(context.getApplicationContext(), context.getString(R.string.exception_mail_success), 1, FancyToast.SUCCESS,false).show();
                                    }
                                };

                            }else{
                                activity=  ComaxApplication.getInstance().getCurrentActivity();
                                r =   new Runnable() {
                                    @Override
                                    public void run() {
                                        FancyToast.makeText(context.getApplicationContext(), context.getString(R.string.exception_mail_not_success), 1, FancyToast.WARNING,false).show();
                                    }
                                };

                            }
                           // Both branches set activity and r, so exactly one toast is posted for
                           // each successful parse.
                           activity.runOnUiThread(r);

                        }
                    }

            };
              publishProgress(r);


        } catch (JSONException e) {
            // A malformed response or a missing "Result" shows the mail warning toast.
            e.printStackTrace();
            r = new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            FancyToast.makeText(context.getApplicationContext(), context.getString(R.string.exception_mail_not_success), 1, FancyToast.WARNING,false).show();
                        }
                    }
            };
            publishProgress(r);
           return;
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
        // The flag is raised before the loading dialog is shown, and onPostExecute clears it
        // again.
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object last_item){
    }

}
