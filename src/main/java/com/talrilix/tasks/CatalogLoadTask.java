/*
 * Fetches one page of catalog items from the server, appends it to a list adapter and then clears
 * focus from the search field of the screen that started the task. The arguments carry either a
 * single LkC value or the full filter set, and setLastItem adds a paging cursor. The reply is
 * parsed inside the background step, and the items and the HasMoreRows flag reach the adapter
 * through publishProgress. The search field is looked up in the parent dialog when one was given,
 * otherwise in the fragment's view, once the loading dialog is closed.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.widget.SearchView;

import com.talrilix.R;
import com.talrilix.adapters.CatalogItemsListAdapter;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogLoadTask extends ListAsyncTaskNew {
    /**
     * Looked up again on each post-execute instead of being captured at construction.
     */
    private SearchView searchView;
    CatalogItemsListAdapter adapter = null;
    /**
     * Paging cursor set through setLastItem; while it is null no lastC is sent.
     */
    private CatalogItem last_item = null;
    private boolean running = false;
    /**
     * When non-null it takes precedence over the fragment for finding the search field.
     */
    private CatalogItemsDialog parent;
    private Fragment fragment;
    /**
     * Creates the task for the given context, the adapter that receives the loaded items
     * and the dialog or fragment that holds the search field.
     */
    public CatalogLoadTask(Context context, CatalogItemsListAdapter adapter, CatalogItemsDialog parent, Fragment fragment) {
        super(context);
        this.adapter = adapter;
        this.parent = parent;
        this.fragment = fragment;
    }

    private String doInBackground(String... strings) {
        UniRequest req = new UniRequest("Prt/Prt.aspx", "table");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        try {
            // A single argument means a lookup by LkC with barcode sort; with more arguments,
            // indexes 0 to 5 and 7 are read, so the array must hold at least eight entries.
            if (strings.length == 1) {
                req.addLine("Sort", "BarKod");
                req.addLine("LkC",strings[0]);
            }
            else {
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
                    if (strings[7] != null) {
                        req.addLine("LkC",strings[7]);
                    }

                } else {
                    req.addLine("Sort", "BarKod");
                }
            }
            // lastC is sent for any sort, but SortValue only for BarKod and Nm. In the
            // single-argument form strings[0] holds the LkC value, so the sort name comparison
            // runs against that value.
            if (last_item != null) {
                req.addLine("lastC", last_item.getCode().toString());
                if (strings[0].trim().compareToIgnoreCase("BarKod") == 0) {
                    req.addLine("SortValue", last_item.getBarCode().toString());
                }
                else if(strings[0].trim().compareToIgnoreCase("Nm") == 0){
                    req.addLine("SortValue", last_item.getName());
                }

            }
            // The reply is parsed and queued to the adapter before being returned, so post-execute
            // only handles the loading state and the search field.
            String data2 = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(data2);
            return data2;
        } catch (Exception e) {
            // Failures in building, sending or parsing are passed to logAndShowError, and the
            // method returns null.
            logAndShowError(context, e);
        }
        return null;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
        searchView = parent !=null ? parent.findViewById(R.id.search) :
                Objects.requireNonNull(fragment.getView()).findViewById(R.id.catalogItemsFragmentSearchView) ;
        searchView.clearFocus();
    }

    private void postDataBackgroundHandleResult(final String data) {
        // Only a null reply shows the error dialog here; a blank or malformed reply makes the JSON
        // parsing below throw, and that is only printed.
        if(data == null){
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.error_dialog_title), context.getString(R.string.error_dialog_message)).show();
                }
            });
        }
        else {
            try {
                JSONObject json = new JSONObject(data);
                JSONArray jsonArray = json.getJSONArray("Table");
                final ArrayList<CatalogItem> list = new ArrayList<CatalogItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject explrObject = jsonArray.getJSONObject(i);
                    list.add(new CatalogItem(explrObject, false));
                }
                // Read before the runnable is queued, so a reply without HasMoreRows adds no
                // items.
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
            } finally {
                // Cleared after each non-null reply, whether or not it parsed, so the next run
                // starts from the first page unless setLastItem is called again.
                last_item = null;
            }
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
        // Copies the Object arguments into a String[] to reach the typed overload; a non-String
        // argument makes the copy throw ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Calls the base implementation directly; the loading dialog is closed before the search
        // field is touched.
        super.onPostExecute((String) result);
        dismissLoadingDialog();
        running = false;
        // The parent dialog is used when set. Otherwise nothing is done once the fragment has
        // lost its view.
        if (parent == null && fragment.getView() == null) {
            return;
        }
        searchView = parent !=null ? parent.findViewById(R.id.search) :
        Objects.requireNonNull(fragment.getView()).findViewById(R.id.catalogItemsFragmentSearchView) ;
        searchView.clearFocus();
    }

    /**
     * True from onPreExecute until onPostExecute finishes.
     */
    public boolean isRunning() {
        return running;
    }
}
