/*
 * Shows a long toast saying "Checked" or "Un-Checked" after the work-offline switch is clicked,
 * based on its state at that point.
 */
package com.talrilix.fragments;

import android.view.View;
import android.widget.Toast;

class WorkOfflineClickListener implements View.OnClickListener {

    private ParamsFragment fragment;

    WorkOfflineClickListener(ParamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.switch_work_offline.isChecked()) {
            Toast.makeText(fragment.getContext(), "Checked", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(fragment.getContext(), "Un-Checked", Toast.LENGTH_LONG).show();
        }
    }
}
