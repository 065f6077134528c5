/*
 * Fetches order-summary parameters for document type 616 on a background thread and hands them to
 * the summary fragment. doInBackground builds the request from static session values in UniRequest
 * plus an optional date, posts it, and passes the raw reply to postDataBackgroundHandleResult.
 * That method parses the "Params" object into OrderDetailParams. The UI work, either
 * fragment.startCalculate or an error dialog, is wrapped in Runnables sent through
 * publishProgress, whose updates AsyncTask delivers on the UI thread. onPreExecute shows a loading
 * dialog and sets running; onPostExecute dismisses it and clears running.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.fragments.SummaryOrdersFragment;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;



public class SummaryLoadTask extends ListAsyncTaskNew {

	/**
	 * Receives the parsed parameters; startCalculate is called on it only after a reply parses.
	 */
	SummaryOrdersFragment fragment = null;
	private boolean running = false;

	@Override
	public void setLastItem(Object current_last_item) {
	}

	public SummaryLoadTask(Context context, SummaryOrdersFragment fragment,ExistingOrderDetailsDialog dialog) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class throws ArrayStoreException if any element is not a
		// String, so callers must pass only Strings or nulls.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	/**
	 * Always returns null. The outcome reaches the UI only through publishProgress, so
	 * onPostExecute just tidies up.
	 */
	private String doInBackground(String... params) {

		UniRequest request = new UniRequest("/Erp/Doc616/Start.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("DocType", "616");
		request.addLine("Company", UniRequest.branch.getC());
		// Sends the customer code of the first locally stored catalog customer, or "0" when the
		// local table is empty.
		request.addLine("idxC", CatalogCustomerDataSource.getInstance().count()>0? CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC()+"":"0");

		if (params.length > 0 && params[0] != null) {
			
			// Sent only when a first argument exists and is non-null; otherwise the request
			// carries no date.
			request.addLine("DateDoc", params[0]);
		}
		
		try {
			String result = PostRequest.executeRequestAsStringResult(request);
			// Errors thrown by the request are printed and show the error dialog, as does a null
			// or unparsable response.
			postDataBackgroundHandleResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			postDataBackgroundHandleResult(null);
		}
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}
	
	
	
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		
		if (result == null) {
			
			publishProgress(new Runnable() {
				public void run() {
						new ExceptionDialog(
							context,
							context.getResources().getString(R.string.error),
							context.getString(R.string.general_error_message)
						).show();
					
				}
			});
		
		} else {
			
			try {
				// A reply that is not JSON, or has no "Params" object, throws JSONException and
				// ends in the generic error dialog below.
				JSONObject obj = new JSONObject(result);
				JSONObject params = obj.getJSONObject("Params");
				// Declared final so the anonymous Runnable can capture it.
				final OrderDetailParams final_params = new OrderDetailParams(params);
				
				publishProgress(new Runnable() {
					public void run() {
							fragment.startCalculate(final_params);
						
					}
				});
			
			} catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable() {
					public void run() {
						new ExceptionDialog(
							context,
							context.getString(R.string.error),
							context.getString(R.string.general_error_message)
						).show();
					}
				});
			}
		}
	}
	public void setMeeting(Meeting meeting) {
		
	}
	public boolean isRunning() {
		return this.running;
	}
	@Override
	protected void onPreExecute () {
		this.running = true;
		showLoadingDialog();

	}
	@Override
	protected final void handleResult(Object result) {
		// Routes the base class's result hook to the private handler, which itself calls
		// super.handleResult first.
		postDataBackgroundHandleResult((String) result);
	}

}
