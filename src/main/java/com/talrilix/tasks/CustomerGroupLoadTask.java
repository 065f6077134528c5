/*
 * Loads one page of customer groups from the server and appends it to a CustomerGroupListAdapter.
 * doInBackground builds a POST from the static session values in UniRequest, an optional search
 * text and a paging cursor taken from last_group, which setLastItem sets. It then parses the JSON
 * "Table" rows into Group objects on the background thread. The parsed list and the HasMoreRows
 * flag go to the adapter through publishProgress rather than from doInBackground's own thread. The
 * running flag is true from onPreExecute until onPostExecute, so callers can use isRunning to
 * avoid starting overlapping loads.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerGroupListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Group;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroupLoadTask extends ListAsyncTaskNew<String> {
    CustomerGroupListAdapter adapter = null;
    private Group last_group = null;
    private boolean running = false;

    public CustomerGroupLoadTask(Context context, CustomerGroupListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    protected String doInBackground(String... params) {
        final UniRequest uniRequest = new UniRequest("Server/Combo/Idx_Grp.aspx", "table");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        uniRequest.addLine("Sort", "Nm");
        uniRequest.addLine("Type", "1");
        // The search text is sent only when a first parameter exists, so a null or empty params
        // array asks for the unfiltered list.
        if (params != null && params.length > 0) {
            uniRequest.addLine("q", params[0]);
        }
        // Paging cursor: the last shown group's code and its name, which matches the "Nm" sort
        // key, mark where the next page continues.
        if (last_group != null) {
            uniRequest.addLine("lastC", String.valueOf(last_group.getCode()));
            uniRequest.addLine("SortValue", last_group.getName());
        }
        try {
            // Parsing and the adapter hand-off happen here in the background; the raw string is
            // returned unchanged to onPostExecute.
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            // Any failure of the request ends up here and returns null without reaching the
            // parser, so the parser's own null-result dialog is not shown as well.
            logAndShowError(this.context, e);

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.dismissLoadingDialog();
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        this.showLoadingDialog();
    }

    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    private void postDataBackgroundHandleResult(String result) {
        // A null result can only show the generic error dialog, because there are no rows to
        // parse.
        if (result == null) {
            this.publishProgress(new Runnable() {
                public void run() {
                    new ExceptionDialog(CustomerGroupLoadTask.this.context, CustomerGroupLoadTask.this.context.getResources().getString(R.string.title_error), CustomerGroupLoadTask.this.context.getString(R.string.unknown_error)).show();
                }
            });
        } else {
            try {
                JSONObject json_response = new JSONObject(result);
                JSONArray array = json_response.getJSONArray("Table");
                ArrayList<Group> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject customer_json = array.getJSONObject(i);
                    Group item = new Group(customer_json);
                    items.add(item);
                }
                // A missing HasMoreRows key throws JSONException, so rows already parsed are
                // dropped and the error dialog is shown instead.
                final boolean has_more_rows = json_response.getBoolean("HasMoreRows");

                this.publishProgress(new Runnable() {
                    public void run() {
                        adapter.addItems(items);
                        adapter.setHasMoreRows(has_more_rows);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                this.publishProgress(new Runnable() {
                    public void run() {
                        new ExceptionDialog(CustomerGroupLoadTask.this.context, CustomerGroupLoadTask.this.context.getString(R.string.title_error), CustomerGroupLoadTask.this.context.getString(R.string.unknown_error)).show();
                    }
                });
            } finally {
                // The cursor is reset after every non-null response, so the next load starts from
                // the first page unless setLastItem is called again before it.
                last_group = null;
            }
        }
    }

    @Override
    public void setLastItem(Object last_item) {
        // A non-Group argument throws ClassCastException; null clears the cursor.
        last_group = (Group) last_item;
    }
}
