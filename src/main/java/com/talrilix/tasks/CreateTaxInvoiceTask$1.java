package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

/**
 * Shown when the request gave no response. It uses the same text as the other error paths.
 */
final class CreateTaxInvoiceTask$1 implements Runnable
{
	private CreateTaxInvoiceTask task;
	
	CreateTaxInvoiceTask$1(CreateTaxInvoiceTask task)
	{
		this.task=task;
	}

	public void run()
	{
		new ExceptionDialog(task.context, task.context.getResources().getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show();
	}
}
