/*
 * Fetches order data for one product before the app proceeds with it, choosing between two server
 * queries by the Ipad_SwRemarkJump_HzmOpen flag. With the flag at 1 it asks for the product's open
 * orders and, when rows come back, passes them as OpenOrder objects to the details fragment.
 * Otherwise it reads the last order number, quantity and date into the product. The outcome is
 * delivered through publishProgress to the fragment, the ProductDetailsDialog or the recycler
 * adapter, depending on isFromDetails and which of them is non-null. A WaitDialog is shown from
 * onPreExecute to onPostExecute, and setLastItem must supply the product first.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.ConfirmationWithTableDialog;
import com.talrilix.dialogs.ProductDetailsDialog;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.objects.Product;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemLoadTask extends ListAsyncTaskNew {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the dismissal relies on
     * onPreExecute having run first.
     */
    private WaitDialog loading;
    /**
     * Product whose code is sent; cleared in the finally block once the reply is parsed past the
     * null check.
     */
    private Product last_product = null;
    boolean running = false;
    ProductDetailsDialog window = null;
    ProductListRecyclerAdapter listRecyclerAdapter;
    ProductsDetailsFragment dialog;
    /**
     * Passed unchanged to listRecyclerAdapter.proceed.
     */
    boolean bottomLLcliked;
    /**
     * When true, results go to the fragment or window; when false, they go to the list adapter.
     */
    boolean isFromDetails;

    /**
     * Filled only on the open-orders path and handed to the fragment as a whole.
     */
    List<ConfirmationWithTableDialog.OpenOrder> openOrders = new ArrayList<>();

    public ProductItemLoadTask(Context context, ProductDetailsDialog window, ProductListAdapter adapter, ProductListRecyclerAdapter listRecyclerAdapter,
                               boolean isFromDetails, ProductsDetailsFragment dialog, boolean bottomLLcliked) {
        super(context);
        this.window = window;
        this.adapter = adapter;
        this.isFromDetails = isFromDetails;
        this.listRecyclerAdapter = listRecyclerAdapter;
        this.dialog = dialog;
        this.bottomLLcliked = bottomLLcliked;
    }

    private ProductListAdapter adapter = null;

    /**
     * Always returns null. Exceptions from the request, and parsing failures that are not a
     * JSONException, go to logAndShowError.
     */
    private String loadInBackground() {

        String data = null;

        UniRequest map = null;

        // Flag 1 queries the open-orders table for the product; any other value runs the item
        // query with branch, log, date and document-type lines.
        if (InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {

            map = new UniRequest("/Erp/Prt.aspx", "tableStore");


            map.addLine("SwSQL", UniRequest.SwSQL);
            map.addLine("UserC", UniRequest.UserC);
            map.addLine("Company", UniRequest.branch.getC());
            map.addLine("PrtC", last_product.getCode());
            map.addLine("idxC", UniRequest.customer == null ? "0" : UniRequest.customer.getCode());

            try {

                data = PostRequest.executeRequestAsStringResult(map);

                postDataBackgroundHandleResult(data);
            } catch (Exception e) {
                e.printStackTrace();
                logAndShowError(context, e);
            }

        } else {
            map = new UniRequest("/Erp/Prt.aspx", "item");

            map.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            map.addLine("LogC", UniRequest.LogC);
            map.addLine("DateAsp", UniRequest.params.getDateAsp());

            map.addLine("DocType", "616");

            map.addLine("Lk", UniRequest.LkC);
            map.addLine("SwSQL", UniRequest.SwSQL);
            map.addLine("UserC", UniRequest.UserC);
            map.addLine("Company", UniRequest.branch.getC());
            map.addLine("Mode", "ADD");
            map.addLine("PrtC", last_product.getCode());
            map.addLine("MhrC", UniRequest.params.getMhrC());
            map.addLine("StoreC", UniRequest.params.getStoreC());
            map.addLine("MhrComp", UniRequest.params.getMhrComp());
            map.addLine("idxC", UniRequest.customer == null ? "0" : UniRequest.customer.getCode());

            try {

                data = PostRequest.executeRequestAsStringResult(map);

                postDataBackgroundHandleResult(data);
            } catch (Exception e) {
                e.printStackTrace();
                logAndShowError(context, e);
            }
        }


        return null;
    }


    /**
     * Overload mirroring the Object onPostExecute below, including the wait-dialog dismissal.
     */
    private void onPostExecute(String s) {
        super.onPostExecute(s);
        running = false;
        loading.dismiss();
    }


    /**
     * Parses the result of the post request and posts the UI updates
     * through publishProgress.
     *
     * @param result String object containing the result of the post request.
     */
    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);


        // A null reply shows the error dialog and returns before the try, so last_product is not
        // cleared.
        if (result == null) {
            showErrorDialog(context);
            return;
        }

        try {

            JSONObject jsonObjectt = new JSONObject(result);
            JSONArray jarray = jsonObjectt.getJSONArray("Table");

            try {
                JSONObject json_data;
                try {

                    // With the flag at 1 and at least one row, every row becomes an OpenOrder and
                    // the method returns after queuing the fragment call. An empty table under the
                    // flag falls through to getJSONObject(0), which throws and takes the catch
                    // path.
                    if (InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1 && jarray.length() > 0) {

                        for (int i = 0; i < jarray.length(); i++) {
                            // A missing Doc, Store, DateDoc or Cmt field throws inside this loop
                            // and is handled by the catch below as if no row existed.
                            ConfirmationWithTableDialog.OpenOrder openOrder = new ConfirmationWithTableDialog.OpenOrder(jarray.getJSONObject(i).getInt("Doc"),
                                    jarray.getJSONObject(i).getString("Store"), jarray.getJSONObject(i).getString("DateDoc"),
                                    jarray.getJSONObject(i).getInt("Cmt"));

                            openOrders.add(openOrder);
                        }

                        publishProgress(new Runnable() {
                            @Override
                            public void run() {
                                // Only the list is passed, with a null product, and nothing
                                // happens when the fragment is absent.
                                if (dialog != null)
                                    dialog.proceedAfterTask(null, false, openOrders);
                            }
                        });
                        return;

                    } else {

                        json_data = jarray.getJSONObject(0);

                    }

                } catch (Exception e) {
                    // Copied to a local so the Runnable keeps the product after the finally block
                    // clears the field.
                    final Product prod = last_product;

                    publishProgress(new Runnable() {
                        @Override
                        public void run() {

                            // Proceeds with whatever last-order value the product already holds;
                            // the list route passes false without checking it.
                            if (isFromDetails) {
                                if (dialog != null)
                                    dialog.proceedAfterTask(prod, prod.getLastOrder() != null && prod.getLastOrder() != 0, null);
                                else
                                    window.proceedAfterTask(prod, prod.getLastOrder() != null && prod.getLastOrder() != 0);
                            } else {
                                if (listRecyclerAdapter != null)
                                    listRecyclerAdapter.proceed(prod, false, bottomLLcliked, null);
                            }

                            running = false;
                        }
                    });

                    return;
                }


                //now we have order for the item
                final Product prod = last_product;


                // A missing LastOrder, LastOrderCmt or LastOrderDate throws JSONException, which
                // is caught below with the error dialog and no proceed call. Fields set before the
                // failing one stay set.
                prod.setLastOrder(json_data.getLong("LastOrder"));
                prod.setLastOrderCmt(json_data.getDouble("LastOrderCmt"));
                prod.setLastOrderDate(json_data.getString("LastOrderDate"));


                // An order counts only when LastOrder is non-null and non-zero: 0 proceeds as "no
                // order" and any other number as "has order".
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        if (isFromDetails) {
                            // On the details route the fragment takes priority over the window
                            // when both exist.
                            if (dialog != null)
                                dialog.proceedAfterTask(prod, prod.getLastOrder() != null && prod.getLastOrder() != 0, null);
                            else
                                window.proceedAfterTask(prod, prod.getLastOrder() != null && prod.getLastOrder() != 0);
                        } else {
                            if (listRecyclerAdapter != null)
                                listRecyclerAdapter.proceed(prod, prod.getLastOrder() != null && prod.getLastOrder() != 0, bottomLLcliked, null);
                        }

                    }// end run
                });


            } catch (JSONException e) {
                // the server returned data that could not be parsed
                e.printStackTrace();
                showErrorDialog(context);
            } finally {
                // Runs on every path past the null check, including both early returns inside the
                // try.
                last_product = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Catches a reply that is not a JSON object or lacks a Table array.
            showErrorDialog(context);
        }
    }

    @Override
    protected final void handleResult(Object result) {
        // Sends results that arrive through the base class into the same parser; being final,
        // subclasses cannot redirect it.
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInBackground();
    }


    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast always sees null, because loadInBackground returns null.
        super.onPostExecute((String) result);
        running = false;
        loading.dismiss();
    }

    @Override
    protected void onPreExecute() {
        // running is set before the wait dialog appears, so isRunning reports true while it is on
        // screen.
        running = true;
        loading = new WaitDialog(context);
        loading.show();
    }

    @Override
    public void setLastItem(Object last_item) {
        // An argument that is not a Product throws ClassCastException; the product must be set
        // before execution.
        last_product = (Product) last_item;
    }
}
