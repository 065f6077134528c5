/*
 * Asks a yes/no question in a dialog the user cannot cancel and records which button was pressed;
 * the caller reads isPossitive once the dialog is dismissed.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

public class CancelNextDialog extends Dialog implements View.OnClickListener {

    private TextView message = null;
    private Button ok = null;
    private Button cancel = null;
    private boolean answer = false;

    public CancelNextDialog(Context context, CharSequence msg, CharSequence title) {
        super(context,android.R.style.Theme_Holo_Light_Dialog);
        this.setTitle(title);
        // Not cancelable, so the back key and touches outside do not close it and the answer has
        // to come from a button press.
        super.setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.cancel_next_dialog);
        message = (TextView)findViewById(R.id.cancel_next_dialog_msg);
        ok = (Button)findViewById(R.id.cancel_next_dialog_ok);
        cancel = (Button)findViewById(R.id.cancel_next_dialog_cancel);

        ok.setText(getContext().getString(R.string.str_continue));
        cancel.setText("Cancel");

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        message.setText(msg);
    }

    /**
     * Stays false until the continue button is pressed, so a dialog dismissed any other way reads
     * as a negative answer.
     */
    public boolean isPossitive(){return answer;}

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_next_dialog_ok: answer=true; break;
            case R.id.cancel_next_dialog_cancel: answer=false; break;
        }
        dismiss();
    }
}
