package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

/**
 * Shown when the response is not valid JSON or lacks a required key.
 */
final class CreateTaxInvoiceTask$5 implements Runnable
{
	private CreateTaxInvoiceTask task;

	CreateTaxInvoiceTask$5(CreateTaxInvoiceTask task)
	{
		this.task=task;
	}

	public void run()
	{
		new ExceptionDialog(task.context, task.context.getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show();
	}
}
