/*
 * Collects one customer payment across cash, credit-card and cheque tabs and sends it as a single
 * JSON request. The request creates a tax invoice in mode 10 and a receipt otherwise. The
 * constructor wires the views, selects the cash tab, adds one cheque row and, in mode 10, fills
 * customer, store, reference, remarks and the cash amount from the shared UniRequest state. Picker
 * dialogs for customer, store, card company and transaction type report back through onDismiss,
 * which stores each choice in a selected* field. Submit runs verify first and calls submitData
 * only when it passes, so submitData can dereference the selections verify demanded.
 */
package com.talrilix.dialogs.receiptdialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.CardCompanySelectDialog;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.dialogs.CustomMonthYearPickerDialog;
import com.talrilix.dialogs.CustomMonthYearPickerDialog.DisplayType;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.TransactionTypeSelectDialog;
import com.talrilix.fragments.DatePickerFragment;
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

/**
 * Serves as the dismiss listener for every picker it opens, as its own show listener, and as the
 * click listener for its fields, scan button and submit button.
 */
public class NewReceiptsDialog extends ComaxDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener {

    private EditText customer = null;
    private EditText reference = null;
    /**
     * Cash amount. It is added to the total as the cash part, and verify requires it only when
     * neither card nor cheque data was entered.
     */
    EditText money1 = null;
    private EditText creditCompany = null;
    private EditText cardNumber = null;
    EditText validDate = null;
    private EditText transactionType = null;
    /**
     * Credit-card amount, which the installment watcher also reads as the total to split.
     */
    EditText money2 = null;
    /**
     * Visible only while the selected transaction type has code 2.
     */
    private LinearLayout payments_ll = null;
    /**
     * Installment inputs: the payment count and the first payment. The watcher writes each
     * remaining payment into other_payment_et.
     */
    EditText payment_num_et = null;
    EditText first_payment_et = null;
    EditText other_payment_et = null;
    /**
     * Sent under the "Cvv" key in the card entry, while "ConfirmNumber" is always sent empty.
     */
    private EditText confirmationNumber = null;
    private EditText ID_number = null;
    private EditText remarks = null;


    private Button submit = null;
    private EditText edtReceiptDate = null;

    private EditText editStore =null;
    /**
     * Set from the store picker, and assigned even when that picker returns null.
     */
    private Store selectedStore;

    //tab order
    //max 3 tab
    LinearLayout cashPaymentTab = null;
    LinearLayout creditCardPaymentTab= null;
    LinearLayout chequePaymentTab= null;

    //Layout of current tab
    LinearLayout cashPaymentLayout = null;
    ScrollView creditCardPaymentView = null;
    View chequePaymentView = null;


    //tab text view
    TextView creditTextView = null;
    TextView cashTextView = null;
    TextView chequeTextView = null;

    private TextView scanCardBtn = null;
    private TextView agentName = null;


    private boolean submited = false;

    private String docNum = null;

    private Customer selectedCustomer = null;
    private CardCompany selectedCompany = null;
    private TransactionType selectedTransactionType = null;

    private ArrayList<Product> products = null;
    private Short mode;
    /**
     * Amount passed in by the caller. It prefills the amount fields in mode 10 and is handed to
     * every new cheque row, while submitData computes its own local value of the same name and
     * leaves this one unchanged.
     */
    Double totalSum;
    /**
     * Holds one view per cheque row, each tagged with its ChequePaymentRow. Every loop over the
     * rows gets the row object back from the child's tag.
     */
    LinearLayout mChequePaymentContainer;
    private LinearLayout agentNameLayout;

