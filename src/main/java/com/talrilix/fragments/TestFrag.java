/*
 * Minimal fragment that inflates fragment_test into the BaseFragment frame, with a fixed
 * "TestFrag" title and 0 from both colour getters.
 */
package com.talrilix.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrilix.R;

public class TestFrag extends BaseFragment {

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_test, container, false);
	}

	@Override
	protected final String getTitleText() {
		return "TestFrag";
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
