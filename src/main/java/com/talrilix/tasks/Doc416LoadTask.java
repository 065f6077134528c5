/*
 * Fetches OrderDetailParams for a document between two stores and returns them to a callback
 * instead of updating a screen itself. doInBackground builds the request from the mode and three
 * string parameters, then parses the Params object of the reply. Any failure is recorded in error
 * while an error dialog is queued. onPostExecute then calls the callback's onError or
 * onSuccessResult and dismisses the loading dialog. DoneHandler lets a caller react to either
 * outcome with one method.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONObject;

public class Doc416LoadTask extends ListAsyncTaskNew {
	
	private OrderDetailsDialog window = null;
	private boolean running = false;
    /**
     * Only modes 8, 9 and 1 select a DocType. Any other mode sends the request without one.
     */
    private short mode;
    private Fragment fragment;

	
	public Doc416LoadTask(Context context, OrderDetailsDialog window, Fragment fragment, short mode) {
		super(context);
		this.window = window;
		this.fragment = fragment;
		this.mode = mode;
	}
	
	/**
	 * Needs at least three parameters: date, source store and destination store. With fewer,
	 * ArrayIndexOutOfBoundsException is thrown before the try and escapes its handling.
	 */
	private OrderDetailParams doInBackground(String... params) {
		UniRequest req = new UniRequest("Erp/Doc416/Start.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("LogC", UniRequest.LogC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Prt_Company", UniRequest.branch.getPrt_company());
		
		if (mode == 9) {req.addLine("DocType", "470");}
		if (mode == 8) {req.addLine("DocType", "416");}
		if (mode == 1) {req.addLine("DocType", "616");}

		req.addLine("DateDoc", params[0]);
		req.addLine("FromStoreC", params[1]);
		req.addLine("ToStoreC", params[2]);
		
		try {
			String string = PostRequest.executeRequestAsStringResult(req);
			// An empty reply sets error and returns null, so onPostExecute reports onError. The
			// error dialog is shown as well.
			if (string == null) {
		        publishProgress(new Runnable[]{	new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources().getString(R.string.error_parsing), 
	    				    context.getString(R.string.post_error)).show();
				}
		    		   }
	        		   });
				this.error = new Exception("Empty server response");
				return null;
			}
		         
			JSONObject json = new JSONObject(string);
			json = json.getJSONObject("Params");
			return new OrderDetailParams(json);
		} catch (Exception e) {
			this.error = e;
			publishProgress(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context,
							context.getString(R.string.error_parsing),
							context.getString(R.string.post_error)).show();
				}
			} });
		}
		return null;
		
	}

	private void onPostExecute(OrderDetailParams params) {
		super.onPostExecute(params);
		// The callback runs before the loading dialog is dismissed. With no callback set, the
		// result is dropped.
		if(callback != null){
			if(hasError()){
				callback.onError(error);
			}else{
				callback.onSuccessResult(params);
			}
		}
		dismissLoadingDialog();
		running = false;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class selects the String overload. Non-String arguments
		// throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	public void setLastItem(Object lastStore) {}
	
	public boolean isRunning() {
		return running;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((OrderDetailParams) result);
	};
	
	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	public void setMeeting(Meeting mMeeting) {
		
	}
	
	/**
	 * A callback that only needs to know that the task is over: onFinish runs after an error and
	 * after a result alike.
	 */
	public interface DoneHandler extends CallbackListener<OrderDetailParams> {
		/**
		 * Both default methods route here, so an implementer writes only this method and cannot
		 * tell success from failure.
		 */
		void onFinish();
		
		@Override
		default void onError(Throwable ex) {
			onFinish();
		}
		
		@Override
		default void onSuccessResult(OrderDetailParams result) {
			onFinish();
		}
	}
	
}
