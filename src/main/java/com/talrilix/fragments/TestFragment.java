/*
 * Minimal fragment that reuses the fragment_new_order layout as its content, with a fixed
 * "TestFragment" title and 0 returned from both colour getters.
 */
package com.talrilix.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrilix.R;

public class TestFragment extends BaseFragment {

	@Override
	protected final View createContent(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.fragment_new_order, container, false);
	}

	@Override
	protected final String getTitleText() {
		return "TestFragment";
	}

	@Override
	protected final int getTitleColor() {
		return 0;
	}

	@Override
	protected final int getLineColor() {
		return 0;
	}
}
