package com.talrilix.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/*
	Text onchange listener
     */
class SummaryOrdersFragment$DiscountPercentWatcher implements TextWatcher {
	private SummaryOrdersFragment fragment;
	public boolean enabled;

	/**
	 * Edits to the discount percent field schedule a delayed recalculation with the discount as
	 * the source.
	 */
	SummaryOrdersFragment$DiscountPercentWatcher(SummaryOrdersFragment fragment){
		this.fragment = fragment;
		this.enabled=true;
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		if(!this.enabled){
			return;
		}
		// Each keystroke cancels the pending run and posts it again, so calculation happens only
		// after 1000 ms without typing.
		fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
		fragment.total_change = false;
		fragment.calculate_handler.postDelayed(fragment.start_calculate, 1000);
	};
}
