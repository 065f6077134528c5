/*
 * A title-less dialog that shows one message with an OK button that closes it.
 */
package com.talrilix.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

public class DialogView extends Dialog {

    private TextView textMessage;
    private Button buttonOk;

    public DialogView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view);
        // Views are bound in the constructor, so setDialogMessage works as soon as the dialog is
        // created, before it is shown.
        textMessage = (TextView) findViewById(R.id.text_dialog_text_message);
        buttonOk = (Button) findViewById(R.id.button_dialog_ok_button);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base onCreate; all setup happens in the constructor.
        super.onCreate(savedInstanceState);

    }

    public void setDialogMessage(String message) {
        textMessage.setText(message);
    }
}
