package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.NewReceiptsDialogFragment;

final class CreateTaxInvoiceTask$4 implements Runnable
{
	private CreateTaxInvoiceTask task;
	private String val$finalMsg;
	private String val$sharedMsg;

	CreateTaxInvoiceTask$4(CreateTaxInvoiceTask task, String val$finalMsg, String val$sharedMsg)
	{
		this.task=task;
		this.val$finalMsg=val$finalMsg;
		this.val$sharedMsg=val$sharedMsg;
	}

	/**
	 * Runs on the UI thread after a successful invoice. A given fragment must be a
	 * NewReceiptsDialogFragment; without one, the dialog parent is closed instead.
	 */
	public void run() {
		task.products.clear();
		if (task.fragment != null) {
			((NewReceiptsDialogFragment) task.fragment).setSubmited(true);
			((NewReceiptsDialogFragment) task.fragment).closeFragment();
		}else{
			task.parent.setSubmited(true);
			task.parent.dismiss();}
		// For example, finalMsg "Done" with sharedMsg "ok" shows "Done('ok')".
		new ExceptionDialog(task.context, String.format(val$finalMsg + "('%s')", val$sharedMsg), task.context.getString(R.string.mission_complete)).show();

	}
}
