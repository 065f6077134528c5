/*
 * Asks the procurement endpoint whether Params.SwCmtHzm is set for the wSpk and wDep values given
 * as the first two execute arguments. It then routes the outcome to
 * ProcurementWindowDialog.SalesRecommendationRequest. The private doInBackground parses the reply
 * before returning it. Every dialog is built inside Runnables passed to publishProgress: a server
 * error dialog for a null or malformed reply, a YesNoDialog when SwCmtHzm is true, and a direct
 * call when it is false. The boolean handed on is true unless the user picks the positive
 * YesNoDialog button.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.content.DialogInterface;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.dialogs.YesNoDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ThareIsSaveProcurementTask extends ListAsyncTaskNew {

    /**
     * Package-visible, and also cleared inside the no-prompt Runnable, so isRunning can report
     * false before onPostExecute runs.
     */
    boolean running = false;
    /**
     * Holds the latest YesNoDialog answer and is written only by the dismiss listener.
     */
    Boolean userConfirmed = false;
    ProcurementWindowDialog procurementDialog;

    public ThareIsSaveProcurementTask(Context context, ProcurementWindowDialog procurementDialog) {
        super(context);
        this.procurementDialog = procurementDialog;
    }

    private String doInBackground(String ... input) {

        UniRequest request = new UniRequest("Procurement/Recommendation_by_Selling.aspx", "CheckCmtHzm ");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Prt_Store", UniRequest.params.getStoreC());
        // input[0] and input[1] are read before the try; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        request.addLine("wSpk", input[0]);
        request.addLine("wDep", input[1]);

        try {
            String response = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(response);
            return response;
        } catch (Exception ex) {
            // The failure is logged and shown, the task result becomes null, and
            // SalesRecommendationRequest is never called on this path.
            logAndShowError(context, ex);
            return null;
        }
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        this.running = false;
    }

    private void postDataBackgroundHandleResult(String response) {
        super.handleResult(response);
        // With a null response only the server error dialog appears, posted through
        // publishProgress; the procurement dialog is not called.
        if (response == null) {
            this.publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.message_error), context.getString(R.string.message_server_error)).show();
                }
            });
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject params =  jsonObject.getJSONObject("Params");
            // getJSONObject and getBoolean throw JSONException when "Params" or "SwCmtHzm" is
            // missing, which leads to the error dialog in the catch below.
            boolean isSale = params.getBoolean("SwCmtHzm");

            // If true, the user must choose before the recommendation request goes out; if false,
            // it goes out at once.
            if (isSale) {
                this.publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        YesNoDialog dialog = new YesNoDialog(context, context.getString(R.string.order_requires_workshop_on),
                                context.getString(R.string.require_order),
                                context.getString(R.string.take_action),
                                context.getString(R.string.continue_));
                        // The listener is attached after show(). It runs on any dismissal and
                        // reads the choice back from the dismissed dialog.
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Handle click button yes / no
                                YesNoDialog yesNoDialogResult = (YesNoDialog) dialog;
                                if (yesNoDialogResult.isPossitive()){
                                    userConfirmed = true;
                                } else {
                                    userConfirmed = false;
                                }
                                // The argument is inverted. For example, the positive button sets
                                // userConfirmed=true and calls SalesRecommendationRequest(false),
                                // while any dismissal where isPossitive() is false calls
                                // SalesRecommendationRequest(true).
                                procurementDialog.SalesRecommendationRequest(!userConfirmed);
                            }
                        });
                    }
                });
            } else {
                this.publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed and running cleared before
                        // SalesRecommendationRequest(true) is called, in addition to onPostExecute
                        // doing the same.
                        dismissLoadingDialog();
                        running = false;
                        procurementDialog.SalesRecommendationRequest(true);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getString(R.string.message_error), context.getString(R.string.message_server_error)).show();
                }
            });
        }
    }

    @Override
    protected final void handleResult(Object response) {
        postDataBackgroundHandleResult((String) response);
    }
    /**
     * There is no paging here, so the last item is ignored.
     */
    @Override
    public void setLastItem(Object lastItem) {

    }

    @Override
    protected Object doInBackground(Object[] o) {
        return doInBackground(java.util.Arrays.copyOf(o, o.length, String[].class));
    }

    public boolean isRunning() {

        return this.running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        dismissLoadingDialog();
        this.running = false;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        showLoadingDialog();
    }

}
