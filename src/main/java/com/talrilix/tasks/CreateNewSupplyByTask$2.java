package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewSupplyByTask$2 implements Runnable {
	private CreateNewSupplyByTask task;
	private String sharedErrorMessage;

	CreateNewSupplyByTask$2(CreateNewSupplyByTask task, String sharedErrorMessage) {
		this.task = task;
		this.sharedErrorMessage = sharedErrorMessage;
	}

	/**
	 * Shows the server's Msg, or the connection-failed text when Msg was missing.
	 */
	public void run() {
		new ExceptionDialog(task.context, sharedErrorMessage, task.context.getString(
				R.string.general_failed)).show();
	}
}
