/*
 * Initial card index load that refreshes the owning dialog's totals after the base task has
 * finished handling the result.
 */
package com.talrilix.fragments.dialog_fragment;

import android.content.Context;

import com.talrilix.adapters.CardIndexListAdapter;
import com.talrilix.tasks.CardIndexLoadTask;

class CardIndexInitialLoadTask extends CardIndexLoadTask {
    private CardIndexFragmentDialog dialog;
    CardIndexInitialLoadTask(CardIndexFragmentDialog dialog, Context applicationContext, CardIndexListAdapter adapter) {
        super(applicationContext, adapter);
        this.dialog = dialog;
    }

    @Override
    protected final void finishLoading(String result) {
        super.finishLoading(result);
        this.dialog.updateTotalsView();
    }
}
