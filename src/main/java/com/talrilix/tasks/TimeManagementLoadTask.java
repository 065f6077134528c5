/*
 * Builds one page request for task reports with optional filters, then parses the reply into
 * Report objects. The rows are appended, together with the has-more-rows flag, to a
 * TimeManagementListAdapter. The Object[] doInBackground copies the execute arguments into a
 * String[] for the private overload. That overload also reads last_order to request the page after
 * that row. Parsing runs before the raw string is returned, adapter changes go through
 * publishProgress, and last_order is cleared after each parse, so paging state lasts for a single
 * request.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.TimeManagementListAdapter;
import com.talrilix.objects.Report;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads task reports into the adapter, page by page. The next page is keyed by the Report passed to
 * setLastItem.
 */
public class TimeManagementLoadTask extends ListAsyncTaskNew {

	TimeManagementListAdapter adapter = null;
	private boolean running;
	private Report last_order = null;

	public TimeManagementLoadTask(Context context, TimeManagementListAdapter adapter) {
		super(context);

		running = false;
		this.adapter = adapter;
	}

	private String doInBackground(String ... input) {

		UniRequest request = new UniRequest("/Tasks/Tasks.aspx", "table");

		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Sort","Date");

		// Filters are positional and all-or-none. Any argument means all five slots (Date, Worker,
		// Customer, Project, Remarks) must be present, and null slots are left out. A single
		// argument throws ArrayIndexOutOfBoundsException at input[1], before the try.
		if(input.length > 0){
			if(input[0] != null)
				request.addLine("Date", input[0]);
			if(input[1] != null)
				request.addLine("Worker", input[1]);
			if(input[2] != null)
				request.addLine("Customer", input[2]);
			if(input[3] != null)
				request.addLine("Project", input[3]);
			if(input[4] != null)
				request.addLine("Remarks", input[4]);
		}
		// This is the paging key: the previous page's last row sends its code as lastC and its
		// date as SortValue, matching the Date sort. For example, a last Report with code 42 sends
		// lastC=42. getCode() must not return null, or toString throws.
		if (last_order != null) {
			request.addLine("lastC", last_order.getCode().toString());
			request.addLine("SortValue", last_order.getDate());
		}

		try {
			String response = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(response);
			return response;
		} catch (Exception ex) {
			ex.printStackTrace();
			logAndShowError(context, ex);
			return null;
		}
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		this.running = false;
	}

	private void postDataBackgroundHandleResult(String response){
		super.handleResult(response);
		if (response == null) {
			showErrorDialog(context);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(response);

			// "Table" and "HasMoreRows" must both exist; a missing key shows the error dialog and
			// adds nothing.
			JSONArray itemsJsonArray = jsonObject.getJSONArray("Table");
			final ArrayList<Report> tasks = new ArrayList<Report>();

			for (int i = 0; i < itemsJsonArray.length(); i++) {

				JSONObject objJson = itemsJsonArray.getJSONObject(i);
				Report report = new Report(objJson);
				tasks.add(report);
			}

			final boolean hasMoreRows = jsonObject.getBoolean("HasMoreRows");

			// The rows and the flag are applied together in one Runnable posted through
			// publishProgress.
			this.publishProgress(new Runnable() {
				@Override
				public void run() {

					adapter.addItems(tasks);

					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		}finally {
			// Cleared whether parsing succeeded or not, so running the task again without a fresh
			// setLastItem call sends no lastC and loads from the first page.
			last_order = null;
		}
	}

	@Override
	protected final void handleResult(Object response) {
		postDataBackgroundHandleResult((String)response);
	}

	@Override
	public void setLastItem(Object lastItem) {
		// lastItem must be a Report (the adapter's last row), or this cast throws ClassCastException.
		this.last_order = (Report) lastItem;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// With no arguments the copy is empty and the filters are skipped. A non-String argument
		// makes the copy throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
	}

	public boolean isRunning() {

		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		dismissLoadingDialog();
		this.running = false;
	}

	@Override
	protected void onPreExecute() {
		this.running = true;
		showLoadingDialog();
	}
}
