/*
 * Sends one service create-or-update request built from a parameter map the caller fills, and on
 * an "ok" reply closes the calling dialog and refreshes the service list. setParameters must be
 * called before execute. onPreExecute marks the task running and shows a loading dialog. The
 * background step posts the request and parses the reply itself, and onPostExecute hides the
 * dialog and clears the flag. UI changes are wrapped in Runnables handed to publishProgress, so
 * they are not made on the worker thread.
 */
package com.talrilix.tasks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;

import com.talrilix.ComaxApplication;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.fragments.dialog_fragment.ServiceTaskDetailsFragmentDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUpdateTask extends ListAsyncTaskNew {
    private boolean running = false;
    ServiceListAdapter adapter = null;

    private HashMap<String, String> parameters = null;

    DialogFragment dialogFragment;

    Dialog parent = null;
    private String timeDuration;

    public ServiceUpdateTask(Context context, ServiceListAdapter adapter, Dialog parent, DialogFragment dialogFragment,  String timeDuration) {
        super(context);
        this.adapter = adapter;
        this.parent = parent;
        this.dialogFragment = dialogFragment;
        this.timeDuration = timeDuration;
    }

    /**
     * Runs on the worker thread. parameters must be non-null and must hold a non-null "Mode";
     * otherwise the first map lookup or the mode comparison throws outside the try.
     */
    private String doInBackground(String... params) {

        UniRequest uniRequest = new UniRequest("Service/Service.aspx", "execute");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        uniRequest.addLine("CareByC", parameters.get("CareByC"));
        uniRequest.addLine("idxC", parameters.get("idxC"));
        uniRequest.addLine("IdxNm", parameters.get("IdxNm"));
        uniRequest.addLine("Description", parameters.get("Description"));
        uniRequest.addLine("StatusC", parameters.get("StatusC"));
        uniRequest.addLine("Remarks", parameters.get("Remarks"));
        uniRequest.addLine("Mode", parameters.get("Mode"));
        uniRequest.addLine("AttC", parameters.get("AttC"));
        uniRequest.addLine("TypeC", parameters.get("TypeC"));
        // PrtC is sent only when present, unlike the keys above it.
        if (parameters.get("PrtC") != null)
            uniRequest.addLine("PrtC", parameters.get("PrtC"));
        // OldStatusC is sent only when Mode is "update" in any letter case, such as "Update";
        // other modes leave it out.
        if (parameters.get("Mode").compareToIgnoreCase("UPDATE") == 0)
            uniRequest.addLine("OldStatusC", parameters.get("OldStatusC"));
        // An optional first argument supplies ServiceC; with no arguments the request carries
        // none.
        if (params != null && params.length > 0) {
            uniRequest.addLine("ServiceC", params[0]);
        }

        // A missing signature is sent as an empty value rather than left out.
        uniRequest.addLine("ImgSign", parameters.get("Sign")!=null?parameters.get("Sign"):"");


        try {
            // The reply is parsed here, still on the worker thread, before it is returned for
            // onPostExecute; a failed request lands in the catch and returns null.
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(this.context,e);
            return null;
        }
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);
        // The current service is cleared before the reply is examined, so it is reset whatever the
        // outcome.
        ComaxApplication.getInstance().setCurrentService(null);
        if(result!=null){
            try {
                JSONObject jSon = new JSONObject(result);
                String resultStatus = jSon.getString("Result");
                // Only a Result of "ok", in any case, closes the UI. The error dialog below is
                // reached only for a null reply, unparsable JSON or a missing Result, because
                // every parsed reply exits at the return that follows.
                if(resultStatus.compareToIgnoreCase("ok") == 0)
                    publishProgress(new Runnable() {
                        @Override
                        public void run() {
                            // dialogFragment is cast to ServiceTaskDetailsFragmentDialog, so any
                            // other DialogFragment type fails here; marking it submitted comes
                            // before dismiss. When there is no fragment, parent must be non-null.
                            if(dialogFragment!=null){
                                ((ServiceTaskDetailsFragmentDialog)dialogFragment).setSubmitted(true);
                                dialogFragment.dismiss();
                            }else
                                parent.dismiss();
                            if(adapter!=null)
                                adapter.refresh();
                        }
                    });
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showErrorDialog(this.context);
    }

    @Override
    protected final void handleResult(Object o) {
        postDataBackgroundHandleResult((String) o);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class turns the Object[] into a String[] for the typed
        // overload; any non-String element throws ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setLastItem(Object lastItem) {

    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    protected void onPostExecute(Object strings) { super.onPostExecute((String)strings); dismissLoadingDialog(); running = false; }

    @Override
    protected void onPreExecute(){ running = true; showLoadingDialog(); }

}
