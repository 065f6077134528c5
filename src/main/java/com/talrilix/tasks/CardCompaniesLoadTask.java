/*
 * Loads card companies sorted by name, a page at a time, into a CardCompaniesListAdapter.
 * onPreExecute shows the loading dialog and raises the running flag. doInBackground posts the
 * request with an optional search text and the paging cursor, parses the reply, and passes the
 * rows and the more-rows flag to the adapter through publishProgress; onPostExecute then dismisses
 * the dialog. Server and parsing failures are reported as an ExceptionDialog built inside a
 * publishProgress runnable.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CardCompaniesListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CardCompany;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardCompaniesLoadTask extends ListAsyncTaskNew {
	
	CardCompaniesListAdapter adapter = null;
	private CardCompany last_store = null;
	private boolean running = false;

	public CardCompaniesLoadTask(Context context, CardCompaniesListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	/**
	 * The first argument, when present, is sent as the search text q. The method returns null in
	 * every case; results reach the adapter only through publishProgress.
	 */
	private String doInBackground(String ... filter) {
		UniRequest request = new UniRequest("/Server/Combo/AshraiCardCompany.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Sort", "Nm");
		if (filter != null && filter.length > 0) {
			request.addLine("q", filter[0]);
		}
		// The cursor pairs the last company's code with its name, which matches the Nm sort, so
		// the server continues after that name.
		if (last_store != null) {
			request.addLine("lastC", last_store.getCode().toString());
			request.addLine("SortValue", last_store.getName());
		}
		try {
			String result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}
	
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
        running = false;
	}
	
	private void postDataBackgroundHandleResult(String result) {
		if(result == null) {
			publishProgress(new Runnable() {
				
				@Override
				public void run() {
					(new ExceptionDialog(context, context.getResources().getString(R.string.received_result_from_server_is_invalid), context.getString(R.string.please_try_again))).show();
				}
			});
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			JSONArray stores = object.getJSONArray("Table");
			final ArrayList<CardCompany> list = new ArrayList<>();
			for (int i = 0; i < stores.length(); i++) {
				JSONObject store_object = stores.getJSONObject(i);
				CardCompany store = new CardCompany(store_object);
				list.add(store);
			}
			// Read before the adapter is touched: a reply without this flag goes to the catch, and
			// no rows are added.
			final boolean hasMoreRows = object.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				@Override
				public void run() {
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new Runnable() {
				@Override
				public void run() {
					(new ExceptionDialog(context, context.getString(R.string.received_result_from_server_is_invalid), context.getString(R.string.please_try_again))).show();
				}
			});
		}finally {
			// Clears the cursor after every reply, so the next run starts at the first page unless
			// setLastItem is called again.
			last_store = null;
		}
	}

	@Override
	protected final void handleResult(final Object object) {
			postDataBackgroundHandleResult((String) object);
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return doInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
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
		last_store = (CardCompany) item;
	}
}
