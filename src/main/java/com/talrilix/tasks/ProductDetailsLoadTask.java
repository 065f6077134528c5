/*
 * Loads stock and order figures for one product and, outside mode 8, a twelve-month sales summary,
 * then hands both to a ProductDetailsDialog. doInBackground runs loadInBackground, which posts the
 * item request and, where it applies, the summary request, then passes the first reply to
 * postDataBackgroundHandleResult. That method writes the parsed figures into the shared
 * UniRequest.product, derives the total balance and queues Runnables through publishProgress to
 * refresh the dialog and fill its monthly arrays. setLastItem must supply the product before
 * execution, because the item request reads its code, and the field is cleared after each parse.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.dialogs.ProductDetailsDialog;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsLoadTask extends ListAsyncTaskNew {

    /**
     * Product whose code is sent in the item request; set by setLastItem and reset to null in the
     * finally block of postDataBackgroundHandleResult.
     */
    private Product last_product = null;
    /**
     * Raw reply of the monthly summary request; it stays null in mode 8 or when that request is
     * not reached, and then the chart parsing is skipped.
     */
    private String data2 = null;
    /**
     * True from onPreExecute until onPostExecute or the empty-table toast; callers read it through
     * isRunning.
     */
    boolean running = false;
    ProductDetailsDialog window = null;

    public ProductDetailsLoadTask(Context context, ProductDetailsDialog window, ProductListAdapter adapter) {
        super(context);
        this.window = window;
        this.adapter = adapter;
    }

    private ProductListAdapter adapter = null;

    /**
     * Always returns null, so onPostExecute receives null. Exceptions from either request, and
     * parsing failures that are not a JSONException, land in the catch here and are reported
     * through logAndShowError.
     */
    private String loadInBackground() {


        String data = null;

        UniRequest map = new UniRequest("/Erp/Prt.aspx", "item");

        // Mode 8 adds company, log and date lines to the item request and, further down, skips the
        // monthly summary request.
        if (UniRequest.mode == 8) {
            map.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            map.addLine("LogC", UniRequest.LogC);
            map.addLine("DateAsp", UniRequest.params.getDateAsp());
        }

        map.addLine("Lk", UniRequest.LkC);
        map.addLine("SwSQL", UniRequest.SwSQL);
        map.addLine("UserC", UniRequest.UserC);
        map.addLine("Company", UniRequest.branch.getC());
        map.addLine("Mode", "ADD");
        map.addLine("PrtC", last_product.getCode());
        map.addLine("MhrC", UniRequest.params.getMhrC());
        map.addLine("StoreC", UniRequest.params.getStoreC());
        map.addLine("MhrComp", UniRequest.params.getMhrComp());
        // Without a selected customer the code "0" is sent.
        map.addLine("idxC", UniRequest.customer != null ? UniRequest.customer.getCode() : "0");

        try {

            data = PostRequest.executeRequestAsStringResult(map);


            // monthly sales summary of the product
            if (UniRequest.mode != 8) {
                // This request takes its product code from the shared UniRequest.product and asks
                // for twelve monthly rows.
                map = new UniRequest("Sales/SummarizedByIdxPrt.aspx", "table");
                map.addLine("Lk", UniRequest.LkC);
                map.addLine("SwSQL", UniRequest.SwSQL);
                map.addLine("UserC", UniRequest.UserC);
                map.addLine("Company", UniRequest.branch.getC());
                map.addLine("PrtC", UniRequest.product.getCode());
                map.addLine("MonthsOfViewNumber", "12");
                map.addLine("IdxC", UniRequest.customer != null ? UniRequest.customer.getCode() : "0");
                map.addLine("VType", "Monthly");
                data2 = PostRequest.executeRequestAsStringResult(map);
            }

            // Parsing starts only after both replies are in, so data2 is already set when the
            // chart section reads it.
            postDataBackgroundHandleResult(data);
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }


    /**
     * Overload for a String result; the Object override below forwards to super with a cast in the
     * same way.
     */
    private void onPostExecute(String s) {
        super.onPostExecute(s);
        running = false;
    }


    /**
     * Parses the result of the post request and posts the UI updates
     * through publishProgress.
     *
     * @param result String object containing the result of the post request.
     */
    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);


        // A null reply shows the error dialog and returns before the try, so the finally block
        // does not run and last_product keeps its value.
        if (result == null) {
            showErrorDialog(context);
            return;
        }

        try {

            JSONObject jsonobject = new JSONObject(result);
            JSONArray jarray = jsonobject.getJSONArray("Table");

            JSONObject json_data;
            try {
                // An empty Table makes getJSONObject(0) throw; the catch shows a busy-server
                // toast, clears running and returns, and the finally block still clears
                // last_product.
                json_data = jarray.getJSONObject(0);

            } catch (Exception e) {
                publishProgress( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context.getApplicationContext(),context.getString(R.string.error_busy_server), Toast.LENGTH_SHORT).show();

                        running = false;
                    }
                });

                return;
            }

            // The parsed fields go onto the shared UniRequest.product rather than onto
            // last_product.
            UniRequest.product.setMida(json_data.getString("Mida"));
            UniRequest.product.setMidaAmr(json_data.getString("MidaAmr"));
            UniRequest.product.setMidaAmrIn(json_data.getString("MidaAmrIn"));
            UniRequest.product.setCmtAmr(json_data.getString("CmtAmr"));

            UniRequest.product.setInnerProductBalance(json_data.getDouble("Balance"));
            UniRequest.product.setOrderFrom(json_data.getDouble("OrderFromSupp"));
            UniRequest.product.setOrderByCustomer(json_data.getDouble("OrderByCust"));
            UniRequest.product.setItemRemarks(json_data.getString("Remarks"));
            UniRequest.product.setcmtAmr_N(json_data.getString("CmtAmr_N"));
            UniRequest.product.setmidaAmrIn_N(json_data.getString("MidaAmrIn_N"));
            UniRequest.product.setAmara2_N(json_data.getString("Amara2_N"));

            // Missing values default to 0.0 ahead of the total below.
            if (UniRequest.product.getBalance() == null) {
                UniRequest.product.setBalance(0.0);
            }

            if (UniRequest.product.getOrderByCustomer() == null) {
                UniRequest.product.setOrderByCustomer(0.0);
            }

            if (UniRequest.product.getOrderFrom() == null) {
                UniRequest.product.setOrderFrom(0.0);
            }

            // Total is the stock balance minus both order figures, e.g. Balance 50, OrderByCust 12
            // and OrderFromSupp 5 give 50 − 12 − 5 = 33.
            UniRequest.product.setTotalbalance(UniRequest.product.getInnerProductBalance() - UniRequest.product.getOrderByCustomer() - UniRequest.product.getOrderFrom());

            publishProgress(new Runnable() {
                @Override
                public void run() {
                    window.update();
                }
            });


            // Chart data is parsed only when the summary request ran and returned text.
            if (data2 != null) {
                JSONObject jsonobject2 = new JSONObject(data2);
                JSONArray jarray2 = jsonobject2.getJSONArray("Table");

                // Each array has one slot per month, indexed by month − 1.
                final double[] money_prev = new double[12];
                final double[] money_this = new double[12];
                final double[] quantity_prev = new double[12];
                final double[] quantity_this = new double[12];

                // Rows are split by comparing their year with the device's current year.
                int curr_yr = Calendar.getInstance().get(Calendar.YEAR);

                JSONObject json_data2;
                int yr, mnth;
                for (int i = 0; i < jarray2.length(); i++) {
                    json_data2 = jarray2.getJSONObject(i);
                    // ByDate is read as "month/year". Month 3 of the current year fills index 2 of
                    // money_this and quantity_this, and month 3 of any other year fills index 2 of
                    // the _prev arrays. Rows for the same slot overwrite each other instead of
                    // adding up. A month outside 1 to 12 throws an index exception that reaches
                    // the catch in loadInBackground.
                    yr = Integer.valueOf(json_data2.getString("ByDate").split("/")[1]);//0 - month 1 - year
                    mnth = Integer.valueOf(json_data2.getString("ByDate").split("/")[0]);//0 - month 1 - year
                    if (yr == curr_yr) {//current year
                        money_this[mnth - 1] = json_data2.getDouble("money");
                        quantity_this[mnth - 1] = json_data2.getDouble("Quantity");
                    } else {
                        money_prev[mnth - 1] = json_data2.getDouble("money");
                        quantity_prev[mnth - 1] = json_data2.getDouble("Quantity");
                    }
                }

                // The arrays are final so the Runnable can capture them; window is checked for
                // null before it is used.
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        if (window != null) {
                            window.setMoney_prev(money_prev);
                            window.setMoney_this(money_this);
                            window.setQuantity_prev(quantity_prev);
                            window.setQuantity_this(quantity_this);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // the server returned data that could not be parsed
            e.printStackTrace();
            // This also covers a malformed summary reply, arriving after window.update has already
            // been queued.
            showErrorDialog(context);
        } finally {
            // Runs on every path past the null check, so each new run needs a fresh setLastItem
            // call.
            last_product = null;
        }
    }

    /**
     * Sends results that arrive through the base class into the same parser; being final,
     * subclasses cannot redirect it.
     */
    @Override
    protected final void handleResult(Object result) {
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
        // The result is always null here because loadInBackground returns null.
        super.onPostExecute((String) result);
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    public void setLastItem(Object last_item) {

        last_product = (Product) last_item;
    }
}
