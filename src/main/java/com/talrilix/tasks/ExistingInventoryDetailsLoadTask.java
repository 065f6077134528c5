/*
 * Loads the detail lines of one order in the background and appends them to a
 * ProductsInOrderListAdapter. The framework calls onPreExecute, which marks the task running and
 * shows the loading dialog. It then calls doInBackground, which posts the request and parses the
 * JSON reply on the worker thread, and finally onPostExecute, which hides the dialog and clears
 * the flag. Parsing builds Runnables instead of touching the adapter, and publishProgress hands
 * them on so the adapter or an error dialog is updated from the progress callback.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingInventoryDetailsLoadTask extends ListAsyncTaskNew
{
    /**
     * Receives the parsed rows, and is touched only inside the Runnables given to publishProgress.
     */
    ProductsInOrderListAdapter adapter = null;
    /**
     * True from onPreExecute until onPostExecute, and read through isRunning.
     */
    private boolean running = false;

    public ExistingInventoryDetailsLoadTask(Context context, ProductsInOrderListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    private String doInBackground(String... docType)
    {
        UniRequest req = new UniRequest( "Erp/OpenOrders.aspx", "item");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        // Only the first parameter is read, as the order code; with no parameters the index fails
        // before the try block, so that error is not caught here.
        req.addLine("OrderC", docType[0]);


        try {
            String result = PostRequest.executeRequestAsStringResult(req);
            // Parsing runs here on the worker thread; a request exception skips it and returns
            // null, so the null branch below is reached only when the request itself returns null.
            postDataBackgroundHandleResult(result);

            return result;
        }catch (Exception ex) {
            ex.printStackTrace();
            logAndShowError(context, ex);
            return null;
        }
    }

    private void onPostExecute(String result)
    {
        super.onPostExecute(result);

        dismissLoadingDialog();

        running = false;
    }

    private void postDataBackgroundHandleResult(String result)
    {
        super.handleResult(result);
        Runnable[] runs;

        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                JSONArray jArray = jsonResult.getJSONArray("Table");
                final ArrayList<ProductExistingOrder> items = new ArrayList<ProductExistingOrder>();

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jobject = jArray.getJSONObject(i);
                    ProductExistingOrder item = new ProductExistingOrder(jobject);
                    items.add(item);
                }

                // A reply without HasMoreRows throws JSONException, so no rows are added even when
                // Table parsed.
                final boolean hasMoreRows = jsonResult.getBoolean("HasMoreRows");
                runs = new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(items);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                }};
            } catch (JSONException ex) {
                ex.printStackTrace();

                runs = new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        ExceptionDialog dlg = new ExceptionDialog(context, context.getString(R.string.dialog_title_error), context.getString(R.string.error_parse_json));
                        dlg.show();
                    }
                }};
            }
        } else {
            runs = new Runnable[]{new Runnable() {
                @Override
                public void run() {
                    ExceptionDialog dlg = new ExceptionDialog(context, context.getResources().getString(R.string.dialog_title_error), context.getString(R.string.error_parse_json));
                    dlg.show();
                }
            }};
        }

        publishProgress(runs);
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String)result);
    }

    @Override
    public void setLastItem(Object lastItem) {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Narrows the framework's Object array to String[]; a non-String parameter makes the copy
        // throw ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String)result);

        dismissLoadingDialog();

        running = false;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        showLoadingDialog();
    }
}
