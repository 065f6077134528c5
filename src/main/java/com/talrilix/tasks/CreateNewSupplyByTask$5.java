package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewSupplyByTask$5 implements Runnable {
	
	private CreateNewSupplyByTask task;

	CreateNewSupplyByTask$5(CreateNewSupplyByTask task) {
		this.task = task;
	}

	/**
	 * Shown when the reply cannot be parsed or a required key is missing.
	 */
	public void run() {
		new ExceptionDialog(task.context, task.context.getString(
				R.string.connection_failed_try_again), task.context
				.getString(R.string.general_failed)).show();
	}
}
