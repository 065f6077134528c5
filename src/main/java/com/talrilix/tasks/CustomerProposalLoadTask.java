/*
 * Loads pages of the current customer's open documents of type 612, sorted by date, and appends
 * them to the adapter. It runs the same running flag, loading dialog and published-runnable flow
 * as the other list tasks. There is no search text, and the cursor is only the last document's
 * date. A failed request goes to logAndShowError instead of the null-result dialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.CustomerProposalListAdapter;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProposalLoadTask extends ListAsyncTaskNew {

	CustomerProposalListAdapter adapter = null;
	/**
	 * Paging cursor set by setLastItem; null means the first page.
	 */
	private CustomerDocument last_order = null;
	private boolean running=false;
	
	public CustomerProposalLoadTask(Context context,   CustomerProposalListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	
	@Override
	protected void onPreExecute() {
		running=true;
		showLoadingDialog();
		
	}

	/**
	 * The params are never read; the customer code comes from UniRequest.customer, which must be
	 * non-null here.
	 */
	private String doInBackground(String... params) {
		// Send request
		UniRequest req = new UniRequest("Erp/OpenOrders.aspx","table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());

		req.addLine("idxC", UniRequest.customer.getCode());
		req.addLine("DocType", "612");
		req.addLine("Sort", "Date");

		// SortValue carries only the last document's date, with no code, unlike the other list
		// tasks.
		if (last_order != null) {
			req.addLine("SortValue", last_order.getDate());
		}

		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);	
		} catch (Exception e) {
			e.printStackTrace();
			// On failure postDataBackgroundHandleResult is not called, so last_order is not
			// cleared and no runnable is published from here.
			logAndShowError(context,e);
		}
		return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	/**
	 * Same reply shape as the other list tasks: a Table array of rows plus a HasMoreRows flag.
	 */
	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		
		JSONObject jsonObj;
		if (result == null) {
			Runnable errorRunnable = new ProposalNullResultRunnable(this);
			publishProgress(errorRunnable);
			return;
		}
		
		
		try {
			jsonObj = new JSONObject(result);
			JSONArray jsonArr = jsonObj.getJSONArray("Table");

			ArrayList data = new ArrayList();
			JSONObject jsonRow;
			for (int i = 0; i < jsonArr.length(); i++) {
				jsonRow = jsonArr.getJSONObject(i);
				CustomerDocument orderObject = new CustomerDocument(jsonRow);
				data.add(orderObject);
			}

			boolean hasMoreRows = jsonObj.getBoolean("HasMoreRows");
			
			Runnable r = new ProposalAddItemsRunnable(this, data,hasMoreRows);
			publishProgress(r);
		}
		catch (JSONException e) {
			e.printStackTrace();
			Runnable errorRunnable = new ProposalJsonErrorRunnable(this);
			publishProgress(errorRunnable);
		}
		finally{
			// Reset as soon as we use it
			last_order = null;
		}
		
	}
	
	@Override
	protected final void handleBackgroundResult(Object result) {
		postDataBackgroundHandleResult((String)result);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Called with no arguments, so anything passed to execute is dropped.
		return doInBackground();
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
		// The item must be a CustomerDocument or the cast throws ClassCastException.
		last_order = (CustomerDocument) last_item;
	}
}
