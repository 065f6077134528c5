/*
 * Scroll listener that loads the next card index page when the list reaches its end. The new task
 * replaces the dialog's current task, so the running check also covers that page load.
 */
package com.talrilix.fragments.dialog_fragment;

import android.annotation.SuppressLint;
import android.widget.AbsListView;

import com.talrilix.objects.CardIndex;
import com.talrilix.utils.UniRequest;

class CardIndexScrollListener implements AbsListView.OnScrollListener {
    final CardIndexFragmentDialog dialog;

    CardIndexScrollListener(CardIndexFragmentDialog dialog) {
        this.dialog = dialog;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is visible. For example, first 10, visible 8 and total 18 gives
        // 18 >= 18. An empty list also gives true, but the count check then blocks the load.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && dialog.card_index_load_task != null && !dialog.card_index_load_task.isRunning() && dialog.adapter.getCount() > 0) {
            CardIndex lastItem = dialog.adapter.getlastItem();
            if (lastItem != null && dialog.adapter.hasMoreRows()) {
                dialog.card_index_load_task = new CardIndexMoreLoadTask(this, dialog.getContext(), dialog.adapter);
                dialog.card_index_load_task.setLastItem(lastItem);
                // The page is requested with the current customer's code and starts after the last
                // item loaded.
                dialog.card_index_load_task.execute(UniRequest.customer.getCode());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
