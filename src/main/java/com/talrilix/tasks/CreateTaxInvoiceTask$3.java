package com.talrilix.tasks;

import com.talrilix.dialogs.PrintYesNoDialog;

/**
 * Offers to print the new document number as document type 652.
 */
final class CreateTaxInvoiceTask$3 implements Runnable
{
	private CreateTaxInvoiceTask task;

	CreateTaxInvoiceTask$3(CreateTaxInvoiceTask task)
	{
		this.task=task;
	}

	public void run() {
		new PrintYesNoDialog(task.context, task.docNum, "652", true, true, "", null).show();
	}
}
