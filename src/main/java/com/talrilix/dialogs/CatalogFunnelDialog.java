/*
 * Collects catalog filter settings (archive and procurements switches, a balance model, and a
 * customer) and passes them to a DialogParametersReciver as a map on submit. Picking a balance
 * model or a customer opens a child dialog whose dismissal comes back to onDismiss here, which
 * tells the two apart by type. The selected customer is also persisted in the catalog customer
 * data source, and the constructor restores it from there. Changing to a customer with a different
 * code, or clearing the customer, deletes all customer, store and item catalog data.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talrilix.R;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.objects.Customer;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.utils.DialogUtils;

import java.util.HashMap;

public class CatalogFunnelDialog extends Dialog implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        View.OnClickListener
{

    private LinearLayout dismiss = null;
    private Switch archive = null;
    private Switch procurements = null;
    private Button submit = null;
    private Button clear_balance_model = null;
    private Button clear_customer = null;
    private EditText balance_model = null;

    EditText customer = null;

    private DialogParametersReciver parent = null;
    /**
     * Kept apart from the text field. It is set here and by a pick in the balance model
     * selection dialog, and reset to 0 when the balance model is cleared.
     */
    private long balance_model_id = 0;

    /**
     * Null when no customer is chosen; submit then sends empty customer values.
     */
    private Customer selectedCustomer ;

    public CatalogFunnelDialog(Context context, DialogParametersReciver parent,
                               boolean is_archive, boolean is_procurements,
                               String balance_model_name, long balance_model_id, String customer_name )
    {
        super( context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );

        Window window = this.getWindow();

        LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.Base_Animation_AppCompat_Dialog;

        setContentView( R.layout.dialog_catalog_filter );

        this.setCancelable( true );

        this.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        dismiss = (LinearLayout)findViewById( R.id.dismiss );
        submit = (Button)findViewById( R.id.submit );
        clear_balance_model = (Button)findViewById( R.id.clear_balance_model );
        clear_customer = (Button)findViewById( R.id.clear_customer );

        balance_model = (EditText) findViewById( R.id.balance_model );

        customer = (EditText) findViewById( R.id.customer );

        balance_model.setText( balance_model_name );
        if( customer_name != null )
        {
            customer.setText( customer_name );
        }

        this.balance_model_id = balance_model_id;

        archive = (Switch)findViewById( R.id.archive );
        procurements = (Switch)findViewById( R.id.procurements );

        archive.setChecked( is_archive );
        procurements.setChecked( is_procurements );

        dismiss.setOnClickListener( this );
        this.setOnShowListener( this );
        submit.setOnClickListener( this );
        clear_balance_model.setOnClickListener( this );
        clear_customer.setOnClickListener( this );
        balance_model.setOnClickListener( this );
        customer.setOnClickListener( this );

        this.parent = parent;

        // A stored customer takes precedence: the first stored row replaces the text set from
        // customer_name above.
        if(CatalogCustomerDataSource.getInstance().count()>0) {
            selectedCustomer=new Customer();
            selectedCustomer.setName(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerName());
            selectedCustomer.setCode(String.valueOf(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC()));
            customer.setText(selectedCustomer.getName());
        }

    }

    /**
     * Stores the customer, replacing any row with the same key, then shows it. The code is parsed
     * with Long.valueOf, so a non-numeric code throws NumberFormatException before anything is
     * stored.
     */
    private void createNewCustomer(Customer customer){
        CatalogCustomerEntity customerEntity = new CatalogCustomerEntity();
        customerEntity.setCustomerName(customer.getName());
        customerEntity.setCustomerC(Long.valueOf(customer.getCode()));
        CatalogCustomerDataSource.getInstance().insertOrReplace(customerEntity);
        this.selectedCustomer = customer;
        this.customer.setText(selectedCustomer.getName());
    }

    /**
     * Wipes customer, store and item catalog data before storing the new customer, so catalog data
     * never stays tied to a customer that is no longer selected. With null, the customer text is
     * left as is; the clear_customer handler empties it itself.
     */
    final void deleteCustomerAndAllData(Customer newSelectedCustomer) {
        CatalogCustomerDataSource.getInstance().deleteAll();
        CatalogStoreDataSource.getInstance().deleteAll();
        ItemCatalogDataSource.getInstance().deleteAll();
        if (newSelectedCustomer!=null){
            createNewCustomer(newSelectedCustomer);
        }else{
            this.selectedCustomer = null;
        }
    }

    final Customer getSelectedCustomer() {
        if (selectedCustomer != null) {
            return selectedCustomer;
        }
        return null;
    }

    /**
     * Both child dialogs use this dialog as their dismiss listener, so the dialog type decides
     * which field to update. Dismissing a child without a pick changes nothing.
     */
    @Override
    public void onDismiss( DialogInterface dialog )
    {
        if( dialog instanceof CatalogBalanceModelSelectDialog )
        {
            CatalogBalanceModelSelectDialog d =
                    (CatalogBalanceModelSelectDialog)dialog;

            if( d.getSelected() != null )
            {
                balance_model.setText( d.getSelected().getName() );
                balance_model_id = d.getSelected().getCode();
            }
        }else if(dialog instanceof CustomerSelectInServiceDialog){
            CustomerSelectInServiceDialog d =
                    (CustomerSelectInServiceDialog)dialog;
            if (d.getSelected() != null) {
                if (selectedCustomer != null) {
                    // Codes are compared with equals: the same code only refreshes the shown name
                    // and keeps the stored data, a different code wipes all data and stores the
                    // new customer.
                    if (!d.getSelected().getCode().equals(selectedCustomer.getCode())) {
                        deleteCustomerAndAllData(d.getSelected());
                    }else{
                        this.selectedCustomer = d.getSelected();
                        this.customer.setText(selectedCustomer.getName());
                    }
                } else {
                    // No previous customer means there is no data to wipe, so the pick is just
                    // stored.
                    createNewCustomer(d.getSelected());
                }

            }
        }

    }

    @Override
    public void onShow( DialogInterface dialog )
    {

    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.dismiss:
                this.dismiss();
            break;

            case R.id.balance_model:
                CatalogBalanceModelSelectDialog d =
                        new CatalogBalanceModelSelectDialog( this.getContext() );

                d.setOnDismissListener( this );
                d.show();
            break;

            // Resetting the id together with the text keeps submit from sending an id for a name
            // that is no longer shown.
            case R.id.clear_balance_model:
                balance_model.setText( "" );
                balance_model_id = 0;
                break;

            case R.id.clear_customer:
                // Clearing deletes all catalog data, so it happens only after the user confirms; a
                // negative answer leaves everything unchanged.
                DialogUtils.showConfirmationDialog(
                        getContext().getResources().getString(R.string.warning_title),
                        getContext().getResources().getString(R.string.warning_delete_all),
                        getContext().getResources().getString(R.string.ok),
                        new ConfirmationAlertDialog.Listener() {
                            @Override
                            public void onNegativeActionSelected() {}
                            @Override
                            public void onPositiveActionSelected() {
                        customer.setText("");
                        deleteCustomerAndAllData(null);
                            }
                        });

                break;

            case R.id.customer:
                // The warning is shown only when stores exist and the data source reports a link
                // to the current customer's code; otherwise the selection opens at once.
                if (CatalogStoreDataSource.getInstance().count() > 0) {
                    if (CatalogStoreDataSource.getInstance().getStoreToCustomerStatus(selectedCustomer.getCode())){
                        // Warn before replacing the customer, then open the customer selection
                        DialogUtils.showComaxAlertDialog(
                                getContext().getResources().getString(R.string.warning_title),
                                getContext().getResources().getString(R.string.warning_replace_customer_msg),
                                new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        CustomerSelectInServiceDialog dialog1 =
                                                new CustomerSelectInServiceDialog(getContext());
                                        // Inside the anonymous listener, this would be that
                                        // listener, so the outer dialog is named explicitly as the
                                        // dismiss listener.
                                        dialog1.setOnDismissListener(CatalogFunnelDialog.this);
                                        dialog1.show();
                                    }
                                });

                    }else{
                        CustomerSelectInServiceDialog dialog2 =
                                new CustomerSelectInServiceDialog(getContext());
                        dialog2.setOnDismissListener(this);
                        dialog2.show();
                    }
                } else{
                    CustomerSelectInServiceDialog dialog3 =
                            new CustomerSelectInServiceDialog(getContext());
                    dialog3.setOnDismissListener(this);
                    dialog3.show();
                }

                break;
            case R.id.submit:

                // Keys the receiver reads: archive and procurements as booleans, balance_model as
                // the shown text, balance_model_id as a long, and customer_c and customer_name as
                // strings.
                HashMap <String, Object> params =
                    new HashMap<String, Object>();

                params.put( "archive", archive.isChecked() );
                params.put( "procurements", procurements.isChecked() );
                params.put( "balance_model", balance_model.getText().toString() );
                params.put( "balance_model_id", balance_model_id );

                // Despite its name, param_balance_model holds the customer name; it stays empty
                // when no customer is selected.
                String param_balance_model="";
                if( selectedCustomer!=null )
                {
                    param_balance_model=selectedCustomer.getName();
                    params.put( "customer_c", selectedCustomer.getCode() );

                }else{
                    params.put( "customer_c", "" );
                }
                params.put( "customer_name", param_balance_model );

                Log.w( "atf_model", balance_model.getText().toString()  );

                // Parameters are passed before dismiss, so the receiver has them when the dialog
                // closes.
                parent.setParameters( params );
                this.dismiss();

            break;

        }
    }
}
