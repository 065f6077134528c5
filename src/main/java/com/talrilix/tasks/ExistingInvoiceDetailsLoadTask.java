/*
 * Loads the lines of one existing invoice, appends them to a ProductsInOrderListAdapter and
 * reports their summed amount. onPreExecute marks the task running and shows the loading dialog,
 * doInBackground posts the request with the invoice code and parses the JSON reply on the worker
 * thread, and onPostExecute hides the dialog and clears the flag. Parsing only prepares Runnables,
 * passed through publishProgress, which fill the adapter and hand the total to either the fragment
 * or the dialog. A fragment, when given, takes priority, and the dialog is used only when the
 * fragment is null.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ExistingInvoiceDetailsDialog;
import com.talrilix.fragments.ExistingInvoiceDetailsFragment;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingInvoiceDetailsLoadTask extends ListAsyncTaskNew
{
    ProductsInOrderListAdapter adapter = null;
    ExistingInvoiceDetailsDialog parent = null;
    private boolean running = false;
    /**
     * Cast to ExistingInvoiceDetailsFragment when not null, so any other Fragment subclass fails
     * with ClassCastException inside the Runnable.
     */
    Fragment fragment;

    public ExistingInvoiceDetailsLoadTask(Context context, ProductsInOrderListAdapter adapter, ExistingInvoiceDetailsDialog parent, Fragment fragment) {
        super(context);
        this.adapter = adapter;
        this.parent = parent;
        this.fragment = fragment;
    }

    private String doInBackground(String... docType)
    {
        UniRequest req = new UniRequest( "Erp/DocList.aspx", "item");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        // Only the first parameter is read, as the invoice code, and it is also written to the
        // warning log.
        req.addLine("DocC", docType[0]);
        Log.w("atf", docType[0]);
        try {
            String result = PostRequest.executeRequestAsStringResult(req);
            // Parsing runs on the worker thread; on a request exception it is skipped and null is
            // returned to onPostExecute.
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
                Double totalAmount = 0.0;
                // Uses the default locale, so decimal separators follow the device: in an English
                // locale "12.50" and "7.50" sum to 20.0.
                NumberFormat formatter = NumberFormat.getInstance();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jobject = jArray.getJSONObject(i);

                    ProductExistingOrder item = new ProductExistingOrder(jobject);
                    items.add(item);

                    try {
                        // items.get(i) is the item just added. A row whose amount does not parse
                        // stays in the list but adds nothing to the total.
                        Number number = formatter.parse(items.get(i).getMoney());
                        totalAmount += number.doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                final boolean hasMoreRows = jsonResult.getBoolean("HasMoreRows");
                // Copied into a final primitive so the anonymous Runnable can capture it.
                final double finalTotalAmount = totalAmount;
                runs = new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(items);
                        adapter.setHasMoreRows(hasMoreRows);

                        if(fragment != null) {
                            ((ExistingInvoiceDetailsFragment) fragment).setTotalAmount(finalTotalAmount);
                        }
                        else {
                            parent.setTotalAmount(finalTotalAmount);
                        }
                    }
                }};

            } catch (JSONException ex) {
                ex.printStackTrace();

                runs = new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        ExceptionDialog dlg = new ExceptionDialog(context, context.getString(R.string.dialog_title_error), context.getString(R.string.error_parse_json));
                        dlg.show();

                        // On a parse failure the shown total is reset to 0.0, whereas a null reply
                        // below leaves it unchanged.
                        if(fragment != null) {
                            ((ExistingInvoiceDetailsFragment) fragment).setTotalAmount(0.0);
                        }
                        else {
                            parent.setTotalAmount(0.0);
                        }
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
        // Converts the parameters to String[] to reach the typed overload; any non-String element
        // throws ArrayStoreException.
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
        // Set on the UI thread before doInBackground starts, so isRunning reports true for the
        // whole load.
        this.running = true;
        showLoadingDialog();
    }
}
