/*
 * Loads one page of agents for a CustomerAgentListAdapter, optionally filtered by a search string
 * and continuing after a remembered agent. The request and the JSON parsing both run on the worker
 * thread. Adapter updates and error dialogs go to publishProgress as Runnables. The running flag
 * is set in onPreExecute and cleared in onPostExecute, so callers can check isRunning before
 * starting another load.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CustomerAgentListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Agent;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAgentLoadTask extends ListAsyncTaskNew {
	
	CustomerAgentListAdapter adapter = null;
	
	/**
	 * Set through setLastItem before execute and cleared once a reply has been parsed, so it
	 * applies to a single request only.
	 */
	private Agent last_agent = null;
	
	private boolean running = false;
	
	public CustomerAgentLoadTask(Context context, CustomerAgentListAdapter adapter) {
		
		super(context);
		
		this.adapter = adapter;
		
	}
	
	/**
	 * execute("ab") sends q=ab. With no arguments the filter array is empty, so no q line is
	 * added.
	 */
	private String doInBackground(String...filter) {
		
		final UniRequest req = new UniRequest(
				"Server/Combo/Sochen.aspx",
				"table");
		
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
    	req.addLine("Sort", "Nm");
    	
    	if (filter != null && filter.length > 0) {
    		
    		req.addLine("q", filter[0]);
    		
    	}
    	
		// The code and name of the remembered agent go out as lastC and SortValue next to Sort=Nm.
		// Without setLastItem neither line is sent.
		if (last_agent != null) {
			
			req.addLine("lastC", String.valueOf(last_agent.getCode()));
			
			req.addLine("SortValue", last_agent.getName());
			
		}
		
    	try {
    		
    		// On any exception the reply is never parsed, null is returned and last_agent keeps
    		// its value.
    		final String s = PostRequest.executeRequestAsStringResult(req);
    		
    		postDataBackgroundHandleResult(s);
    		
    		return s;
    		
        } catch (Exception e) {
        	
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
		
		// This return comes before the try block, so the finally clause does not run and
		// last_agent stays set.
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
			
				final JSONArray agentsArray = json.getJSONArray("Table");
			
			final ArrayList<Agent> agentList = new ArrayList<Agent>();
		
			for (int i = 0; i < agentsArray.length(); i++) {
				
				JSONObject oItem = agentsArray.getJSONObject(i);
				
				final Agent agent = new Agent(oItem);
				
				agentList.add(agent);    			
				
			}
			
			// If the HasMoreRows key is missing, this throws JSONException. The agents already
			// collected then never reach the adapter, and the error dialog is shown instead.
			final boolean hasMoreRows = json.getBoolean("HasMoreRows");
			
			// The adapter is changed only inside this Runnable, which publishProgress delivers to
			// the UI thread instead of running it on the worker thread.
			publishProgress(new Runnable[] { new Runnable() {					
				
				public void run() {
					
					adapter.addItems(agentList);
					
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
			
			// Runs after a successful parse and after a JSONException alike, so a later execute
			// without setLastItem sends no paging lines.
			last_agent = null;
			
		}
		
	}
	
	@Override
	protected final void handleResult(Object data) {
		
		postDataBackgroundHandleResult((String) data);
		
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		// Copies the raw params into a String[] for the typed overload. A non-String argument
		// makes the copy throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
		
	}
	
	public boolean isRunning() {
		
		return running;
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		// Calls the base onPostExecute directly, then hides the loading dialog and clears running.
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
		last_agent = (Agent) item;
	}
	
}
