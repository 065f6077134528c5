/*
 * Fetches a single customer record and fills a customer-details view, either a
 * CustomerDetailsFragment or a CustomerDetailsDialog. doInBackground posts the code, sort value
 * and request kind from params. On success it stores a Customer holding only the code in the
 * static UniRequest.customer. onPostExecute parses the same string again, replaces
 * UniRequest.customer with a full Customer and formats a display name and address. It passes these
 * to the target and then calls its proceedToGraphLoadTask. onPreExecute looks up the spinner that
 * onPostExecute stops and hides, so the task must run through the normal execute cycle.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.CustomerDetailsFragment;
import com.talrilix.objects.Customer;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLoadTask extends ListAsyncTaskNew<String> {
    private CustomerDetailsDialog window = null;
    private boolean running = false;
    private Fragment fragment;
    private JSONObject response = null;
    @SuppressLint("StaticFieldLeak")
    private CamomileSpinner spinner_customer_details = null;

    public CustomerLoadTask(Context context, CustomerDetailsDialog window, Fragment fragment) {
        super(context);
        this.window = window;
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        // params needs at least three entries: [0] customer code, [1] sort value, [2] request
        // kind, which is both the second UniRequest argument and the switch for SortValue.
        final UniRequest request = new UniRequest("Lk/Lk.aspx", params[2]);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("C", params[0]);
        request.addLine("Sort", "Nm");
        // The comparison ignores case, so "item", "Item" and "ITEM" all leave SortValue out.
        if (params[2].compareToIgnoreCase("item") != 0) {
            request.addLine("SortValue", params[1]);
        }
        try {
            final String return_string = PostRequest.executeRequestAsStringResult(request);
            JSONObject json_response = new JSONObject(return_string);
            // An empty or missing "Table" throws here, and the catch turns it into a null result,
            // which onPostExecute reports with the error dialog.
            JSONObject customers_json_array = json_response.getJSONArray("Table").getJSONObject(0);
            UniRequest.customer = new Customer();
            UniRequest.customer.setCode(customers_json_array.getString("C").toString());
            return return_string;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null or whitespace-only results stop and hide the spinner before showing the generic
        // error.
        if (result == null || result.trim().isEmpty()) {
            spinner_customer_details.stop();
            spinner_customer_details.setVisibility(View.GONE);
            new ExceptionDialog(context, context.getResources().getString(R.string.title_error), context.getString(R.string.unknown_error)).show();
        } else {
            try {
                this.response = new JSONObject(result);
                JSONArray json_array = response.getJSONArray("Table");
                JSONObject customer_json;
                try {
                    customer_json = json_array.getJSONObject(0);
                } catch (Exception ee) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_contact_to_edit), Toast.LENGTH_SHORT).show();
                    this.running = false;
                    return;
                }
                UniRequest.customer = new Customer(customer_json);
                String llbl_report_customer_name;
                // Uses isHebrew's verdict on the name to put the code first or last, and %.0f
                // drops decimals. Example: Kod 12.0 with a non-Hebrew name gives "Name (12)",
                // while a Hebrew name gives "(12) name".
                if (MiniPrinterFunctions.isHebrew(customer_json.getString("Nm")))
                    llbl_report_customer_name = "(" + String.format("%.0f", customer_json.getDouble("Kod")) + ") " + customer_json.getString("Nm");
                else
                    llbl_report_customer_name = customer_json.getString("Nm") + " (" + String.format("%.0f", customer_json.getDouble("Kod")) + ")";
                String llbl_report_customer_address;
                // A comma goes between the parts only when the address is neither a single space
                // nor empty and the city is non-empty. Otherwise the parts are joined directly,
                // e.g. Address "Main 5" with City "" gives "Main 5".
                if (!customer_json.getString("Address").equals(" ") && customer_json.getString("Address").length() > 0 && customer_json.getString("City").length() > 0) {
                    llbl_report_customer_address = customer_json.getString("Address") + "," + customer_json.getString("City");
                } else {
                    llbl_report_customer_address = customer_json.getString("Address") + customer_json.getString("City");
                }
                // The fragment takes precedence, and the dialog window is used only when fragment
                // is null, so at least one of them must be non-null.
                if (fragment != null) {
                    ((CustomerDetailsFragment) fragment).setCustomer(UniRequest.customer);
                    ((CustomerDetailsFragment) fragment).setDetails(llbl_report_customer_name, customer_json.getString("Pelefon"), customer_json.getString("Tel"), llbl_report_customer_address, customer_json.getString("Group_Nm"));
                    ((CustomerDetailsFragment) fragment).proceedToGraphLoadTask();
                } else {
                    window.setCustomer(UniRequest.customer);
                    window.setDetails(llbl_report_customer_name, customer_json.getString("Pelefon"), customer_json.getString("Tel"), llbl_report_customer_address, customer_json.getString("Group_Nm"));
                    window.proceedToGraphLoadTask();
                }
                if (fragment == null) {
                    spinner_customer_details.stop();
                    spinner_customer_details.setVisibility(View.GONE);
                } else {
                    spinner_customer_details.setVisibility(View.GONE);
                    spinner_customer_details.start();
                }
            } catch (JSONException e) {
                // Any missing key read above (Nm, Kod, Address, City, Pelefon, Tel, Group_Nm)
                // lands here, after the customer may already have been stored.
                e.printStackTrace();
                spinner_customer_details.stop();
                spinner_customer_details.setVisibility(View.GONE);
                new ExceptionDialog(context, context.getString(R.string.title_error), context.getString(R.string.unknown_error)).show();
            }
        }
        // Every path that finishes normally clears the flag here; the early return for a missing
        // first row clears it itself.
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        // In the fragment case the fragment's view must already exist, because getView() is
        // dereferenced directly.
        spinner_customer_details = (CamomileSpinner) ((this.fragment == null) ? this.window.findViewById(R.id.spinner_customer_details) : this.fragment.getView().findViewById(R.id.spinner_customer_details));
        spinner_customer_details.setVisibility(View.VISIBLE);
        spinner_customer_details.start();
    }

    @Override
    public void setLastItem(Object last_item) {
    }
}
