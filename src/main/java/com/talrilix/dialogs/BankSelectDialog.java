/*
 * Single-page bank picker. The search field is hidden and nothing happens at the list bottom, so
 * the constructor's one request fills the whole list. Each bank row shows its name as the title
 * and its Kod value as the subtitle.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.BaseItemSelectAdapter;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.manager.response.BanksResult;
import com.talrilix.objects.Bank;

public class BankSelectDialog extends BaseItemSelectDialog<Bank> {
    private ComaxApiManager apiManager = ComaxApiManager.newInstance();
    BanksResult lastResult = null;

    /**
     * Left empty, so scrolling to the end never triggers another request.
     */
    @Override
    protected final void onListBottomReached(ListView listView) {
    }

    /**
     * The search view is hidden before the first load, so the list always shows the unfiltered
     * result.
     */
    public BankSelectDialog(Context context) {
        super(context);
        setTitle(context.getResources().getString(R.string.bank));
        search.setVisibility(View.GONE);
        loadData(null, null);
    }

    /**
     * A null bank means a null code, and the result then replaces the adapter. A non-null bank
     * would append to the current adapter instead. The constructor's call, the only one here,
     * passes null.
     */
    private void loadData(final Bank bank, String query) {
        showProgressDialog();
        final String bankCode = bank != null ? String.valueOf(bank.getC()) : null;
        apiManager.requestLoadBanks(query, bankCode, new Callback<BanksResult>() {

            @Override
            public void onError(Exception error) {
                hideProgressDialog();
                Toast.makeText(context, String.valueOf(error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BanksResult result) {
                hideProgressDialog();
                lastResult = result;

                if (bankCode == null)
                    list.setAdapter(new BaseItemSelectAdapter(context, result.getTable()) {
                        @Override
                        protected final String getTitle(Object object) {
                            return ((Bank) object).getNm();
                        }

                        @Override
                        protected final String getSubtitle(Object object) {
                            return String.valueOf(((Bank) object).getKod());
                        }
                    });
                else
                    ((BaseItemSelectAdapter) list.getAdapter()).addAdapterData(result.getTable());
            }

        });

    }

    /**
     * Maps a bank to its name as the title and its Kod value as the subtitle, the same as the
     * inline adapter. It hands a null context and null data to the base constructor.
     */
    static class BankAdatper extends BaseItemSelectAdapter {
        private static String getItemKod(Bank bank) {
            return String.valueOf(bank.getKod());
        }

        private static String getItemTitel(Bank bank) {
            return bank.getNm();
        }

        @Override
        protected final String getTitle(Object object) {
            return getItemTitel((Bank) object);
        }

        @Override
        protected final String getSubtitle(Object object) {
            return String.valueOf(getItemKod((Bank) object));
        }

        protected BankAdatper() {
            super(null, null);
        }
    }
}
