/*
 * Fetches the service attribute list from the server's combo endpoint on a background thread,
 * parses each row into an Attribute and hands the list to the Updateable given at construction.
 * The request method parses the response itself before returning it. The parsed list reaches the
 * listener through a Runnable passed to publishProgress. The running flag is set in onPreExecute
 * and cleared in onPostExecute, so isRunning is true only between those two callbacks.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Attribute;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAttributeLoadTask extends ListAsyncTaskNew 
{
	private boolean running = false;
	Updateable parent = null;

	public ServiceAttributeLoadTask(Context context, Updateable parent) 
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
		return requestInBackground();
	}
	
	private String requestInBackground()
	{
		// The session values below come from static UniRequest fields. UniRequest.branch must be
		// set before the task runs, because these lines sit outside the try and a failure here
		// never reaches the error dialog.
		UniRequest request = new UniRequest("/Server/Combo/SeriveAttributes.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		
		
		try 
		{
			// The response is parsed here, before the raw string goes back to the base class; a
			// request that throws shows the error dialog and returns null.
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
		running = false;
	}
	
	/**
	 * Each row of "Table" becomes one Attribute, and an empty table still reaches parent.update as
	 * an empty list. A null result or malformed JSON shows the error dialog. Any other exception
	 * is logged and also shows the error dialog, with no update.
	 */
	private void postDataBackgroundHandleResult(String result)
	{
		super.handleResult(result);
		if (result != null)
		{
			JSONObject root;
			try 
			{
				root = new JSONObject(result);
				final JSONArray data = root.getJSONArray("Table");
				final ArrayList<Attribute> list = new ArrayList<Attribute>();
				
				for(int i = 0; i < data.length(); i++)
				{
					JSONObject object = data.getJSONObject(i);
					list.add(new Attribute(object));
				}
			
				publishProgress(new Runnable() {
					
					public void run() {
						parent.update(list);
					}
				});
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				showErrorDialog(context);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				showErrorDialog(context);
				return;
			}
			
		}
		else
		{
			showErrorDialog(context);
			return;
		}
	}

	public boolean isRunning() 
	{
		return running;
	}

	/**
	 * Left empty because attributes arrive in a single request with no paging.
	 */
	@Override
	public void setLastItem(Object item) 
	{
		
	}
	
	@Override
	protected void onPreExecute() 
	{
		running = true;
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		super.onPostExecute((String)result);
		running = false;
	}
}
