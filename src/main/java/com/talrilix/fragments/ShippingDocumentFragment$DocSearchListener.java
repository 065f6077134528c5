package com.talrilix.fragments;

import android.widget.SearchView;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Filters by document number, waiting for a pause in typing before reloading.
 */
class ShippingDocumentFragment$DocSearchListener implements SearchView.OnQueryTextListener
    {
        /**
         * Clears the list and reloads with every current filter, not just the document number.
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

        ShippingDocumentFragment$DocSearchListener(ShippingDocumentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            fragment.searchByDocQuery = query;
            // The handler is shared by all three search fields, so this drops a pending search
            // from any of them. Only the latest edit triggers a load.
            fragment.searchHandler.removeCallbacksAndMessages(null);
            fragment.searchHandler.postDelayed(startSearch, 10);
            // Returning false lets SearchView run its default handling as well.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing restarts a 1000 ms wait. Edits that change only leading or trailing spaces do
            // not restart it.
            if( fragment.searchByDocQuery.trim().compareTo(newText.trim()) != 0 ) {
                fragment.searchByDocQuery = newText;
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }
