/*
 * Callback for a scroll change of a ModelsMatrixHorizontalScrollView, with current and previous
 * offsets.
 */
package com.talrilix.interfaces;

import com.talrilix.modelsMatrix.ModelsMatrixHorizontalScrollView;

public interface HorizontalScrollViewListener {
	void onScrollChanged(ModelsMatrixHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
