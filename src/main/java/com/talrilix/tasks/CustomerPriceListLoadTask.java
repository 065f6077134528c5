/*
 * Loads one page of price lists from the server on a worker thread and feeds it into the adapter,
 * using the last row already shown as the paging cursor. onPreExecute sets running and shows the
 * loading dialog. The worker builds the request, posts it, parses the reply into PriceList rows
 * and publishes a runnable that either appends the rows to the adapter or shows an error dialog.
 * onPostExecute hides the dialog and clears running. Call setLastItem before execute to ask for
 * the next page; the cursor is cleared once a reply has been parsed.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.CustomerPriceListAdapter;
import com.talrilix.objects.PriceList;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPriceListLoadTask extends ListAsyncTaskNew {

	CustomerPriceListAdapter adapter = null;
	/**
	 * Paging cursor set by setLastItem; null means the first page is requested.
	 */
	private PriceList last_city = null;
	/**
	 * True from onPreExecute until onPostExecute, read through isRunning.
	 */
	private boolean running=false;
	
	public CustomerPriceListLoadTask(Context context,   CustomerPriceListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	
	@Override
	protected void onPreExecute() {
		running=true;
		showLoadingDialog();
	}

	/**
	 * Builds the request from the shared session values held statically on UniRequest, sorted by
	 * name, and always returns null, so rows reach the adapter only through published runnables.
	 */
	private String doInBackground(String... params) {
		UniRequest req = new UniRequest("Server/Combo/Mhr.aspx","table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Sort", "Nm");

		// The first string param, if any, is sent as the search text q; with none, no q line is
		// added.
		if ((params != null) && (params.length > 0))
			req.addLine("q", params[0]);

		// For a next page the last row's code and name are both sent, e.g. a last price list with
		// code 7 and name Retail gives lastC=7 and SortValue=Retail, matching the name sort above.
		if (last_city != null) {
			req.addLine("lastC", String.valueOf(last_city.getCode()));
			req.addLine("SortValue", last_city.getName());
		}

		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			// If the request throws, the exception is printed and an error dialog is published.
			// last_city is kept.
			postDataBackgroundHandleResult(result);	
		} catch (Exception e) {
			e.printStackTrace();
			postDataBackgroundHandleResult(null);
		}
		return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	/**
	 * Expects a JSON object holding a Table array and a HasMoreRows flag; a missing key or
	 * malformed JSON lands in the catch below.
	 */
	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		
		JSONObject jsonObj;
		// A null reply publishes the error dialog and returns before the try, so the finally block
		// does not run.
		if (result == null) {
			Runnable errorRunnable = new PriceListNullResultRunnable(this);
			publishProgress(errorRunnable);
			return;
		}
		
		try {
			jsonObj = new JSONObject(result);
			JSONArray jsonArr = jsonObj.getJSONArray("Table");

			// Each row becomes one PriceList; an empty Table still publishes an empty list
			// together with the server's HasMoreRows.
			ArrayList data = new ArrayList();
			JSONObject jsonRow;
			for (int i = 0; i < jsonArr.length(); i++) {
				jsonRow = jsonArr.getJSONObject(i);
				PriceList priceObject = new PriceList(jsonRow);
				data.add(priceObject);
			}

			boolean hasMoreRows = jsonObj.getBoolean("HasMoreRows");
			
			Runnable r = new PriceListAddItemsRunnable(this, data,hasMoreRows);
			publishProgress(r);
		}
		catch (JSONException e) {
			e.printStackTrace();
			Runnable errorRunnable = new PriceListJsonErrorRunnable(this);
			publishProgress(errorRunnable);
		}
		finally{
			// Reset as soon as we use it
			last_city = null;
		}
		
	}

	@Override
	protected final void handleBackgroundResult(Object result) {
		postDataBackgroundHandleResult((String)result);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Converts the generic params to String[]; a non-String element throws
		// ArrayStoreException, and a null array fails when its length is read.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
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
	public void setLastItem(Object last_item) {
		// The item must be a PriceList or the cast throws ClassCastException.
		last_city = (PriceList) last_item;
	}
}
