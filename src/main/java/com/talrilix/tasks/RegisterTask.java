/*
 * Sends a contact and registration form to the server and shows the server's answer in a dialog.
 * The eleven form values arrive as execute arguments in a fixed order and are posted with a fixed
 * language. The Result text of the reply is shown under the server response title. A reply that is
 * not JSON or has no Result field shows the registration error message instead, and a missing
 * reply shows the generic error dialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends BaseAsyncTask {

	
	public RegisterTask(Context c) {
		super(c);
	}

	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// All eleven arguments must be strings, or the copy throws ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
		UniRequest con = new UniRequest("Organization/ContactUs.aspx?","execute");
		// Arguments must come in this order: first name, last name, job, email, phone, company
		// name, country, source, company, username, password. Fewer than eleven throws
		// ArrayIndexOutOfBoundsException before the try block is reached.
		con.addLine("FirstName", params[0]);
		con.addLine("LastName", params[1]);
		con.addLine("Job", params[2]);
		con.addLine("Email", params[3]);
		con.addLine("Phone", params[4]);
		con.addLine("CompanyNm", params[5]);
		con.addLine("Country", params[6]);
		con.addLine("Source", params[7]);
		con.addLine("Language", "en-US");
		con.addLine("Company", params[8]);
		con.addLine("Username", params[9]);
		con.addLine("Password", params[10]);
		
		String result=null;
		
		try {
			result = PostRequest.executeRequestAsStringResult(con);
			
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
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
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		
		JSONObject json;
		try {
			json = new JSONObject(result);
			// The Result text is shown verbatim, and this task does not inspect its content.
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
					new ExceptionDialog(context, context.getString(R.string.register_server_error), context.getString(R.string.error_caption)).show();
					
				}
			});
		}
		
		
		
	}

	
}
