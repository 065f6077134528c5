/*
 * Fetches print details for one document from the server and hands the parsed JSON to the owning
 * print dialog. doInBackground sends the request and parses the reply itself through
 * postDataBackgroundHandleResult, and handleResult routes to that same method. A loading dialog is
 * shown in onPreExecute and dismissed in onPostExecute, and it covers the whole request.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptInfoForPrintTask extends BaseAsyncTask {

	ReceiptPrintYesNoDialog parent;



	public ReceiptInfoForPrintTask(Context c, ReceiptPrintYesNoDialog parent) {
		super(c);
		
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String,
		// so callers must pass strings: the document number first, then its type.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
		UniRequest con = new UniRequest("/Erp/Doc616/getInfoForPrint.aspx","item");
		con.addLine("Lk", UniRequest.LkC);
		con.addLine("SwSQL", UniRequest.SwSQL);
		con.addLine("UserC", UniRequest.UserC);
		con.addLine("Company", UniRequest.branch.getC());
		// The year is read from the device calendar when the request is built, not from the
		// document.
		con.addLine("DocY", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		con.addLine("Doc", params[0]);
		con.addLine("DocType", params[1]);
		
		
		String result=null;
		
		try {
			result = PostRequest.executeRequestAsStringResult(con);
			
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
			// Returning null still lets onPostExecute run and dismiss the loading dialog.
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
	
	private void postDataBackgroundHandleResult(final String result) {
		super.handleResult(result);
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		
		
		try {
			final JSONObject json = new JSONObject(result);
		
			
				// The parsed object goes whole to printDocument, through a Runnable passed to
				// publishProgress instead of being used directly on the worker thread.
				publishProgress(new Runnable() {
					
					@Override
					public void run() {
						parent.printDocument(json);						
					}
				});
				// Returning here skips the error dialog below, which is reached only when the
				// reply is not valid JSON.
				return;
			

		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		
		showErrorDialog(context);
		
		
	}
	
	
}
