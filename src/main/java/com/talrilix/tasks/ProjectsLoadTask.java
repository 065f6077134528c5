package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.ProjectListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Project;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the projects of the selected customer into the adapter, sorted by name. A later
 * page is chosen by calling setLastItem before running; that position is used by one request only.
 */
public class ProjectsLoadTask extends ListAsyncTaskNew<String> {

	private ProjectListAdapter adapter = null;
	private Project last_project = null;
	private boolean running = false;

	public ProjectsLoadTask(Context context, ProjectListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	/**
	 * params[0], when given, is the search text sent as "q".
	 */
	@Override
	protected String doInBackground(String... params) {
		UniRequest req = new UniRequest("Server/Combo/Projects.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("idxC", UniRequest.getCustomerCode());
		req.addLine("Sort", "Nm");
		if (params != null && params.length > 0) {
			req.addLine("q", params[0]);
		}
		// Paging key for the next page, matching the "Nm" sort: the last shown project's name,
		// with its code to separate equal names.
		if (last_project != null) {
			req.addLine("lastC", String.valueOf(last_project.getCode()));
			req.addLine("SortValue", last_project.getName());
		}

		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			logAndShowError(context, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String data) {
		if (data == null) {
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.exceptions_no_responses_link),
							context.getString(R.string.exceptions_exception_title)).show();
				}
			});
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONArray table = json.getJSONArray("Table");
			final ArrayList<Project> projects = new ArrayList<Project>();
			for (int i = 0; i < table.length(); i++) {
				projects.add(new Project(table.getJSONObject(i)));
			}
			// Read after the whole array parses, so a reply without HasMoreRows adds nothing.
			final boolean hasMoreRows = json.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				@Override
				public void run() {
					adapter.addItems(projects);
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.exceptions_no_responses_link),
							context.getString(R.string.exceptions_exception_title)).show();
				}
			});
		} finally {
			last_project = null;
		}
	}

	/**
	 * True from onPreExecute until onPostExecute finishes.
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setLastItem(Object item) {
		last_project = (Project) item;
	}
}
