/*
 * Deprecated task that fetches the starting parameters for document type 616 and stores them in
 * the static UniRequest.params. The request names the current branch, UniRequest.customer's code
 * when one is set, and an optional document date. The "Params" object of the response becomes an
 * OrderDetailParams. A null or unparsable response queues an error dialog through publishProgress.
 * Unlike the customer list tasks, it shows no loading dialog and does no paging.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DefaultStoreFirstLoadTask extends ListAsyncTaskNew {
	private Object window = null;
	private boolean running = false;

	public DefaultStoreFirstLoadTask(Context context) {
		super(context);
	}

	private String doInBackground(String... params) {
		UniRequest request = new UniRequest("/Erp/Doc616/Start.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("DocType", "616");
        request.addLine("Company", UniRequest.branch.getC());
		// Sends "0" as idxC when no customer is selected.
		request.addLine("idxC", UniRequest.customer == null ? "0"
				: UniRequest.customer.getCode());
		// The first argument, when non-null, is the document date.
		if (params.length > 0) {
			if (params[0] != null) {
				request.addLine("DateDoc", params[0]);
			}
		}
		if (params.length > 0) {
			String paramsString = "" + params[0] + " " + UniRequest.customer;

		}
		try {
			String jsonResult = PostRequest
					.executeRequestAsStringResult(request);
			// Results reach callers only through UniRequest.params. The method returns null in
			// every case, and request failures are printed without a dialog.
			postDataBackgroundHandleResult(jsonResult);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void onPostExecute(String json_result) {
		super.onPostExecute(json_result);
		running = false;
	}

	private void postDataBackgroundHandleResult(String json_result) {
		super.handleResult(json_result);
		if (json_result != null) {
			try {
				final JSONObject jsonObject = new JSONObject(json_result);
                final JSONObject params = jsonObject.getJSONObject("Params");
				// Overwrites any previously loaded params. On a JSON error the old value stays.
				UniRequest.params = new OrderDetailParams(params);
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
			}
		} else {
			this.publishProgress(new Runnable() {

				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources()
							.getString(R.string.JSONExceptionTitle), context
							.getString(R.string.connectionExErrorMsg)).show();
				}
			});
			return;
		}
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] query) {
		// Same String[] conversion as the list tasks; non-String arguments throw
		// ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(query, query.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object json_string) {
		super.onPostExecute((String) json_string);
		running = false;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Ignores the item, since the request carries no paging fields.
	 */
	@Override
	public void setLastItem(Object item) {
	}

	/**
	 * Accepts a meeting and does nothing with it.
	 */
	public void setMeeting(Meeting selectedMeeting) {
	}

}
