package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewOrderprocurementTask$2 implements Runnable {
	
	private CreateNewOrderprocurementTask task;

	CreateNewOrderprocurementTask$2(CreateNewOrderprocurementTask task) {
		this.task = task;
	}

	/**
	 * Shown when Result is false. The server's own message is not displayed.
	 */
	public void run() {
		new ExceptionDialog(task.context, task.context.getString(
				R.string.connection_failed_try_again), task.context.getString(
						R.string.general_failed)).show();
	}
}
