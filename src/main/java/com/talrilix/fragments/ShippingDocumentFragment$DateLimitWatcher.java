package com.talrilix.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Reloads the list whenever the date limit text changes.
 */
class ShippingDocumentFragment$DateLimitWatcher implements TextWatcher {
    private ShippingDocumentFragment fragment;

    ShippingDocumentFragment$DateLimitWatcher(ShippingDocumentFragment fragment) {
        this.fragment = fragment;
    }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A date equal to the current one after trimming does nothing, so re-picking the same
            // day does not clear and reload the list.
            if( fragment.date != null && fragment.date.trim().compareTo(s.toString().trim()) == 0 ) {
                return;
            }

            fragment.date = s.toString();

            fragment.adapter.clear();

            if( fragment.shipping_document_load_task == null ) {
                fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.dateLimit.getContext(), fragment.adapter, null, fragment);
            } else {
                // The running load is cancelled before a new one starts over the cleared adapter.
                fragment.shipping_document_load_task.cancel(true);
                fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.dateLimit.getContext(), fragment.adapter, null, fragment);
            }
            fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
