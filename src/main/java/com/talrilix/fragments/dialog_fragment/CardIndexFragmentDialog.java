/*
 * Card index dialog built on BaseDialogFragment, which shows a paged list with credit, debit and
 * balance totals. onActivityCreated attaches an empty adapter and starts an initial load task.
 * After that, CardIndexScrollListener starts a further load whenever the list is scrolled to its
 * end. Each load task refreshes the totals through updateTotalsView once it finishes. The
 * package-private task and adapter fields are shared with the listener, which reads and replaces
 * the task.
 */
package com.talrilix.fragments.dialog_fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.CardIndexListAdapter;
import com.talrilix.tasks.CardIndexLoadTask;
import com.talrilix.utils.Utils;

public class CardIndexFragmentDialog extends BaseDialogFragment implements View.OnClickListener {

    private ListView list = null;
    private CardIndexFragmentDialogDismissListener mListener;
    private LinearLayout oldTitle;
    private Button close;
    /**
     * The task that was started last. The scroll listener checks whether it is still running
     * before it starts another.
     */
    CardIndexLoadTask card_index_load_task = null;
    CardIndexListAdapter adapter = null;
    private TextView totalCreditTV, totalDebitTV, totalBalanceTV;

    /**
     * Reads the totals from the adapter, so it must be called after a load has updated the
     * adapter's rows.
     */
    final void updateTotalsView() {
        Utils.formatTextViewValue(totalCreditTV, adapter.getTotalCredit());
        Utils.formatTextViewValue(totalDebitTV, adapter.getTotalDebit());
        Utils.formatTextViewValue(totalBalanceTV, adapter.getTotalBalance());
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.card_index_dialog_frament_layout, container, false);
        // The layout's own header is hidden, since the base frame already has a title row.
        oldTitle = (LinearLayout) v.findViewById(R.id.include);
        oldTitle.setVisibility(View.GONE);
        // The base binds its buttons before it calls this method, so the cancel button is already
        // available here.
        close = getCancel_btn();
        close.setOnClickListener(this);
        list = (ListView) v.findViewById(R.id.orders_list_lv);
        totalCreditTV = (TextView) v.findViewById(R.id.total_credit_tv);
        totalDebitTV = (TextView) v.findViewById(R.id.total_debit_tv);
        totalBalanceTV = (TextView) v.findViewById(R.id.total_balance_tv);
        return v;
    }

    @Override
    protected final String getDialogTitle() {
        return getString(R.string.title_card_index);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no rows. The load tasks add rows to this adapter.
        adapter = new CardIndexListAdapter(this.getContext(), R.id.comax_card_index_list_item, null);
        list.setAdapter(adapter);

        CardIndexFragmentDialog dialog = this;
        list.setOnScrollListener(new CardIndexScrollListener(this));
        // The local variable above is this same fragment, so the context comes from the fragment
        // itself.
        this.card_index_load_task = new CardIndexInitialLoadTask(this, dialog.getContext(), this.adapter);
        this.card_index_load_task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is told before dismiss(), so it runs while the dialog is still showing.
            case R.id.cancel_btn:
                if (mListener != null) mListener.onDismiss();
                dismiss();
                break;
            default:

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attrs = getDialog().getWindow().getAttributes();
        // Fixed size in raw pixels, so the size on screen changes with display density. It is
        // applied after super.onStart, once the dialog's window exists.
        attrs.width = 1000;
        attrs.height = 500;
        getDialog().getWindow().setAttributes(attrs);
    }

    /*
    * Dismiss Listener
    * */
    public interface CardIndexFragmentDialogDismissListener {
        void onDismiss();
    }

    public void setListener(CardIndexFragmentDialogDismissListener callback) {
        this.mListener = callback;
    }

}
