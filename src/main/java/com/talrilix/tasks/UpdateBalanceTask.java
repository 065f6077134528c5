/*
 * Sends a TikunItra request to the procurement page with the store from UniRequest.params, the Prt
 * value params[0] and the CmtItra value params[1], while a WaitDialog is shown. The response goes
 * to handleResult on the worker thread and is then returned to onPostExecute, which hands it to
 * finishLoading.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.dialogs.WaitDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

public class UpdateBalanceTask extends BaseAsyncTask {

    /**
     * Created in onPreExecute and dismissed by finishLoading, so the task must be started through
     * execute for it to be non-null.
     */
    private WaitDialog loading = null;

    public UpdateBalanceTask(Context context) {
        super(context);
    }

    private String doInBackground(String... params) {
        UniRequest request = new UniRequest("Procurement/Recommendation_by_Selling.aspx", "TikunItra");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Prt_Store", UniRequest.params.getStoreC());
        request.addLine("Prt", params[0]);
        request.addLine("CmtItra", params[1]);
        try {
            String result = PostRequest.executeRequestAsStringResult(request);
            handleResult((Object) result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
            return null;
        }
    }

    /**
     * Calls the base onPostExecute directly before closing the dialog; on failure resultJSon is
     * null.
     */
    protected void finishLoading(String resultJSon) {
        super.onPostExecute(resultJSon);
        loading.dismiss();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        String result = (String) o;
        finishLoading(result);
    }

    @Override
    protected void onPreExecute() {
        loading = new WaitDialog(context);
        loading.show();
    }
}
