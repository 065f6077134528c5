/*
 * Loads one page of services, sorted by date, into a ServiceListAdapter, with optional filters
 * passed as task arguments and paging driven by the last item shown. Before execute, setLastItem
 * supplies the last loaded Service, whose code and date go out as lastC and SortValue; once a
 * response is parsed, last_item is cleared. Parsed rows and the server's HasMoreRows flag reach
 * the adapter together in one Runnable passed to publishProgress.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.objects.Service;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListLoadTask extends ListAsyncTaskNew 
{
	ServiceListAdapter adapter = null;
	private boolean running = false;
	private Service last_item = null;

	public ServiceListLoadTask(Context context, ServiceListAdapter adapter) 
	{
		super(context);
		this.adapter = adapter;
	}
	
	@Override
	protected final void handleResult(Object result) 
	{
		postDataBackgroundHandleResult((String)result);
	}

	@Override
	protected Object doInBackground(Object[] args) 
	{
		// Every argument must be a String or null, since the array is copied into a String[].
		return doInBackground(java.util.Arrays.copyOf(args, args.length, String[].class));
	}

	private String doInBackground(String... params) 
	{
		UniRequest request = new UniRequest("Service/Service.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		
		if(UniRequest.customer != null)
			request.addLine("idxC", UniRequest.customer.getCode());
		
		request.addLine("Sort", "Date");
		
		try
		{
			// Any non-empty argument list is read as five slots in the order status, attribute,
			// type, from-date and query text. With only two arguments, params[2] throws and the
			// exception is caught below, so the first two filters are sent while the paging fields
			// are left out.
			if(params.length > 0)
			{
				if (params[0] != null) request.addLine("StatusC", params[0]);
				if (params[1] != null) request.addLine("AttributeC", params[1]);
				if (params[2] != null) request.addLine("TypeC", params[2]);
				if (params[3] != null) request.addLine("FDate", params[3]);
				if (params[4] != null) request.addLine("q", params[4]);
			}
			
			if(last_item != null){
				request.addLine("lastC", last_item.getCode().toString());
				request.addLine("SortValue", last_item.getDate());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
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
		
		JSONObject root;
		try 
		{
			root = new JSONObject(result);
			final JSONArray data = root.getJSONArray("Table");
			final ArrayList<Service> list = new ArrayList<Service>();
			
			for(int i = 0; i < data.length(); i++)
			{
				JSONObject object = data.getJSONObject(i);
				list.add(new Service(object));
			}
			// A response without HasMoreRows throws here, so the adapter receives none of the
			// parsed rows.
			final boolean hasMoreRows = root.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				public void run(){
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			showErrorDialog(context);
		}
		finally {
			// Runs after both success and a JSON failure, but not on a null result, which returns
			// before the try.
			last_item = null;
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void setLastItem(Object item) 
	{
		this.last_item = (Service) item;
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
