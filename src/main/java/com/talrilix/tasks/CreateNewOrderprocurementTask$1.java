package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewOrderprocurementTask$1 implements Runnable {

	private CreateNewOrderprocurementTask task;

	CreateNewOrderprocurementTask$1(CreateNewOrderprocurementTask task) {
		this.task = task;
	}

	/**
	 * Shown when the request returned no result.
	 */
	public void run() {
		new ExceptionDialog(task.context, task.context.getResources().getString(
				R.string.connection_failed_try_again), task.context.getString(
						R.string.general_failed)).show();
	}
}
