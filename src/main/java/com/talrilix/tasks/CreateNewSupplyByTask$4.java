package com.talrilix.tasks;

import android.app.Dialog;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

final class CreateNewSupplyByTask$4 implements Runnable {
	private CreateNewSupplyByTask task;
	private String sharedMessage;

	CreateNewSupplyByTask$4(CreateNewSupplyByTask task, String sharedMessage) {
		this.task = task;
		this.sharedMessage = sharedMessage;
	}

	/**
	 * The shared product list is emptied. The parent dialog is marked submitted and closed only
	 * when no fragment was given.
	 */
	public void run() {
		task.products.clear();
		if (task.fragment == null) {
			task.parent.setSubmited(true);
			task.parent.dismiss();
		}
		// The server message is appended in parentheses; a null message appears as "null".
		Dialog dialog = new ExceptionDialog(task.context, String.format(
				task.context.getString(R.string.msg_the_document_saved_comax)
						+ "('%s')", sharedMessage), task.context
				.getString(R.string.message_title));
		dialog.show();
	}
}
