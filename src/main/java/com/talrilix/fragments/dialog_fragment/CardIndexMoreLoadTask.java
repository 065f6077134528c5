package com.talrilix.fragments.dialog_fragment;

import android.content.Context;

import com.talrilix.adapters.CardIndexListAdapter;
import com.talrilix.tasks.CardIndexLoadTask;

/**
 * Load task for the next page, started by the scroll listener, which refreshes the totals through
 * the listener's dialog once the base class has handled the result.
 */
class CardIndexMoreLoadTask extends CardIndexLoadTask {
    private CardIndexScrollListener listener;
    CardIndexMoreLoadTask(CardIndexScrollListener listener, Context applicationContext, CardIndexListAdapter adapter) {
        super(applicationContext, adapter);
        this.listener = listener;
    }

    @Override
    protected final void finishLoading(String result) {

        super.finishLoading(result);
        this.listener.dialog.updateTotalsView();
    }
}
