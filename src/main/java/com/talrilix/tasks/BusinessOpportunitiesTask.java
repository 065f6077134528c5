/*
 * Loads one page of pipeline rows for a customer index from the server on a background thread and
 * appends them to a MarketingCustomersRecyclerAdapter. onPreExecute raises the running flag and
 * shows the loading dialog. doInBackground builds the request from its string arguments and the
 * paging cursor, posts it and parses the reply, then hands the adapter update to publishProgress.
 * setLastItem sets the cursor in last_meeting before a run, and the cursor is cleared once any
 * reply is handled, so a run without setLastItem asks for the first page.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.ComaxApplication;
import com.talrilix.adapters.MarketingCustomersRecyclerAdapter;
import com.talrilix.objects.BusinessOpportinities;
import com.talrilix.objects.Meeting;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessOpportunitiesTask extends ListAsyncTaskNew {

    MarketingCustomersRecyclerAdapter adapter = null;
    private Meeting last_meeting = null;
    /**
     * Set in onPreExecute and cleared in onPostExecute only while the current activity is not
     * destroyed; isRunning reports it.
     */
    private boolean running = false;
    private Fragment fragmet;
    public BusinessOpportunitiesTask(Context context, MarketingCustomersRecyclerAdapter adapter, Fragment fragmet) {
        super(context);
        this.adapter = adapter;
        this.fragmet = fragmet;
    }

    /**
     * The first argument is always sent as idxC, so at least one argument is required. The date,
     * type name and remark are added only when four or more arguments are passed, and each is
     * skipped when null. An exception from the post or the parsing is logged and shown, and null
     * is returned.
     */
    private String doInBackground(String ... filter) {
        UniRequest request = new UniRequest("Server/Combo/PipeLine.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("idxC",filter[0]);
        if (filter.length >= 4 ) {
            if(filter[1] != null)
            request.addLine("Date", filter[1]);
            if(filter[2] != null)
            request.addLine("TypeName", filter[2]);
            if(filter[3] != null)
            request.addLine("Remark", filter[3]);
        }
        // Paging cursor: the code and date of the last shown meeting tell the server where the
        // next page starts.
        if (last_meeting != null) {
            request.addLine("lastC", last_meeting.getCode());
            request.addLine("SortValue", last_meeting.getDate());
        }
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
        dismissLoadingDialog();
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
            final ArrayList<BusinessOpportinities> list = new ArrayList<>();
            // Each Table row becomes one BusinessOpportinities, and an empty Table yields an empty
            // list.
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store_object = stores.getJSONObject(i);
                BusinessOpportinities store = new BusinessOpportinities(store_object);
                list.add(store);
            }
            // A response without the paging flag is reported as an error
            object.getBoolean("HasMoreRows");
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(list);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
           showErrorDialog(context);
        }finally {
            // Runs after both success and failure, so a stale cursor never carries into the next
            // run.
            last_meeting = null;
        }
    }

    @Override
    protected final void handleResult(final Object object) {
            postDataBackgroundHandleResult((String) object);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        // When the current activity is destroyed, the dialog is left alone and running stays true.
        if (!ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) {
            dismissLoadingDialog();
            running = false;
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        this.last_meeting = (Meeting)item;
    }
}
