/*
 * Collects the payments for one customer receipt on three tabs (cash, credit card and a list of
 * cheque rows), checks them, and turns them into a JSON request that a background task submits.
 * createContent binds the views, wires the tab touch handlers and click listeners, and prefills
 * fields from UniRequest's static state when mode is 10. A press on the done button runs verify
 * and then submitData. Both methods use isSomeInputInCreaditCard and isSomeInputInChequePayment to
 * decide which payment kinds are present, so a tab counts as used by what its fields hold, not by
 * which tab is showing. mode and totalSum are read while the content is built, so they take effect
 * only if they are assigned before createContent runs.
 */
package com.talrilix.fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.CardCompanySelectDialog;
import com.talrilix.dialogs.CustomDatePickerDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.TransactionTypeSelectDialog;
import com.talrilix.dialogs.receiptdialog.ChequePaymentRow;
import com.talrilix.objects.CardCompany;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Product;
import com.talrilix.objects.Store;
import com.talrilix.objects.TransactionType;
import com.talrilix.tasks.CreateTaxInvoiceTask;
import com.talrilix.tasks.ReceiptCreateTask;
import com.talrilix.utils.AgentUtil;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewReceiptsDialogFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Callback for the host. closeFragment calls onDismiss after it has already popped the screen
     * with master.onBackPressed.
     */
    public interface NewReceiptsDialogFragmentDismissListener
    {
        void onDismiss();
    }

    /**
     * Assigned in createContent, so it holds the fragment whose content was built most recently,
     * and it is null until any content has been built.
     */
    private static NewReceiptsDialogFragment instance;
    /**
     * Notified only by closeFragment. When it is null, closing happens without any notification.
     */
    private NewReceiptsDialogFragmentDismissListener mListener = null;
    private LinearLayout agentNameLayout;
    private LinearLayout oldTitle;
    /**
     * Shows the chosen customer's name and opens the selection dialog when clicked. Submission
     * reads selectedCustomer, not this text.
     */
    EditText customer = null;// for client search
    private EditText reference = null;
    /**
     * Cash amount. submitData adds it to both Scm and ScmMezuman.
     */
    EditText money1 = null;
    EditText creditCompany = null;
    private EditText cardNumber = null;
    private EditText validDate = null;
    EditText transactionType = null;
    /**
     * Visible only when the chosen transaction type's code is 2. Its visibility decides whether
     * isSomeInputInCreaditCard looks at the installment fields or at money2.
     */
    LinearLayout payments_ll = null;
    EditText payment_num_et = null;
    EditText first_payment_et = null;
    private EditText other_payment_et = null;
    /**
     * Credit card amount. It is added to Scm and ScmWithoutMezuman.
     */
    EditText money2 = null;
    private EditText confirmationNumber = null;
    private EditText ID_number = null;
    private EditText remarks = null;
    private Button submit = null;
    private EditText edtReceiptDate = null;
    EditText editStore = null;

    //show different payment layouts
    LinearLayout cashPaymentTab = null;
    LinearLayout creditCardPaymentTab=null;
    LinearLayout chequePaymentTab=null;
    LinearLayout cashPaymentLayout=null;
    ScrollView creditCardPaymentView= null;
    View chequePaymentView = null;;

    //textViews
    TextView creditTextView = null;
    TextView cashTextView = null;
    TextView chequeTextView = null;
    private TextView scanCardBtn = null;
    private TextView agentName = null;

    /**
     * Only read or written through isSubmited and setSubmited. Nothing else in this class changes
     * it.
     */
    private boolean submited = false;
    private String docNum = null;

    /**
     * Filled by the dismiss listeners of the selection dialogs. submitData reads the customer's
     * code every time, and reads the company and type only when card input exists.
     */
    Customer	selectedCustomer = null;
    CardCompany selectedCreditCompany = null;
    TransactionType selectedTransactionType = null;
    private ArrayList<Product> products = null;
    private MasterActivity master;
    /**
     * verify accepts either a selected store or non-empty store text. The mode-10 prefill sets
     * only the text.
     */
    Store selectedStore = null;
    /**For cheque payment */
    LinearLayout mChequePaymentContainer;

    private Button cancel,done;
    /**
     * Passed to each new cheque row, and in mode 10 written into whichever amount field belongs to
     * the active tab.
     */
    Double totalSum; //needed for cheque payment
    Context context;
    /**
     * Compared against 10. A null value takes the ordinary receipt path everywhere.
     */
    Short mode;

    /**
     * One listener is shared by all cheque rows, including the rows it creates itself.
     */
    ChequePaymentRow.OnAddRemoveListener chequeRowListener = new ChequePaymentRow.OnAddRemoveListener() {

        @Override
        public void onAddButtonClick(ChequePaymentRow row, View view, View notUsed) {
            // A new row is added only when every existing row passes isValidInputModel. The first
            // invalid row ends the scan and brings up the error dialog instead.
            boolean canAddNewElement = true;
            for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
            {
                ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                if(!chequePaymentRow.isValidInputModel())
                {
                    canAddNewElement = false;
                    break;
                }
            }

            if(canAddNewElement)
            {
                // The new row gets the same listener and totalSum, so it can add and remove rows
                // like the others.
                ChequePaymentRow newRow = ChequePaymentRow.newInstatnce(context, chequeRowListener,totalSum);
                mChequePaymentContainer.addView(newRow.getLayoutView());
            }
            else
            {
                Utils.showErrorDialog(context, "Error", "Fill all fields in previous cheque");
            }
        }

        @Override
        public void onRemoveButtonClick(ChequePaymentRow row, View view, View notUsed) {
            // Keeps at least one row in the container. The last remaining row is cleared rather
            // than removed, because isSomeInputInChequePayment reads row 0 and createContent
            // starts with exactly one row.
            if(mChequePaymentContainer.getChildCount()>1)
            {
                mChequePaymentContainer.removeView(view);
            }
            else
            {
                 row.clearModel();
            }
        }
    };



    /**
     * Returns the static instance, or null if createContent has not run yet.
     */
    public static NewReceiptsDialogFragment getInstance()
    {
        return instance;
    }

    public NewReceiptsDialogFragment()
    {
    }

    public boolean isSubmited() {
        return submited;
    }

    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    public void setListener(NewReceiptsDialogFragmentDismissListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Goes back through the hosting activity first and only then notifies the listener.
     */
    public void closeFragment() {
        master.onBackPressed();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    /**
     * Decides from the first row alone whether cheques are in use. An empty container returns
     * false.
     */
    private boolean isSomeInputInChequePayment()
    {
        if(mChequePaymentContainer.getChildCount()<=0)
        {
            return false;
        }
        ChequePaymentRow row = (ChequePaymentRow)mChequePaymentContainer.getChildAt(0).getTag();
        return row.isAtLeastOneFieldInputData();
    }
    /**
     * Card input counts as present when any card text field holds text or when a company or
     * transaction type has been picked. While payments_ll is visible, the installment fields take
     * the place of money2. For example, picking only a credit company makes this return true, and
     * verify then requires every card field.
     */
    private boolean isSomeInputInCreaditCard()
    {
        if(!cardNumber.getText().toString().isEmpty())
        {
            return true;
        }
        if(!validDate.getText().toString().isEmpty())
        {
            return true;
        }
        if(payments_ll.getVisibility() == View.VISIBLE)
        {
            if(!first_payment_et.getText().toString().isEmpty())
            {
                return true;
            }
            if(!other_payment_et.getText().toString().isEmpty())
            {
                return true;
            }
            if(!other_payment_et.getText().toString().isEmpty())
            {
                return true;
            }
        }
        else
        {
            if(!money2.getText().toString().isEmpty())
            {
                return true;
            }
        }
        if(!confirmationNumber.getText().toString().isEmpty())
        {
            return true;
        }
        if(selectedCreditCompany != null)
        {
            return true;
        }
        if(selectedTransactionType !=null)
        {
            return true;
        }
        return false;
    }
    /**
     * Builds pays (one JSON object per payment), logds (the request parameters) and receipts,
     * shaped as {Table: pays, Params: logds}. Scm sums every payment, ScmMezuman holds only cash,
     * and ScmWithoutMezuman holds card plus cheques. With cash 100, card 50 and one cheque of 30,
     * that gives Scm 180, ScmMezuman 100 and ScmWithoutMezuman 80.
     */
    private void submitData()
    {
        JsonArray pays = new JsonArray();
        JsonObject logds = new JsonObject();
        JsonObject receipts = new JsonObject();
        double scm = 0.0d, scmMezuman = 0.0d;
        double moneyWithoutMezuman = 0;

        if(isSomeInputInCreaditCard())
        {
            CardCompany cc = selectedCreditCompany;
            JsonObject pay = new JsonObject();


            scm += Utils.parseDouble(money2.getText().toString());
            moneyWithoutMezuman += Utils.parseDouble(money2.getText().toString());

            // Money is sent as the raw text the user typed, while the totals use the parsed value.
            pay.addProperty("Money", money2.getText().toString());
            pay.addProperty("CreditCompany", cc.getCode().toString());
            pay.addProperty("IdxKupa_Ashrai", String.valueOf(cc.getIdxKupa()));
            pay.addProperty("TransactionType", selectedTransactionType.getKod().toString());
            pay.addProperty("CardNumber", cardNumber.getText().toString());
            // ConfirmNumber is sent as an empty string. The text of confirmationNumber goes under
            // the Cvv key instead.
            pay.addProperty("ConfirmNumber", "");
            pay.addProperty("Cvv", confirmationNumber.getText().toString());
            pay.addProperty("ID", ID_number.getText().toString());
            pay.addProperty("ValidDate", validDate.getText().toString());

            // Transaction code 2 sends the installment fields as typed. Any other type sends the
            // whole amount as one payment: money2 "250" becomes FirstPayment "250", EachPayment
            // "0" and PaymenNum "1".
            if(selectedTransactionType.getKod().equals(2L))
            {
                pay.addProperty("FirstPayment", first_payment_et.getText().toString());
                pay.addProperty("EachPayment", other_payment_et.getText().toString());
                pay.addProperty("PaymenNum", payment_num_et.getText().toString());
            }
            else
            {
                pay.addProperty("FirstPayment", money2.getText().toString());
                pay.addProperty("EachPayment", "0");
                pay.addProperty("PaymenNum", "1");
            }
            // Card payments carry PayType as the string "3", while cheque payments carry the
            // number 2.
            pay.addProperty("PayType", "3");
            pays.add(pay);

        }
        if(isSomeInputInChequePayment())
        {
            for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
            {
                ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                ChequePaymentRow.CheckPaymentModel model =  chequePaymentRow.getmCheckPaymentModel();
                scm += model.money;
                moneyWithoutMezuman += model.money;

                JsonObject pay = new JsonObject();
                pay.addProperty("Money", model.money);
                pay.addProperty("PayType", 2);
                pay.addProperty("Bank", model.bank.getC());
                pay.addProperty("BankBranch", model.branch.getC());
                pay.addProperty("BankAccount", model.account);
                pay.addProperty("BankCheck",model.chequeNumber);
                pay.addProperty("PaymentDate", model.date);
                pays.add(pay);
            }
        }

        // Cash counts only when the field is non-empty, so a receipt paid only by card or cheque
        // has ScmMezuman 0.00.
        if(!TextUtils.isEmpty(money1.getText().toString()))
        {
            scm += Utils.parseDouble(money1.getText().toString());
            scmMezuman += Utils.parseDouble(money1.getText().toString());
        }


        // Session identifiers come from UniRequest's static fields rather than from this screen.
        logds.addProperty("LogC", UniRequest.LogC);
        logds.addProperty("SessionID", UniRequest.SessionID);
        logds.addProperty("IdxC", selectedCustomer.getCode());
        // Totals are formatted to two decimals with a dot separator, so 180 becomes "180.00".
        logds.addProperty("Scm", String.format(Locale.US, "%.2f", new Object[] { scm }));
        logds.addProperty("ScmMezuman", String.format(Locale.US, "%.2f", new Object[] { scmMezuman }));
        logds.addProperty("ScmWithoutMezuman", String.format(Locale.US, "%.2f", new Object[] { moneyWithoutMezuman }));
        logds.addProperty("Reference", reference.getText().toString());
        logds.addProperty("Remarks", remarks.getText().toString());
        // If the receipt date is empty, today's date formatted with
        // Formatter.dateFormat_DD_MM_YYYY is used in its place.
        String value = (TextUtils.isEmpty(this.edtReceiptDate.getText())) ? Formatter.dateFormat_DD_MM_YYYY.format(Calendar.getInstance().getTime()) : this.edtReceiptDate.getText().toString();
        logds.addProperty("DateDoc", value);

        receipts.add("Table", pays);
        receipts.add("Params", logds);
        // Mode 10 hands the products, receipts and pays to CreateTaxInvoiceTask and returns, so
        // only one task runs. Every other mode runs ReceiptCreateTask with UniRequest.agentC.
        if(mode!=null) {
            if (mode == 10) {
                new CreateTaxInvoiceTask(context, products, null, receipts, pays, this).execute();
                return;
            }
        }
        new ReceiptCreateTask(getContext(), null, receipts, this).execute(UniRequest.agentC);

    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.dialog_newreceipt, container, false);
        instance = this;
        context = getContext();
        oldTitle = (LinearLayout) v.findViewById(R.id.header_title);
        oldTitle.setVisibility(View.GONE);
        cancel = getCancel_btn();
        done = getDone_btn();
        master = (MasterActivity) getActivity();
        cashPaymentTab = (LinearLayout) v.findViewById(R.id.Cash_Payment_Tab);
        creditCardPaymentTab = (LinearLayout) v.findViewById(R.id.Credit_Card_Payment_Tab);
        chequePaymentTab = (LinearLayout) v.findViewById(R.id.Cheque_Payment_Tab);
        chequeTextView = (TextView) v.findViewById(R.id.cheque_payment);
        scanCardBtn = (TextView) v.findViewById(R.id.received_payment_tv);
        agentName = (TextView) v.findViewById(R.id.agent_value_tv);
        creditTextView = (TextView) v.findViewById(R.id.credit_payment);
        cashTextView = (TextView) v.findViewById(R.id.cash_payment);
        cashPaymentLayout = (LinearLayout)v.findViewById(R.id.Cash_Payment_Layout);
        creditCardPaymentView = (ScrollView)v.findViewById(R.id.Credit_Card_Payments_Scroll);
        chequePaymentView = v.findViewById(R.id.Cheque_Payment);

        customer = (EditText) v.findViewById(R.id.edit_recheipt_client);
        reference = (EditText) v.findViewById(R.id.edit_receipt_reference);
        money1 = (EditText) v.findViewById(R.id.edit_receipt_cash);
        creditCompany = (EditText) v.findViewById(R.id.credit_company);
        cardNumber = (EditText) v.findViewById(R.id.edit_receipt_credit_number);
        validDate = (EditText) v.findViewById(R.id.card_valid);
        transactionType = (EditText) v.findViewById(R.id.transaction_type);
        payments_ll = (LinearLayout) v.findViewById(R.id.payments_ll);
        payment_num_et = (EditText) v.findViewById(R.id.payment_num);
        first_payment_et = (EditText) v.findViewById(R.id.first_payment);
        other_payment_et = (EditText) v.findViewById(R.id.other_payment);
        money2 = (EditText) v.findViewById(R.id.edit_receipt_credit_amount);
        confirmationNumber = (EditText) v.findViewById(R.id.confirmation_num);
        ID_number = (EditText) v.findViewById(R.id.ID_num);
        remarks = (EditText) v.findViewById(R.id.edit_receipt_remarks);
        edtReceiptDate = (EditText) v.findViewById(R.id.edtReceiptDate);
        editStore = (EditText) v.findViewById(R.id.edit_store);
        submit = (Button) v.findViewById(R.id.submit_btn);

        // Prefilled with today's date, so verify's date check fails only if the field has been
        // emptied.
        edtReceiptDate.setText(Formatter.dateFormat_DD_MM_YYYY.format(Calendar.getInstance().getTime()));

        mChequePaymentContainer = (LinearLayout)v.findViewById(R.id.Cheque_Payment_Rows_Container);
        agentNameLayout =(LinearLayout) v.findViewById(R.id.agent_name_ll);

        cancel.setOnClickListener(this);
        done.setOnClickListener(this);

        //Initial tab state
        cashPaymentTab.setClickable(true);
        cashPaymentTab.setFocusable(true);
        cashPaymentTab.setFocusableInTouchMode(true);
        cashPaymentTab.setActivated(true);


        // The active tab's label is white and the inactive labels are dark gray. Every tab handler
        // below repeats this pattern.
        cashTextView.setTextColor(Color.WHITE);
        creditCardPaymentTab.setActivated(false);
        creditCardPaymentTab.setClickable(true);
        creditCardPaymentTab.setFocusable(true);
        creditCardPaymentTab.setFocusableInTouchMode(true);

        chequePaymentTab.setActivated(false);
        chequePaymentTab.setClickable(true);
        chequePaymentTab.setFocusable(true);
        chequePaymentTab.setFocusableInTouchMode(true);

        // Exactly one payment layout is visible at a time, starting with cash.
        creditCardPaymentView.setVisibility(View.GONE);
        chequePaymentView.setVisibility(View.GONE);
        cashPaymentLayout.setVisibility(View.VISIBLE);

        // One empty cheque row is added up front, so the cheque container is never empty.
        mChequePaymentContainer.addView( ChequePaymentRow.newInstatnce(context, chequeRowListener, totalSum).getLayoutView());



        // Each handler runs on every touch event and returns false, so the event still reaches
        // normal processing. Outside mode 10, switching tabs keeps values typed on hidden tabs,
        // and those values are still submitted because presence is judged by content.
        cashPaymentTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                cashPaymentTab.setActivated(true);
                cashTextView.setTextColor(Color.WHITE);

                creditCardPaymentTab.setActivated(false);
                creditTextView.setTextColor(Color.DKGRAY);

                chequePaymentTab.setActivated(false);
                chequeTextView.setTextColor(Color.DKGRAY);

                cashPaymentLayout.setVisibility(View.VISIBLE);
                creditCardPaymentView.setVisibility(View.GONE);
                chequePaymentView.setVisibility(View.GONE);

                // In mode 10, the cash tab takes the whole total: a totalSum of 120.5 writes
                // "120.50" into money1, clears money2, and clears each cheque row's total through
                // updateTotalSum(null).
                if(mode!=null) {
                    if (mode == 10) {
                        money1.setText(String.format("%.2f",totalSum));
                        money2.setText("");

                        for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
                        {
                            ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                            chequePaymentRow.updateTotalSum(null);
                        }


                    }
                }

                return false;
            }
        });

        creditCardPaymentTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                creditCardPaymentTab.setActivated(true);
                creditTextView.setTextColor(Color.WHITE);

                cashPaymentTab.setActivated(false);
                chequePaymentTab.setActivated(false);

                cashTextView.setTextColor(Color.DKGRAY);
                chequeTextView.setTextColor(Color.DKGRAY);

                cashPaymentLayout.setVisibility(View.GONE);
                chequePaymentView.setVisibility(View.GONE);
                creditCardPaymentView.setVisibility(View.VISIBLE);

                if(mode!=null) {
                    // In mode 10, the card tab takes the whole total into money2, clears cash and
                    // resets the cheque rows' totals.
                    if (mode == 10) {

                        money2.setText(String.format("%.2f",totalSum));
                        money1.setText("");

                        for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
                        {
                            ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                            chequePaymentRow.updateTotalSum(null);
                        }


                    }
                }

                return false;
            }
        });

        chequePaymentTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                creditCardPaymentTab.setActivated(false);
                cashPaymentTab.setActivated(false);
                creditTextView.setTextColor(Color.DKGRAY);
                cashTextView.setTextColor(Color.DKGRAY);

                cashPaymentLayout.setVisibility(View.GONE);
                creditCardPaymentView.setVisibility(View.GONE);

                chequePaymentTab.setActivated(true);
                chequeTextView.setTextColor(Color.WHITE);
                chequePaymentView.setVisibility(View.VISIBLE);

                if(mode!=null) {
                    // In mode 10, the cheque tab clears both amount fields and hands totalSum to
                    // every cheque row instead.
                    if (mode == 10) {
                        money2.setText("");
                        money1.setText("");

                        for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
                        {
                            ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                            chequePaymentRow.updateTotalSum(totalSum);
                        }

                    }
                }

                return false;
            }
        });

        scanCardBtn.setOnClickListener(this);
        customer.setOnClickListener(this);
        creditCompany.setOnClickListener(this);
        validDate.setOnClickListener(this);
        transactionType.setOnClickListener(this);
        submit.setOnClickListener(this);
        edtReceiptDate.setOnClickListener(this);
        editStore.setOnClickListener(this);

        // Prefill values for tax invoice mode
        if(mode!=null) {
            // Sets selectedCustomer together with its text. The store gets text only, which still
            // satisfies verify's store check.
            if (mode == 10) {
                customer.setText(UniRequest.customer.getName());
                selectedCustomer = UniRequest.customer;
                editStore.setText(UniRequest.params.getStoreNm());
                money1.setText(String.format("%.2f",totalSum));
                reference.setText(UniRequest.params.getReference());
                remarks.setText(UniRequest.params.getRemark());
            }
        }


        // The agent row is shown only when swAgentToUser is 1 and a name exists. If the flag is 1
        // but the name is null, the row keeps the visibility set in the layout.
        if(AgentUtil.swAgentToUser == 1){
            if(UniRequest.agentName != null){
                agentNameLayout.setVisibility(View.VISIBLE);
                agentName.setText(UniRequest.agentName);
            }
        } else {
            agentNameLayout.setVisibility(View.GONE);
        }

        // Shows the name of a customer already held in selectedCustomer, for example one set by
        // the mode-10 prefill.
        if(selectedCustomer!=null){
            customer.setText(selectedCustomer.getName());
        }

        return v;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.title_create_receipt);
    }

    @Override
    protected final int getTitleColor() {
        return  getResources().getColor(R.color.title_color);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.header_line_color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_btn:
                master.onBackPressed();
                break;

            case R.id.edtReceiptDate:
                // The picker is bound to edtReceiptDate through setContainer and shown on the
                // fragment manager of the current activity, as reported by ComaxApplication.
                DialogFragment dateFragment = new DatePickerFragment(false);
                DatePickerFragment pickerFragment = (DatePickerFragment) dateFragment;
                pickerFragment.setContainer(this.edtReceiptDate, (short) 2);
                dateFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;

            case R.id.edit_recheipt_client: //for client selection

                CustomerSelectInServiceDialog customerSelectDialog = new CustomerSelectInServiceDialog(getContext());

                customerSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {

                    // Dismissing without a selection keeps the previous customer and its text.
                    public void onDismiss(DialogInterface dialog) {
                        CustomerSelectInServiceDialog dialog2 = (CustomerSelectInServiceDialog)dialog;
                        if (dialog2.getSelected() == null) {
                            return;
                        }

                        selectedCustomer = dialog2.getSelected();
                        customer.setText(selectedCustomer.getName());
                    }

                });
                customerSelectDialog.show();
                break;

            case R.id.edit_store: //for store selection

                StoreSelectDialog storeSelectDialog = new StoreSelectDialog(getContext(),null,null);

                storeSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {

                    public void onDismiss(DialogInterface dialog) {
                        StoreSelectDialog dialog2 = (StoreSelectDialog)dialog;
                        // Unlike the other pickers, this overwrites selectedStore even with null,
                        // so cancelling clears the selection while the earlier text remains.
                        // verify still passes in that case because the text is non-empty.
                        selectedStore = dialog2.getSelected();
                        if (selectedStore != null) {

                            editStore.setText(selectedStore.getName());
                        }
                    }

                });
                storeSelectDialog.show();
                break;

            case R.id.credit_company:
                CardCompanySelectDialog cardComanySelectDialog = new CardCompanySelectDialog(getContext());
                cardComanySelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        CardCompanySelectDialog dialog2 = (CardCompanySelectDialog)dialog;
                        if (dialog2.getSelected() == null) {
                            return;
                        }
                        selectedCreditCompany = dialog2.getSelected();
                        creditCompany.setText(selectedCreditCompany.getName());
                        // A company without IdxKupa is still selected, but an error dialog is
                        // shown to warn the user.
                        if(selectedCreditCompany.getIdxKupa()==null){
                            new ExceptionDialog(context,context.getResources().getString(R.string.is_invalid),context.getResources().getString(R.string.credit_company_idx_kupa)).show();
                        }
                    }
                });
                cardComanySelectDialog.show();
                break;

            case R.id.transaction_type:
                // Transaction types are loaded for the selected company's code. With no company
                // chosen, a toast asks for one first.
                if (selectedCreditCompany != null)
                {
                    TransactionTypeSelectDialog transactionDl = new TransactionTypeSelectDialog(getContext(), selectedCreditCompany.getCode());
                    transactionDl.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        public void onDismiss(DialogInterface dialog) {
                            TransactionTypeSelectDialog dialog2 = (TransactionTypeSelectDialog)dialog;
                            if (dialog2.getSelected() == null) {
                                return;
                            }
                            selectedTransactionType = dialog2.getSelected();
                            transactionType.setText(selectedTransactionType.getName());
                            // Code 2 reveals the installment fields. Any other type hides and
                            // empties them, so stale installment values can no longer make
                            // isSomeInputInCreaditCard return true.
                            if (selectedTransactionType.getKod().equals(Long.valueOf(2L)))
                            {
                                payments_ll.setVisibility(View.VISIBLE);
                                return;
                            }
                            payments_ll.setVisibility(View.GONE);
                            payment_num_et.setText("");
                            first_payment_et.setText("");
                            other_payment_et.setText("");
                        }
                    });
                    transactionDl.show();
                    break;
                }
                Toast.makeText(getContext(), getContext().getString(R.string.choose_card_company), Toast.LENGTH_SHORT).show();
                break;

            case R.id.received_payment_tv:

                new ExceptionDialog(context, "Scan card functionality is in process!","Info").show();

                break;

            case R.id.card_valid:

                // cal is captured by the listener, which reuses it to format the chosen month and
                // year with MONTH_FORMATTER_NUMBER. The picker opens at the current date.
                Calendar cal = Calendar.getInstance();
                CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog();
                customDatePickerDialog.setOnDateSelectListener(new CustomDatePickerDialog.OnDateSelectListener() {
                    @Override
                    public void onCancel(CustomDatePickerDialog dialog) {

                    }

                    @Override
                    public void onDateSelect(CustomDatePickerDialog dialog, Date date) {
                        cal.setTime(date);
                        validDate.setText(Formatter.MONTH_FORMATTER_NUMBER.format(cal.getTime()));
                    }
                });
                customDatePickerDialog.setmDisplayType(CustomDatePickerDialog.DisplayType.MONTH_YEAR);
                customDatePickerDialog.setDate(cal.getTime());
                customDatePickerDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(),"tag_custom_date_picker");
                break;

            // Submission happens only when every check in verify passes. Otherwise a short
            // wrong-input toast is shown.
            case R.id.base_fragment_done_btn:
                boolean isAllOK = verify();
                if (isAllOK) {
                    submitData();
                }
                else {
                    Toast.makeText(getContext(), getContext().getString(R.string.wrong_input), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * First resets the highlighted fields to the normal drawable, then marks each failing field
     * with layout_editor_touch. No check stops the others, so every problem is highlighted in one
     * pass. Cheque rows only affect the result; they are not highlighted here.
     */
    @SuppressLint("NewApi")
    public boolean verify()
    {

        boolean isAllOK = true;

        money1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        cardNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        validDate.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        money2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        confirmationNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));

        customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        creditCompany.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        transactionType.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));

        boolean isCredit = false;


        // A customer is always required, whatever the payment kind.
        if (selectedCustomer == null) {
            customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
            isAllOK = false;
        }

        // A store is required as either a selection or non-empty text. The background is reset
        // explicitly in both branches because the reset block above leaves it out.
        if ((this.selectedStore == null) && (this.editStore.getText().toString().equals(""))) {
            this.editStore.setBackground(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
            isAllOK = false;
        }
        else {
            this.editStore.setBackground(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        }



        if (TextUtils.isEmpty(this.edtReceiptDate.getText().toString())) {
            this.edtReceiptDate.setBackground(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
            isAllOK = false;
        }
        else {
            this.edtReceiptDate.setBackground(getContext().getResources().getDrawable(R.drawable.layout_editor_non_touch));
        }

        // Records whether cheques are in use, so the cash check at the end can accept a receipt
        // without cash.
        boolean areThereChequePayments=false;
        //check on cheque tab
        if(isSomeInputInChequePayment())
        {
            areThereChequePayments=true;
            // Stops at the first invalid row, since one failure is enough to reject.
            for(int i=0; i<mChequePaymentContainer.getChildCount();i++)
            {
                ChequePaymentRow chequePaymentRow = (ChequePaymentRow)mChequePaymentContainer.getChildAt(i).getTag();
                if(!chequePaymentRow.isValidInputModel())
                {
                    isAllOK = false;
                    break;
                }
            }
        }
        //check on credit cards tab
        if(isSomeInputInCreaditCard()) {
            isCredit = true;
            if (cardNumber.getText().toString().isEmpty())
            {
                cardNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }

            if (validDate.getText().toString().isEmpty())
            {
                validDate.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }

            if (money2.getText().toString().isEmpty())
            {
                money2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }

            if (confirmationNumber.getText().toString().isEmpty()) {
                confirmationNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }

            if (selectedCreditCompany == null) {
                creditCompany.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }

            if (selectedTransactionType == null) {
                transactionType.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
                isAllOK = false;
            }
        }


        //check on cash Tab
        if (areThereChequePayments==false && isCredit==false && money1.getText().toString().isEmpty())
        {
            money1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.layout_editor_touch));
            isAllOK = false;
        }

        return isAllOK;
    }

}
