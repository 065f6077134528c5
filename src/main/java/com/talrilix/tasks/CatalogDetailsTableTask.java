/*
 * Loads the per-store balance rows of one catalog item from the server, merges them with the rows
 * already cached for that item in the local store table, and fills the adapter with the result.
 * The item code arrives as the first string argument. The background step builds and posts the
 * request and keeps the raw reply in data2, and the post-execute step parses that reply, writes
 * the database and queues a UI update. The UI update fills the adapter, then releases the table on
 * the fragment dialog when one was given, otherwise on the dialog window, while the running flag
 * spans onPreExecute to the end of post-execute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CatalogDetailStoreAdapter;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogDetailsTableTask extends ListAsyncTaskNew {
    /**
     * Merged rows for the item, held in a field so the queued UI runnable can read them after
     * post-execute returns.
     */
    List<CatalogStoreEntity> localList;
    /**
     * Chooses which list the runnable gives the adapter: true when cached rows existed and were
     * merged, false when the reply was stored as a fresh set.
     */
    boolean fromLocal = false;
    /**
     * Raw reply, written in the background step and parsed again in post-execute; it stays null
     * when the request throws.
     */
    private String data2;
    private boolean running = false;
    /**
     * Item code parsed from the first argument; it tags newly built rows and selects the cached
     * ones.
     */
    private Long catalogItemCode = null;
    CatalogDetailsDialog window=null;
    CatalogDetailStoreAdapter adapter;
    CatalogItemsFragmentDialog fragmentDialog;

    public CatalogDetailsTableTask(Context context, CatalogDetailsDialog window, CatalogDetailStoreAdapter adapter, CatalogItemsFragmentDialog fragmentDialog) {
        super(context);
        this.window=window;
        this.adapter = adapter;
        this.fragmentDialog=fragmentDialog;
    }

    /**
     * strings[0] must be a decimal item code, because Long.valueOf runs before the try block.
     */
    private String doInBackground(String... strings) {
        catalogItemCode = Long.valueOf(strings[0]);
        try {
            UniRequest req = new UniRequest("Prt/Prt_ItrotMlay.aspx", "table");
            req.addLine("Lk", UniRequest.LkC);
            req.addLine("SwSQL", UniRequest.SwSQL);
            req.addLine("Company", UniRequest.branch.getC());
            req.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            req.addLine("UserC", UniRequest.UserC);
            req.addLine("PrtC",strings[0]);
            List<CatalogCustomerEntity> cusList=  CatalogCustomerDataSource.getInstance().loadAll();
            // The first cached customer's code is sent as IdxC; with no cached customers get(0)
            // throws, the catch reports it, and data2 stays null.
            req.addLine("IdxC",String.valueOf(cusList.get(0).getCustomerC()));
            data2 = PostRequest.executeRequestAsStringResult(req);
        } catch (Exception e)
        {
            logAndShowError(context, e);
        }
        return data2;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null or blank result skips the merge and falls through to the generic error dialog.
        if(result != null && !result.trim().isEmpty()) {
            try{
                if(data2!= null)
                {
                    JSONObject json = new JSONObject(data2);
                    JSONArray jsonArray = json.getJSONArray("Table");
                    List<CatalogStoreEntity> list = new ArrayList<>();
                    try {
                        // Whether any row is cached for this item decides between storing the
                        // reply as a new set and merging it into the cache.
                        List<CatalogStoreEntity> tempList = CatalogStoreDataSource.getInstance().queryBuilder().
                                where(CatalogStoreEntityDao.Properties.ItemCode.eq(catalogItemCode)).list();
                        // With nothing cached, every reply row becomes an entity tagged with the
                        // item code, and the whole set is written in one transaction.
                        if (tempList.size() == 0) {
                            fromLocal = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject explrObject = jsonArray.getJSONObject(i);
                                list.add(new CatalogStoreEntity(explrObject,catalogItemCode));

                            }

                            CatalogStoreDataSource.getInstance().insertOrReplaceInTx(list);
                        } else {
                            fromLocal = true;
                            localList = CatalogStoreDataSource.getInstance().queryBuilder()
                                    .where(CatalogStoreEntityDao.Properties.ItemCode.eq(catalogItemCode)).list();
                            // The flag is stored with each row, so it is cleared first; only rows the
                            // server sends again set it.
                            for (CatalogStoreEntity cached : localList) cached.setIsModifyed(false);

                            //update the local rows that came back from the server and drop them from the response
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                // The reply is walked from the end so that removing a matched row
                                // does not shift the rows still to be visited; StoreC is read as a
                                // string and compared as a Long with the cached store code.
                                JSONObject explrObject = jsonArray.getJSONObject(i);
                                for (int j = 0; j < localList.size(); j++) {
                                    if (localList.get(j).getCode().equals(Long.valueOf(explrObject.getString("StoreC")))) {
                                        localList.get(j).setBalance(explrObject.getDouble("CmtBalance"));
                                        localList.get(j).setIsModifyed(true);
                                        jsonArray.remove(i);
                                    }
                                }
                            }
                            // Reply rows still left after the matching pass are stores not yet
                            // cached; each one is appended to localList and written at once.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject explrObject = jsonArray.getJSONObject(i);
                                    localList.add(new CatalogStoreEntity(explrObject,catalogItemCode));
                                    CatalogStoreDataSource.getInstance().insertOrReplace(localList.get(localList.size() - 1));
                                }

                            }
                            // The loop starts below the appended rows, which sit at the end of
                            // localList and number jsonArray.length(), so only older cached rows
                            // are tested. Example: cached stores 1, 2, 3 and reply stores 2, 4;
                            // store 2 is flagged and dropped from the reply, 4 is appended at
                            // index 3, and the loop starts at 4 - 1 - 1 = 2, deleting stores 3 and
                            // 1 and leaving 2 and 4.
                            for (int i = localList.size() - jsonArray.length() - 1; i >= 0; i--) {
                                if (!localList.get(i).getIsModifyed()) {
                                    CatalogStoreDataSource.getInstance().delete(localList.get(i));
                                    localList.remove(i);
                                }
                            }
                            // Writes back the new balances and flags of the rows that were kept.
                            CatalogStoreDataSource.getInstance().insertOrReplaceInTx(localList);
                        }
                    } catch (Exception e) {
                        // Database or parse errors inside the merge are only printed; the runnable
                        // below is still queued, so the table is released even then.
                        e.printStackTrace();
                    }


                    // The adapter fill and the table release are queued through publishProgress
                    // rather than done inline here.
                    publishProgress(new Runnable() {
                        @Override
                        public void run() {
                            if(adapter!= null)
                                if(fromLocal)
                                {
                                    adapter.addAll(localList);
                                }else {
                                    adapter.addAll(list);
                                }
                            // window is used only when no fragment dialog was given.
                            if(fragmentDialog != null)
                                fragmentDialog.releaseTable();
                            else
                                window.releaseTable();

                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON or has no Table array shows the generic error dialog,
                // whose dismiss listener does nothing.
                DialogUtils.showComaxAlertDialog(
                        context.getString(R.string.error_dialog_message),
                        context.getString(R.string.error_dialog_title),
                        new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
            }
        }
        else {
            DialogUtils.showComaxAlertDialog(
                    context.getString(R.string.error_dialog_message),
                    context.getString(R.string.error_dialog_title),
                    new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
        }
        // Reached on every path, so the loading dialog opened in onPreExecute is always closed.
        dismissLoadingDialog();
        running = false;
    }

    @Override
    public void setLastItem(Object obj) {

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
        onPostExecute((String)result);
    }

    public boolean isRunning() {
        return running;
    }
}
