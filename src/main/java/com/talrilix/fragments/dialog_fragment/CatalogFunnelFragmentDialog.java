/*
 * Collects catalog settings (archive and procurement switches, a balance model and a customer) and
 * hands them back to a receiver as a map. newInstance stores the receiver on the instance and the
 * starting values in the arguments. createContentView wires the views and preloads the first
 * stored catalog customer, and onActivityCreated then applies the arguments over that preload.
 * Picker dialogs report back through onDismiss; there, choosing a different customer wipes the
 * stored catalog customer, store and item data. The done button packs the current state into a
 * HashMap, gives it to the receiver, notifies the listener and dismisses.
 */
package com.talrilix.fragments.dialog_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.CatalogBalanceModelSelectDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.objects.Customer;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.utils.DialogUtils;

import java.util.HashMap;

/**
 * Implements OnDismissListener so one onDismiss handles the balance model picker, the customer
 * picker and this fragment's own dialog, telling them apart by type.
 */
public class CatalogFunnelFragmentDialog extends BaseDialogFragment implements
        DialogInterface.OnDismissListener ,View.OnClickListener{

    /**
     * Optional callback; it fires only from the done button, before dismiss, and not on cancel.
     */
    private CatalogFunnelDismissListener mListener;
    private LinearLayout dismiss = null, oldTitle;
    private Switch archive = null;
    private Switch procurements = null;
    private Button submit = null,
            cancel = null, clear_balance_model = null, clear_customer = null;
    private EditText balance_model = null;
    EditText customer = null;
    private Context context;
    /**
     * Receives the parameter map on done; when null, the chosen values go nowhere.
     */
    private DialogParametersReciver parent = null;
    /**
     * Null when no catalog customer is stored and none has been picked; done then sends empty
     * strings for customer_c and customer_name.
     */
    private Customer selectedCustomer;
    private MasterActivity masterActivity;

    public interface CatalogFunnelDismissListener {
        void onDismiss(CatalogFunnelFragmentDialog catalogFunnelFragmentDialog);
    }

    /**
     * submit and cancel are the base dialog's buttons rather than views from this layout, which is
     * why onClick matches them by R.id.done_btn and R.id.cancel_btn.
     */
    private void initView(View v) {
        oldTitle = (LinearLayout) v.findViewById(R.id.ll_title_container);
        submit = getDone_btn();
        cancel = getCancel_btn();
        dismiss = (LinearLayout) v.findViewById(R.id.dismiss);
        clear_balance_model = (Button) v.findViewById(R.id.clear_balance_model);
        clear_customer = (Button) v.findViewById(R.id.clear_customer);
        balance_model = (EditText) v.findViewById(R.id.balance_model);
        customer = (EditText) v.findViewById(R.id.customer);
        archive = (Switch) v.findViewById(R.id.archive);
        procurements = (Switch) v.findViewById(R.id.procurements);
    }

    /**
     * The receiver is kept in a field, not in the bundle, so it is not part of the saved
     * arguments. The bundle keys are the ones onActivityCreated reads back.
     */
    public static CatalogFunnelFragmentDialog newInstance(final DialogParametersReciver parent
            , final boolean archive
            , final boolean blockForProcurement
            , final String balance_model
            , final String customer_name
            , final long balance_model_id) {
        CatalogFunnelFragmentDialog catalogFunnelFragmentDialog = new CatalogFunnelFragmentDialog();
        catalogFunnelFragmentDialog.setParamsReciever(parent);
        Bundle bundle = new Bundle() ;
        bundle.putBoolean("archive",archive);
        bundle.putBoolean("blockForProcurement",blockForProcurement) ;
        bundle.putString("_balance_model",balance_model);
        bundle.putString("customer_name",customer_name) ;
        bundle.putLong("_balance_model_id",balance_model_id);
        catalogFunnelFragmentDialog.setArguments(bundle);
        return catalogFunnelFragmentDialog;
    }

    private void setParamsReciever(DialogParametersReciver parent) {
        this.parent = parent;
    }

    /**
     * The layout's own title row is hidden because the base dialog supplies the title. Every
     * clickable view is routed to the single onClick switch.
     */
    private void setUpControllers() {
        oldTitle.setVisibility(View.GONE);
        dismiss.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        clear_balance_model.setOnClickListener(this);
        clear_customer.setOnClickListener(this);
        balance_model.setOnClickListener(this);
        customer.setOnClickListener(this);
    }

    @Override
    protected final View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(R.layout.catalog_funnel_dialog, container, false);
        initView(view);
        setUpControllers();


        // Preloads the first stored catalog customer. Its numeric code is turned into the String
        // form that Customer and the done map use.
        if (CatalogCustomerDataSource.getInstance().count() >0){
            selectedCustomer = new Customer() ;
            selectedCustomer.setName(CatalogCustomerDataSource.getInstance().
                    loadAll().get(0).getCustomerName());
            selectedCustomer.setCode(String.valueOf(CatalogCustomerDataSource.getInstance().
                    loadAll().get(0).getCustomerC()));
            customer.setText(selectedCustomer.getName());

        }
        return view;
    }

    @Override
    protected final String getDialogTitle() {
        return getString(R.string.funneling);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after createContentView, so argument values override the preload. The customer text
        // is replaced only when customer_name is non-null, and only the text changes:
        // selectedCustomer keeps whatever the preload set.
        if(getArguments() != null){
                if (getArguments().getString("customer_name") != null) {
                    customer.setText(getArguments().getString("customer_name"));
                }
                    balance_model.setText(getArguments().getString("_balance_model"));
                    // Bundle.getLong yields 0 when the key is absent, matching the cleared state.
                    balance_model_id = getArguments().getLong("_balance_model_id");
                    archive.setChecked(getArguments().getBoolean("archive"));
                    procurements.setChecked(getArguments().getBoolean("blockForProcurement"));
            }


    }

    /**
     * Starts at 0 until the arguments or a selection set it. Clearing the balance model resets
     * it to 0.
     */
    private long balance_model_id ;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                // Builds the result map with keys archive, procurements, balance_model,
                // balance_model_id (boxed Long), customer_c and customer_name.
                HashMap<String, Object> params = new HashMap<>();
                params.put("archive", archive.isChecked());
                params.put("procurements", procurements.isChecked());
                params.put("balance_model", balance_model.getText().toString());
                params.put("balance_model_id",balance_model_id);
                // With no customer, both customer keys still appear, as empty strings. The
                // receiver therefore always finds all six keys.
                if (selectedCustomer != null){
                    params.put("customer_c", selectedCustomer.getCode());
                    params.put("customer_name", selectedCustomer.getName());
                }else {
                    params.put("customer_c", "");
                    params.put("customer_name", "");
                }
                Log.w("atf_model", balance_model.getText().toString());
                // Order: the receiver gets the map first, then the listener is told, and only then
                // does the dialog close.
                if (parent != null) {
                    parent.setParameters(params);
                }
                if (mListener != null) {
                    mListener.onDismiss(CatalogFunnelFragmentDialog.this);
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            // Clearing the balance model needs no confirmation and resets the id to 0 with the
            // text.
            case R.id.clear_balance_model:
                balance_model.setText("");
                balance_model_id = 0;
                break;
            case R.id.clear_customer:
                // Clearing the customer asks first. On confirm it wipes all catalog customer,
                // store and item data and leaves selectedCustomer null. Declining changes nothing.
                DialogUtils.showConfirmationDialog(getContext().getResources().getString(R.string.attention)
                        , getContext().getResources().getString(R.string.customer_delete_Data)
                        , getContext().getResources().getString(R.string.clear)
                        , new ConfirmationAlertDialog.Listener() {
                    @Override
                    public void onPositiveActionSelected() {
                        customer.setText("");
                        deleteCustomerAndAllData(null);
                    }

                    @Override
                    public void onNegativeActionSelected() {

                    }
                });
                break;
            // The picker's choice arrives in onDismiss, which fills the text and balance_model_id.
            case R.id.balance_model:
                CatalogBalanceModelSelectDialog balanceModelDialog = new CatalogBalanceModelSelectDialog(getContext());
                balanceModelDialog.setOnDismissListener(this);
                balanceModelDialog.show();
                break;
            case R.id.customer:
                // If stores exist and getStoreToCustomerStatus is true for the current customer
                // code, an alert is shown first and the picker opens only after it closes.
                // Otherwise the picker opens directly.
                if (CatalogStoreDataSource.getInstance().count() > 0) {
                    if (CatalogStoreDataSource.getInstance().getStoreToCustomerStatus(selectedCustomer.getCode())) {
                        DialogUtils.showComaxAlertDialog(getContext().getResources().getString(R.string.attention)
                                , getContext().getResources().getString(R.string.DifferentCustomerMessage)
                                , new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                CustomerSelectInServiceDialog customerSelect = new CustomerSelectInServiceDialog(getContext());
                                // Inside the anonymous listener, `this` is the alert listener, so
                                // the fragment must be named explicitly to receive the picker's
                                // dismissal.
                                customerSelect.setOnDismissListener(CatalogFunnelFragmentDialog.this);
                                customerSelect.show();
                            }
                        });
                    } else {
                        CustomerSelectInServiceDialog customerSelect = new CustomerSelectInServiceDialog(getContext());
                        customerSelect.setOnDismissListener(this);
                        customerSelect.show();
                    }
                } else {
                    CustomerSelectInServiceDialog customerSelect = new CustomerSelectInServiceDialog(getContext());
                    customerSelect.setOnDismissListener(this);
                    customerSelect.show();
                }
        }
    }

    /**
     * Dispatches on which dialog closed. Its own dialog is passed to super only when it is neither
     * picker.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogInterface instanceof CatalogBalanceModelSelectDialog) {
            CatalogBalanceModelSelectDialog balanceModelDialog = (CatalogBalanceModelSelectDialog) dialogInterface;
            // A picker closed without a choice returns null and leaves the current balance model
            // untouched.
            if (balanceModelDialog.getSelected() != null){
                balance_model.setText(balanceModelDialog.getSelected().getName());
                balance_model_id = balanceModelDialog.getSelected().getCode() ;
            }


        } else if (dialogInterface instanceof CustomerSelectInServiceDialog) {
            //check in the service balance model customer change
            CustomerSelectInServiceDialog customerDialog = (CustomerSelectInServiceDialog) dialogInterface;
                // Example: current code "5" and pick "7" wipes the data and stores customer 7.
                // Picking "5" again only refreshes the name. With no current customer, the pick is
                // stored without any wipe.
                if (customerDialog.getSelected() != null) {
                    if (selectedCustomer != null) {
                        if (!customerDialog.getSelected().getCode().equals(selectedCustomer.getCode())) {
                            deleteCustomerAndAllData(customerDialog.getSelected());
                            return;
                        }else{
                            selectedCustomer = customerDialog.getSelected();
                            customer.setText(selectedCustomer.getName());
                            return;
                        }
                    }else {
                        createNewCustomer(customerDialog.getSelected());
                    }
                }
        } else if (dialogInterface == getDialog()) {
            super.onDismiss(dialogInterface);
        }

    }

    /**
     * Saves the customer as the single catalog customer row and selects it. Long.valueOf throws
     * NumberFormatException for a non-numeric code before anything is stored.
     */
    private void createNewCustomer(Customer customer){
        CatalogCustomerEntity catalogCustomerEntity = new CatalogCustomerEntity() ;
        catalogCustomerEntity.setCustomerName(customer.getName());
        catalogCustomerEntity.setCustomerC(Long.valueOf(customer.getCode()));
        CatalogCustomerDataSource.getInstance().insertOrReplace(catalogCustomerEntity);
        selectedCustomer = customer ;
        this.customer.setText(selectedCustomer.getName());
    }

    /**
     * Clears catalog customers, stores and items, then either stores the given customer or, on
     * null, leaves no customer selected. Both the confirmed clear and a customer change come
     * through here.
     */
    final void deleteCustomerAndAllData(Customer customer){
        CatalogCustomerDataSource.getInstance().deleteAll();
        CatalogStoreDataSource.getInstance().deleteAll();
        ItemCatalogDataSource.getInstance().deleteAll();
        if(customer != null){
            createNewCustomer(customer);
        }else{
            selectedCustomer = null ;
        }
    }


    /**
     * May return null when no customer is selected.
     */
    public Customer getSelectedCustomer(){
        return (selectedCustomer != null) ? selectedCustomer : null ;
    }

    public void setListener(CatalogFunnelDismissListener mListener) {
        this.mListener = mListener;
    }

}
