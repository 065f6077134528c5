/*
 * A full-screen translucent dialog that shows a spinning CamomileSpinner from the waitdialog
 * layout while work runs. The two-argument constructor calls setCancelable(false), and the
 * one-argument one calls setCancelable(true).
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.talrilix.R;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

public class WaitDialog extends Dialog {
    private CamomileSpinner camomileSpinner;

    public WaitDialog(Context context, boolean cancelable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.waitdialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCancelable(false);
        startAnimateLoading();
    }

    public WaitDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.waitdialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCancelable(true);
        startAnimateLoading();
    }

    /**
     * Must run after setContentView so the spinner can be found. The animation starts at
     * construction, before the dialog is shown.
     */
    private void startAnimateLoading() {
        camomileSpinner = (CamomileSpinner) findViewById(R.id.camomileSpinner);
        camomileSpinner.start();
    }
}
