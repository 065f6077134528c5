/*
 * Fetches one invoice by its counter and passes the result to an Updateable. With one argument the
 * request is for the current customer; with a second argument it is for the current supplier. The
 * background step posts the request and parses the reply at once. If the first Table row has a
 * numeric C it becomes an Invoice; otherwise every row becomes a Product and that list is passed
 * instead. Updates and error dialogs are wrapped in Runnables and handed to publishProgress, and
 * the pre- and post-execute steps show and hide the loading dialog and track running.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Invoice;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailsLoadTask extends ListAsyncTaskNew {

	private boolean running = false;
	Updateable parent = null;
	
	public InvoiceDetailsLoadTask(Context context, Updateable parent) {
		super(context);
		this.parent = parent;
	}
	
	/**
	 * A null result means the request gave nothing back, so the error dialog is posted instead of
	 * an update.
	 */
	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		
		if(result==null){
			@SuppressWarnings("unchecked")
			Runnable r = new Runnable() {
			      @Override
			      public void run() {
			    	  String title = context.getResources().getString(R.string.error_title);
			    	  String message = context.getString(R.string.protocol_error_message);
						
						ExceptionDialog dlg = new ExceptionDialog(context, title, message);
						dlg.show();
				  }
				};
        	publishProgress(r);
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray arr = obj.getJSONArray("Table");				
				// An empty Table throws JSONException here, which ends in the protocol error
				// dialog below.
				JSONObject row = arr.getJSONObject(0);
				try {
					// a row without "C" is read as a product list
					row.getLong("C");
					final Invoice data = new Invoice(row);
					
					@SuppressWarnings("unchecked")
					Runnable r = new Runnable() {
					      @Override
					      public void run() {
					    	  parent.update(data);
					      }
					    };
	        		publishProgress(r);
						
				}catch (Exception ex){
					// A JSONException while reading these rows is not caught here and falls to the
					// outer catch.
					final ArrayList<Product> data = new ArrayList<Product>();
					for(int i=0;i<arr.length();i++){
						JSONObject row2 = arr.getJSONObject(i);
						data.add(new Product(row2));
					}
					@SuppressWarnings("unchecked")
					Runnable r = new Runnable() {
					      @Override
					      public void run() {
					    	  parent.update(data);
					      }
					    };
	        		publishProgress(r);	
				}
			} catch (JSONException e) {
				e.printStackTrace();
				@SuppressWarnings("unchecked")
				Runnable r = new Runnable() {
				      @Override
				      public void run() {
				    	  String title = context.getString(R.string.error_title);
							String message = context.getString(R.string.protocol_error_message);
							
							ExceptionDialog dlg = new ExceptionDialog(context, title, message);
							dlg.show();
				      }
				    };
        		publishProgress(r);
			}
		}
		
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	private String doInBackground(String... p){
		
		UniRequest req;
		
		// Two or more arguments select the supplier endpoint and the supplier's code; one argument
		// selects the customer endpoint and code. p[0] is always required, as it is sent as the
		// Counter.
		if(p.length > 1){
			req = new UniRequest("Spk/OpenInv.aspx", "item");
		}else{
 			req = new UniRequest("Lk/OpenInv.aspx", "item");
		}
		req.addLine("Lk", UniRequest.LkC);		
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
			
		// UniRequest.customer must be set before this task runs.
		// The supplier page (a second argument) takes the supplier's code, as the list of OpenInvoicesLoadTask does.
		req.addLine("idxC", p.length > 1 ? UniRequest.supplier.getCode().toString() : UniRequest.customer.getCode());
		
		req.addLine("Counter", p[0]);
		
		// The reply is parsed on this background thread before the raw result is returned.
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
		running = true;
		showLoadingDialog();
	}


}
