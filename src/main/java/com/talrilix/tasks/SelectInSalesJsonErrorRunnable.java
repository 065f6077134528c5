/*
 * Shows the error dialog, using the task's context, when a customer list reply cannot be parsed as
 * the expected JSON.
 */
package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

class SelectInSalesJsonErrorRunnable implements Runnable {
		private CustomerSelectInSalesLoadTask task;

		SelectInSalesJsonErrorRunnable(CustomerSelectInSalesLoadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			(new ExceptionDialog(task.context, task.context.getString(R.string.default_error_title),task.context.getString(R.string.default_error_sub_title))).show();
		}
	};
