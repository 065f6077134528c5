package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.dialogs.YesNoDialog;

/**
 * Runs on the UI thread. It warns about the wrong system date and leaves the user's choice to the
 * dismiss listener.
 */
final class CurrentDateLoadTask$1 implements Runnable
{
	final CurrentDateLoadTask task;

	CurrentDateLoadTask$1(CurrentDateLoadTask task)
	{
		this.task = task;
	}

	public void run()
	{
		YesNoDialog dialog = new YesNoDialog(task.context, task.context.getString(R.string.attention),
				task.context.getString(R.string.wrong_system_date), task.context.getString(R.string.change_date_settings),
				task.context.getString(R.string.DISMISS));
		dialog.setOnDismissListener(new CurrentDateLoadTask$1$1(this));
		dialog.show();
	}
}
