/*
 * A button that puts its own inner listener between clicks and the caller's listener. Registering
 * a listener only stores it. The inner listener forwards a click only while the state is Normal
 * and a listener is stored, and it calls setProgressState before forwarding.
 */
package com.talrilix.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * (带有进度条的按钮)
 */
public class ProgressButton extends AppCompatButton {
    /**
     * Clicks reach the caller only while this is Normal.
     */
    ProgressButtonState mButtonState = ProgressButtonState.Normal;
    OnClickListener mOnClickListener;
    private OnClickListener mInnerOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果是普通状态
            if (mOnClickListener != null && mButtonState == ProgressButtonState.Normal) {
                setProgressState();
                mOnClickListener.onClick(v);
            }
        }
    };

    private void initlizeInternal() {
        // This calls super so that it bypasses the override below, which only stores the listener.
        super.setOnClickListener(mInnerOnClickListener);
    }

    public ProgressButton(Context context) {
        super(context);
        initlizeInternal();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initlizeInternal();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initlizeInternal();
    }

    public void setNormalState() {

    }

    public void setProgressState() {
    }

    /**
     * 需要对这个方法进行接管
     *
     * @param l 保存为 mOnClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is not given to super, so the inner listener stays registered and keeps its
        // check on the state.
        mOnClickListener = l;
    }

    /**
     * 进度状态的某种状态
     */
    public enum ProgressButtonState {
        Normal,
        Doing
    }
}
