/*
 * Paged, searchable list of the branches of one bank, fetched from the API manager. A search or
 * the constructor starts a fresh load that replaces the adapter. Reaching the list bottom requests
 * the next page, using the last shown branch's code as a cursor and appending to the existing
 * adapter. lastResult is what stops further paging once the server reports no more rows.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.widget.ListView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.BaseItemSelectAdapter;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.manager.response.GetBranchOfBanksResult;
import com.talrilix.objects.Bank;
import com.talrilix.objects.BankBranch;

import java.util.List;

public class BankBranchSelectDialog extends BaseItemSelectDialog<BankBranch> {
    private Bank bank;
    private ComaxApiManager apiManager = ComaxApiManager.newInstance();
    GetBranchOfBanksResult lastResult = null;

    /**
     * Pages only when the list has items. It loads more when no result has arrived yet or the last
     * one reported more rows. The current search query is reused so each page keeps the same
     * filter.
     */
    @Override
    protected final void onListBottomReached(ListView listView) {
        if (listView.getCount() > 0) {
            if (lastResult != null ? lastResult.getHasMoreRows() : true)
                loadBankBranch((BankBranch) listView.getItemAtPosition(listView.getCount() - 1), getSearch_query());
        }

    }

    /**
     * Passes no starting branch, so the result replaces the list instead of appending to it.
     */
    @Override
    protected final void performSearch(String query) {
        loadBankBranch(null, query);
    }

    /**
     * Initial unfiltered load, started as soon as the dialog is built.
     */
    public BankBranchSelectDialog(Context context, Bank bank) {
        super(context);
        setTitle(context.getResources().getString(R.string.branch));
        this.bank = bank;
        loadBankBranch(null, null);
    }

    /**
     * branch, when given, supplies the paging cursor through its getC() value; a null bank sends a
     * null bank code. The progress dialog is hidden on both the success and error paths.
     */
    private void loadBankBranch(final BankBranch branch, String query) {
        showProgressDialog();
        String branchCode = (branch != null ? String.valueOf(branch.getC()) : null);
        String bankCode = (bank != null ? String.valueOf(bank.getC()) : null);
        apiManager.loadBankBranches(bankCode, query, branchCode, new Callback<GetBranchOfBanksResult>() {
            @Override
            public void onError(Exception error) {
                hideProgressDialog();
                Toast.makeText(context, String.valueOf(error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GetBranchOfBanksResult result) {
                hideProgressDialog();
                lastResult = result;
                // A load with no starting branch replaces the adapter; a paged load appends to the
                // existing one. On error a toast shows the error, and the list stays unchanged.
                if (branch == null)
                    list.setAdapter(new BankBranchAdapter(context, result.getTable()));
                else
                    ((BaseItemSelectAdapter) list.getAdapter()).addAdapterData(result.getTable());
            }
        });
    }

    /**
     * Shows each branch's name as the title and its Kod value as the subtitle.
     */
    static class BankBranchAdapter extends BaseItemSelectAdapter {
        protected BankBranchAdapter(Context context, List<?> noItemText) {
            super(context, noItemText);
        }

        private static String getItemKod(BankBranch bankbranch) {
            return String.valueOf(bankbranch.getKod());
        }

        @Override
        protected final String getSubtitle(Object object) {
            return String.valueOf(getItemKod((BankBranch) object));
        }

        private static String getItemTitel(BankBranch bankbranch) {
            return bankbranch.getNm();
        }

        @Override
        protected final String getTitle(Object object) {
            return getItemTitel((BankBranch) object);
        }
    }
}
