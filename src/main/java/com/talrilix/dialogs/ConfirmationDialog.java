package com.talrilix.dialogs;

import android.app.Dialog;

/**
 * Holds the approve-only confirmation listener. The dialog that shows it is
 * ConfirmationAlertDialog.
 */
public class ConfirmationDialog {

	/**
	 * Called only when the user approves, with the confirmation dialog. Declining does nothing.
	 */
	public interface ConfirmListener extends ConfirmationAlertDialog.Listener {
		void onApprove(Dialog dialog);

		@Override
		default void onPositiveActionSelected() {
			onApprove(null);
		}

		@Override
		default void onNegativeActionSelected() {
		}
	}
}
