/*
 * Loads one page of transaction types for a credit company from the server, optionally filtered by
 * search text, and appends them to a list adapter. A run goes through onPreExecute (loading
 * dialog, running flag), then the Object[] doInBackground bridge into the String version, then
 * onPostExecute, which undoes both. The response is parsed on the worker thread, and the adapter
 * is updated through publishProgress. Paging depends on setLastItem being called before execute,
 * so that the request continues after that row.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.TransactionTypeListAdapter;
import com.talrilix.objects.TransactionType;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTypeLoadTask extends ListAsyncTaskNew {

    TransactionTypeListAdapter adapter = null;

    /**
     * Paging cursor whose code and name go out as lastC and SortValue. The finally block clears it
     * once a non-null response has been parsed, but it is kept when the request fails or returns
     * null.
     */
    private TransactionType last_store = null;

    private boolean running = false;

    public TransactionTypeLoadTask(Context aprendizTitulo, TransactionTypeListAdapter adapter) {
        super(aprendizTitulo);
        this.adapter = adapter;
    }

    /**
     * params[1] is read unconditionally, so at least two values are required; params[0] is the
     * optional search text.
     */
    private String doInBackground(String... params) {
        UniRequest request = new UniRequest("/Server/Combo/AshraiIskaType.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("CreditCompanyC", params[1]);
        request.addLine("Sort", "Nm");
        if (params != null && params.length > 0) {
            if (params[0] != null) {
                request.addLine("q", params[0]);
            }
        }
        if (last_store != null) {
            request.addLine("lastC", last_store.getKod().toString());
            request.addLine("SortValue", last_store.getName());
        }
        try {
            String result = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(result);
            return result;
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

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);
        if (result == null) {
            showErrorDialog(context);
            return;
        }

        try {
            JSONObject root = new JSONObject(result);
            JSONArray jsonArray = root.getJSONArray("Table");
            final ArrayList<TransactionType> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);

                list.add(new TransactionType(jo));

            }
            // A missing HasMoreRows key throws JSONException, so the parsed rows are dropped and
            // an error dialog is shown instead.
            final boolean hasMoreRows = root.getBoolean("HasMoreRows");
            // AsyncTask delivers publishProgress values to onProgressUpdate on the main thread,
            // which keeps adapter changes off the worker thread.
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        } finally {
            last_store = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setLastItem(Object item) {
        last_store = (TransactionType) item;
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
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
