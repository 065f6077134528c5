/*
 * Fetches the list of pipeline statuses from the server and hands it to whichever dialog asked for
 * it. onPreExecute starts the spinner found in the BusinessOpportunitiesDialogFragment's view.
 * doInBackground posts a request that carries only the login values and parses the reply, and
 * onPostExecute stops the spinner while that fragment is still added. The parsed list is stored in
 * the static UniRequest.businessStatuses, where other code shares it. It is then given to the
 * detail dialog if one was passed, otherwise to the fragment.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.view.View;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.MarketingCustomersDetailDialog;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.Status;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessStatusTask extends ListAsyncTaskNew {
    BusinessOpportunitiesDialogFragment dialog;
    private com.talrilix.objects.Status last_status = null;
    private boolean running = false;
    /**
     * Looked up in onPreExecute only when dialog is set; onPostExecute touches it under the same
     * dialog check.
     */
    private CamomileSpinner camomileSpinner;
    MarketingCustomersDetailDialog marketingCustomersDetailDialog;
    public BusinessStatusTask(Context context, BusinessOpportunitiesDialogFragment dialog, MarketingCustomersDetailDialog marketingCustomersDetailDialog) {
        super(context);
        this.dialog = dialog;
        this.marketingCustomersDetailDialog = marketingCustomersDetailDialog;
    }

    /**
     * Sends no filter or paging values, so each run asks for the whole status list. Any exception
     * is logged and shown, and null is returned.
     */
    private String fetchStatuses() {
        UniRequest request = new UniRequest("/Server/Combo/PipeLine_Status.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        try {
            String result = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }
        return null;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        if (ComaxApplication.getInstance().getCurrentActivity().isDestroyed())
            return;
        if (dialog != null && dialog.isAdded()) {
            camomileSpinner.stop();
            camomileSpinner.setVisibility(View.GONE);
        }
        running = false;
    }

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);
        if(result == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            JSONArray stores = object.getJSONArray("Table");
            final ArrayList<com.talrilix.objects.Status> list = new ArrayList<>();
            // A blank status is placed first, so the list holds one more entry than the Table
            // rows: three rows give four entries.
            list.add(new com.talrilix.objects.Status(""));
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store_object = stores.getJSONObject(i);
                com.talrilix.objects.Status store = new com.talrilix.objects.Status(store_object);
                list.add(store);
            }

            publishProgress(new Runnable() {
                @Override
                public void run() {
                    // Assigned before either dialog receives the list, so the shared copy is
                    // updated even when no dialog takes it.
                    UniRequest.businessStatuses = list;
                    // The detail dialog takes priority; the fragment is used only when no detail
                    // dialog was passed, and only while it is added.
                    if (marketingCustomersDetailDialog != null ) {
                        marketingCustomersDetailDialog.addStatuses(list);
                    } else{
                        if (dialog.isAdded())
                            dialog.addStatuses(list);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        }finally {
            last_status = null;
        }
    }

    @Override
    protected final void handleResult(final Object object) {
            postDataBackgroundHandleResult((String) object);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are ignored.
        return fetchStatuses();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        if (!ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) {
            if (dialog != null && dialog.isAdded()) {
                camomileSpinner.stop();
                camomileSpinner.setVisibility(View.GONE);
            }
            running = false;
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        if (dialog != null) {
            // requireNonNull throws NullPointerException if the fragment's view has not been
            // created yet, so the task must start after that view exists.
            camomileSpinner = Objects.requireNonNull(dialog.getView()).findViewById(R.id.camomileSpinner);
            camomileSpinner.setVisibility(View.VISIBLE);
            camomileSpinner.start();
        }
    }

    @Override
    public void setLastItem(Object item) {
        this.last_status = (com.talrilix.objects.Status) item;
    }
}
