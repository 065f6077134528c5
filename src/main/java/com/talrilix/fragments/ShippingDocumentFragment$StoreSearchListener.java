package com.talrilix.fragments;

import android.widget.SearchView;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Filters by store. Unlike the other fields, submit reloads straight away instead of going through
 * the handler.
 */
class ShippingDocumentFragment$StoreSearchListener implements SearchView.OnQueryTextListener
    {
        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                // The delayed search reuses onQueryTextSubmit, which reads the query saved in the
                // fragment rather than its argument.
                onQueryTextSubmit(fragment.searchByStoreQuery);
            }
        };

        final ShippingDocumentFragment fragment;

        ShippingDocumentFragment$StoreSearchListener(ShippingDocumentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The submitted text is not copied into searchByStoreQuery. The load uses the value
            // last saved by onQueryTextChange.
            fragment.searchHandler.removeCallbacksAndMessages(null);
            if (fragment.shipping_document_load_task != null) {
                fragment.shipping_document_load_task.cancel(true);
            }
            fragment.adapter.clear();
            fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.getContext(), fragment.adapter, null, fragment);
            fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing waits 800 ms after the last change. Changes only in surrounding spaces are
            // ignored.
            if( fragment.searchByStoreQuery.trim().compareTo(newText.trim()) != 0 ) {
                fragment.searchByStoreQuery = newText;
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 800);
            }
            return false;
        }
    }
