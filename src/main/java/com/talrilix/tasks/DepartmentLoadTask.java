/*
 * Loads a page of departments from the server into a DepartmentListAdapter, optionally filtered by
 * a query string. doInBackground posts the request and, on success, passes the raw reply to
 * postDataBackgroundHandleResult. That method parses the Table array into Department objects and
 * queues an adapter update or an error dialog through publishProgress. A loading dialog and the
 * running flag span onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Department;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentLoadTask extends ListAsyncTaskNew {

	DepartmentListAdapter adapter = null;
	private boolean running = false;

	public DepartmentLoadTask(Context context, DepartmentListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	private String doInBackground(String... params) {
		UniRequest req = new UniRequest("/Erp/Dep/Ind_Dep.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		// The first parameter, when present, is sent as q. A call with no parameters asks for the
		// unfiltered list.
		if (params != null && params.length > 0) {
			req.addLine("q", params[0]);
		}
		try {
			String string = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(string);
			// The raw reply is also returned, so onPostExecute receives it after the adapter
			// update has been queued.
			return string;
		} catch (Exception e) {
			
			e.printStackTrace();
			// On a failed request the handler is not called, so no parsing dialog is queued.
			// logAndShowError reports the failure instead, and null is returned.
			logAndShowError(context, e);
		}
		return null;

	}

	@Override
	protected void onPreExecute() {
		this.running = true;
		showLoadingDialog();

	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;

	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result != null) {
			try {

				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("Table");

				// Rows are appended to the adapter rather than replacing its contents, so
				// successive runs extend the list.
				final ArrayList<Department> lastStore = new ArrayList<Department>();
				int count = jsonArray.length();

				for (int i = 0; i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					lastStore.add(new Department(item));
				}
				// Read after the loop but before publishing. If HasMoreRows is missing, the
				// JSONException discards every parsed row and only the error dialog appears. For
				// example, a reply with three rows and no flag adds nothing.
				final boolean hasMoreRows = json.getBoolean("HasMoreRows");
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						adapter.addItems(lastStore);
						adapter.setHasMoreRows(hasMoreRows);

					}
				} });
			} catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						new ExceptionDialog(context,
								context.getString(R.string.error_parsing),
								context.getString(R.string.post_error)).show();
					}
				} });

			}
		} else {

			publishProgress(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources()
							.getString(R.string.error_parsing), context
							.getString(R.string.post_error)).show();
				}
			} });
		}

	}

	@Override
	protected final void handleResult(Object object) {
		String result = (String) object;
		postDataBackgroundHandleResult(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class selects the String overload. Any non-String argument
		// throws ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	public void setLastItem(Object lastStore) {
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}

}
