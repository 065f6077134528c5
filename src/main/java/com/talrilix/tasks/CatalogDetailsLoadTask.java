/*
 * Loads one catalog item's details and, optionally, its per-store balances. It shows the item in a
 * dialog or fragment and keeps a local store table in step with the server. doInBackground sends
 * the item request, adding list filters unless the type parameter is "item". When showTable is
 * set, it also sends a store request whose reply is kept in data2. onPostExecute parses both
 * replies, handing the first item row to fragmentDialog when present and otherwise to window. It
 * then merges the store rows with cached CatalogStoreEntity rows and passes the resulting list to
 * the adapter through publishProgress.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.CatalogDetailStoreAdapter;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao.Properties;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogDetailsLoadTask extends ListAsyncTaskNew<String> {

    CatalogDetailsDialog window = null;
    private boolean running = false;
    private HashMap<String, String> filters = null;
    /**
     * Chooses which list the adapter receives: true for the merged cached rows in localList, false
     * for rows just built from the server.
     */
    boolean fromLocal = false;
    /**
     * Set in doInBackground from params[0] and used in onPostExecute to select cached rows by item
     * code.
     */
    private Long catalogItemCode = null;
    CatalogDetailStoreAdapter adapter;
    private boolean showTable;
    /**
     * Raw reply of the store request; it stays null when showTable is false or that request fails,
     * which skips the store merge.
     */
    private String data2;
    List<CatalogStoreEntity> localList;
    CatalogItemsFragmentDialog fragmentDialog;

    public CatalogDetailsLoadTask(Context context, CatalogDetailsDialog window, CatalogDetailStoreAdapter adapter, HashMap<String, String> filters, boolean showTable, CatalogItemsFragmentDialog fragmentDialog) {
        super(context);
        this.window = window;
        this.filters = filters;
        this.adapter = adapter;
        this.showTable = showTable;
        this.fragmentDialog = fragmentDialog;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    protected String doInBackground(final String... params) {

        // params[0] is the item code, params[1] the request type, and params[2] the index code,
        // read only when showTable is set.
        UniRequest request = new UniRequest("Prt/Prt.aspx", params[1]);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("C", params[0]);
        // A code that is not a whole number throws NumberFormatException here, outside any try.
        catalogItemCode = Long.valueOf(params[0]);
        // For any type other than "item", ignoring case, filters must be non-null; sort and
        // sortValue are added as they are, the other filters only when present, and search only
        // when non-empty.
        if (params[1].compareToIgnoreCase("item") != 0) {
            request.addLine("Sort", filters.get("sort"));
            request.addLine("SortValue", filters.get("sortValue"));
            if (filters.get("archive") != null)
                request.addLine("SwArchive", filters.get("archive"));

            if (filters.get("procurement") != null)
                request.addLine("SwBlockProcurement", filters.get("procurement"));

            if (filters.get("department") != null)
                request.addLine("DepC", filters.get("department"));

            if (filters.get("category") != null) request.addLine("Prt_GrpC", filters.get("category"));

            if (filters.get("search") != null && !filters.get("search").isEmpty())
                request.addLine("q", filters.get("search"));
        }

        String result = null;
        try {
            result = PostRequest.executeRequestAsStringResult(request);

        } catch (final Exception e) {
            // A failed item request only prints the trace and leaves result null, so the store
            // request still runs and onPostExecute shows the server error dialog.
            e.printStackTrace();
        }
        if(showTable){
        try {
            request = new UniRequest("Prt/Prt_ItrotMlay.aspx", "table");
            request.addLine("Lk", UniRequest.LkC);
            request.addLine("SwSQL", UniRequest.SwSQL);
            request.addLine("Company", UniRequest.branch.getC());
            request.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            request.addLine("UserC", UniRequest.UserC);
            request.addLine("PrtC", params[0]);
            request.addLine("IdxC", params[2]);
            data2 = PostRequest.executeRequestAsStringResult(request);
        } catch (final Exception e) {
            logAndShowError(context,e);
        }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        // Blank text is treated like null; the common dismiss and flag reset at the end still run.
        if (string == null || string.trim().isEmpty()) {
            DialogUtils.showComaxAlertDialog(context.getString(R.string.dialog_server_returned_null_error_text), context.getString(R.string.dialog_server_error_title), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        } else
            try {
                JSONObject json = new JSONObject(string);
                JSONArray jsonArray = json.getJSONArray("Table");
                JSONObject jsonCatalog;
                try {
                    // An empty Table throws here; this path does its own cleanup because it
                    // returns before the common cleanup at the end.
                    jsonCatalog = jsonArray.getJSONObject(0);
                } catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.items_list_item_fetch_error_text), Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    running = false;
                    return;
                }
                if(fragmentDialog!=null)
                    fragmentDialog.setCatalogItem(new CatalogItem(jsonCatalog, true));
                else
                    window.setCatalogItem(new CatalogItem(jsonCatalog, true));

                if(showTable)
                {
                    if(data2!=null)
                    {
                        json = new JSONObject(data2);
                        jsonArray = json.getJSONArray("Table");
                        List<CatalogStoreEntity> storeEntities = new ArrayList<>();
                        try{
                                // With no cached rows for this item, the server rows are stored as
                                // they are and used directly.
                                if (CatalogStoreDataSource.getInstance().queryBuilder().where(Properties.ItemCode.eq(catalogItemCode)).list().size() == 0) {
                                    fromLocal = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonCatalog = jsonArray.getJSONObject(i);
                                        storeEntities.add(new CatalogStoreEntity(jsonCatalog, catalogItemCode));

                                    }
                                    CatalogStoreDataSource.getInstance().insertOrReplaceInTx(storeEntities);
                                } else {
                                    fromLocal = true;
                                    localList = CatalogStoreDataSource.getInstance().queryBuilder().where(Properties.ItemCode.eq(catalogItemCode)).list();
                                    // The flag is stored with each row, so it is cleared first; only rows the
                                    // server sends again set it.
                                    for (CatalogStoreEntity cached : localList) cached.setIsModifyed(false);
                                    // update cached stores from the server rows; matched rows are removed so only new stores remain
                                    for (int i=jsonArray.length()-1; i>=0; i--){
                                        jsonCatalog = jsonArray.getJSONObject(i);
                                        for(int j=0; j<localList.size(); j++){
                                            // StoreC is parsed as a Long and compared with the
                                            // cached code; the outer loop runs from the end so
                                            // remove(i) only shifts rows already visited.
                                            if(localList.get(j).getCode().equals(Long.valueOf(jsonCatalog.getString("StoreC")))){
                                                localList.get(j).setBalance(jsonCatalog.getDouble("CmtBalance"));
                                                localList.get(j).setIsModifyed(true);
                                                jsonArray.remove(i);
                                            }
                                        }
                                    }
                                    if(jsonArray.length()>0){
                                        for (int i=0; i<jsonArray.length(); i++){
                                            jsonCatalog = jsonArray.getJSONObject(i);
                                            localList.add(new CatalogStoreEntity(jsonCatalog, catalogItemCode));
                                            // New stores are marked so the delete pass below keeps
                                            // them, and each is written at once.
                                            localList.get(localList.size()-1).setIsModifyed(true);
                                            CatalogStoreDataSource.getInstance().insertOrReplace(localList.get(localList.size()-1));
                                        }
                                    }
                                    // Unmarked rows are stores the server no longer reported.
                                    // Example: the cache holds stores 1 and 2 and the server sends
                                    // 2 and 3; store 2 takes the new balance, 3 is added, and 1 is
                                    // deleted, leaving 2 and 3.
                                    for(int i=localList.size()-1; i>=0; i--){
                                        if(!localList.get(i).getIsModifyed()){
                                            CatalogStoreDataSource.getInstance().delete(localList.get(i));
                                            localList.remove(i);
                                        }
                                    }
                                    // Persists the updated balances and flags of the rows that
                                    // remain.
                                    CatalogStoreDataSource.getInstance().insertOrReplaceInTx(localList);
                                }

                        }catch (Exception e){
                            // Errors here are only printed; the adapter still receives whichever
                            // list fromLocal selects, possibly only partly filled.
                            e.printStackTrace();
                        }

                        publishProgress(new Runnable() {
                            @Override
                            public void run() {
                                // A null adapter skips the list, but the keyboard container still
                                // opens.
                                if (adapter != null)
                                    adapter.addAll(fromLocal? localList : storeEntities);
                                if(fragmentDialog!=null)
                                    fragmentDialog.openKeyboardContainer();
                                else
                                    window.openKeyboardContainer();


                            }
                        });

                    }
                }

            } catch (JSONException e) {
                // Reached when either reply is not valid JSON or lacks a Table array, including a
                // malformed store reply after the item has already been shown.
                e.printStackTrace();
                DialogUtils.showComaxAlertDialog(context.getString(R.string.dialog_server_returned_null_error_text), context.getString(R.string.dialog_server_error_title), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        dismissLoadingDialog();
        running = false;
    }

    @Override
    public void setLastItem(Object item) {
        // This task loads a single item, so the cursor passed in is ignored.
        return;
    }

    public boolean isRunning() {
        return running;
    }
}
