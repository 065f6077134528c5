/*
 * Form dialog that either creates a business opportunity for a customer or edits an existing one.
 * The factory method chosen sets the mode: a customer name and code give a blank form, and a
 * serialized opportunity fills the form and turns on update mode. onCreateView binds the views,
 * and onActivityCreated then reads the arguments and loads the status list, either from the
 * UniRequest cache or through BusinessStatusTask. On submit the input is validated and the fields
 * go, as ten ordered strings, to CreateBusinessOpportunity together with the update flag.
 * StatusSpinnerListener writes the chosen status code into selectedStatus, which submit reads.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.CustomSpinnerAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.objects.BusinessOpportinities;
import com.talrilix.objects.Status;
import com.talrilix.tasks.BusinessStatusTask;
import com.talrilix.tasks.CreateBusinessOpportunity;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

import java.util.List;

public class BusinessOpportunitiesDialogFragment extends DialogFragment implements View.OnClickListener {

    private Spinner status;
    private TextView date, workerTV, customer;
    private EditText
            order_details_details,
            one_time_amount,
            quantity,
            price,
            amount;
    private Button submit;

    private LinearLayout dismiss;
    private TextView title;
    private String customerName;
    /**
     * Customer code sent first in the submit parameters. fillData replaces it with the
     * opportunity's own code.
     */
    private String C;
    private boolean isUpdate = false;
    private BusinessOpportunitiesDialogFragmentDismissListener mListener;

    /**
     * Status code as a string, set by StatusSpinnerListener. It stays empty until the spinner
     * reports a selection.
     */
    String selectedStatus = "";
    CustomSpinnerAdapter sort_by_adapter;
    private BusinessOpportinities bop;
    private CamomileSpinner camomileSpinner;

    /**
     * Checks both fields before returning, so each empty one gets the error background in the same
     * pass. Nothing resets the background once the field is filled.
     */
    private boolean checkInput(){
        boolean result = true;
        if(order_details_details.getText().toString().equals("")){
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.edit_text_error);
            order_details_details.setBackground(drawable);
            result = false;
        }
        if(workerTV.getText().toString().equals("")){
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.edit_text_error);
            workerTV.setBackground(drawable);
            result = false;
        }
        return result;
    }

    private void fillData(){
        // Update mode changes the flag passed to CreateBusinessOpportunity and fills the tenth
        // submit parameter.
        isUpdate = true;
        C = String.valueOf(bop.getC());
        customer.setText(bop.getCustomer());
        order_details_details.setText(bop.getDescription());
        one_time_amount.setText(bop.getOne_time_amount());
        // "%.0f" prints whole numbers with no decimals and rounds, so a quantity of 12.6 shows as
        // "13".
        quantity.setText(String.format("%.0f",bop.getQuantity()));
        price.setText(String.format("%.0f",bop.getPrice()));
        amount.setText(String.format("%.0f",bop.getAmount()));
        date.setText(bop.getOpenDate());

    }

    /**
     * Swaps the first two slash-separated parts: "a/b/c" becomes "b/a/c". A non-empty text needs
     * at least three parts, otherwise the split index fails. Any parts after the third are
     * dropped.
     */
    private String getDate(){
        String date_ = date.getText().toString();
        if(!date_.equals("")) {
            String temp = date_.split("/")[1] +"/"+date_.split("/")[0]+"/"+date_.split("/")[2];
            return temp;

        } else
            return "";
    }

    /**
     * Edit mode: with no "customerName" argument, onActivityCreated calls fillData, which reads
     * this opportunity.
     */
    public static BusinessOpportunitiesDialogFragment newInstance(BusinessOpportinities bop) {
        BusinessOpportunitiesDialogFragment businessOpportunitiesDialogFragment = new BusinessOpportunitiesDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("bop", bop);
        businessOpportunitiesDialogFragment.setArguments(arg);
        return businessOpportunitiesDialogFragment;
    }

    /**
     * Create mode: the name is shown on screen and the code is sent as the first submit parameter.
     */
    public static BusinessOpportunitiesDialogFragment newInstance(String customerName, String customerCode) {
        BusinessOpportunitiesDialogFragment businessOpportunitiesDialogFragment = new BusinessOpportunitiesDialogFragment();
        Bundle arg = new Bundle();
        arg.putString("customerName", customerName);
        arg.putString("C", customerCode);
        businessOpportunitiesDialogFragment.setArguments(arg);
        return businessOpportunitiesDialogFragment;
    }


    private void populateSpinner() {
        status.setAdapter(sort_by_adapter);

        // A new listener on each call, so the fragment's selectedStatus follows the adapter that
        // is current.
        status.setOnItemSelectedListener(new StatusSpinnerListener(this));
    }
    /**
     * Builds a fresh adapter from the given statuses and attaches it, replacing any earlier one.
     */
    public void  addStatuses(List<Status> sortByAarrayList){
        sort_by_adapter = new CustomSpinnerAdapter(getContext(),sortByAarrayList );
        populateSpinner();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (getArguments() != null) {
            customerName = getArguments().getString("customerName", null);
            C = getArguments().getString("C", null);
            bop = (BusinessOpportinities) getArguments().getSerializable("bop");
            // Whether customerName is present decides the mode. When it is absent, "bop" must be
            // present, since fillData reads it without a null check.
            if (customerName != null){
                customer.setText(customerName);
            } else {
                fillData();
            }
        }

        // With no cached statuses, a task is started with this fragment. With a cache, the adapter
        // is built only if none exists yet, so an adapter kept in a field is not replaced.
        if (UniRequest.businessStatuses == null) {
            BusinessStatusTask businessStatusTask = new BusinessStatusTask(getContext(), this, null);
            businessStatusTask.execute();
        } else if (sort_by_adapter == null) {
            sort_by_adapter = new CustomSpinnerAdapter(getContext(), UniRequest.businessStatuses);
            populateSpinner();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dismiss_btn:
                dismiss();
                break;
            case R.id.done_btn:

                // When checkInput fails, nothing is sent and the marked fields show the error.
                if(checkInput()) {
                    CreateBusinessOpportunity createBusinessOpportunity = new CreateBusinessOpportunity(getContext(), this, isUpdate);
                    String[] params = new String[10];
                    // Parameter order is fixed: customer code, user code, description, quantity,
                    // price, amount, one-time amount, status, swapped date, and the opportunity
                    // code when updating. A null customer code is sent as an empty string.
                    params[0] = (C != null ? C: "");
                    params[1] = UniRequest.UserC;
                    params[2] = order_details_details.getText().toString();
                    params[3] = quantity.getText().toString();
                    params[4] = price.getText().toString();
                    params[5] = amount.getText().toString();
                    params[6] = one_time_amount.getText().toString();
                    params[7] = selectedStatus;
                    params[8] = getDate();
                    params[9] = (isUpdate? String.valueOf(bop.getC()) : "");

                    createBusinessOpportunity.execute(params);
                }
                break;
            case R.id.date_frag_tv:
                // The picker is opened on the activity's fragment manager and given the date view
                // as its target.
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment)newFragment).setContainer(date, (short)1);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back cannot close the dialog. It closes only through dismiss(), for example from the
        // dismiss button.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window background, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.animationDialogDatePicker);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.window_create_new_business_opportunity_layout, container, false);

        title = (TextView) v.findViewById(R.id.dialog_fragment_title_tv);
        dismiss = (LinearLayout) v.findViewById(R.id.dismiss_btn);

        date = (TextView) v.findViewById(R.id.date_frag_tv);
        customer = (TextView) v.findViewById(R.id.customer_tv);
        workerTV = (TextView) v.findViewById(R.id.worker_tv);
        order_details_details = (EditText) v.findViewById(R.id.order_details_et);
        one_time_amount  = (EditText) v.findViewById(R.id.one_time_amount_et);
        quantity = (EditText) v.findViewById(R.id.quantity_et);
        price  = (EditText) v.findViewById(R.id.price_et);
        amount = (EditText) v.findViewById(R.id.amount_et);
        status = (Spinner) v.findViewById(R.id.status_sp);
        submit = (Button) v.findViewById(R.id.done_btn);
        camomileSpinner = (CamomileSpinner) v.findViewById(R.id.camomileSpinner);

        // The same add-new title is set in both modes.
        title.setText(getContext().getString(R.string.default_add_new_business_opportunity));

        dismiss.setOnClickListener(this);
        submit.setOnClickListener(this);
        date.setOnClickListener(this);
        // Fills the worker field with the current user name, which is the value checkInput
        // requires.
        workerTV.setText(UniRequest.UserName);


        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mListener != null){
            mListener.onDismiss();
        }
    }

    public void setListener(BusinessOpportunitiesDialogFragmentDismissListener listener) {
        this.mListener = listener;
    }

    public interface BusinessOpportunitiesDialogFragmentDismissListener {
        void onDismiss();
    }
}
