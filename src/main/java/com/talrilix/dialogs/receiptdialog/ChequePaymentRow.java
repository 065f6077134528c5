/*
 * Builds one row of cheque fields and keeps a CheckPaymentModel in step with it. Typed fields
 * reach the model through MyTextWatcher. Bank and branch come from select dialogs whose result is
 * read in onDismiss. The date comes from a DatePickerFragment that writes into edtDate, and its
 * watcher then updates the model. Add and remove clicks go to OnAddRemoveListener, which decides
 * how rows are added to or removed from the container. isValidInputModel marks each empty field
 * with a warning background, and clearModel restores the plain one.
 */
package com.talrilix.dialogs.receiptdialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.BankBranchSelectDialog;
import com.talrilix.dialogs.BankSelectDialog;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.objects.Bank;
import com.talrilix.objects.BankBranch;
import com.talrilix.utils.Utils;
import com.talrilix.utils.ViewIdGenerator;

public class ChequePaymentRow implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnTouchListener {
    private Context mContext;
    private LinearLayout llContainer;
    private View btnAddRow, btnRemoveRow;
    private OnAddRemoveListener mListener;
    /**
     * Set at construction and by updateTotalSum; only updateTotalSum writes it into the money
     * field.
     */
    private Double totalSum;

    private EditText
            edtBank,
            edtBranch;


    EditText
            edtAccount,
            edtChequeNumber,
            edtDate,
            edtMoney;

    /**
     * Filled by the text watchers and by onDismiss; read by the validity checks and
     * getmCheckPaymentModel.
     */
    ChequePaymentRow.CheckPaymentModel checkPaymentModel = new ChequePaymentRow.CheckPaymentModel();

    private ChequePaymentRow(Context context, OnAddRemoveListener l, Double currentAmount) {
        mListener = l;
        mContext = context;
        totalSum = currentAmount;

        // Inflated with no parent, so the caller must add getLayoutView to its container. The
        // generated id keeps several rows apart, and the tag lets code get back from the view to
        // this row.
        llContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_cheque_payments_row, null);
        llContainer.setId(ViewIdGenerator.generateViewId());
        llContainer.setTag(this);
        edtBank = llContainer.findViewById(R.id.edtBank);
        edtBranch = llContainer.findViewById(R.id.edtBranch);
        edtAccount = llContainer.findViewById(R.id.edtAccount);
        edtChequeNumber = llContainer.findViewById(R.id.edtChequeNumber);
        edtDate = llContainer.findViewById(R.id.edtDate);
        edtMoney = llContainer.findViewById(R.id.edtMoney);
        btnAddRow = llContainer.findViewById(R.id.btnAddRow);
        btnRemoveRow = llContainer.findViewById(R.id.btnRemoveRow);


        edtBranch.setOnClickListener(this);
        // onClick has no case for edtMoney, so a click there only reaches the field itself.
        edtMoney.setOnClickListener(this);
        edtDate.setOnClickListener(this);
        edtBank.setOnClickListener(this);
        btnAddRow.setOnClickListener(this);
        btnRemoveRow.setOnClickListener(this);

