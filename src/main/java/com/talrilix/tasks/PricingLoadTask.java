/*
 * Loads the costing rows for one product, sorted by branch, into the pricing adapter, and passes
 * the reply's Params object and parsed supplier list to the parent Updateable. doInBackground
 * builds the request, posts it and parses the reply on the background thread. Two Runnables are
 * then given to publishProgress: the first replaces the adapter contents, the second calls
 * parent.update. Sending an IdxC argument sets notUpdate, after which parent.update receives null
 * instead of the data. running covers onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.CatalogPricingListAdapter;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Pricing;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricingLoadTask extends ListAsyncTaskNew  {
    /**
     * Holds the last raw reply; null until a request returns.
     */
    private String data;
    Updateable parent = null;
    CatalogPricingListAdapter adapter = null;
    private boolean running = false;
    /**
     * Once set to true it stays true for the life of this instance.
     */
    boolean notUpdate = false;

    public PricingLoadTask(Context context, Updateable parent, CatalogPricingListAdapter adapter) {
        super(context);
        this.parent = parent;
        data = null;
        this.adapter = adapter;

    }
    /**
     * Empty: costing is not paged, and each reply replaces the adapter contents.
     */
    @Override
    public void setLastItem(Object item) {
    }

    private String doInBackground(String... query) {


        try {
            UniRequest request = new UniRequest("Prt/Costing.aspx", "table");
            request.addLine("Lk", UniRequest.LkC);
            request.addLine("SwSQL", UniRequest.SwSQL);
            request.addLine("UserC", UniRequest.UserC);
            request.addLine("Company", UniRequest.branch.getC());

            request.addLine("Sort", "Branch");
            // An argument array shorter than two is caught here and only printed, so the request
            // still goes out with whatever lines were already added.
            try {
                if (query.length > 0) {
                    if (query[0] != null)
                        request.addLine("PrtC", query[0]);

                    // A specific IdxC narrows the request, and the flag keeps this reply from
                    // updating the parent.
                    if (query[1] != null) {
                        request.addLine("IdxC", query[1]);
                        this.notUpdate = true;
                    }
                }
            } catch (Exception programmedException) {
                programmedException.printStackTrace();
            }

            try {
                data = PostRequest.executeRequestAsStringResult(request);
                postDataBackgroundHandleResult(data);
                return data;

            } catch (Exception e) {
                e.printStackTrace();
                logAndShowError(context, e);
            }
        }catch (Exception ex){
            ex.printStackTrace();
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

        // Blank replies are treated like a failed request as well.
        if (result == null || result.trim().isEmpty()) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("Table");

            final ArrayList<Pricing> list = new ArrayList<Pricing>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Fill pricing array
                JSONObject ja = jsonArray.getJSONObject(i);
                list.add(new Pricing(ja));
            }

            // Params and its SupplierList are required; a missing key raises JSONException and
            // neither Runnable is published.
            JSONObject jsonParams = json.getJSONObject("Params");
            JSONArray jsonSuppliers = jsonParams.getJSONArray("SupplierList");

            final ArrayList<Supplier> suppliers = new ArrayList<Supplier>();
            for (int i = 0; i < jsonSuppliers.length(); i++) {
                // Fill Suppliers array
                JSONObject ja = jsonSuppliers.getJSONObject(i);
                suppliers.add(new Supplier(ja));
            }

            final boolean hasMoreRows = json.getBoolean("HasMoreRows");

            publishProgress(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so a reload shows only this reply's rows instead of appending
                    // them.
                    adapter.clear();
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });

            // The keys "params" and "suppliers" are what parent.update receives: the raw Params
            // JSONObject and the Supplier list.
            final HashMap<String, Object> received = new HashMap<>();
            received.put("params",jsonParams);
            received.put("suppliers",suppliers);
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    // notUpdate is read when the Runnable runs, not when it is created.
                    parent.update(!notUpdate?received:null);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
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




}