    public NewReceiptsDialog(Context context, int theme, Short mode, Double totalSum, ArrayList<Product> products) {    	
        super(context, theme);
        // Mode 10 uses small left/top margins; any other mode, including null, uses 68 and 17.
        if (mode != null && mode == 10) {
            super.setLeftTopMargins(5, 5);
        } else {
            super.setLeftTopMargins(68, 17);
        }
        this.mode = mode;
        this.totalSum = totalSum;
        this.products = products;

        cashPaymentTab = (LinearLayout) findViewById(R.id.ll_text_view_cash);
        creditCardPaymentTab = (LinearLayout) findViewById(R.id.ll_text_view_credit);
        chequePaymentTab = (LinearLayout) findViewById(R.id.ll_text_view_check);

        chequeTextView = (TextView) findViewById(R.id.tv_text_view_check);
        scanCardBtn = (TextView) findViewById(R.id.btnScanCard);
        agentName = (TextView) findViewById(R.id.tv_agent_name);


        creditTextView = (TextView) findViewById(R.id.tv_text_view_credit);
        cashTextView = (TextView) findViewById(R.id.tv_text_view_cash);


        cashPaymentLayout = (LinearLayout)findViewById(R.id.ll_cash_payment_layout);
        creditCardPaymentView =  (ScrollView)findViewById(R.id.ll_credit_card_layout);
        chequePaymentView = findViewById(R.id.ll_cheque_payment_layout);


        customer = (EditText)findViewById(R.id.etCustomer);
        reference = (EditText)findViewById(R.id.etReference);
        money1 = (EditText)findViewById(R.id.etMoney1);
        creditCompany = (EditText)findViewById(R.id.etCreditCompany);
        cardNumber = (EditText)findViewById(R.id.etCardNumber);
        validDate = (EditText)findViewById(R.id.etValidDate);
        transactionType = (EditText)findViewById(R.id.etTransactionType);
        money2 = (EditText)findViewById(R.id.etMoney2);
        payments_ll = (LinearLayout)findViewById(R.id.ll_payments);
        payment_num_et = (EditText)findViewById(R.id.et_payment_num);
        first_payment_et = (EditText)findViewById(R.id.et_first_payment);
        other_payment_et = (EditText)findViewById(R.id.et_other_payments);
        confirmationNumber = (EditText)findViewById(R.id.etConfirm);
        ID_number = (EditText)findViewById(R.id.etIdCardNumber);
        remarks = (EditText)findViewById(R.id.etReceiptsRemarks);

        edtReceiptDate = (EditText)findViewById(R.id.etReceiptDate);
        editStore = (EditText)findViewById(R.id.editStore);
        submit = (Button)findViewById(R.id.btnSubmitReceipt);

        // Defaults the receipt date to today; submitData also falls back to today if the field is
        // later emptied.
        edtReceiptDate.setText(Formatter.dateFormat_DD_MM_YYYY.format( Calendar.getInstance().getTime()));

        mChequePaymentContainer = (LinearLayout)findViewById(R.id.ll_cheque_payment_container);
        agentNameLayout = (LinearLayout)findViewById(R.id.LLagentName);

        //intialise the tab text
        cashPaymentTab.setClickable(true);
        cashPaymentTab.setFocusable(true);
        cashPaymentTab.setFocusableInTouchMode(true);
        // Cash starts as the active tab, matching the layout that is made visible below.
        cashPaymentTab.setActivated(true);
        cashTextView.setTextColor(Color.WHITE);

        //After cash is crreditCard
        creditCardPaymentTab.setActivated(false);
        creditCardPaymentTab.setClickable(true);
        creditCardPaymentTab.setFocusable(true);
        creditCardPaymentTab.setFocusableInTouchMode(true);

        chequePaymentTab.setActivated(false);
        chequePaymentTab.setClickable(true);
        chequePaymentTab.setFocusable(true);
        chequePaymentTab.setFocusableInTouchMode(true);

        creditCardPaymentView.setVisibility(View.GONE);
        chequePaymentView.setVisibility(View.GONE);
        cashPaymentLayout.setVisibility(View.VISIBLE);

        // Starts with one cheque row, which holds the caller's totalSum. The remove handler never
        // drops below one row.
        mChequePaymentContainer.addView(ChequePaymentRow.newInstatnce(context,addRemoveListener,totalSum).getLayoutView());


        //Creating a common textWatcher to calculate each remaining payment:
        // (Total - First payment) / (No of payments - 1)
        TextWatcher paymentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first-payment field is tested here. A blank or non-numeric total or
                // count makes a parse throw, and the empty catch then leaves the earlier
                // other-payments value in place.
                if(!first_payment_et.getText().toString().isEmpty() &&
                        !first_payment_et.getText().toString().isEmpty() ){
                    try {
                        Double Total = Double.parseDouble(money2.getText().toString());
                        int numberOfPayment = Integer.parseInt(payment_num_et.getText().toString());
                        Double firstAmount = Double.parseDouble(first_payment_et.getText().toString());
                        // Example: total 1000, 4 payments, first 100 gives (1000 - 100) / 3 =
                        // 300.00. A count of 1 or less gives 0.00, which also avoids dividing by
                        // zero.
                        Double otherAmount = numberOfPayment > 1 ? (Total-firstAmount)/(numberOfPayment-1) : 0.0;
                        other_payment_et.setText(String.format("%.2f",otherAmount));
                    }catch(Exception e){

                    }
                }


            }
        };

        // Both fields share the watcher, so editing either one recalculates; editing money2 alone
        // does not.
        first_payment_et.addTextChangedListener(paymentWatcher);
        payment_num_et.addTextChangedListener(paymentWatcher);




        //Touch lister for cash Payment
        cashPaymentTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouch fires for every event of a gesture, so one tap runs these steps several
                // times, each time setting the same state.
                cashPaymentTab.setActivated(true);
                cashTextView.setTextColor(Color.WHITE);

                creditCardPaymentTab.setActivated(false);
                creditTextView.setTextColor(Color.DKGRAY);

                chequePaymentTab.setActivated(false);
                chequeTextView.setTextColor(Color.DKGRAY);


                cashPaymentLayout.setVisibility(View.VISIBLE);
                creditCardPaymentView.setVisibility(View.GONE);
                chequePaymentView.setVisibility(View.GONE);

                // In mode 10 the whole total moves into the cash field, the card amount is
                // cleared, and every cheque row receives null through updateTotalSum.
                if (mode != null && mode == 10) {
                    money1.setText(String.format("%.2f", totalSum));
                    money2.setText("");
                    for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                        ChequePaymentRow model = (ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag();
                        model.updateTotalSum(null);
                    }
                }

                // Returning false leaves the event unconsumed, so the tab's normal touch handling
                // still runs.
                return false;
            }
        });



        //Touch listener for credit card Payment
        creditCardPaymentTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same switch as the cash tab, with the credit-card tab and layout made active.
                creditCardPaymentTab.setActivated(true);
                creditTextView.setTextColor(Color.WHITE);

                cashPaymentTab.setActivated(false);
                chequePaymentTab.setActivated(false);
                cashTextView.setTextColor(Color.DKGRAY);
                chequeTextView.setTextColor(Color.DKGRAY);

                cashPaymentLayout.setVisibility(View.GONE);
                chequePaymentView.setVisibility(View.GONE);
                creditCardPaymentView.setVisibility(View.VISIBLE);

                // In mode 10 the total moves into the card amount and the cash field is cleared.
                if (mode != null && mode == 10) {
                    money2.setText(String.format("%.2f", totalSum));
                    money1.setText("");
                    for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                        ChequePaymentRow model = (ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag();
                        model.updateTotalSum(null);
                    }
                }

                return false;
            }
        });



        chequePaymentTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                creditCardPaymentTab.setActivated(false);
                cashPaymentTab.setActivated(false);

                creditTextView.setTextColor(Color.DKGRAY);
                cashTextView.setTextColor(Color.DKGRAY);

                cashPaymentLayout.setVisibility(View.GONE);
                creditCardPaymentView.setVisibility(View.GONE);

                chequePaymentTab.setActivated(true);
                chequeTextView.setTextColor(Color.WHITE);
                chequePaymentView.setVisibility(View.VISIBLE);

                // In mode 10 both amount fields are cleared and each cheque row receives the full
                // total instead.
                if (mode != null && mode == 10) {
                    money2.setText("");
                    money1.setText("");
                    for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                        ChequePaymentRow model = (ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag();
                        model.updateTotalSum(totalSum);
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
        // Lets onShow refresh the customer text and choose the title when the dialog appears.
        setOnShowListener(this);
        submit.setOnClickListener(this);

        edtReceiptDate.setOnClickListener(this);
        editStore.setOnClickListener(this);
        // In mode 10, selectedCustomer is set directly so verify passes without opening the
        // picker. Only the store text is filled, which verify accepts in place of a selectedStore.
        if (mode != null && mode == 10) {
            customer.setText(UniRequest.customer.getName());
            selectedCustomer = UniRequest.customer;
            editStore.setText(UniRequest.params.getStoreNm());
            money1.setText(String.format("%.2f", totalSum));
            reference.setText(UniRequest.params.getReference());
            remarks.setText(UniRequest.params.getRemark());
        }

        // The agent name shows only when the switch is 1 and a name exists. With switch 1 and no
        // name, the layout keeps its layout-file visibility.
        if(AgentUtil.swAgentToUser == 1){
            if(UniRequest.agentName!=null){
                agentNameLayout.setVisibility(View.VISIBLE);
                agentName.setText(UniRequest.agentName);
            }
        } else{
            agentNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks at the first row only, so data typed only into later rows does not count as cheque
     * input. Returns false when there are no rows.
     */
    private boolean isSomeInputInChequePayment() {
        // if any one is paresent then return true
        if(mChequePaymentContainer.getChildCount()<=0)
            return false;

        return ((ChequePaymentRow)mChequePaymentContainer.getChildAt(0).getTag()).isAtLeastOneFieldInputData();

    }

    /**
     * Any card text field or picker selection counts as card input. The ID number alone does not,
     * so an ID without other card data triggers neither card validation nor a card entry.
     */
    private boolean isSomeInputInCreaditCard() {
        // if any one is paresent then return true
        if( !cardNumber.getText().toString().isEmpty())
            return true;
        if( !validDate.getText().toString().isEmpty())
            return true;
        if( !money2.getText().toString().isEmpty())
            return true;

        if( !confirmationNumber.getText().toString().isEmpty())
            return true;

        if( selectedCompany!=null)
            return true;

        if( selectedTransactionType!=null)
            return true;

        return false;
    }


    /**
     * Builds {"Table": [payment entries], "Params": {totals and header}} and hands it to a task.
     * It relies on verify having passed: selectedCustomer is set, and card input implies a company
     * and a transaction type.
     */
    private void submitData(){
        JsonObject payParams = new JsonObject(); //Params
        JsonObject sendParams = new JsonObject(); //Holds Table and Params
        JsonArray Salejsonarr = new JsonArray(); //Table ---> one entry per credit card / cheque payment
        // Local total that shadows the field. It starts at zero and accumulates card, then
        // cheques, then cash.
        Double totalSum=(double) 0;
        Double nonCashSum = (double) 0;

        // At most one card entry is produced; selectedCompany and selectedTransactionType are
        // non-null here because verify checked them whenever this condition holds.
        if(isSomeInputInCreaditCard()){
            JsonObject PayObject = new JsonObject();
            totalSum = totalSum + Utils.parseDouble(money2.getText().toString());
            nonCashSum = Utils.parseDouble(money2.getText().toString());
            PayObject.addProperty("Money", money2.getText().toString());
            PayObject.addProperty("CreditCompany",selectedCompany.getCode().toString());
            PayObject.addProperty("IdxKupa_Ashrai",String.valueOf(selectedCompany.getIdxKupa()));
            PayObject.addProperty("TransactionType",selectedTransactionType.getKod().toString());
            PayObject.addProperty("CardNumber",cardNumber.getText().toString());
            PayObject.addProperty("ConfirmNumber","");
            PayObject.addProperty("Cvv",confirmationNumber.getText().toString());
            PayObject.addProperty("ID",ID_number.getText().toString());
            // Any ", " in the picked month-year text is replaced by "/".
            PayObject.addProperty("ValidDate",validDate.getText().toString().replace(", ","/"));

            // Code 2 sends the installment fields as typed. Any other type sends the whole amount
            // as one payment: for 250, FirstPayment "250", EachPayment "0", PaymenNum "1".
            if(selectedTransactionType.getKod().equals(2L)) {
                PayObject.addProperty("FirstPayment",first_payment_et.getText().toString());
                PayObject.addProperty("EachPayment",other_payment_et.getText().toString());
                PayObject.addProperty("PaymenNum",payment_num_et.getText().toString());
            } else {
                PayObject.addProperty("FirstPayment",money2.getText().toString());
                PayObject.addProperty("EachPayment","0");
                PayObject.addProperty("PaymenNum","1");
            }

            // The card PayType is added as the string "3" and the cheque PayType as the number 2,
            // so Gson writes one as a JSON string and the other as a JSON number.
            PayObject.addProperty("PayType","3");
            Salejsonarr.add(PayObject);
        }
        // Gated on the first row having input, then includes every row; verify already required
        // each row to be valid in that case.
        if(isSomeInputInChequePayment()){
            for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                ChequePaymentRow.CheckPaymentModel model = ((ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag())
                        .getmCheckPaymentModel();

                totalSum = totalSum + model.money;
                nonCashSum = nonCashSum + model.money;
                JsonObject PayObject = new JsonObject();
                PayObject.addProperty("Money", model.money);
                PayObject.addProperty("PayType",2);
                PayObject.addProperty("Bank",model.bank.getC());
                PayObject.addProperty("BankBranch",model.branch.getC());
                PayObject.addProperty("BankAccount",model.account);
                PayObject.addProperty("BankCheck",model.chequeNumber);
                PayObject.addProperty("PaymentDate",model.date);
                Salejsonarr.add(PayObject);
            }
        }
        //Adding Cash after cheque
        Double cash = 0.0;
        // Cash is counted last, and an empty field contributes zero.
        if (!TextUtils.isEmpty(money1.getText().toString())) {
            totalSum = totalSum +  Utils.parseDouble(money1.getText().toString());
            cash = Utils.parseDouble(money1.getText().toString());
        }




        payParams.addProperty("IdxC", selectedCustomer.getCode());
        // Locale.US keeps a dot as the decimal separator. Example: card 100, cheque 50, cash 20
        // give Scm "170.00", ScmMezuman "20.00" and ScmWithoutMezuman "150.00".
        payParams.addProperty("Scm", String.format(Locale.US, "%.2f", totalSum));
        payParams.addProperty("ScmMezuman", String.format(Locale.US, "%.2f", cash));
        payParams.addProperty("ScmWithoutMezuman", String.format(Locale.US, "%.2f", nonCashSum));
        payParams.addProperty("Reference", reference.getText().toString());
        payParams.addProperty("Remarks", remarks.getText().toString());
        // An empty date field falls back to today in the same DD_MM_YYYY format used for the
        // default.
        payParams.addProperty("DateDoc", TextUtils.isEmpty(edtReceiptDate.getText())?Formatter.dateFormat_DD_MM_YYYY.format(Calendar.getInstance().getTime()):
                edtReceiptDate.getText().toString());

        sendParams.add("Table",Salejsonarr);
        sendParams.add("Params",payParams);

        // Mode 10 creates a tax invoice, passing the products and the payment table separately as
        // well. Any other mode, or null, creates a receipt executed with UniRequest.agentC.
        if(mode != null) {
            if (mode == 10) {
                new CreateTaxInvoiceTask(context, products, this, sendParams, Salejsonarr,null).execute();
            }else{
                new ReceiptCreateTask(getContext(),this,sendParams,null).execute(UniRequest.agentC);
            }
        } else {
            new ReceiptCreateTask(getContext(),this,sendParams,null).execute(UniRequest.agentC);
        }

    }

    /**
     * Null until setDocNum stores a value.
     */
    public String getDocNum() {
        return docNum;
    }

    public boolean isSubmited() {
        return submited;
    }


    /**
     * Each matched id opens a picker or acts on its field. super.onClick runs after the switch for
     * every view, matched or not.
     */
    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.btnScanCard:
                // The scan button only shows an info dialog.
                new ExceptionDialog(context, "Scan card functionality is in process!", "Info").show();
                break;
            case R.id.etCreditCompany:
                // Closing the picker routes to onDismiss, which stores the chosen company.
                CardCompanySelectDialog cardCompanyDialog = new CardCompanySelectDialog(getContext());
                cardCompanyDialog.setOnDismissListener(this);
                cardCompanyDialog.show();

            break;
            case R.id.etCustomer:
                CustomerSelectInServiceDialog d = new CustomerSelectInServiceDialog(getContext());
                d.setOnDismissListener(this);
                d.show();
            break;

            //EditStore Listener event
            case R.id.editStore:
                StoreSelectDialog storeSelectDialog = new StoreSelectDialog(getContext(),null, null);
                storeSelectDialog.setOnDismissListener(this);
                storeSelectDialog.show();
                break;

            case R.id.etValidDate:


                // The picker starts at the current month. A chosen date is formatted with
                // MONTH_YEAR_FORMATTER into validDate, and cancelling leaves the field as it was.
                final Calendar instance = Calendar.getInstance();
                CustomMonthYearPickerDialog dialog = new CustomMonthYearPickerDialog();
                dialog.setOnDateSelectListener(new CustomMonthYearPickerDialog.OnDateSelectListener() {
                    @Override
                    public void onCancel(CustomMonthYearPickerDialog dialog) {

                    }

                    @Override
                    public void onDateSelect(CustomMonthYearPickerDialog dialog, Date date) {
                        instance.setTime(date);
                        String dateString = Formatter.MONTH_YEAR_FORMATTER.format(instance.getTime());
                        validDate.setText(dateString);
                    }
                });
                dialog.setmDisplayType(DisplayType.MONTH_YEAR);
                dialog.setDate(instance.getTime());
                // A DialogFragment needs a FragmentManager, taken here from the application's
                // current activity.
                dialog.show(ComaxApplication.getInstance()
                                .getCurrentActivity()
                                .getFragmentManager(),
                        "tag_custom_date_picker"

                );
            break;
            case R.id.etTransactionType:




                // Transaction types are loaded per company code, so a company must be chosen
                // first.
                if(selectedCompany != null){
                    TransactionTypeSelectDialog ttd = new TransactionTypeSelectDialog(getContext(),selectedCompany.getCode());
                    ttd.setOnDismissListener(this);
                    ttd.show();
                } else  {
                    Toast.makeText(getContext(),getContext().getString(R.string.first_select_credit_company), Toast.LENGTH_SHORT).show();
                }
            break;

            case R.id.btnSubmitReceipt:
                // verify highlights the failing fields and only then is the request sent;
                // otherwise a short toast appears.
                if(verify()) {
                    submitData();
                }else
                    Toast.makeText(getContext(),getContext().getString(R.string.field), Toast.LENGTH_SHORT).show();

                break;


            case R.id.etReceiptDate:
                // The fragment writes the chosen date straight into edtReceiptDate.
                DialogFragment newFragment = new DatePickerFragment(false);
                ((DatePickerFragment)newFragment).setContainer(edtReceiptDate, (short) 2);
                newFragment.show(ComaxApplication
                                .getInstance()
                                .getCurrentActivity()
                                .getFragmentManager(),
                        "datePicker");
            break;
        }
        super.onClick(view);
    }


    /**
     * Routes each closed picker by its type. A null selection keeps the earlier customer, company
     * or transaction type, but not the earlier store.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog instanceof CustomerSelectInServiceDialog)
        {

            CustomerSelectInServiceDialog d = (CustomerSelectInServiceDialog)dialog;

            if(d.getSelected() != null) {
                selectedCustomer = d.getSelected();
                customer.setText(selectedCustomer.getName());
            }
        }

        else if(dialog instanceof CardCompanySelectDialog){
            CardCompanySelectDialog ccd = ( CardCompanySelectDialog  )dialog;
            if(ccd.getSelected() != null) {
                selectedCompany = ccd.getSelected();
                creditCompany.setText(selectedCompany.getName());
                // A company without IdxKupa is still kept as selected; only a warning is shown.
                // Choosing another company leaves the earlier transaction type selected.
                if(selectedCompany.getIdxKupa()==null){
                    new ExceptionDialog(context,context.getResources().getString(R.string.idxKupaNotFound),
                            context.getResources().getString(R.string.Warning)).show();
                }
            }
            return;
        }
        if(dialog instanceof TransactionTypeSelectDialog){
            TransactionTypeSelectDialog ttd = (TransactionTypeSelectDialog)dialog;
            if(ttd.getSelected() != null){
                selectedTransactionType = ttd.getSelected();
                transactionType.setText(selectedTransactionType.getName());
                // transaction type 2 is paid in installments: show the payments fields
                // and stop editing the amount paid.
                if(selectedTransactionType.getKod().equals(2L)){
                    payments_ll.setVisibility(View.VISIBLE);
                    money2.setFocusable(false);
                }else{
                    // Any other type hides the installment fields and makes the card amount
                    // editable again.
                    payments_ll.setVisibility(View.GONE);
                    money2.setFocusable(true);
                }
            }
            return;
        }
        if(dialog instanceof StoreSelectDialog )
        {
            StoreSelectDialog swd = (StoreSelectDialog)dialog;
            // A null result clears the earlier selectedStore while the store text stays, and
            // verify still passes on that text.
            selectedStore = swd.getSelected();
            if(selectedStore != null) {
                editStore.setText(selectedStore.getName());
            }
            return;
        }


    }



    /**
     * The title follows the shared UniRequest.mode, not this dialog's mode field; modes other than
     * 10 and 13 keep the existing title.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if ( selectedCustomer != null)
            customer.setText(selectedCustomer.getName());

        if(UniRequest.mode == 10)
            super.setTitle(getContext().getResources().getString(R.string.tax_invoice));
        else if(UniRequest.mode == 13)
            super.setTitle(getContext().getResources().getString(R.string.product_receipt));
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    /**
     * The customer text is refreshed from this value only in onShow, so it shows if set before the
     * dialog appears.
     */
    public void setSelectedCustomer(Customer customer) {
        this.selectedCustomer = customer;

    }






    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    /**
     * Resets the checked fields' backgrounds, then marks every failing field red without stopping
     * at the first. Rules: a customer is required, a store selection or store text is required,
     * and the date must be non-empty. When the first cheque row has input, all rows must be valid.
     * When any card input exists, every card field and both selections are required. Cash is
     * required only when there is neither. Example: customer, store, date and cash 50 only gives
     * true.
     */
    @SuppressLint("NewApi") public boolean verify() {
        boolean ok = true;
        money1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        cardNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        validDate.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        money2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        confirmationNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        creditCompany.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        transactionType.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.row_bg));
        if(selectedCustomer == null) {
            customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
            ok = false;
        }


        if (selectedStore == null && editStore.getText().toString().equals("")){
            editStore.setBackground(getContext().getResources().getDrawable(R.drawable.rowbgredb));
            ok = false;
        } else {
            editStore.setBackground(getContext().getResources().getDrawable(R.drawable.row_bg));
        }

        if(TextUtils.isEmpty(edtReceiptDate.getText().toString()) ){
            edtReceiptDate.setBackground(getContext().getResources().getDrawable(R.drawable.rowbgredb));
            ok = false;
        } else {
            edtReceiptDate.setBackground(getContext().getResources().getDrawable(R.drawable.row_bg));
        }



        boolean isValueInputInCheque = false;
        boolean isValueInputInCreditCard = false;
        // Stops at the first invalid row and colours no cheque field here.
        if(isSomeInputInChequePayment()){
            isValueInputInCheque = true;
            for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                if(!((ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag()).isValidInputModel()){
                    ok = false;
                    break;
                }
            }
        }
        if(isSomeInputInCreaditCard()){
            isValueInputInCreditCard = true;
            if(cardNumber.getText().toString().isEmpty()){
                cardNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(validDate.getText().toString().isEmpty()){
                validDate.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(money2.getText().toString().isEmpty()){
                money2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(confirmationNumber.getText().toString().isEmpty()){
                confirmationNumber.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(ID_number.getText().toString().isEmpty()){
                ID_number.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(selectedCompany ==null) {
                creditCompany.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
            if(selectedTransactionType==null){
                transactionType.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }

        }

        // With no card or cheque input, the cash amount becomes mandatory.
        if(!isValueInputInCheque && !isValueInputInCreditCard){
            if(money1.getText().toString().isEmpty()){
                money1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rowbgredb));
                ok = false;
            }
        }
        return ok;
    }

    /**
     * One listener shared by every cheque row, including rows added later.
     */
    ChequePaymentRow.OnAddRemoveListener addRemoveListener = new ChequePaymentRow.OnAddRemoveListener() {
        @Override
        public void onAddButtonClick(ChequePaymentRow obj, View addBtn, View removeBtn) {
            boolean canAdd = true;
            //if any one of the row is not valid then dont add

            for(int i=0;i<mChequePaymentContainer.getChildCount();i++){
                if(!((ChequePaymentRow) mChequePaymentContainer.getChildAt(i).getTag()).isValidInputModel()){
                    canAdd = false;
                    break;
                }
            }
            if(canAdd)
                mChequePaymentContainer.addView(ChequePaymentRow.newInstatnce(context,addRemoveListener,totalSum).getLayoutView());
            else
                Utils.showErrorDialog(context,"Error","Fill all fields in previous cheque");
        }

        @Override
        public void onRemoveButtonClick(ChequePaymentRow obj, View addBtn, View removeBtn) {
            // The view passed as addBtn is what gets removed from the container. Keeping one row
            // keeps child 0, which isSomeInputInChequePayment and verify read.
            if(mChequePaymentContainer.getChildCount()>1)
                mChequePaymentContainer.removeView(addBtn);
            else{
                obj.clearModel();
            }
            //the last remaining cheque row is cleared instead of removed
        }
    };
}
