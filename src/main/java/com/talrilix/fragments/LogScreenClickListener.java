/*
 * Opens a LogDialog, titled from the log_dialog_title string, in the owning ParamsFragment's
 * context each time the log button it is attached to is clicked.
 */
package com.talrilix.fragments;

import android.view.View;

import com.talrilix.R;
import com.talrilix.dialogs.LogDialog;

class LogScreenClickListener implements View.OnClickListener {

    private ParamsFragment fragment;

    LogScreenClickListener(ParamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LogDialog log = new LogDialog(fragment.context);
        log.setTitle(R.string.log_dialog_title);
        log.show();
    }
}
