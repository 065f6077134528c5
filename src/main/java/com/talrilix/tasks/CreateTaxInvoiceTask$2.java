package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

/**
 * Shows the server's Msg, or the fallback text, after the server returned Result false.
 */
final class CreateTaxInvoiceTask$2 implements Runnable
{
	private CreateTaxInvoiceTask task;
	private String val$sharedErrorMessage;

	CreateTaxInvoiceTask$2(CreateTaxInvoiceTask task, String val$sharedErrorMessage)
	{
		this.task=task;
		this.val$sharedErrorMessage=val$sharedErrorMessage;
	}

	public void run()
	{ new ExceptionDialog(task.context, val$sharedErrorMessage, task.context.getString(R.string.error)).show();}
}
