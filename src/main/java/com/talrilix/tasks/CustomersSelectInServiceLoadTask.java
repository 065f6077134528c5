/*
 * Follows the same flow as CustomersLoadTask but calls "Server/Combo/Idx_LkShivuk.aspx", sorted by
 * customer code and filtered by search text, serial item, phone number and open date. Rows under
 * "Table" become Customer objects that are queued through publishProgress to be added to the
 * adapter along with the HasMoreRows flag. A null or malformed response queues an error dialog
 * instead. last_customer carries the paging cursor from setLastItem to the next request, and
 * running tracks the span between onPreExecute and onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Customer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersSelectInServiceLoadTask extends ListAsyncTaskNew {
	CustomerListAdapter adapter = null;
	private Customer last_customer = null;
	private boolean running = false;

	public CustomersSelectInServiceLoadTask(Context context,
			CustomerListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	private String doInBackground(String... query) {
		UniRequest request = new UniRequest("Server/Combo/Idx_LkShivuk.aspx",
				"table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Sort", "C");
		// When arguments are given there must be at least four. The three filters after the search
		// text are sent only when non-null and non-empty, so {"x", "", "555", null} sends q=x and
		// PhoneNUmber=555.
		if (query != null && query.length > 0) {
			request.addLine("q", query[0]);
			if (query[1] != null && !query[1].isEmpty()) {
				request.addLine("SerialItem", query[1]);
			}
			if (query[2] != null && !query[2].isEmpty()) {
				request.addLine("PhoneNUmber", query[2]);
			}
			if (query[3] != null && !query[3].isEmpty()) {
				request.addLine("OpenDate", query[3]);
			}
		}
		// Both lastC and SortValue take the code because this endpoint sorts by "C".
		if (last_customer != null) {
			request.addLine("lastC", last_customer.getCode());
			request.addLine("SortValue", last_customer.getCode());
		}
		try {
			String jsonResult = PostRequest
					.executeRequestAsStringResult(request);
			// Parsing happens on the worker thread before the raw text is returned to
			// onPostExecute.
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
				// getBoolean throws if HasMoreRows is absent, which discards the rows already
				// built and falls through to the error dialog.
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
				// Runs after success or a parse error. A null response returns earlier and keeps
				// the cursor.
				last_customer = null;
			}
		}
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] query) {
		// Throws ArrayStoreException if any argument is not a String.
		return doInBackground(java.util.Arrays.copyOf(query, query.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object json_string) {
		super.onPostExecute((String) json_string);
		// Hides the loading dialog shown in onPreExecute whether or not the load succeeded.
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
