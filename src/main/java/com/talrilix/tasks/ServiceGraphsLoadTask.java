/*
 * Loads service call counts for the current day, month and year and turns them into three
 * fixed-length arrays that feed the hours, days and months graphs. The background request parses
 * the response itself, then publishes one Runnable per graph in that order, so an error in a later
 * section leaves the earlier graphs already published. Each Runnable updates the ServiceFragment
 * when one was given and the ServiceDialog otherwise. A loading dialog is shown in onPreExecute
 * and dismissed in onPostExecute, alongside the running flag.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.dialogs.ServiceDialog;
import com.talrilix.fragments.ServiceFragment;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGraphsLoadTask extends ListAsyncTaskNew 
{
	private boolean running = false;
	ServiceDialog parent = null;
	/**
	 * When non-null this must be a ServiceFragment, since the Runnables cast it before calling the
	 * graph updates; it takes precedence over parent.
	 */
	Fragment fragment;

	public ServiceGraphsLoadTask(Context context, ServiceDialog parent, Fragment fragment) 
	{
		super(context);
		this.parent = parent;
		this.fragment = fragment;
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
		UniRequest request = new UniRequest("Service/CallService_Graph.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		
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
		if (result != null)
		{
			JSONObject root;
			try 
			{
				// One slot per hour, per day of a 31-day month and per month; every slot starts at
				// zero, so periods the server leaves out plot as zero.
				final double hours[] = new double[24];
				final double days[] = new double[31];
				final double months[] = new double[12];
				
				for (int i = 0; i < hours.length; i++)
					hours[i]=0;
				for (int i = 0; i < days.length; i++)
					days[i]=0;
				for (int i = 0; i < months.length; i++)
					months[i]=0;

				
				
				root = new JSONObject(result);
				JSONObject params = root.getJSONObject("Params");
				JSONObject CurrDayObj = params.getJSONObject("CurrDay");
				final JSONArray CurrDay = CurrDayObj.getJSONArray("Table");
				
				for(int i = 0; i < CurrDay.length(); i++)
				{
					JSONObject obj = CurrDay.getJSONObject(i);
					// The server's 1-based Hour becomes a 0-based index, so Hour must be 1 to 24:
					// a row with Hour 5 and Cnt 3 sets hours[4] to 3. Days use 1 to 31 and months
					// 1 to 12 in the same way.
					hours[obj.getInt("Hour")-1] = obj.getInt("Cnt");
				}
				
				publishProgress(new Runnable() {
					
					public void run() {
						if(fragment != null) ((ServiceFragment) fragment).updateHoursGraph(hours);
						else parent.updateHoursGraph(hours);
					}
				});
				
				// Reached only after the hours Runnable is queued, so a missing CurrMonth section
				// ends in the error dialog with the hours graph already updated.
				JSONObject CurrMonthObj = params.getJSONObject("CurrMonth");
				final JSONArray CurrMonth = CurrMonthObj.getJSONArray("Table");
				
				for(int i = 0; i < CurrMonth.length(); i++)
				{
					JSONObject obj = CurrMonth.getJSONObject(i);
					days[obj.getInt("Day")-1] = obj.getInt("Cnt");
				}
				
				publishProgress(new Runnable() {
					
					public void run() {
						if(fragment != null) ((ServiceFragment) fragment).updateDaysGraph(days);
						else parent.updateDaysGraph(days);
					}
				});
				
				JSONObject CurrYearObj = params.getJSONObject("CurrYear");
				final JSONArray CurrYear = CurrYearObj.getJSONArray("Table");
				
				for(int i = 0; i < CurrYear.length(); i++)
				{
					JSONObject obj = CurrYear.getJSONObject(i);
					months[obj.getInt("Month")-1] = obj.getInt("Cnt");
				}
				
				publishProgress(new Runnable() {
					
					public void run() {
						if(fragment != null) ((ServiceFragment) fragment).updateMonthsGraph(months);
						else parent.updateMonthsGraph(months);
					}
				});
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				showErrorDialog(context);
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
