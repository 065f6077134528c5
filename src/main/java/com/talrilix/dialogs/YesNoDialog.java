/*
 * A modal yes/no prompt with caller-supplied message, title and button labels. It cannot be
 * cancelled, so it closes through its buttons or a dismiss from code. After it closes, the caller
 * reads isPossitive.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

public class YesNoDialog extends Dialog implements View.OnClickListener {
    private TextView message = null;
    private Button ok = null, cancel = null;
    private boolean answer = false;

    public YesNoDialog(Context context, CharSequence message, CharSequence caption, CharSequence bok, CharSequence bcancel) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        // With a null caption the title feature is removed. requestWindowFeature has to come
        // before setContentView, which is why the content is set afterwards.
        if (caption != null) {
            setTitle(caption);
        } else {
            getWindow();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.yes_no);
        this.message = (TextView) findViewById(R.id.message);
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        ok.setText(bok);
        cancel.setText(bcancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        this.message.setText(message);
    }

    /**
     * Hides the framework title view if one exists, for dialogs built with a caption.
     */
    public void disableTitle() {
        getWindow();
        View title = findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }   // disableTitle()

    public boolean isPossitive() {
        return answer;
    }   // isPossitive()

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog. answer starts false, so only ok makes isPossitive
        // return true.
        switch (view.getId()) {
            case R.id.ok:
                answer = true;
                break;
            case R.id.cancel:
                answer = false;
                break;
        }   // switch
        dismiss();
    }   // onClick()
}
