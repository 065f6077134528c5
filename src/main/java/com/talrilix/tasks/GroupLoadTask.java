/*
 * Runs a paged group-list request off the main thread and feeds the parsed groups into a
 * GroupListAdapter. doInBackground posts the query with session values from UniRequest and parses
 * the response into Group objects. Adapter updates and error dialogs are handed to publishProgress
 * as Runnables. The running flag is raised in onPreExecute and cleared in onPostExecute, so
 * callers can poll isRunning to avoid starting overlapping loads.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.GroupListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Group;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupLoadTask extends ListAsyncTaskNew<String> {

    /**
     * Target of every parsed page; addItems and setHasMoreRows are only called on it from inside
     * the published Runnables.
     */
    GroupListAdapter adapter = null;
    private boolean running = false;

    public GroupLoadTask(Context context, GroupListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }


    /**
     * params[0] is the optional search text and params[1] the department code, so at least two
     * entries must be passed.
     */
    protected String doInBackground(String... params) {
        UniRequest req = new UniRequest("/Erp/Prt_Grp/Prt_Grp.aspx", "table");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        req.addLine("DepC", params[1]);

        if (params != null && params.length > 0)
            req.addLine("q", params[0]);

        String result;
        try {
            result = PostRequest.executeRequestAsStringResult(req);
            // Parsing happens here in the background; if the request throws, parsing is skipped
            // and null is returned.
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        dismissLoadingDialog();
        running = false;
    }

    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    /**
     * A null result shows the server error dialog. Otherwise the "Table" array becomes Group items
     * and the "HasMoreRows" flag is read. A missing key or malformed JSON is caught as
     * JSONException and shows the same server dialog.
     */
    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);
        if (result == null) {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.exception_error_title), context.getString(R.string.exception_error_server)).show();
                }
            });
            return;
        } else {
            try {
                final JSONObject obj = new JSONObject(result);
                final JSONArray array = obj.getJSONArray("Table");
                // convert the JSONArray to array list


                final ArrayList<Group> items = new ArrayList<Group>();
                // An empty "Table" still reaches the adapter as an empty list together with the
                // HasMoreRows value.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    Group item = new Group(object);
                    items.add(item);
                }
                // Read after the loop, so a missing flag discards the groups already parsed and
                // ends in the error dialog.
                final boolean hasMoreRows = obj.getBoolean("HasMoreRows");
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(items);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        new ExceptionDialog(context, context.getString(R.string.exception_error_title), context.getString(R.string.exception_error_server)).show();
                    }
                });
            }
        }
    }


    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }


    @Override
    public void setLastItem(Object item) { }
}
