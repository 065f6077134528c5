/*
 * Fetches the group list (request Type "1") from Server/Combo/Idx_Grp.aspx and passes it to an
 * Updateable parent. doInBackground ignores its parameters and calls fetchGroups. That method
 * posts the request, parses the "Table" array into Group objects and hands the list to
 * parent.update through a Runnable given to publishProgress. A null response or malformed JSON
 * shows an error dialog the same way. running is true from onPreExecute until onPostExecute, and
 * no loading dialog is used.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Group;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInCustomerWindow extends ListAsyncTaskNew {
	private boolean running = false;
	Updateable parent = null;
	
	public GroupInCustomerWindow(Context context,Updateable parent) {
		super(context);
		this.context = context;
		this.parent = parent;
	}

	//"Server/Combo/Idx_Grp.aspx"
	private String fetchGroups(){
		final UniRequest uniRequest =new UniRequest("Server/Combo/Idx_Grp.aspx","table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("Type", "1");
	 
		try {
			String data = PostRequest.executeRequestAsStringResult(uniRequest);
			postDataBackgroundHandleResult(data);
			return data;
		} catch (Exception e) {
			// Request failures and non-JSON exceptions from parsing end here; the method then
			// returns null and the parent is not updated.
			logAndShowError(context,e);
		}
		return null;
	}

	private void onPostExecute(String data) {
		super.onPostExecute(data);
		running = false;
	}
	
	private void postDataBackgroundHandleResult(final String json) {
		if (json != null) {
			try {
				final JSONObject object = new JSONObject(json);
				final JSONArray array = object.getJSONArray("Table");
				final ArrayList<Group> list = new ArrayList<Group>();
				// An empty Table still leads to parent.update, with an empty list.
				for (int i = 0;i < array.length();i++){
					final JSONObject obj = array.getJSONObject(i);
					list.add(new Group(obj));
				}				
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						parent.update(list);
					}
				} });
			} catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						new ExceptionDialog(context, context.getString(R.string.error), context.getString(R.string.error_json)).show();
					}
				} });
			}
		} else {
			publishProgress(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources().getString(R.string.error), context.getString(R.string.error_json)).show();
				}
			} });
		}		
	}

	@Override
	protected final void handleResult(Object json) {
		// Uses the same parsing path as fetchGroups, so a result delivered here also ends in
		// parent.update or an error dialog.
		postDataBackgroundHandleResult((String) json);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.fetchGroups();
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object json) {
		super.onPostExecute((String) json);
		running = false;
	}

	@Override
	protected void onPreExecute() {
		running = true;// mark as running
	}

	@Override
	public void setLastItem(Object o) {
	}
}
