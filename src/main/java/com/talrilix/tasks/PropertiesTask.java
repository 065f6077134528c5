/*
 * Fetches three property values from the combo service with Type 1 while a wait dialog is shown.
 * The request runs in doInBackground, the first table row is parsed into the Kot fields, and
 * onPostExecute dismisses the dialog that onPreExecute created.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesTask extends BaseAsyncTask {
	private ProcurementWindowDialog dialog;
	private WaitDialog loading = null;
	private String KotDegem = null;
	private String KotGimor = null;
	private String KotGodek = null;

	public PropertiesTask(Context context, ProcurementWindowDialog dialog) {
		super(context);
	}

	/**
	 * Always returns null: results reach only the fields, and a request failure is printed and
	 * swallowed.
	 */
	private String loadProperties() {

		UniRequest req = new UniRequest("Server/Combo/Ifyunim.aspx",
				"table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Type", "1");

		try {

			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		loading.dismiss();
	}

	private void postDataBackgroundHandleResult(String str) {
		if (str != null)
			try {
				JSONObject result_json = new JSONObject(str);
				JSONArray table = result_json.getJSONArray("Table");
				// An empty Table makes getJSONObject(0) throw a JSONException, which is caught
				// below, and the fields stay null.
				KotDegem = table.getJSONObject(0).getString("KotDekem");
				KotGimor = table.getJSONObject(0).getString("KotGimor");
				KotGodek = table.getJSONObject(0).getString("KotGodek");

			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected final void handleResult(Object result) {
		 postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return  loadProperties();
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute((String) result);

		// loading is created in onPreExecute, which AsyncTask runs before this callback, so it is
		// set by the time it is dismissed here.
		loading.dismiss();
	}

	@Override
	protected void onPreExecute() {
		loading = new WaitDialog(context);
		loading.show();
	}

}
