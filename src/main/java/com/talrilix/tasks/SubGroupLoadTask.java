/*
 * Fetches sub-groups for a department and a group, filtered by a search term, and appends them to
 * a SubGroupListAdapter. It keeps no paging cursor: setLastItem does nothing, yet the server's
 * HasMoreRows is still passed to the adapter. On failure it shows an ExceptionDialog with the
 * server-error and SQL-error strings. That dialog is built inside a Runnable posted through
 * publishProgress rather than shown from the worker thread.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.SubGroupListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.SubGroup;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubGroupLoadTask extends ListAsyncTaskNew {
	SubGroupListAdapter adapter = null;

	private boolean running = false;

	public SubGroupLoadTask(Context context, SubGroupListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	/**
	 * params must hold at least three elements, in the order q, DepC, Prt_GrpC. Indexes 1 and 2
	 * are read before the check below, so fewer elements throw outside the try.
	 */
	private String doInBackground(String... params) {

		UniRequest uniRequest = new UniRequest("/Erp/Prt_Grp/Prt_GrpTt.aspx", "table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("DepC",params[1]);
		uniRequest.addLine("Prt_GrpC", params[2]);
		if (params != null && params.length > 0) {
			uniRequest.addLine("q", params[0]);
		}
		try {
			String result = PostRequest.executeRequestAsStringResult(uniRequest);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(this.context,e);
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
		// A null reply shows the ExceptionDialog and adds nothing to the adapter.
		if (result == null) {
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context,context.getResources().getString(R.string.server_error_try_again),context.getString(R.string.sql_error)).show();
				}
			});
			return;
		}
		try {
			ArrayList<SubGroup> aList = new ArrayList<SubGroup>();
			JSONObject jSon = new JSONObject(result);
			JSONArray table = jSon.getJSONArray("Table");
			for (int i = 0; i < table.length(); i++) {
				JSONObject obj = table.getJSONObject(i);
				aList.add(new SubGroup(obj));
			}
			final ArrayList<SubGroup> list = aList;
			// A reply without Table or HasMoreRows lands in the catch below, which shows the same
			// dialog.
			final boolean hasMoreRows = jSon.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				@Override
				public void run() {
					// Rows are appended to the adapter's existing contents.
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.server_error_try_again), context.getString(R.string.sql_error)).show();
				}
			});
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

	}

	@Override
	protected void onPostExecute(Object strings) { super.onPostExecute((String)strings); dismissLoadingDialog(); running = false; }

	@Override
	protected void onPreExecute() { running = true; showLoadingDialog(); }

}
