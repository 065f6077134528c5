/*
 * Runs the dialog's delayed recalculation with both text watchers detached, so the values
 * calculate writes into the two fields cannot queue another run.
 */
package com.talrilix.dialogs;

class CalculateRunnable implements Runnable {
	
	private SelectedProductsDialog dialog = null;
	
	CalculateRunnable(SelectedProductsDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.discountPercent.removeTextChangedListener(dialog.discountWatcher);
		dialog.totalWithVat.removeTextChangedListener(dialog.totalWatcher);
		dialog.calculate(dialog.total_change);
		dialog.discountPercent.addTextChangedListener(dialog.discountWatcher);
		dialog.totalWithVat.addTextChangedListener(dialog.totalWatcher);
	}

}
