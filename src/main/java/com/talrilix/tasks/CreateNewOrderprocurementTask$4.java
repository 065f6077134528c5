package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewOrderprocurementTask$4 implements Runnable {
	private CreateNewOrderprocurementTask task;

	CreateNewOrderprocurementTask$4(CreateNewOrderprocurementTask task) {
		this.task = task;
	}

	/**
	 * Shown when the reply is not valid JSON or lacks a Result key.
	 */
	public void run() {
		new ExceptionDialog(task.context, task.context.getString(
				R.string.connection_failed_try_again), task.context.getString(
						R.string.general_failed)).show();
	}
}
