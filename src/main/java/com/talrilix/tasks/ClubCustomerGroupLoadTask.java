/*
 * Loads customer groups of type 900 from the Idx_Grp combo endpoint, sorted by name, one page at a
 * time into a CustomerGroupListAdapter. doInBackground(Object[]) converts its arguments to Strings
 * for the private overload, which adds an optional search text and the paging cursor from
 * last_group, posts the request and parses the reply through postDataBackgroundHandleResult.
 * Parsed groups, the HasMoreRows flag and any error dialog reach the UI only through Runnables
 * given to publishProgress. The running flag spans onPreExecute to onPostExecute, and last_group
 * is cleared after each non-null reply.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerGroupListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Group;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubCustomerGroupLoadTask extends ListAsyncTaskNew {

    CustomerGroupListAdapter adapter = null ;
    /**
     * Last group already shown; when set, its code goes out as lastC and its name as SortValue,
     * matching the Nm sort.
     */
    private Group last_group = null ;
    private boolean running = false ;
    public ClubCustomerGroupLoadTask(Context context, CustomerGroupListAdapter adapter) {
        super(context) ;
        this.adapter = adapter ;
    }

    private String doInBackground(String... params) {
        UniRequest request = new UniRequest("Server/Combo/Idx_Grp.aspx", "table") ;
        request.addLine("Lk", UniRequest.LkC) ;
        request.addLine("SwSQL", UniRequest.SwSQL) ;
        request.addLine("UserC", UniRequest.UserC) ;
        request.addLine("Company", UniRequest.branch.getC()) ;
        request.addLine("Sort", "Nm") ;
        request.addLine("Type", "900") ;
        // Only the first argument is used, as the search text q; a null array or no arguments
        // means no search line is added.
        if(params != null && params.length > 0) {
            request.addLine("q", params[0]) ;
        }
        // Example: after a page ending with group code 12 named Gold, the next request carries
        // lastC=12 and SortValue=Gold.
        if(last_group != null) {
            request.addLine("lastC", String.valueOf(last_group.getCode())) ;
            request.addLine("SortValue", last_group.getName()) ;
        }
        try {
            String data = PostRequest.executeRequestAsStringResult(request) ;
            postDataBackgroundHandleResult(data) ;
            // On success the raw reply is returned after the adapter update has been queued; any
            // exception falls through to logAndShowError and a null result.
            return data ;
        }
        catch(Exception e) {
            logAndShowError(context, e);
        }
        return null ;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false ;
    }

    private void postDataBackgroundHandleResult(String result) {
        if(result != null) {
            try {
                JSONObject object = new JSONObject(result) ;
                JSONArray table = object.getJSONArray("Table");
                final ArrayList<Group> groups = new ArrayList<>();
                for(int i = 0; i < table.length(); ++i) {
                    JSONObject data_item = table.getJSONObject(i);
                    Group item = new Group(data_item) ;
                    groups.add(item);
                }
                // A missing HasMoreRows throws JSONException, so the parsed groups are dropped and
                // the outdated-data dialog is shown instead.
                final boolean hasMoreRows = object.getBoolean("HasMoreRows");
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(groups);
                        adapter.setHasMoreRows(hasMoreRows);
                    }
                });
            }
            catch(JSONException e) {
                e.printStackTrace() ;
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        new ExceptionDialog(context, context.getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                    }
                });
            }
            finally {
                // The reset runs whether parsing succeeded or not, but only for a non-null reply;
                // a null reply keeps the cursor for the next run.
                last_group = null ;
            }
        }
        else {
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
                }
            }) ;
        }
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class)) ;
    }

    public boolean isRunning() {
        return running ;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String)result) ;
        dismissLoadingDialog();
        running = false ;
    }

    @Override
    protected void onPreExecute() {
        running = true ;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        // The cast throws ClassCastException for anything but a Group, and null clears the cursor.
        last_group = (Group)item ;
    }
}
