package com.talrilix.fragments.dialog_fragment;

import android.view.View;
import android.widget.AdapterView;

import com.talrilix.objects.Status;

/**
 * Keeps the form's selected status in step with the spinner, because submit reads selectedStatus.
 */
class StatusSpinnerListener implements AdapterView.OnItemSelectedListener {
    private BusinessOpportunitiesDialogFragment fragment;
    StatusSpinnerListener(BusinessOpportunitiesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Marks the row as selected in the adapter and stores its status code as a string, which
        // submit sends as the eighth parameter.
        this.fragment.sort_by_adapter.setSelectedItem(position);
        Status s = (Status) this.fragment.sort_by_adapter.getItem(position);
        this.fragment.selectedStatus = String.valueOf(s.getC());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
