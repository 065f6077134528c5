package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

/**
 * Shown when the response is not valid JSON or a required key is missing.
 */
final class CumulativeSalesLoadTask$3 implements Runnable
{
	private CumulativeSalesLoadTask task;

	CumulativeSalesLoadTask$3(CumulativeSalesLoadTask task)
	{
		this.task=task;
	}
	public void run()
	{ new ExceptionDialog(task.context, task.context.getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show(); }
}
