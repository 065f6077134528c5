/*
 * Fetches a page of statuses sorted by name, optionally filtered by a search string, and appends
 * the parsed rows to a StatusListAdapter. The last status passed to setLastItem becomes the paging
 * cursor for the next request. That cursor is cleared once the reply has been parsed or has failed
 * to parse. Parsing runs inside doInBackground on the worker thread; only the adapter update is
 * posted through publishProgress.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.StatusListAdapter;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusLoadTask extends ListAsyncTaskNew {
	StatusListAdapter adapter = null;
	// Fully qualified: the inherited AsyncTask.Status would otherwise shadow it
	private com.talrilix.objects.Status last_status = null;
	private boolean running = false;

	public StatusLoadTask(Context context, StatusListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	private String doInBackground(String... params) {
		UniRequest uniRequest = new UniRequest("/Server/Combo/StatusHzm.aspx", "table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("Sort", "Nm");
		// A first argument, if given, is sent as the search term q; with no arguments the list is
		// unfiltered.
		if (params != null && params.length > 0)
			uniRequest.addLine("q", params[0]);
		// Paging sends the last row's code, plus its name as SortValue to match Sort=Nm; a null
		// code makes toString() throw.
		if (last_status != null) {
			uniRequest.addLine("lastC", last_status.getCode().toString());
			uniRequest.addLine("SortValue", last_status.getName());
		}
		try {
			String result = PostRequest.executeRequestAsStringResult(uniRequest);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(this.context, e);
			return null;
		}
	}


	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		// A null reply skips the try, so last_status is kept for the next run.
		if (result == null) {
			showErrorDialog(this.context);
			return;
		}
		try {
			ArrayList<com.talrilix.objects.Status> aList = new ArrayList<com.talrilix.objects.Status>();
			JSONObject jSon = new JSONObject(result);
			JSONArray table = jSon.getJSONArray("Table");
			for (int i = 0; i < table.length(); i++) {
				JSONObject obj = table.getJSONObject(i);
				aList.add(new com.talrilix.objects.Status(obj));
			}
			final ArrayList<com.talrilix.objects.Status> list = aList;
			// A reply without Table or HasMoreRows ends in the catch with the error dialog and no
			// rows added.
			final boolean hasMoreRows = jSon.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				@Override
				public void run() {
					// Rows are appended to the adapter's existing contents rather than replacing
					// them.
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			last_status = null;
		}
	}

	@Override
	protected final void handleResult(Object o) {
		postDataBackgroundHandleResult((String) o);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void setLastItem(Object lastItem) {
		// Anything but the app's own Status type throws ClassCastException; null clears the
		// cursor.
		last_status = (com.talrilix.objects.Status) lastItem;
	}

	@Override
	protected void onPostExecute(Object strings) { super.onPostExecute((String)strings); dismissLoadingDialog(); running = false; }

	@Override
	protected void onPreExecute() { running = true; showLoadingDialog(); }
}
