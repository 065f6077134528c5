/*
 * Fetches one page of cities from the server's city endpoint, optionally filtered by a search
 * text, and appends the parsed City objects to a CustomerCityListAdapter. The worker builds a
 * UniRequest, posts it, parses the JSON "Table" array and passes either the adapter update or an
 * error dialog to publishProgress as a Runnable. setLastItem stores the city after which the next
 * page should start; it goes out with the next request and is cleared once that reply is parsed.
 * The running flag is raised in onPreExecute and lowered in onPostExecute, so callers can check
 * isRunning before starting another load.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.ComaxApplication;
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

public class BalanceModelsLoadTask extends ListAsyncTaskNew {
	
	CustomerCityListAdapter adapter	= null;
	/**
	 * Set through setLastItem before execution; when non-null, the next request carries its code
	 * and name so the server can continue after it.
	 */
	private City last_city	= null;
	private boolean running = false;

	 public BalanceModelsLoadTask(Context context, CustomerCityListAdapter adapter) {
	     super(context);
	     this.context = context;
	     this.adapter = adapter;
	    }

	private String doInBackground(String... params) {
		UniRequest uniRequest = new UniRequest("Server/Combo/City.aspx", "table");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        // Sorting by name matches SortValue below, which sends the last city's name as the point
        // to continue from.
        uniRequest.addLine("Sort", "Nm");

        // for search
        if(null != params && params.length > 0) {
        	uniRequest.addLine("q", params[0]);
        }
        
        // Example: with a last city of code 17 and name "Eilat", the request gains lastC=17 and
        // SortValue=Eilat; with null, neither line is added and the first page is requested.
        if(last_city != null) {
        	uniRequest.addLine("lastC", String.valueOf(last_city.getCode()));
        	uniRequest.addLine("SortValue", last_city.getName());
        }
        
        try {
            // A request failure goes to the catch, which logs and shows the error;
            // postDataBackgroundHandleResult then never runs, so last_city stays set.
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
        } catch (Exception ex) {
            logAndShowError(context, ex);
        }
        
        // The return value is always null; the page reaches the adapter through publishProgress
        // instead.
        return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		if(ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) return;
        dismissLoadingDialog();
        running = false;
	}

	private void postDataBackgroundHandleResult(String result) {
		// A null response shows the generic error; this return comes before the try, so last_city
		// is not cleared on this path.
		if (result == null) {
        	Runnable show_error = new Runnable() {
        		@Override
        		public void run() {
        			new ExceptionDialog(context, context.getResources().getString(R.string.error_message_main), 
    	        		context.getString(R.string.error)).show();
        		}
        	};
        	
            publishProgress(show_error);
            return;
        }
        try {
            final JSONObject task_result = new JSONObject(result);
            JSONArray cities = task_result.getJSONArray("Table");
            // Each row of Table becomes one City in the same order; an empty array yields an empty
            // list that is still handed to the adapter.
            final ArrayList<City> list = new ArrayList<City>();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject cityObj = cities.getJSONObject(i);
                City city = new City(cityObj);
                list.add(city);
            }
            // Read after the loop, so a missing HasMoreRows key throws JSONException and no rows
            // reach the adapter even when all of them parsed.
            final boolean hasMoreRows = task_result.getBoolean("HasMoreRows");
            
            // The list and flag are final so this Runnable can capture them; the adapter is
            // touched only inside the Runnable, not directly from the worker.
            publishProgress(new Runnable() {

				@Override
				public void run() {
					adapter.addItems(list);
				    adapter.setHasMoreRows(hasMoreRows);
				}
            	
            });

        } catch (JSONException et) {
            et.printStackTrace();
            Runnable show_error = new Runnable() {
        		@Override
        		public void run() {
        			 new ExceptionDialog(context, context.getString(R.string.error_message_main),
                		context.getString(R.string.error)).show();
        		}
        	};
        	publishProgress(show_error);
        } finally {
        	// Clearing in finally makes a stored last item apply to one parsed response only,
        	// whether parsing succeeded or failed.
        	last_city = null;
        }
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String)result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the Object[] into a String[] so the typed overload can be called; a non-String
		// argument makes Arrays.copyOf throw ArrayStoreException. Example: {"tel"} becomes
		// String[]{"tel"} and is sent as q=tel.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		// When the current activity is destroyed, this returns before dismissing the dialog and
		// before clearing running, so isRunning stays true in that case.
		if(ComaxApplication.getInstance().getCurrentActivity().isDestroyed())
        	return;
        dismissLoadingDialog();
        running = false;
	}

	@Override
	protected void onPreExecute() {
		// Set before the dialog is shown so isRunning reports true from the very start of the
		// load.
		running = true;
		showLoadingDialog();
	}

	@Override
	public void setLastItem(Object o) {
		// Cast without a check, so only a City or null may be passed; any other type throws
		// ClassCastException.
		last_city = (City) o;		
	}
	
}
