/*
 * Fills the whole view with a red ellipse, which is a circle when width equals height, and draws
 * the text centred on top of it.
 */
package com.talrilix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 红色圆形背景的计数指示
 */
public class CounterIndicatorView extends AppCompatTextView {
    private Paint mPaint;
    private RectF mOval;

    /**
     * Centring lets the short count text sit in the middle of the circle drawn behind it.
     */
    private void initializeInternal() {
        setGravity(Gravity.CENTER);
    }

    public CounterIndicatorView(Context context) {
        super(context);
        initializeInternal();
    }

    public CounterIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeInternal();
    }

    public CounterIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeInternal();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The paint is made lazily on the first draw and reused after that.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(0xffff0000);
        }
        // Allocated once and refreshed from the current size on every draw.
        if (mOval == null)
            mOval = new RectF();
        mOval.set(0, 0, getWidth(), getHeight());
        // A 360-degree sweep with useCenter true fills the whole oval.
        canvas.drawArc(mOval, 0, 360, true, mPaint);
        // The text is drawn after the circle so that it appears on top of it.
        super.onDraw(canvas);
    }
}
