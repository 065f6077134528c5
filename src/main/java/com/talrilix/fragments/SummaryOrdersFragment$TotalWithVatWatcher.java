package com.talrilix.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Edits to the grand total field schedule a delayed recalculation that derives the discount from
 * the total.
 */
class SummaryOrdersFragment$TotalWithVatWatcher implements TextWatcher {
	private SummaryOrdersFragment fragment;
	public boolean enabled;

	SummaryOrdersFragment$TotalWithVatWatcher(SummaryOrdersFragment fragment) {
		this.fragment = fragment;
		this.enabled = true;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		if(!enabled){
			return;
		}
		// This debounce works like the discount watcher, but with a 600 ms delay and total_change
		// set to true.
		fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
		fragment.total_change = true;
		fragment.calculate_handler.postDelayed(fragment.start_calculate, 600);
	}
}
