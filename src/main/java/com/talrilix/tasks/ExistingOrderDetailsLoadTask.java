/*
 * Fetches the lines of one open order by its code and appends them to a
 * ProductsInOrderListAdapter. onPreExecute sets the running flag and shows a loading dialog,
 * doInBackground sends the request and parses the JSON on the worker thread, and onPostExecute
 * hides the dialog and clears the flag. Adapter updates and error dialogs are wrapped in Runnables
 * and passed through publishProgress rather than run during parsing.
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

public class ExistingOrderDetailsLoadTask extends ListAsyncTaskNew
{
    ProductsInOrderListAdapter adapter = null;
    private boolean running = false;

    public ExistingOrderDetailsLoadTask(Context context, ProductsInOrderListAdapter adapter) {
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
        // The first task parameter is the order code; running the task with no parameters fails
        // here, outside the try.
        req.addLine("OrderC", docType[0]);
        try {
            String result = PostRequest.executeRequestAsStringResult(req);
            // Parses before returning, so by the time onPostExecute runs the adapter update has
            // already been published.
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
        // Passes the raw reply to the base class before it is parsed here.
        super.handleResult(result);
        Runnable[] runs;
        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                JSONArray jArray = jsonResult.getJSONArray("Table");
                final ArrayList<ProductExistingOrder> items = new ArrayList<ProductExistingOrder>();
                // Each element of Table becomes one ProductExistingOrder in reply order; an empty
                // Table yields an empty list that is still added.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jobject = jArray.getJSONObject(i);
                    ProductExistingOrder item = new ProductExistingOrder(jobject);
                    items.add(item);
                }
                // A missing or non-boolean HasMoreRows throws, and the rows already parsed are
                // dropped in favour of the error dialog.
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
            // Reached only when the request returns null without throwing; the same parse-error
            // message is shown.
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
    public void setLastItem(Object lastItem) {}

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public boolean isRunning() {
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
