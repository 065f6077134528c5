/*
 * Asks the server to recover a password for an organization and a mail address, and reports the
 * answer in a dialog. The Result text of the reply is shown under the server response title. A
 * missing reply, or one that is not JSON with a Result field, shows the password-recovery error
 * message instead. A loading dialog covers the whole request, from onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordTask extends BaseAsyncTask {

	
	public RestorePasswordTask(Context c) {
		super(c);
	}

	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Both arguments must be strings, with the organization first and the mail address second.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
		UniRequest con = new UniRequest("Organization/PasswordRecovery.aspx","getpwd");
		con.addLine("Organization", params[0]);
		con.addLine("Mail", params[1]);
		
		
		String result=null;
		
		try {
			result = PostRequest.executeRequestAsStringResult(con);
			
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			logAndShowError(context, e);
			// Returning null still lets onPostExecute dismiss the loading dialog.
			return null;
		} 
		
		return result;
		
	}

	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}
	
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
	}
	
	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}
	
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		
		
		// Here a null reply gets the password-specific message rather than the generic
		// showErrorDialog used by the other tasks.
		if (result == null) {
			publishProgress (new Runnable() {
				
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources().getString(R.string.restore_password_server_error), context.getString(R.string.error_caption)).show();					
				}
			});
		} else {
			
			JSONObject json;
			try {
				json = new JSONObject(result);
				// getString throws JSONException when Result is absent, which leads to the same
				// error message as a reply that is not JSON.
				final String response = json.getString("Result");
				publishProgress(new Runnable() {
					
					@Override
					public void run() {
						new ExceptionDialog(context, response, context.getString(R.string.server_response_title)).show();
						
					}
				});			
			} catch (JSONException e) {
				// the result is not JSON -> server error
				publishProgress(new Runnable() {
					
					@Override
					public void run() {
						new ExceptionDialog(context, context.getString(R.string.restore_password_server_error), context.getString(R.string.error_caption)).show();
						
					}
				});
			}
			
		}
		
	}

	
}
