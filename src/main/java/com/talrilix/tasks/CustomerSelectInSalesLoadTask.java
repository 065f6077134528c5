/*
 * Loads pages of customers sorted by name, with optional search text, and appends them to the
 * adapter. The flow matches the other list tasks: onPreExecute sets running and shows the dialog,
 * the worker posts and parses, a published runnable updates the adapter, and onPostExecute clears
 * running. setLastItem supplies the last customer as the cursor for the next page.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.objects.Customer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSelectInSalesLoadTask extends ListAsyncTaskNew {
	
	CustomerListAdapter adapter = null;
	private Customer last_customer = null;
	private boolean running=false;

	public CustomerSelectInSalesLoadTask(Context context,   CustomerListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	protected void onPreExecute() {
		running=true;
		showLoadingDialog();
	}
	
	/**
	 * Unlike the other list tasks, this returns the raw reply string on success, so onPostExecute
	 * receives it; it returns null after a failure.
	 */
	private String doInBackground(String... params) {
		UniRequest req = new UniRequest("Server/Combo/Idx_Lk.aspx","table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Sort", "Nm");

		if ((params != null) && (params.length > 0 + 0))
			req.addLine("q", params[0]);

		// The code is sent as returned, e.g. a last customer with code 105 and name Baker gives
		// lastC=105 and SortValue=Baker.
		if (last_customer != null) {
			req.addLine("lastC", last_customer.getCode());
			req.addLine("SortValue", last_customer.getName());
		}

		try {
		    String result = PostRequest.executeRequestAsStringResult(req);
		    postDataBackgroundHandleResult(result);	
		    return result;
		} catch (Exception e) {
			e.printStackTrace();
			// The cursor is kept on failure because the parse step that clears it never runs.
			logAndShowError(context,e);
		} 
		return null;
		
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);

		dismissLoadingDialog();
		running = false;
	}
	
	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		
		JSONObject jsonObj;
		if (result == null) {
			Runnable errorRunnable = new SelectInSalesNullResultRunnable(this);
			publishProgress(errorRunnable);
			return;
		}
		
		try {
			jsonObj = new JSONObject(result);
			JSONArray jsonArr = jsonObj.getJSONArray("Table");

			// Each row becomes one Customer; an empty Table publishes an empty list with the
			// server's HasMoreRows.
			ArrayList data = new ArrayList();
			JSONObject jsonRow;
			for (int i = 0; i < jsonArr.length(); i++) {
				jsonRow = jsonArr.getJSONObject(i);
				Customer com = new Customer(jsonRow);
				data.add(com);
			}

			boolean hasMoreRows = jsonObj.getBoolean("HasMoreRows");
			
			Runnable r = new SelectInSalesAddItemsRunnable(this, data,hasMoreRows);
			publishProgress(r);
		}
		catch (JSONException e) {
			e.printStackTrace();
			Runnable errorRunnable = new SelectInSalesJsonErrorRunnable(this);
			publishProgress(errorRunnable);
		}
		finally{
			// Reset as soon as we use it
			last_customer = null;
		}
		
	}

	@Override
	protected final void handleBackgroundResult(Object result) {
		postDataBackgroundHandleResult((String)result);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// The same Object[] to String[] conversion as the price list task, with the same
		// ArrayStoreException on non-String elements.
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
		// The item must be a Customer or the cast throws ClassCastException.
		last_customer = (Customer) last_item;
	}
}
