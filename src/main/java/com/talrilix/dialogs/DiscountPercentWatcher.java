/*
 * Delays recalculation after edits to the discount percent field. Each edit cancels any pending
 * run and posts the shared runnable again 600 ms later, so a burst of typing causes one run.
 */
package com.talrilix.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

class DiscountPercentWatcher implements TextWatcher {
	
	private SelectedProductsDialog dialog = null;
	public boolean enabled;

	DiscountPercentWatcher(SelectedProductsDialog dialog){
		this.dialog = dialog;
		this.enabled = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if (!enabled)
			return;
		dialog.calculate_handler.removeCallbacks(dialog.start_calculate);
		// The flag is shared with the total watcher and read only when the runnable fires, so the
		// field edited last sets the direction.
		dialog.total_change = false;
		dialog.calculate_handler.postDelayed(dialog.start_calculate, 600);
	}
}
