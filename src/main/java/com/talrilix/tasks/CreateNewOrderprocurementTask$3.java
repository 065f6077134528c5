package com.talrilix.tasks;

import android.app.Dialog;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

import org.json.JSONObject;

final class CreateNewOrderprocurementTask$3 implements Runnable {
	
	final JSONObject json;
	final CreateNewOrderprocurementTask task;

	
	CreateNewOrderprocurementTask$3(CreateNewOrderprocurementTask task, JSONObject json) {
		this.task = task;
		this.json = json;
	}

	/**
	 * Clean-up of the parent dialog waits until the user closes this success dialog.
	 */
	public void run() {
		Dialog d;
		d = new ExceptionDialog(task.context, task.context
				.getString(R.string.operation_performed_successfully),
				task.context.getString(R.string.solicitation_completed_successfully));
		// The listener needs this runnable for both the reply and the task.
		d.setOnDismissListener(new CreateNewOrderprocurementTask$3$1(this));

		d.show();
	}
}
