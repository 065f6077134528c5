/*
 * Loads one page of club customers sorted by name, optionally filtered by search text, city name
 * and group, and appends the page to an adapter. Paging is keyset based: setLastItem stores the
 * last customer shown, and its code and name are sent as lastC and SortValue. The reply is parsed
 * on the background thread, and adapter and dialog work is passed through publishProgress. The
 * cursor is reset after each parsed or unparsable reply, so the next run starts from the first
 * page unless setLastItem is called again.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.ClubCustomerListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubCustomersLoadTask extends ListAsyncTaskNew<String>
{
	ClubCustomerListAdapter adapter = null;
	/**
	 * The paging cursor. It is null for the first page.
	 */
	private ClubCustomer last_customer = null;
	private boolean running = false;
	
	
	public ClubCustomersLoadTask(Context context, ClubCustomerListAdapter adapter)
	{
		super(context);
		this.adapter = adapter;
	}
	
	/**
	 * If any args are passed there must be at least three: args[0] is the query and is always
	 * sent, while args[1] (city name) and args[2] (group) are sent only when non-null.
	 */
	protected String doInBackground(String...args)
	{	
		UniRequest uniRequest = new UniRequest("Lk/Lk.aspx", "table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("Sort","Nm");
		uniRequest.addLine("Type", "900");
		if(args != null && args.length > 0){
			uniRequest.addLine("q",args[0]);
			
			if(args[1]!=null){
				uniRequest.addLine("CityNm",args[1]);				
			}
			if(args[2]!=null){
				uniRequest.addLine("GroupC",args[2]);
			}
			
		}
		if(last_customer != null)
		{
			// The cursor pairs the code with the name because rows are sorted by Nm. This lets the
			// server resume after that exact row even when names repeat.
			uniRequest.addLine("lastC",last_customer.getCode());
			uniRequest.addLine("SortValue",last_customer.getName());
		}
		
		try
		{
			String result = PostRequest.executeRequestAsStringResult(uniRequest);
			// Parsing happens here, before the return, so onPostExecute only has to hide the
			// loading dialog.
			postDataBackgroundHandleResult(result);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A thrown request skips the parsing, so last_customer stays set for the next attempt.
			logAndShowError(context, e);
			return null;
		}	
	}
	
	
	/**
	 * Made final so that base-class calls to handleResult also run the same parsing.
	 */
	protected final void handleResult(String result)
	{
		postDataBackgroundHandleResult(result);
	}
	
	protected void onPostExecute(final String result){
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	private void postDataBackgroundHandleResult(final String result)
	{
		// Called explicitly on super so that it reaches the base version rather than recursing
		// back through the override above.
		super.handleResult(result);
		if(result == null)
		{
			publishProgress(new Runnable()
			{
				@Override
				public void run()
				{
					new ExceptionDialog(context, context.getResources().getString(R.string.error_problem_in_server_contact_comax), context.getString(R.string.error_internet_problem_checkinternet)).show();				
				}
			});
			// This return comes before the try, so the finally does not run and the cursor
			// survives a null reply.
			return;
		}
		
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// The reply needs a "Table" array and a "HasMoreRows" boolean. If either is missing,
			// or a row is bad, the error dialog is shown and nothing is added to the adapter.
			JSONArray jarr = jsonObject.getJSONArray("Table");
			final ArrayList<ClubCustomer> result_list = new ArrayList<ClubCustomer>();
			for(int i=0;i<jarr.length();i++)
			{
				JSONObject customerObject = jarr.getJSONObject(i);
				result_list.add(new ClubCustomer(customerObject));
			}
			final boolean hasMoreRows = jsonObject.getBoolean("HasMoreRows");
			// The adapter is not changed from this background thread; its update is handed to
			// publishProgress instead.
			publishProgress(new Runnable()
			{
				@Override
				public void run()
				{
					adapter.addItems(result_list);
					
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
			publishProgress(new Runnable()
			{
				@Override
				public void run()
				{
					new ExceptionDialog(context, context.getString(R.string.error_problem_in_server_contact_comax), context.getString(R.string.error_internet_problem_checkinternet)).show();	
				}
			});
		}
		finally
		{
			// Cleared whether parsing succeeds or fails, so a later run without setLastItem loads
			// from the start.
			last_customer = null;
		}
	}
	protected void onPreExecute()
	{
		running = true;
		showLoadingDialog();
	}
	
	@Override
	public void setLastItem(Object last_item)
	{
		// last_item must be a ClubCustomer or null, or the cast throws ClassCastException.
		last_customer = (ClubCustomer) last_item;
	}
	
	/**
	 * Every line gets "\n" appended, including the last one, and "\r\n" becomes "\n". The stream
	 * is closed when reading ends, whether or not it succeeds.
	 */
	public static String readStream(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// InputStreamReader without a charset uses the platform default, and 1000 is the buffer
		// size in characters.
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
		
		try
		{
			for (String line = r.readLine(); line != null; line = r.readLine())
			{
				sb.append(line).append("\n");
			}
		}
		finally
		{
			is.close();
		}
		return sb.toString();
	}
	public boolean isRunning()
	{
		return running;
	}
}
