/*
 * Fetches the logged-in user's company list from the server on a worker thread and turns each row
 * of the reply's "Table" array into a Category. The parsed list, or an error dialog, is wrapped in
 * a Runnable and handed to publishProgress rather than run on the worker thread. The loading
 * dialog is shown in onPreExecute and dismissed in onPostExecute, whether the request succeeded or
 * not.
 */
package com.talrilix.tasks;

import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Category;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the companies (branches) of the logged-in user for the branch picker. It is the request of
 * BranchSearchTask without a search text, and hands the whole list to the activity.
 */
public class LoadCategoriesTask extends BaseAsyncTask<String> {

	private CategorySelectActivity activity = null;

	public LoadCategoriesTask(CategorySelectActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		UniRequest uniRequest = new UniRequest("Organization/Companies.aspx", "table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Sort", "Kod");

		String result = null;
		try {
			result = PostRequest.executeRequestAsStringResult(uniRequest);
			// Parsed here on the worker thread; the list reaches the activity through
			// publishProgress.
			postDataBackgroundHandleResult(result);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures of the request itself are reported here; failures in parsing the reply are
			// caught in postDataBackgroundHandleResult.
			logAndShowError(context, ex);
		}
		// This is null only when the request threw or returned nothing; a reply that later failed
		// to parse is still returned.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
	}

	private void postDataBackgroundHandleResult(String result) {
		// A missing reply gets the same error dialog as a malformed one, and no list is published.
		if (result == null) {
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.error_message_main),
							context.getString(R.string.error)).show();
				}
			});
			return;
		}
		try {
			JSONObject o = new JSONObject(result);
			JSONArray table = o.getJSONArray("Table");
			final ArrayList<Category> list = new ArrayList<Category>();
			for (int i = 0; i < table.length(); i++) {
				// Every element must be a JSON object; a single non-object row throws
				// JSONException, so no list is published at all.
				list.add(new Category(table.getJSONObject(i)));
			}
			publishProgress(new Runnable() {
				@Override
				public void run() {
					activity.setCategoriesList(list);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.error_message_main),
							context.getString(R.string.error)).show();
				}
			});
		}
	}
}
