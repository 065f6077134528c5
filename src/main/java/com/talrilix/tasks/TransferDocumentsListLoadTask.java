/*
 * Loads one page of transfer documents (DocType 470) from the server and appends them to a
 * TransferDocumentsAdapter. Optional filters come in as positional strings, and setLastItem
 * supplies the row that the next page should follow. Parsing happens on the worker thread, and
 * rows reach the adapter only through publishProgress; the task's own result is always null.
 * onPreExecute and onPostExecute show and dismiss the loading dialog and toggle the running flag.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.TransferDocumentsAdapter;
import com.talrilix.objects.TransferDocuments;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferDocumentsListLoadTask extends ListAsyncTaskNew {

    TransferDocumentsAdapter adapter = null;

    private TransferDocuments last_item = null;

    private boolean running = false;

    public TransferDocumentsListLoadTask(Context context, TransferDocumentsAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    private String doInBackground(String... params) {
        UniRequest request = new UniRequest("Erp/DocList.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Sort", "Date");

        request.addLine("DocType", "470");
        // When any params are passed, indexes 0 to 4 are all read (document, date, source store
        // name, store name, money), so the array must be empty or hold at least five entries, with
        // null meaning no filter.
        if (params.length > 0) {
            if (params[0] != null) {
                request.addLine("Doc", params[0]);
            }
            if (params[1] != null) {
                request.addLine("Date", params[1]);
            }
            if (params[2] != null) {
                request.addLine("FromStoreNm", params[2]);
            }
            if (params[3] != null) {
                request.addLine("StoreNm", params[3]);
            }
            if (params[4] != null) {
                request.addLine("Money", params[4]);
                Log.w("atf", params[4]);
            }
        }

        request.addLine("Sort", "Doc");
        if (last_item != null) {
            // %.0f drops the fraction of the numeric code, rounding half up: 1234.0 becomes "1234"
            // and 12.5 becomes "13".
            request.addLine("lastC", String.format("%.0f", last_item.getC()));
        }
        try {
            // The cursor is cleared before the request, so a failed request does not resend the
            // same lastC on the next call.
            last_item = null;
            String result = PostRequest.executeRequestAsStringResult(request);
            JSONObject root = new JSONObject(result);

            JSONArray jsonArray = root.getJSONArray("Table");

            final List<TransferDocuments> TransferDocuments = new ArrayList<>();

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    TransferDocuments.add(new TransferDocuments(jo));
                }
            }
            // Any missing key or malformed JSON lands in the catch, which logs and shows the error
            // and leaves the adapter untouched.
            final boolean hasMoreRows = root.getBoolean("HasMoreRows");
            publishProgress(new Runnable() {
                @Override
                public void run() {

                    adapter.addItems(TransferDocuments);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });


            return null;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
            return null;
        }
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setLastItem(Object item) {
        last_item = (TransferDocuments) item;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        String result = (String) o;
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }
}
