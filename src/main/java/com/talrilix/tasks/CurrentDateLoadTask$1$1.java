package com.talrilix.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talrilix.dialogs.YesNoDialog;

/**
 * Opens the system date settings only when the positive button was chosen. The dismissed dialog
 * must be a YesNoDialog.
 */
class CurrentDateLoadTask$1$1 implements DialogInterface.OnDismissListener
{
	private CurrentDateLoadTask$1 runnable;

	CurrentDateLoadTask$1$1(CurrentDateLoadTask$1 runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onDismiss(DialogInterface arg0)
	{
		if (((YesNoDialog) arg0).isPossitive()) runnable.task.context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
	}
}
