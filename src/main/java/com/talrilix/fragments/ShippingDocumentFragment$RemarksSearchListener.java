package com.talrilix.fragments;

import android.widget.SearchView;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Filters by remarks, waiting for a pause in typing before reloading.
 */
class ShippingDocumentFragment$RemarksSearchListener implements SearchView.OnQueryTextListener
    {
        /**
         * Clears the list and reloads with the remarks query together with all other current
         * filters.
         */
        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (fragment.shipping_document_load_task != null) {
                    fragment.shipping_document_load_task.cancel(true);
                }
                fragment.adapter.clear();
                fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.getContext(), fragment.adapter, null, fragment);
                fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
            }
        };

        final ShippingDocumentFragment fragment;
        ShippingDocumentFragment$RemarksSearchListener(ShippingDocumentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            fragment.searchByRemarksQuery = query;
            // The 10 ms delay makes submit run almost at once. Clearing the shared handler first
            // cancels any pending search from the other fields.
            fragment.searchHandler.removeCallbacksAndMessages(null);
            fragment.searchHandler.postDelayed(startSearch, 10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing waits 1000 ms after the last change. Changes that differ only in surrounding
            // spaces are ignored.
            if( fragment.searchByRemarksQuery.trim().compareTo(newText.trim()) != 0 ) {
                fragment.searchByRemarksQuery = newText;
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }
