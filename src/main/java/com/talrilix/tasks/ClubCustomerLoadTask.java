/*
 * Fetches a single club customer record from the Lk endpoint and hands it to whichever of the two
 * update dialogs was supplied. The background step only posts the request and returns the raw
 * string; parsing, storing the customer in the shared static UniRequest.club_customer and the
 * dialog call all happen in onPostExecute(Object). An empty Table yields a customer-not-found
 * toast, while a null, blank or malformed reply shows the outdated-data ExceptionDialog. The
 * running flag is set in onPreExecute and cleared together with the loading-dialog dismissal on
 * each normal exit from onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.ClubCustomerUpdateDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubCustomerLoadTask extends ListAsyncTaskNew {

    private ClubCustomerUpdateDialog window = null ;
    private boolean running = false ;
    private String data2 = null;
    private String data3 = null;
    private String datagraph = null ;
    /**
     * Holds the last parsed reply; replaced on each successful parse.
     */
    private JSONObject response = null ;
    private LinearLayout payments_tab = null ;
    private LinearLayout revenue_tab = null ;
    private TextView payments_text_view = null ;
    private TextView revenue_text_view = null ;
    /**
     * When non-null, this dialog receives the customer and window is not used; otherwise window
     * receives it.
     */
    private CustomerUpdateDialog dialog = null ;

    public ClubCustomerLoadTask(Context context, ClubCustomerUpdateDialog window, CustomerUpdateDialog dialog) {
        super(context) ;
        this.window = window ;
        this.dialog = dialog ;
    }

    /**
     * Expects three arguments: params[0] is the customer code sent as C, params[1] the SortValue
     * and params[2] the second UniRequest argument. Being static, it reads only these arguments
     * and UniRequest's static session values. A failed request is printed and yields null, which
     * onPostExecute turns into the error dialog.
     */
    private static String doInBackground(String... params) {

        UniRequest request = new UniRequest("Lk/Lk.aspx", params[2]) ;
        request.addLine("Lk", UniRequest.LkC) ;
        request.addLine("SwSQL", UniRequest.SwSQL) ;
        request.addLine("UserC", UniRequest.UserC) ;
        request.addLine("Company", UniRequest.branch.getC()) ;
        request.addLine("C", params[0]) ;
        request.addLine("Sort", "Nm") ;
        request.addLine("Type", "900") ;
        // compareToIgnoreCase returns 0 on a case-insensitive match, so SortValue is sent for
        // every mode except item; for example "Item" or "ITEM" also leave it out.
        if(params[2].compareToIgnoreCase("item") != 0) {
            request.addLine("SortValue", params[1]) ;
        }
        try {
            return PostRequest.executeRequestAsStringResult(request) ;
        }
        catch(Exception e) {
            e.printStackTrace() ;
        }
        return null ;
    }

    private void onPostExecute(String result) {
        super.onPostExecute(result) ;

        if(result != null && !result.trim().isEmpty()) {
            try {
                response = new JSONObject(result) ;
                JSONArray data = response.getJSONArray("Table") ;
                JSONObject jdata = null ;
                try {
                    jdata = data.getJSONObject(0);
                }
                catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.customer_not_found), Toast.LENGTH_SHORT).show() ;
                    dismissLoadingDialog();
                    running = false ;
                    return ;
                }
                UniRequest.club_customer = new ClubCustomer(jdata) ;
                if(dialog != null) {
                    dialog.setClubCustomer(UniRequest.club_customer) ;
                }
                else {
                    window.setClubCustomer(UniRequest.club_customer);
                }
            }
            catch(JSONException e) {
                e.printStackTrace() ;
                new ExceptionDialog(context, context.getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
            }
        }
     else {
            new ExceptionDialog(context, context.getResources().getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
        }
        dismissLoadingDialog();
        running = false ;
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

        // trim() makes a reply of only whitespace count as empty, so it goes to the error dialog
        // rather than the JSON parser.
        if(result != null && !((String)result).trim().isEmpty()) {
            try {
                response = new JSONObject((String)result) ;
                JSONArray data = response.getJSONArray("Table") ;
                JSONObject jdata = null ;
                // getJSONObject(0) throws on an empty Table, which is read as no matching
                // customer.
                try {
                    jdata = data.getJSONObject(0);
                }
                catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.customer_not_found), Toast.LENGTH_SHORT).show() ;
                    dismissLoadingDialog();
                    running = false ;
                    // This early return skips the cleanup at the end of the method, which is why
                    // the dismissal and the running reset are repeated just above.
                    return ;
                }
                // Stored in the static UniRequest field first, replacing any earlier customer, and
                // the same object is then passed to the dialog.
                UniRequest.club_customer = new ClubCustomer(jdata) ;
                if(dialog != null) {
                    dialog.setClubCustomer(UniRequest.club_customer) ;
                }
                else {
                    window.setClubCustomer(UniRequest.club_customer);
                }
            }
            catch(JSONException e) {
                e.printStackTrace() ;
                new ExceptionDialog(context, context.getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
            }
        }
        else {
            new ExceptionDialog(context, context.getResources().getString(R.string.exception_outdated_data), context.getString(R.string.try_closing_and_reopening)).show();
        }
        // Reached after success and after either error dialog; only the not-found branch returns
        // before this point.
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

    }
}
