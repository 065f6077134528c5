/*
 * Fetches the target-versus-performance table in one POST and appends the parsed rows to a
 * TargetPerformanceListAdapter. doInBackground calls requestTargetPerformance, which sends the
 * session values held on UniRequest. It then parses the reply itself before returning the raw
 * string as the task result. The adapter update and the parent dialog's stopCamomile call are
 * packed into a Runnable for publishProgress. running is true from onPreExecute until
 * onPostExecute, and isShow decides whether the loading dialog is shown and dismissed around that
 * span.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.TargetPerformanceListAdapter;
import com.talrilix.dialogs.TargetPerformanceDialog;
import com.talrilix.objects.TargetPerformance;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetPerformanceLoadTask extends ListAsyncTaskNew {

	TargetPerformanceListAdapter adapter = null;
	private boolean running;
	private TargetPerformance lastTargetPerf = null;
	TargetPerformanceDialog parent;
	/**
	 * When false, onPreExecute and onPostExecute leave the loading dialog alone, so the table can
	 * be loaded without a spinner.
	 */
	private boolean isShow;

	public TargetPerformanceLoadTask(Context context, TargetPerformanceListAdapter adapter, TargetPerformanceDialog parent, boolean isShow) {
		super(context);

		running = false;
		this.adapter = adapter;
		this.parent = parent;

		this.isShow = isShow;
	}

	private String requestTargetPerformance() {

		UniRequest request = new UniRequest("/Erp/Doc616/target_vs_performance.aspx", "table");

		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		// FYear is always sent as an empty string, so no fiscal year value is supplied.
		request.addLine("FYear", "");

		try {
			// The reply is parsed here, on the background path, before it is returned. Any
			// exception from the request or the parse is logged and shown, and the task result
			// becomes null.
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
		if(isShow)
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

			// Both "Table" and "HasMoreRows" are required keys. A missing one throws
			// JSONException, which shows the error dialog and adds nothing to the adapter.
			JSONArray itemsJsonArray = jsonObject.getJSONArray("Table");
			final ArrayList<TargetPerformance> tasks = new ArrayList<TargetPerformance>();

			for (int i = 0; i < itemsJsonArray.length(); i++) {

				JSONObject objJson = itemsJsonArray.getJSONObject(i);
				TargetPerformance order = new TargetPerformance(objJson);
				tasks.add(order);
			}

			final boolean hasMoreRows = jsonObject.getBoolean("HasMoreRows");

			// Adapter changes are deferred into a Runnable passed to publishProgress instead of
			// being made directly on this background path.
			this.publishProgress(new Runnable() {
				@Override
				public void run() {

					adapter.addItems(tasks);

					adapter.setHasMoreRows(hasMoreRows);
					// parent may be null; then only the adapter is updated.
					if(parent != null)
						parent.stopCamomile();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		}finally {
			// The stored last item is cleared after every parse, whether it succeeded or failed.
			lastTargetPerf = null;
		}
	}

	@Override
	protected final void handleResult(Object response) {
		postDataBackgroundHandleResult((String)response);
	}

	@Override
	public void setLastItem(Object lastItem) {
		this.lastTargetPerf = (TargetPerformance) lastItem;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return requestTargetPerformance();
	}

	public boolean isRunning() {

		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		if(isShow)
			dismissLoadingDialog();
		this.running = false;
	}

	@Override
	protected void onPreExecute() {
		this.running = true;
		if(isShow)
			showLoadingDialog();
	}
}
