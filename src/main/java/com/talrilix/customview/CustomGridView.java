/*
 * A grid view whose measured height covers all of its rows, so a scrolling parent can scroll it as
 * one block.
 */
package com.talrilix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // 高度按全部内容测量，不在自身内部滚动
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        // The size part of a MeasureSpec has only 30 bits, since the top two bits hold the mode,
        // so shifting MAX_VALUE right by two keeps the largest size that still fits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST));
    }
}
