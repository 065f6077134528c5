/*
 * Fetches a filtered, Nm-sorted page of cities from the Combo/City endpoint and appends the parsed
 * City rows to a CustomerCityListAdapter. A city stored through setLastItem adds paging fields to
 * the next request only. The worker thread posts the request and parses the reply. The adapter
 * update, or an ExceptionDialog, is sent back through publishProgress. isRunning is true from
 * onPreExecute until onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerCityListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.City;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCityLoadTask extends ListAsyncTaskNew {
	
	CustomerCityListAdapter adapter = null;
	
	/**
	 * Holds the city whose code and name mark where the next request continues. It is reset after
	 * each parsed reply.
	 */
	private City last_city = null;
	
	private boolean running = false;
	
	public CustomerCityLoadTask(Context context, CustomerCityListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	/**
	 * load cities list
	 */
	private String doInBackground(String...filter) {
		
		final UniRequest req = new UniRequest(
				"Server/Combo/City.aspx",
				"table");
		
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
    	req.addLine("Sort", "Nm");
    	
    	// Only the first argument is used as the search text. Further arguments are ignored.
    	if (filter != null && filter.length > 0) {
    		req.addLine("q", filter[0]);
    	}
    	
		// A null last_city, the state after construction or after a parse, leaves out lastC and
		// SortValue.
		if (last_city != null) {
			
			req.addLine("lastC", String.valueOf(last_city.getCode()));
			
			req.addLine("SortValue", last_city.getName());
			
		}
		
    	try {
    		// The reply is parsed before this method returns, so the adapter Runnable is queued
    		// before onPostExecute runs.
    		final String s = PostRequest.executeRequestAsStringResult(req);
    		postDataBackgroundHandleResult(s);
    		return s;
        } catch (Exception e) {
        	e.printStackTrace();
        	logAndShowError(this.context, e);
        }
		return null;
	}
	
	
	private void onPostExecute(final String result) {

		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
		
	}
	
	
	private void postDataBackgroundHandleResult(String data) {
		super.handleResult(data);
		// Covers a request that returned no body. The early return skips the finally block, so
		// last_city is not reset.
		if (data == null) {
			publishProgress(new Runnable[] { new Runnable() {
				public void run() {
					new ExceptionDialog(
                    		context, 
                    		context.getResources().getString(R.string.exceptions_exception_title), 
                    		context.getString(R.string.exceptions_no_responses_link)).show();
					
				}
			} });
			return;
		}
		
		try {
			final JSONObject json = new JSONObject(data);
				final JSONArray cityArray = json.getJSONArray("Table");
			
			final ArrayList<City> cityList = new ArrayList<City>();
		
			// An element that is not a JSON object makes getJSONObject throw. That discards the
			// whole page, not just the one row.
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject oItem = cityArray.getJSONObject(i);
				final City city = new City(oItem);
				cityList.add(city);    			
			}
			
			// A reply without HasMoreRows also ends in the error dialog, and no cities are added.
			final boolean hasMoreRows = json.getBoolean("HasMoreRows");
			
			// publish "add items task", run on UI thread
			publishProgress(new Runnable[] { new Runnable() {					
				public void run() {
					adapter.addItems(cityList);
					adapter.setHasMoreRows(hasMoreRows);
				}
			} });
						
		} catch (final JSONException e) {
			
			e.printStackTrace();
			publishProgress(new Runnable[] { new Runnable() {
				public void run() {
					new ExceptionDialog(
                    		context, 
                    		context.getString(R.string.exceptions_exception_title), 
                    		context.getString(R.string.exceptions_no_responses_link)).show();
				}
			} });			
			
		
		} finally {
			
			// Reset whether parsing succeeded or failed, so a stale city is never reused on a
			// later page.
			last_city = null;
			
		}
		
	}
	
	@Override
	protected final void handleResult(Object data) {
		postDataBackgroundHandleResult((String) data);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// A non-String parameter fails here with ArrayStoreException before any request is built.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Hides the loading dialog that onPreExecute showed, then lets isRunning report false.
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
		last_city = (City) item;
	}
	
}
