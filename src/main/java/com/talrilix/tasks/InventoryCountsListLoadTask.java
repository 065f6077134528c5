/*
 * Loads a page of inventory-count documents (document type 417) and appends them to an adapter.
 * doInBackground adds optional filters from its params, posts the request, parses "Table" into
 * InventoryCounts and publishes the adapter update as a Runnable. It always returns null, so
 * onPostExecute only closes the loading dialog and clears the running flag.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.InvetoryCountsListAdapter;
import com.talrilix.objects.InventoryCounts;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryCountsListLoadTask extends ListAsyncTaskNew<String> {

    InvetoryCountsListAdapter adapter = null;
    private boolean running = false;
    /**
     * Reset to null before each request and set from outside through setLastItem.
     */
    private InventoryCounts last_item = null;

    public InventoryCountsListLoadTask(Context context, InvetoryCountsListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    /**
     * When any params are passed, the array needs six entries: line count, page, date, remark,
     * time and store name. Null entries are left out of the request.
     */
    protected String doInBackground(String... params) {
        UniRequest req = new UniRequest("Erp/Sfira/CountsList.aspx", "table");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        // "Sort" is added again with the value "Doc" after the filters.
        req.addLine("Sort", "Date");
        req.addLine("DocType", "417");

        if (params.length > 0) {

            if (params[0] != null) {
                req.addLine("CountLines", params[0]);
            }
            if (params[1] != null) {
                req.addLine("Page", params[1]);
            }
            if (params[2] != null) {
                req.addLine("SfiraDate", params[2]);
            }
            if (params[3] != null) {
                req.addLine("SfiraRemark", params[3]);
            }
            if (params[4] != null) {
                req.addLine("SfiraTime", params[4]);
                Log.w("atf", params[4]);
            }

            if (params[5] != null) {
                req.addLine("StoreNm", params[5]);
                Log.w("atf", params[5]);
            }
        }
        req.addLine("Sort", "Doc");
        String result;
        try {
            last_item = null;
            result = PostRequest.executeRequestAsStringResult(req);
            // A null result makes this constructor throw; the catch below turns that, like any
            // other failure, into the logged error display.
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.getJSONArray("Table");
            final List<InventoryCounts> items = new ArrayList<InventoryCounts>();

            // An empty table still publishes an empty list along with HasMoreRows.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    InventoryCounts item = new InventoryCounts(object);
                    items.add(item);
                }
            }
            final boolean hasMoreRows = obj.getBoolean("HasMoreRows");
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(items);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });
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

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        // Throws ClassCastException unless the item is an InventoryCounts or null.
        last_item = (InventoryCounts) item;
    }
}
