/*
 * Searches companies on the server by a query string and hands the parsed results, as Category
 * objects, to the CategorySelectActivity that started the task. The worker posts the request,
 * turns the reply into exactly one Runnable (the list update or an error dialog) and publishes it
 * so it runs on the progress callback. It keeps its own WaitDialog, created in onPreExecute and
 * dismissed in onPostExecute, in place of the base class's showLoadingDialog and
 * dismissLoadingDialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.objects.Category;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchSearchTask extends BaseAsyncTask{
	
	/**
	 * Shadows the private spinner of BaseAsyncTask; a new dialog is made for each execution.
	 */
	private WaitDialog loading = null;

	public BranchSearchTask(Context context) {
		super(context);
	}

	private String doInBackground(String... params) {

        UniRequest uniRequest = new UniRequest("Organization/Companies.aspx", "table");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Sort", "Kod");
        // params[0] is read before the try, so executing with no argument throws out of the worker
        // instead of showing the error dialog.
        uniRequest.addLine("q", params[0]);

        try {
            // Failures of the request itself are caught here and shown through logAndShowError;
            // parsing problems are handled inside postDataBackgroundHandleResult.
            String result = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(result);
        } catch (Exception ex) {
        	ex.printStackTrace();
            logAndShowError(context, ex);
        }
        
        return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		if (ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) return;
        loading.dismiss();
	}

	private void postDataBackgroundHandleResult(String result) {
		// Each branch below assigns a single-element array, so exactly one Runnable is published
		// per reply.
		Runnable[] progress = null;
		
        if (result == null) {
        	progress = new Runnable[] {
        		new Runnable() {
	        		@Override
	        		public void run() {
	        			new ExceptionDialog(context, context.getResources().getString(R.string.error_message_main), 
		        		context.getString(R.string.error)).show();
	        		}
	        	}
        	}; 
            
        } else {
        	try {
			 	JSONObject o = new JSONObject(result);
			    JSONArray table = o.getJSONArray("Table");
			    final ArrayList<Category> list = new ArrayList<Category>();
			
			    // Each row of Table becomes one Category in order; an empty Table produces an
			    // empty list.
			    for (int i = 0; i < table.length(); i++) {
			        JSONObject branch = table.getJSONObject(i);
			        Category category = new Category(branch);
			        list.add(category);
			    }
			   
			    progress = new Runnable[]{
			   		new Runnable() {
			   			@Override
			   			public void run() {
			   				// The task's context must be a CategorySelectActivity, otherwise the
			   				// cast throws ClassCastException when this Runnable runs.
			   				CategorySelectActivity.class.cast(context).setCategoriesList(list);
			   			}
			   		}
			    };
			} catch (JSONException et) {
			    et.printStackTrace();
			    progress = new Runnable[]{
			    	new Runnable() {
			    		@Override
			    		public void run() {
			    			new ExceptionDialog(context, context.getString(R.string.error_message_main), 
			    					context.getString(R.string.error)).show();
			    		}
			    	}
			    };
			} 
        }
        
        // Publishing once at the end sends all three outcomes down a single path to the progress
        // callback.
        publishProgress(progress);
	}

	@Override
	protected final void handleResult(Object o) {
		// The Object is cast to String, so only a String or null may be passed.
		postDataBackgroundHandleResult((String)o);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Narrows the Object[] to String[] for the typed overload; a non-String argument makes
		// Arrays.copyOf throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		// Dismissal is skipped when the current activity is already destroyed.
		if(ComaxApplication.getInstance().getCurrentActivity().isDestroyed())
        	return;
        loading.dismiss();
	}

	@Override
	protected void onPreExecute() {
		// A fresh dialog is made on every execution, using the task's context.
		loading = new WaitDialog(context);
		loading.show();
	}
}
