/*
 * Callback for a scroll change of a ModelsMatrixScrollView, with current and previous offsets.
 */
package com.talrilix.interfaces;

import com.talrilix.modelsMatrix.ModelsMatrixScrollView;

public interface ScrollViewListener {
	void onScrollChanged(ModelsMatrixScrollView scrollView, int x, int y, int oldx, int oldy);
}
