/*
 * Asks the service endpoint for the price of one item and hands the resulting number to an
 * Updateable. The background step posts the request, reads the Result field as a double, and posts
 * parent.update with it through publishProgress. A null reply or bad JSON shows the error dialog
 * instead. onPreExecute and onPostExecute show and hide the loading dialog and keep the running
 * flag.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.interfaces.Updateable;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPriceLoadTask extends ListAsyncTaskNew  {
	
	Updateable parent = null;
	private boolean running = false;
	
	public ItemPriceLoadTask(Context context, Updateable parent) {
		super(context);
		this.parent = parent;
	}

	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		
		if(result==null){
			showErrorDialog(context);
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				// A missing or non-numeric Result throws JSONException and ends in the error
				// dialog.
				final double p = obj.getDouble("Result");
				
				@SuppressWarnings("unchecked")
				Runnable r = new Runnable(){
				      @Override
				      public void run() {
				    	  parent.update(p);
				      }
				    };
				publishProgress(r);
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorDialog(context);
			}
		}
		
		
		
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}
	
	/**
	 * Needs at least two arguments: p[0] is sent as Idx and p[1] as Prt.
	 */
	private String doInBackground(String... p){
		UniRequest req = new UniRequest("Service/Service.aspx", "getItemPrice");
		req.addLine("Lk", UniRequest.LkC);		
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Idx", p[0]);
		req.addLine("Prt", p[1]);
		
		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);
			return result;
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

	@Override
	protected Object doInBackground(Object[] p) {
		return doInBackground(java.util.Arrays.copyOf(p, p.length, String[].class));
	}
	
	public boolean isRunning(){
		return running;
	}

	@Override
	public void setLastItem(Object item) {

	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute((String)result);
        dismissLoadingDialog();
        
        running = false;
	}
	
	@Override
	protected void onPreExecute(){
		// running stays true from here until onPostExecute, so isRunning reports a load in
		// progress.
		running = true;
		showLoadingDialog();
	}


}
