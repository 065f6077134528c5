/*
 * Loads a page of the product price list for the current customer and appends it to the price list
 * adapter, with optional sort, department, group and text filters. Paging is keyed: setLastItem
 * stores the last shown PriceList, and the next request sends its code plus the value of whichever
 * column is being sorted on, so the server can continue after that row. The reply is parsed on the
 * background thread and handed to the adapter through a Runnable given to publishProgress; the
 * cursor is cleared after parsing. running covers onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.PriceListAdapter;
import com.talrilix.objects.PriceList;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceListLoadTask extends ListAsyncTaskNew {
    PriceListAdapter adapter = null;

    public PriceListLoadTask(Context context, PriceListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    private PriceList last_product = null;

    private boolean running = false;

    private String doInBackground(String... query) {


        UniRequest request = new UniRequest("Prt/Mhr_Prt.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        // Customer code and discount come from UniRequest.customer, which must be set before
        // execute.
        request.addLine("MhrC", UniRequest.customer.getMhrC().toString());
        request.addLine("AczDis", UniRequest.customer.getAczDis().toString());

        // Arguments are positional: 0 sort column, 1 department, 2 group, 3 search text; any may
        // be null, but all four slots must exist whenever any argument is passed.
        if (query.length > 0)
        {
            if (query[0] != null) request.addLine("Sort", query[0]);

            // A group is sent only with a department; for example {"Nm", null, "5", "abc"} sends
            // Sort=Nm and q=abc but drops the group.
            if (query[1] != null) {
                request.addLine("DepC", query[1]);
                if (query[2] != null) request.addLine("Prt_GrpC", query[2]);
            }

            if (query[3] != null) request.addLine("q", query[3]);
        }
        else
            request.addLine("Sort", "BarKod");

        if (last_product != null)
        {
            request.addLine("lastC", last_product.getCode().toString());

            // SortValue matches the active sort so the server can resume: with query[0] "Price" it
            // sends the last product's Mhr value, and an unrecognised sort sends only lastC. This
            // reads query[0], so paging needs a non-null sort argument.
            if (query[0].trim().compareToIgnoreCase("BarKod")==0)
                request.addLine("SortValue", last_product.getKod().toString());
            else if (query[0].trim().compareToIgnoreCase("Nm")==0)
                request.addLine("SortValue", last_product.getName());
            else if (query[0].trim().compareToIgnoreCase("Price")==0)
                request.addLine("SortValue", last_product.getMhr().toString());

        }




        String my_string_result = null;
        try {
            my_string_result = PostRequest.executeRequestAsStringResult(request);

            postDataBackgroundHandleResult(my_string_result);

            return my_string_result;

        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }

    private void onPostExecute(String s) {
        super.onPostExecute(s);

        dismissLoadingDialog();

        running = false;
    }

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);

        // Returning before the try skips the finally, leaving last_product set after a failed
        // request.
        if (result == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("Table");

            final ArrayList<PriceList> list = new ArrayList<PriceList>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Fill products array
                JSONObject ja = jsonArray.getJSONObject(i);
                list.add(new PriceList(ja));
            }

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
            showErrorDialog(context);
        } finally {
            // Reset whether parsing succeeded or hit a JSON error.
            last_product = null;
        }


    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Converts the arguments to String[]; non-String elements raise ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(arg0, arg0.length, String[].class));
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute((String) s);

        dismissLoadingDialog();

        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        last_product = (PriceList)item;
    }

}
