/*
 * Presents a form that creates or edits a customer. onCreate reads the title and mode from the
 * arguments. createContentView fills the form from UniRequest.customer in update mode and builds
 * the working Customer. Group, city, price list and agent pickers write both a code and a name
 * into that Customer through onDismiss. Done copies the text fields in, requires name, city and
 * group, and then runs CustomerUpdateTask with "update_record" or "add_record". The latest
 * instance is published through a static field for outside code.
 */
package com.talrilix.fragments.dialog_fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talrilix.R;
import com.talrilix.dialogs.CustomerAgentSelectDialog;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.dialogs.CustomerGroupSelectDialog;
import com.talrilix.dialogs.CustomerPriceListSelectDialog;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomerUpdateTask;
import com.talrilix.utils.UniRequest;

public class CustomerUpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Values for mode and for the "type" argument; any other value behaves as create in
     * createContentView and on done.
     */
    public static final short UPDATE = 1;
    public static final short CREATE = 2;

    /**
     * Set each time a content view is built, so getInstance returns null before the first one and
     * the most recent fragment afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private static CustomerUpdateDialogFragment instance;

    private CustomerUpdateDialogFragmentDismissListener mListener = null;
    private EditText code = null;
    private EditText company_id = null;
    private EditText name = null;
    private EditText group = null;
    private EditText city = null;
    private EditText street_and_number = null;
    private EditText phone = null;
    private EditText mobile = null;
    private EditText price_list = null;
    private EditText agent = null;
    private EditText remark = null;
    private EditText email = null;
    private Button submit = null,cancel_btn = null;
    private String title;
    /**
     * Starts as CREATE and is replaced in onCreate from the "type" argument.
     */
    private short mode = 2; //1=update, 2=create
    /**
     * Nothing in this class changes this flag; only setSubmited does.
     */
    private boolean submited = false;

    private Customer customer = null;

    public interface CustomerUpdateDialogFragmentDismissListener {
        void onDismiss();
    }

    public static CustomerUpdateDialogFragment getInstance() {
        return instance;
    }

    /**
     * Mode travels under the key "type", which onCreate reads back.
     */
    public static CustomerUpdateDialogFragment newInstance(String title, short mode) {

        CustomerUpdateDialogFragment customerUpdateDialog = new CustomerUpdateDialogFragment();

        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putShort("type", mode);

        customerUpdateDialog.setArguments(bundle);

        return customerUpdateDialog;

    }

    /**
     * Relies on onCreate having set mode and title from the arguments.
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.customer_update_dialog, container, false);
        instance = this;

        code = (EditText) view.findViewById(R.id.code);
        company_id = (EditText) view.findViewById(R.id.company_id);
        name = (EditText) view.findViewById(R.id.name);
        group = (EditText) view.findViewById(R.id.group);
        city = (EditText) view.findViewById(R.id.city);
        street_and_number = (EditText) view.findViewById(R.id.street_and_number);
        phone = (EditText) view.findViewById(R.id.phone);
        mobile = (EditText) view.findViewById(R.id.mobile);
        price_list = (EditText) view.findViewById(R.id.price_list);
        agent = (EditText) view.findViewById(R.id.agent);
        remark = (EditText) view.findViewById(R.id.remark);
        email = (EditText) view.findViewById(R.id.email);

        submit = getDone_btn();
        cancel_btn = getCancel_btn();
        group.setOnClickListener(this);
        city.setOnClickListener(this);
        price_list.setOnClickListener(this);
        agent.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // Update mode builds the working Customer from UniRequest.customer so unchanged fields
        // such as picker codes carry over; create mode starts empty.
        customer = (mode == UPDATE) ? new Customer(UniRequest.customer) : new Customer();

        if (mode==UPDATE) {
            code.setText(String.valueOf(UniRequest.customer.getKod()));
            company_id.setText(String.valueOf(UniRequest.customer.getOsek()));
            name.setText(UniRequest.customer.getName());
            group.setText(UniRequest.customer.getGroupNm());
            city.setText(UniRequest.customer.getCity());
            street_and_number.setText(UniRequest.customer.getAddress());
            phone.setText(UniRequest.customer.getTel());
            mobile.setText(UniRequest.customer.getPelefon());
            price_list.setText(UniRequest.customer.getMhrNm());
            agent.setText(UniRequest.customer.getSochenNm());
            remark.setText(UniRequest.customer.getRemIdx());
            email.setText(UniRequest.customer.getEmail());
        } else {
            // Create mode overrides any title from the arguments; update mode keeps it.
            title = getString(R.string.new_customer);
        }

        return view;

    }

    @Override
    protected final String getDialogTitle() {
        return this.title;
    }

    /**
     * Same path as the cancel button: notify the listener, then dismiss.
     */
    public void closeDialog() {
        if (mListener != null) {
            mListener.onDismiss();
        }
        dismiss();
    }

    public boolean isSubmited() {
        return submited;
    }

    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group:
                CustomerGroupSelectDialog groupSelectDialog = new CustomerGroupSelectDialog(getContext());
                groupSelectDialog.setOnDismissListener(this);
                groupSelectDialog.show();
                break;
            case R.id.city:
                CustomerCitySelectDialog citySelect = new CustomerCitySelectDialog(getContext());
                citySelect.setOnDismissListener(this);
                citySelect.show();
                break;
            case R.id.price_list:
                CustomerPriceListSelectDialog priceListSelect = new CustomerPriceListSelectDialog(getContext());
                priceListSelect.setOnDismissListener(this);
                priceListSelect.show();
                break;
            case R.id.agent:
                CustomerAgentSelectDialog agentSelect = new CustomerAgentSelectDialog(getContext());
                agentSelect.setOnDismissListener(this);
                agentSelect.show();
                break;
            // Fields filled by pickers are already in customer; only the typed fields are copied
            // here.
            case R.id.done_btn:


                customer.setName(name.getText().toString());
                customer.setAddress(street_and_number.getText().toString());
                customer.setTel(phone.getText().toString());
                customer.setPelefon(mobile.getText().toString());
                customer.setRemIdx(remark.getText().toString());
                customer.setEmail(email.getText().toString());
                // Both numbers fall back together: with code "12" and an empty company id, the
                // second parse throws, so kod is reset to 0 as well.
                try {
                    customer.setKod(Long.valueOf(code.getText().toString()));
                    customer.setOsek(Long.valueOf(company_id.getText().toString()));
                } catch (NumberFormatException e) {
                    customer.setKod(Long.valueOf(0));
                    customer.setOsek(Long.valueOf(0));
                }


                // Borders are reset before checking so that fields fixed since the last attempt
                // lose their error look.
                name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border));
                city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border));
                group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border));

                boolean error=false;

                // Every empty required field is flagged in one pass rather than stopping at the
                // first.
                if(name.getText().toString().isEmpty()){
                    name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_box_error));
                    error=true;
                }

                if(city.getText().toString().isEmpty()){
                    city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_box_error));
                    error=true;
                }

                if(group.getText().toString().isEmpty()){
                    group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_box_error));
                    error=true;
                }

                // On a failed check the dialog stays open and nothing is sent. On success the task
                // gets this fragment along with the customer.
                if(error==false){
                    CustomerUpdateTask customerUpdateTask = new CustomerUpdateTask(getContext(), customer, null, this);
                    customerUpdateTask.execute((mode==UPDATE) ? "update_record" : "add_record");
                }

                break;
            case R.id.cancel_btn:
                if (mListener != null) {
                    mListener.onDismiss();
                }
                dismiss();
                break;
        }

    }

    /**
     * getArguments is assumed non-null, which newInstance ensures. A missing "type" falls back to
     * CREATE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        title = getArguments().getString("title", null);
        mode = getArguments().getShort("type", CustomerUpdateDialogFragment.CREATE);

    }

    /**
     * A picker closed with no choice leaves both the code and the shown name unchanged. Only this
     * fragment's own dialog reaches super.onDismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (dialog instanceof CustomerGroupSelectDialog) {
            CustomerGroupSelectDialog groupSelect = (CustomerGroupSelectDialog) dialog;
            if (groupSelect.getSelected() != null) {
                customer.setIdxGrp(groupSelect.getSelected().getCode());
                customer.setGroupNm(groupSelect.getSelected().getName());
                group.setText(customer.getGroupNm());
            }
        } else if (dialog instanceof CustomerCitySelectDialog) {
            CustomerCitySelectDialog citySelect = (CustomerCitySelectDialog) dialog;
            if (citySelect.getSelected() != null) {
                customer.setCityC(citySelect.getSelected().getCode());
                customer.setCity(citySelect.getSelected().getName());
                city.setText(customer.getCity());
            }
        } else if (dialog instanceof CustomerPriceListSelectDialog) {
            CustomerPriceListSelectDialog priceListSelect = (CustomerPriceListSelectDialog) dialog;
            if (priceListSelect.getSelected() != null) {
                customer.setMhrC(priceListSelect.getSelected().getCode());
                customer.setMhrNm(priceListSelect.getSelected().getName());
                price_list.setText(customer.getMhrNm());
            }
        } else if (dialog instanceof CustomerAgentSelectDialog) {
            // The agent's code goes into setSochen and its name into setSochenNm.
            CustomerAgentSelectDialog agentSelect = (CustomerAgentSelectDialog) dialog;
            if (agentSelect.getSelected() != null) {
                customer.setSochen(agentSelect.getSelected().getCode());
                customer.setSochenNm(agentSelect.getSelected().getName());
                agent.setText(customer.getSochenNm());
            }
        } else if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }

    }

    public void setListener(CustomerUpdateDialogFragmentDismissListener l) {
        mListener = l;
    }
}
