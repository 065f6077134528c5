/*
 * Loads one page of customers from the "Lk/Lk.aspx" endpoint and appends it to a
 * CustomerListAdapter. doInBackground builds the request from the static UniRequest fields plus
 * optional search filters, posts it, and passes the JSON text to postDataBackgroundHandleResult,
 * which turns the "Table" rows into Customer objects. Adapter updates and error dialogs are
 * wrapped in Runnables and handed to publishProgress rather than run on the worker thread. Paging
 * state lives in last_customer: setLastItem sets it before execution, and a parsed response clears
 * it. The running flag and the loading dialog cover the span from onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Customer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersLoadTask extends ListAsyncTaskNew {
	CustomerListAdapter adapter = null;
	/**
	 * Cursor for the next page. While it is set, its code and name are sent as lastC and
	 * SortValue, which matches the "Nm" sort.
	 */
	private Customer last_customer = null;
	private boolean running = false;

	public CustomersLoadTask(Context context, CustomerListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	private String doInBackground(String... query) {
		UniRequest request = new UniRequest("Lk/Lk.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company",UniRequest.branch.getC());
		request.addLine("Sort", "Nm");
		request.addLine("Type", "1");
		// When any arguments are given there must be at least three: search text, then city name
		// and group code, each optional. Example: {"ab", null, "7"} sends q=ab and GroupC=7 but no
		// CityNm.
		if (query != null && query.length > 0) {
			request.addLine("q", query[0]);
			if (query[1] != null) {
				request.addLine("CityNm", query[1]);
			}
			if (query[2] != null) {
				request.addLine("GroupC", query[2]);
			}
		}
		if (last_customer != null) {
			request.addLine("lastC", last_customer.getCode());
			request.addLine("SortValue", last_customer.getName());
		}
		try {
			String jsonResult = PostRequest.executeRequestAsStringResult(request);
			// The response is parsed here on the worker thread, and handleResult routes to the
			// same method.
			postDataBackgroundHandleResult(jsonResult);
			return jsonResult;
		} catch (final Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}

	private void onPostExecute(String json_result) {
		super.onPostExecute(json_result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String json_result) {
		super.handleResult(json_result);
		if (json_result == null) {
			this.publishProgress(new Runnable() {

				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources()
							.getString(R.string.JSONExceptionTitle), context
							.getString(R.string.connectionExErrorMsg)).show();
				}
			});
			return;
		} else {
			try {
				final JSONObject json_obj = new JSONObject(json_result);
				final JSONArray customers = json_obj.getJSONArray("Table");
				final ArrayList<Customer> cs = new ArrayList<Customer>();
				for (int i = 0; i < customers.length(); i++) {
					JSONObject temp = customers.getJSONObject(i);
					Customer c = new Customer(temp);
					cs.add(c);
				}
				// A missing or non-boolean HasMoreRows throws here, so the rows already parsed are
				// dropped and the error dialog is queued instead.
				final boolean hasMoreRows = json_obj.getBoolean("HasMoreRows");
				this.publishProgress(new Runnable() {

					@Override
					public void run() {
						adapter.addItems(cs);
						adapter.setHasMoreRows(hasMoreRows);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				this.publishProgress(new Runnable() {

					@Override
					public void run() {
						new ExceptionDialog(context, context
								.getString(R.string.JSONExceptionTitle),
								context.getString(R.string.connectionExErrorMsg))
								.show();
					}
				});
				return;
			} finally {
				// Runs after success or a parse error, but a null response returns before the try
				// and a failed request never gets here, so in those cases a retry resumes from the
				// same customer.
				last_customer = null;
			}
		}
	}

	public static String readStream(InputStream iStream) throws IOException {
		// build a Stringbuilder out of the data coming in
		StringBuilder buffer = new StringBuilder();

		BufferedReader br = new BufferedReader(new InputStreamReader(iStream), 1000);

		String temp = "";
		try {
			// Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n" with a trailing newline.
			// The stream is closed even if reading fails.
			while ((temp = br.readLine()) != null) {
				buffer.append(temp + "\n");
			}
		} finally {
			iStream.close();
		}
		return buffer.toString();

	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] query) {
		// Copies the untyped arguments into a String[]. Any non-String element throws
		// ArrayStoreException here.
		return doInBackground(java.util.Arrays.copyOf(query, query.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object json_string) {
		super.onPostExecute((String) json_string);
		dismissLoadingDialog();
		running = false;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	@Override
	public void setLastItem(Object item) {
		last_customer = (Customer) item;

	}

}
