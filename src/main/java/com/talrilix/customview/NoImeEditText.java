/*
 * An EditText that stays editable without bringing up the soft keyboard, for use with an on-screen
 * keypad.
 */
package com.talrilix.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 不弹出软键盘的输入框
 */
public class NoImeEditText extends AppCompatEditText {
    public NoImeEditText(Context context) {
        super(context);
    }

    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning false tells the input method framework that this view is not a text editor, so
        // focusing it does not open the keyboard.
        return false;
    }


}
