/*
 * Loads the company-wide meeting list one page at a time and appends each page to a
 * MeetingsAllListAdapter. doInBackground sends optional date, type and remark filters plus a
 * paging cursor taken from the last loaded meeting, then parses the reply itself. Each row's type
 * is also passed to addTypeItem of MeetingsAllFragment or MeetingsAllDialog. The parsed page and
 * the HasMoreRows flag go to the adapter in one published Runnable.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.dialogs.MeetingsAllDialog;
import com.talrilix.fragments.MeetingsAllFragment;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeetingsAllLoadTask - Class to load all meetings.
 *   
 */
public class MeetingsAllLoadTask extends ListAsyncTaskNew<String>{	
	MeetingsAllListAdapter adapter = null;
	/**
	 * Cursor for the next page, set through setLastItem and cleared after each parsed reply, so
	 * the next request carries no cursor unless setLastItem runs again.
	 */
	private MeetingCommon last_meeting = null;
	private boolean running = false;
	private Fragment fragment;
	private static String locale;
	
	public MeetingsAllLoadTask(Context context, MeetingsAllListAdapter adapter,Fragment fragment) {
		super(context);
		this.adapter = adapter;
		this.fragment = fragment;
	}
	
	@Override
	protected final void handleResult(String result) {
		
		postDataBackgroundHandleResult(result);
	}

	/**
	 * Parses the server response and adds the meetings to the adapter.
	 * 
	 * @param result
	 */
	private void postDataBackgroundHandleResult(String result) {
		
		super.handleResult(result);
		
		// A null reply returns before the try block, so last_meeting is not cleared in this case.
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		try {
			JSONObject jResult = new JSONObject(result);
			JSONArray jarray = jResult.getJSONArray("Table");
			JSONObject jobj;
			ArrayList<MeetingCommon> list = new ArrayList<MeetingCommon>();
			
			for (int i = 0; i < jarray.length(); i++) {
				jobj = null;
				jobj = jarray.getJSONObject(i);
				MeetingCommon meeting = new MeetingCommon(jobj);
				list.add(meeting);
				
				// Which static type list gets the row's type depends only on whether a fragment
				// was passed to the constructor.
				if (fragment != null)
					MeetingsAllFragment.addTypeItem(meeting.getType());
				else
					MeetingsAllDialog.addTypeItem(meeting.getType());
			}
						
			// HasMoreRows is required. If it is missing, the whole page is dropped, because the
			// list is published only after this read succeeds, and the error dialog is shown.
			final boolean hasMoreRows = jResult.getBoolean("HasMoreRows");
			final ArrayList<MeetingCommon> p_list = list;
			publishProgress(new Runnable[] { new Runnable() {
 				public void run() {
 									
					adapter.addItems(p_list);
					adapter.setHasMoreRows(hasMoreRows);						
				}
			} });
		}
		catch (JSONException e1) {
			e1.printStackTrace();
			showErrorDialog(context);
			return;	
		}
		finally{
			last_meeting = null;
		}
	}
	
	@Override
	public void setLastItem(Object lastItem) {
		this.last_meeting = (MeetingCommon) lastItem;		
	}
	
	/**
	 * doInBackground Sends the meetings list request to the server
	 *
	 */
	@Override
	protected String doInBackground(String... params) {
		
		UniRequest request = new UniRequest("Divor/IdxPgisha.aspx", "table");

		request.addLine("Lk", UniRequest.LkC);			
		request.addLine("SwSQL", UniRequest.SwSQL);

		request.addLine("UserC", UniRequest.UserC);	
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Language", UniRequest.Language);
		request.addLine("Sort", "Date");
		
		// Any non-empty params must hold at least three entries, in the order date, type name,
		// remark. A null entry leaves that filter out.
		if (params.length>0){
			if (params[0]!=null)
				request.addLine("Date", params[0]);
			if (params[1]!=null)
				request.addLine("TypeName", params[1]); 
			if (params[2]!=null)
				request.addLine("Remark", params[2]);
		}
		
		// lastC and SortValue form the cursor: the code and date of the last meeting loaded,
		// matching the Date sort above.
		if (last_meeting != null){
			request.addLine("lastC", last_meeting.getCode());
			request.addLine("SortValue", last_meeting.getDate());
		}
		
		String result = null;
		try {
			result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
			return null;
		}
		return result;
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		dismissLoadingDialog();
		running = false;
	}
	
	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();		
	}

}
