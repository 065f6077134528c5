/*
 * Checks the device date against the server date. doInBackground posts to Mobile/GetDate.aspx and
 * reads the reply's Date field as day/month/year parts. It compares them with today's device date
 * formatted as dd/MM/yyyy. If any part differs, WrongDateWarning is published: a yes/no dialog
 * whose positive choice opens the system date settings once the dialog closes. A null reply shows
 * the error dialog. A JSON error is only printed.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talrilix.utils.PostRequest;
import com.talrilix.R;
import com.talrilix.dialogs.YesNoDialog;
import com.talrilix.utils.UniRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentDateLoadTask extends ListAsyncTaskNew {

	/**
	 * Holds the Context passed to the constructor. WrongDateWarning and OpenDateSettings read it
	 * through task.context.
	 */
	Context context;

	public CurrentDateLoadTask(Context context) {
		super(context);
		this.context=context;
	}
	
	@Override
	public void setLastItem(Object item) {}

	private boolean running = false;

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doInBackgroundRequest();
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);		
	}
	
	private String doInBackgroundRequest()
	{
		UniRequest request = new UniRequest("Mobile/GetDate.aspx", "execute");
		try {
			String resultData = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(resultData);
			return resultData;
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		// A missing reply shows the error dialog and skips the date check.
		if (result == null) {
			showErrorDialog(context);
		}
		else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String date = jsonObj.getString("Date").trim();

				// The server value is trimmed and split on "/", so it must read day/month/year.
				String[] serverDate = date.split("/");
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				Date currentDate = Calendar.getInstance().getTime();

				// The parts are compared as text, and the local day and month always have two
				// digits. A server day of "5" against a local "05" therefore counts as a mismatch
				// and triggers the warning.
				String[] localDate = df.format(currentDate).split("/");

				// Offer to open the date settings when the device date differs from the server date
				if ( !localDate[0].equals(serverDate[0]) || !localDate[1].equals(serverDate[1]) || !localDate[2].equals(serverDate[2]) ) {
					
					publishProgress(new Runnable[] { new WrongDateWarning(this) });
					
				}
			}
			catch (JSONException e) {
				// A reply without a usable Date field is only logged. The user sees no dialog and
				// no warning.
				e.printStackTrace();
			}
		}		
	}

	static final class WrongDateWarning implements Runnable
	{
		final CurrentDateLoadTask task;

		WrongDateWarning(CurrentDateLoadTask task)
		{
			this.task = task;
		}

		public void run()
		{
			// The positive button offers to change the date settings, and the negative button
			// dismisses.
			YesNoDialog dialog = new YesNoDialog(task.context, task.context.getString(R.string.attention),
					task.context.getString(R.string.wrong_system_date), task.context.getString(R.string.change_date_settings),
					task.context.getString(R.string.DISMISS));
			dialog.setOnDismissListener(new OpenDateSettings(this));
			dialog.show();
		}

		static class OpenDateSettings implements DialogInterface.OnDismissListener
		{
			private WrongDateWarning runnable;

			OpenDateSettings(WrongDateWarning runnable)
			{
				this.runnable = runnable;
			}

			/**
			 * Runs on every close of the dialog. Only a positive choice starts the date settings
			 * screen, through the task's context.
			 */
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				if (((YesNoDialog) arg0).isPossitive()) runnable.task.context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}
		}
	}
}