        // Each watcher holds the EditText it watches, so one class sends changes to the right
        // model field. Bank and branch get no watcher because only their dialogs set them.
        edtAccount.addTextChangedListener(new MyTextWatcher(this, edtAccount));
        edtDate.addTextChangedListener(new MyTextWatcher(this, edtDate));
        edtMoney.addTextChangedListener(new MyTextWatcher(this, edtMoney));
        edtChequeNumber.addTextChangedListener(new MyTextWatcher(this, edtChequeNumber));
    }

    public static ChequePaymentRow newInstatnce(Context context, OnAddRemoveListener l, Double currentAmount) {
        return new ChequePaymentRow(context, l, currentAmount);
    }

    /**
     * The model is reset first. The setText calls after it fire the watchers, which write account,
     * date, cheque number and money again from the empty text. The backgrounds are then set back
     * to the plain drawable, undoing any marks from isValidInputModel.
     */
    public void clearModel() {
        checkPaymentModel.chequeNumber = null;
        checkPaymentModel.bank = null;
        checkPaymentModel.branch = null;
        checkPaymentModel.account = null;
        checkPaymentModel.date = null;
        checkPaymentModel.money = 0.0;

        edtAccount.setText("");
        edtBank.setText("");
        edtBranch.setText("");
        edtDate.setText("");
        edtChequeNumber.setText("");
        edtMoney.setText("");

        edtBank.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        edtBranch.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        edtChequeNumber.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        edtDate.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        edtAccount.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        edtMoney.setBackgroundResource(R.drawable.bg_edittext_round_corner);
    }

    public View getLayoutView() {
        return llContainer;
    }

    public CheckPaymentModel getmCheckPaymentModel() {
        return checkPaymentModel;
    }

    /**
     * False only when every field is blank and money is 0 or less; any one filled field, or money
     * above 0, makes it true.
     */
    public boolean isAtLeastOneFieldInputData() {
        return checkPaymentModel.branch != null
                || checkPaymentModel.bank != null
                || !TextUtils.isEmpty(checkPaymentModel.chequeNumber)
                || !TextUtils.isEmpty(checkPaymentModel.date)
                || !TextUtils.isEmpty(checkPaymentModel.account)
                || checkPaymentModel.money > 0;
    }

    /**
     * Checks every field rather than stopping at the first failure, so all missing fields are
     * marked at once. money must be above 0; 0 or a negative value fails.
     */
    public boolean isValidInputModel() {
        boolean valid = true;
        if (checkPaymentModel.bank != null) {
            edtBank.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtBank.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }

        if (checkPaymentModel.branch != null) {
            edtBranch.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtBranch.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }

        if (!TextUtils.isEmpty(checkPaymentModel.chequeNumber)) {
            edtChequeNumber.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtChequeNumber.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }

        if (!TextUtils.isEmpty(checkPaymentModel.date)) {
            edtDate.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtDate.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }

        if (!TextUtils.isEmpty(checkPaymentModel.account)) {
            edtAccount.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtAccount.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }

        if (checkPaymentModel.money > 0) {
            edtMoney.setBackgroundResource(R.drawable.bg_edittext_round_corner);
        } else {
            valid = false;
            edtMoney.setBackgroundResource(R.drawable.bg_spinner_draw_read);
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        // The branch dialog is built for checkPaymentModel.bank, so a branch can only be chosen
        // after a bank; otherwise an error dialog is shown.
        switch (v.getId()) {
            case R.id.edtBank:
                BankSelectDialog bankSelectDialog = new BankSelectDialog(mContext);
                bankSelectDialog.setOnDismissListener(this);
                bankSelectDialog.show();
                break;
            case R.id.btnAddRow:
                if (mListener != null) mListener.onAddButtonClick(this, llContainer, v);
                break;
            case R.id.btnRemoveRow:
                if (mListener != null) mListener.onRemoveButtonClick(this, llContainer, v);
                break;
            case R.id.edtBranch:
                if (checkPaymentModel.bank != null) {
                    BankBranchSelectDialog bankBranchSelectDialog = new BankBranchSelectDialog(mContext, checkPaymentModel.bank);
                    bankBranchSelectDialog.setOnDismissListener(this);
                    bankBranchSelectDialog.show();
                } else Utils.showErrorDialog(mContext, "Error", "First select bank");
                break;
            case R.id.edtDate:
                // setContainer points the picker at edtDate. The picker is shown on the current
                // activity's fragment manager taken from the application.
                DialogFragment dialogFragment = new DatePickerFragment(false);
                ((DatePickerFragment) dialogFragment).setContainer(edtDate, (short) 1);
                dialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;

        }
    }

    /**
     * Both select dialogs share this listener, so the dialog's type decides which field is set. A
     * null selection, meaning the dialog closed without a choice, keeps the earlier value. A new
     * bank clears the branch, because the branch list depends on the bank.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof BankSelectDialog) {
            BankSelectDialog bankSelectDialog = (BankSelectDialog) dialog;
            Bank selectedBank = bankSelectDialog.getSelectedItem();
            if (selectedBank != null) {
                checkPaymentModel.bank = selectedBank;
                edtBank.setText(checkPaymentModel.bank.getNm());
                checkPaymentModel.branch = null;
                edtBranch.setText("");
            }
        } else if (dialog instanceof BankBranchSelectDialog) {
            BankBranchSelectDialog bankBranchSelectDialog = (BankBranchSelectDialog) dialog;
            BankBranch selectedBranch = bankBranchSelectDialog.getSelectedItem();
            if (selectedBranch != null) {
                checkPaymentModel.branch = selectedBranch;
                edtBranch.setText(checkPaymentModel.branch.getNm());
            }
        }
    }

    /**
     * Returns false, so touch events are not consumed and normal handling goes on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    class MyTextWatcher implements TextWatcher {
        private ChequePaymentRow row;
        private Object sourceObject;

        public MyTextWatcher(ChequePaymentRow _row, Object _sourceObject) {
            row = _row;
            sourceObject = _sourceObject;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matches the watched EditText by reference to choose the model field. Money goes
            // through Utils.parseDouble, and the other fields keep the raw text.
            if (sourceObject == row.edtAccount)
                row.checkPaymentModel.account = s.toString();
            else if (sourceObject == row.edtDate)
                row.checkPaymentModel.date = s.toString();
            else if (sourceObject == row.edtMoney)
                row.checkPaymentModel.money = Utils.parseDouble(s.toString());
            else if (sourceObject == row.edtChequeNumber)
                row.checkPaymentModel.chequeNumber = s.toString();

        }
    }

    /**
     * Receives the row's add and remove button clicks, with the row's own view and the button.
     */
    public interface OnAddRemoveListener {
        void onAddButtonClick(ChequePaymentRow row, View rowView, View button);

        void onRemoveButtonClick(ChequePaymentRow row, View rowView, View button);
    }

    /**
     * What the row's fields hold. Bank and branch come from their select dialogs, the rest from
     * the text watchers.
     */
    public static class CheckPaymentModel {
        public Bank bank;
        public BankBranch branch;
        public String account;
        public String chequeNumber;
        public String date;
        public double money;
    }

    /**
     * Writes the total with two decimals, so 150.5 shows as "150.50". The money watcher then
     * parses that text back into the model.
     */
    public void updateTotalSum(Double newTotalSum) {
        totalSum = newTotalSum;
        edtMoney.setText(String.format("%.2f", totalSum));
    }
}
