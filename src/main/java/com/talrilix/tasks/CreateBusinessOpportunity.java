/*
 * Creates or updates a pipeline business opportunity. The first nine args become one JSON object,
 * which is posted inside a one-element array to the PipeLine endpoint with the action "execute" or
 * "update_record". A Msg of "OK" shows a success alert whose dismissal closes the opportunity
 * fragment. Any other Msg shows an error alert and leaves the fragment open. A null result or an
 * unparsable reply shows an ExceptionDialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class CreateBusinessOpportunity extends ListAsyncTaskNew<String> {

    /**
     * Chooses the action and whether COUNTER is sent, so an update needs ten args and a create
     * needs nine.
     */
    private boolean isUpdate;
    BusinessOpportunitiesDialogFragment dialog;

    public CreateBusinessOpportunity(Context context, BusinessOpportunitiesDialogFragment dialog, boolean isUpdate) {
        super(context);
        this.dialog = dialog;
        this.isUpdate = isUpdate;
    }

    @Override
    protected String doInBackground(String...args) {
        UniRequest uniRequest;
        if (isUpdate) { // update
            uniRequest = new UniRequest("Server/Combo/PipeLine.aspx", "update_record");
            uniRequest.addLine("Lk", UniRequest.LkC);
            uniRequest.addLine("SwSQL", UniRequest.SwSQL);
            // COUNTER is a separate form line rather than part of the Data object.
            uniRequest.addLine("COUNTER", args[9]);
        } else {
            uniRequest = new UniRequest("Server/Combo/PipeLine.aspx", "execute");
            uniRequest.addLine("Lk", UniRequest.LkC);
            uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        }

        try {
            JsonObject item = new JsonObject();
            JsonArray array = new JsonArray();

            item.addProperty("IdxC", args[0]);
            item.addProperty("User", args[1]);
            item.addProperty("Teur", args[2]);
            item.addProperty("Cmt", args[3]);
            item.addProperty("Mhr", args[4]);
            item.addProperty("Scm", args[5]);
            item.addProperty("ScmHadPehami", args[6]);
            item.addProperty("StatusC", args[7]);
            item.addProperty("DateClose", args[8]);

            array.add(item);
            // Data is the JSON text of the array, for example
            // [{"IdxC":"12","User":"3",...,"DateClose":"..."}].
            uniRequest.addLine("Data", array.toString());
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            // The reply is handled here, on the background thread, so onPostExecute only hides the
            // loading dialog.
            postDataBackgroundHandleResult(result);

            return result;
        }


        catch (Exception e) {
            e.printStackTrace();
            // A failed request is reported by passing null, which shows the connectivity
            // ExceptionDialog, and then null is returned.
            postDataBackgroundHandleResult(null);
        }
        return null;
    }

    /**
     * Forwards to the same handler. Unlike the load tasks, it does not call super.handleResult.
     */
    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    protected void onPostExecute(final String result){
        super.onPostExecute(result);
        dismissLoadingDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoadingDialog();
    }

    private void postDataBackgroundHandleResult(final String result) {
        if (result == null) {
            publishProgress(new Runnable()
            {
                @Override
                public void run()
                {
                    new ExceptionDialog(context, context.getResources().getString(R.string.error_problem_in_server_contact_comax), context.getString(R.string.error_internet_problem_checkinternet)).show();
                }
            });
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a Msg of exactly "OK" counts as success. A reply with no Msg throws, and the
            // catch below shows an error.
            if (jsonObject.getString("Msg").equals("OK")) {
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showComaxAlertDialog(context.getString(R.string.success), context.getString(R.string.opportunityHasBeenUpdatedBeSafe), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the success alert also closes the opportunity
                                // fragment.
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        // The internet-problem string is used as the title and the server-problem
                        // string as the message. The empty listener leaves the fragment open.
                        DialogUtils.showComaxAlertDialog(context.getString(R.string.error_internet_problem_checkinternet), context.getString(R.string.error_problem_in_server_contact_comax), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                });
            }


        } catch (Exception e) {
            // Catches every exception, not just JSONException, so any parsing failure ends in the
            // same ExceptionDialog.
            e.printStackTrace();
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.error_problem_in_server_contact_comax), context.getString(R.string.error_internet_problem_checkinternet)).show();
                }
            });
        }

    }


    /**
     * Left empty because this task does not page.
     */
    @Override
    public void setLastItem(Object last_item) {
    }
}
