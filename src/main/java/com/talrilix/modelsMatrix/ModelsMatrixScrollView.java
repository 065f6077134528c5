/*
 * A vertical scroll view that lets the platform handle every scroll position change first and then
 * passes the new and old offsets to one optional listener. Outside code registers that listener
 * through the setter.
 */
package com.talrilix.modelsMatrix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.talrilix.interfaces.ScrollViewListener;

public class ModelsMatrixScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ModelsMatrixScrollView(Context context) {
		super(context);
	}

	public ModelsMatrixScrollView(Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public ModelsMatrixScrollView(final Context context,
			final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(
			final int l,
			final int t,
			final int oldl,
			final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The null check lets the view scroll normally before any listener is attached.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	/**
	 * Replaces any earlier listener, and null stops forwarding.
	 */
	public void setScrollViewListener(
			ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
}
