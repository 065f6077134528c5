/*
 * Fetches one page of catalog items with their balances from the server and appends it to a list
 * adapter. The background step builds the request from up to nine optional filter strings and,
 * when setLastItem was called, from a paging cursor taken from the last item shown. It then posts
 * the request and parses the reply in the same step. Parsed items and the HasMoreRows flag reach
 * the adapter through publishProgress, and failures queue an error dialog the same way, while the
 * loading dialog and the running flag span onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CatalogItemsBalanceListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItemsBalanceLoadTask extends ListAsyncTaskNew {
    /**
     * Receives each page; the queued runnable calls it without a null check.
     */
    CatalogItemsBalanceListAdapter adapter = null;
    /**
     * Paging cursor set through setLastItem; while it is null the request carries no lastC, so the
     * first page is asked for.
     */
    private CatalogItem last_item = null;
    private boolean running = false;

    /**
     * Creates the task for the given context and the adapter that receives the loaded items.
     */
    public CatalogItemsBalanceLoadTask(Context context, CatalogItemsBalanceListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    private String doInBackground(String... strings) {
        try {
            UniRequest req;
            req = new UniRequest("Prt/ItemBalance.aspx", "table");
            req.addLine("Lk", UniRequest.LkC);
            req.addLine("SwSQL", UniRequest.SwSQL);
            req.addLine("UserC", UniRequest.UserC);
            req.addLine("Company", UniRequest.branch.getC());
            try {
                // An empty argument array asks for the default barcode sort; otherwise indexes 0
                // to 8 are read, so a shorter array throws and the inner catch lets the request go
                // out with only the lines added so far.
                if (strings.length > 0) {
                    if (strings[0] != null) {
                        req.addLine("Sort", strings[0]);
                    }
                    // The group filter is sent only together with a department.
                    if (strings[1] != null) {
                        req.addLine("DepC", strings[1]);
                        if (strings[2] != null) {
                            req.addLine("Prt_GrpC", strings[2]);
                        }
                    }
                    if (strings[3] != null) {
                        req.addLine("SwArchive", strings[3]);
                    }
                    if (strings[4] != null) {
                        req.addLine("SwBlockProcurement", strings[4]);
                    }
                    if (strings[5] != null) {
                        req.addLine("q", strings[5]);
                    }
                    if (strings[6] != null) {
                        req.addLine("ModelC", strings[6]);
                    }
                    if (strings[7] != null) {
                        req.addLine("IsSortDesc", strings[7]);
                    }
                    if (strings[8] != null) {
                        req.addLine("StoreC", strings[8]);
                    }

                } else {
                    req.addLine("Sort", "BarKod");
                }
                // lastC is the last item's code and SortValue is its value in the current sort
                // column. The sort name is matched ignoring case and surrounding spaces, and a
                // sort other than BarKod, Nm or Balance sends lastC without SortValue.
                if (last_item != null) {
                    req.addLine("lastC", last_item.getCode().toString());
                    if (strings[0].trim().compareToIgnoreCase("BarKod") == 0) {
                        req.addLine("SortValue", last_item.getBarCode().toString());
                    } else if (strings[0].trim().compareToIgnoreCase("Nm") == 0) {
                        req.addLine("SortValue", last_item.getName());
                    } else if (strings[0].trim().compareToIgnoreCase("Balance") == 0) {
                        req.addLine("SortValue", last_item.getBalance().toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply is parsed and queued to the adapter inside the background step, so
            // onPostExecute only closes the loading state.
            String data2 = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(data2);
            return data2;
        } catch (Exception e) {
            // Any failure in sending the request is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    private void postDataBackgroundHandleResult(final String data) {
        // A null or blank reply queues the error dialog and leaves the adapter untouched.
        if (data != null && !data.trim().isEmpty()) {
            try {
                JSONObject json = new JSONObject(data);
                JSONArray jsonArray = json.getJSONArray("Table");
                final ArrayList<CatalogItem> list = new ArrayList<CatalogItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject explrObject = jsonArray.getJSONObject(i);
                    list.add(new CatalogItem(explrObject, false));
                }
                // getBoolean throws when HasMoreRows is missing, and because this comes before
                // publishProgress, such a reply adds no items and shows the error dialog.
                final boolean hasMoreRows = json.getBoolean("HasMoreRows");

                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(list);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        new ExceptionDialog(context, context.getString(R.string.error_dialog_title), context.getString(R.string.error_dialog_message)).show();
                    }
                });
            } finally {
                // Cleared after each non-blank reply, whether or not it parsed, so the next run
                // starts from the first page unless setLastItem is called again.
                last_item = null;
            }
        } else {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.error_dialog_title), context.getString(R.string.error_dialog_message)).show();
                }
            });
        }
    }

    @Override
    public void setLastItem(Object obj) {
        // The cast throws ClassCastException for anything other than a CatalogItem.
        last_item = (CatalogItem) obj;
    }

    @Override
    protected final void handleBackgroundResult(Object result) {
        // Routes results passed to this hook through the same parsing as the background step.
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Calls the base implementation with the reply, then closes the loading dialog and clears
        // the running flag.
        super.onPostExecute((String) result);
        dismissLoadingDialog();
        running = false;
    }

    /**
     * True from onPreExecute until onPostExecute finishes.
     */
    public boolean isRunning() {
        return running;
    }
}
