/*
 * Loads the full record of one service by its code and hands the resulting Service to a
 * ServiceTaskDetailsDialog. The code is the first task argument. The background request parses the
 * response itself and queues the dialog update as a Runnable through publishProgress. A loading
 * dialog and the running flag are set in onPreExecute and cleared in onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.dialogs.ServiceTaskDetailsDialog;
import com.talrilix.objects.Service;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTaskItemLoadTask extends ListAsyncTaskNew
{
	private boolean running = false;
	ServiceTaskDetailsDialog parent = null;
	

	public ServiceTaskItemLoadTask(Context context, ServiceTaskDetailsDialog parent) 
	{
		super(context);
		this.parent = parent;
		
	}
	
	@Override
	protected final void handleResult(Object result) 
	{
		postDataBackgroundHandleResult((String)result);
	}

	@Override
	protected Object doInBackground(Object[] args) 
	{
		// Arguments are copied into a String[], so each must be a String or null.
		return doInBackground(java.util.Arrays.copyOf(args, args.length, String[].class));
	}

	private String doInBackground(String... params) 
	{
		UniRequest request = new UniRequest("Service/Service.aspx", "item");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		// The first argument is required: calling execute with no arguments throws here, outside
		// the try, before any request is sent.
		request.addLine("C", params[0]);
		
				
		try 
		{
			String result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			showErrorDialog(context);
			return null;
		}
	}
	
	private void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	private void postDataBackgroundHandleResult(String result)
	{
		super.handleResult(result);
		if (result == null) 
		{
			showErrorDialog(context);
			return;
		}
		else
		{
			JSONObject root;
			try 
			{
				root = new JSONObject(result);
				final JSONArray data = root.getJSONArray("Table");
			
				// Only the first row is used. An empty Table makes getJSONObject(0) throw a
				// JSONException, which shows the error dialog and leaves the dialog's service
				// unset.
				final JSONObject object = data.getJSONObject(0);
				final Service service = new Service(object);
				
				publishProgress(new Runnable() {
					public void run() {
						parent.setService(service);
					}
				});
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				showErrorDialog(context);
			}
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void setLastItem(Object item) 
	{
	}
	
	@Override
	protected void onPreExecute() 
	{
		running = true;
		showLoadingDialog();
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		super.onPostExecute((String)result);
		dismissLoadingDialog();
		running = false;
	}
}
