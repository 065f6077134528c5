/*
 * Fetches a single contact's details from the phone-book endpoint by IdxC and LastC_Sug and passes
 * the result to an Updateable window. The reply is parsed on the background thread, and only
 * window.update runs inside a publishProgress Runnable. doInBackground always returns null, so
 * onPostExecute just hides the loading dialog and clears the running flag.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Contact;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsLoadTask extends ListAsyncTaskNew<String>
{
	boolean running = false;
	Updateable window = null;
	public ContactDetailsLoadTask(Context context,Updateable window)
	{
		super(context);
		this.window = window;
	}
	
	/**
	 * Requires two args: args[0] is the contact index and args[1] is LastC_Sug.
	 */
	protected String doInBackground(String...args)
	{	
		UniRequest uniRequest = new UniRequest("PhoneBook/PhoneBook.aspx", "item");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("IdxC", args[0]);
		uniRequest.addLine("LastC_Sug", args[1]);

		
		try
		{
			postDataBackgroundHandleResult(PostRequest.executeRequestAsStringResult(uniRequest));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logAndShowError(context, e);
		}
		// Always returns null, because the result has already been handled above.
		return null;	
	}
	
	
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
			return;
		}
		
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jarr = jsonObject.getJSONArray("Table");
			JSONObject contactJObject = null;
			// An empty Table makes getJSONObject(0) throw, which is reported as "no details found"
			// rather than as a server error. For example, {"Table":[]} shows that toast and the
			// window is never updated.
			try{
				contactJObject = jarr.getJSONObject(0);
			}catch (Exception e){
				publishProgress(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context.getApplicationContext(), context.getString(R.string.noContactDetailsFound), Toast.LENGTH_SHORT).show();
						// Hides the loading dialog and clears running early. onPostExecute does
						// both again later.
						dismissLoadingDialog();
						running = false;
					}
				});
				return;
			}
			// Only the first row is used, and any further rows are ignored.
			final Contact contact = new Contact(contactJObject);
			publishProgress(new Runnable()
			{
				@Override
				public void run()
				{
					window.update(contact);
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
	}
	protected void onPreExecute()
	{
		running = true;
		showLoadingDialog();
	}
	
	@Override
	public void setLastItem(Object last_item)
	{
	}	
	
	public boolean isRunning()
	{
		return running;
	}
}
