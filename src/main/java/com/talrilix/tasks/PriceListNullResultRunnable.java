/*
 * Shows the same error dialog, using the task's context, when the price list handler receives no
 * reply string at all.
 */
package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

class PriceListNullResultRunnable implements Runnable {
		private CustomerPriceListLoadTask task;

		PriceListNullResultRunnable(CustomerPriceListLoadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			(new ExceptionDialog(task.context,
					task.context.getResources().getString(R.string.default_error_title),
					task.context.getString(R.string.default_error_sub_title))).show();
		}
	};
