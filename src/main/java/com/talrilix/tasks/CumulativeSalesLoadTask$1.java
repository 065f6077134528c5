package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;

/**
 * Shown when the request gave no response.
 */
final class CumulativeSalesLoadTask$1 implements Runnable
{
	private CumulativeSalesLoadTask task;

	CumulativeSalesLoadTask$1(CumulativeSalesLoadTask task)
	{
		this.task=task;
	}
	public void run()
	{ new ExceptionDialog(task.context, task.context.getResources().getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show(); }
}
