/*
 * Loads one page of suppliers sorted by name into a list adapter, optionally filtered by a search
 * query. A caller may pass the last shown supplier through setLastItem, and its code and name are
 * then sent as lastC and SortValue. The reply's "Table" rows become Supplier objects, which a
 * publishProgress Runnable passes to the adapter together with the HasMoreRows flag. The running
 * flag and a loading dialog span onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuppliersLoadTask extends ListAsyncTaskNew {

	SuppliersListAdapter adapter = null;
	
	/**
	 * Paging cursor for one run. It is cleared in the finally block once a reply is parsed or
	 * fails to parse; a null reply returns before that block and leaves it set.
	 */
	private Supplier last_supplier = null;
	
	private boolean running = false;
	

	@Override
	public void setLastItem(Object last_item) {
		this.last_supplier = (Supplier)last_item;
	}
	
	public SuppliersLoadTask(Context context, SuppliersListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
	
		UniRequest request = new UniRequest("Spk/Spk.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Sort", "Nm");
		// Only the first argument is used, as the search text "q"; with no arguments no q is sent.
		if (params != null && params.length > 0) {
			
			request.addLine("q", params[0]);
		}
		if (last_supplier != null) {
			
			request.addLine("lastC", last_supplier.getCode().toString());
			request.addLine("SortValue", last_supplier.getName());
		}
		
		try {
			
			String result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
			return result;
		
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context,e);
			return null;
		}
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
			showErrorDialog(context);
			return;
		}
			
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONArray SuppliersJson = obj.getJSONArray("Table");
			
			// Built on the background thread and declared final so the Runnable can capture it.
			final ArrayList<Supplier> arr = new ArrayList<Supplier>();
			
			for (int i = 0; i < SuppliersJson.length(); i++) {
				JSONObject supplier = SuppliersJson.getJSONObject(i);
				arr.add(new Supplier(supplier));
				
			}
			// A missing HasMoreRows throws JSONException after the rows were built, so none of
			// them reach the adapter.
			final boolean HasMoreRows = obj.getBoolean("HasMoreRows");
			
			publishProgress(new Runnable() {
				@Override
				public void run() {
					adapter.addItems(arr);
					adapter.setHasMoreRows(HasMoreRows);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			last_supplier = null;
		}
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
		postDataBackgroundHandleResult((String) result);
	}

}
