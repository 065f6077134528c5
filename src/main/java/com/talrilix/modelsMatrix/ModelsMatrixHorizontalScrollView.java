/*
 * A horizontal scroll view that lets the platform handle every scroll position change first and
 * then passes the new and old offsets to one optional listener. Outside code registers that
 * listener through the setter.
 */
package com.talrilix.modelsMatrix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.talrilix.interfaces.HorizontalScrollViewListener;

public class ModelsMatrixHorizontalScrollView extends HorizontalScrollView {

	private HorizontalScrollViewListener horizontalScrollViewListener = null;

	public ModelsMatrixHorizontalScrollView(Context context) {
		super(context);
	}

	public ModelsMatrixHorizontalScrollView(Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public ModelsMatrixHorizontalScrollView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, the view behaves like a plain HorizontalScrollView. Passing this
		// view lets one listener serve several views.
		if (horizontalScrollViewListener != null)
			horizontalScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	/**
	 * Replaces any earlier listener, and null stops forwarding.
	 */
	public void setHorisontalScrollViewListener(
			HorizontalScrollViewListener horisontalScrollViewListener) {
		this.horizontalScrollViewListener = horisontalScrollViewListener;
	}

}
