/*
 * Fetches one meeting by its code from the server and hands the parsed record to whichever screen
 * created the task. doInBackground builds the request from the session values held in UniRequest,
 * posts it, and parses the reply at once through postDataBackgroundHandleResult. That method
 * publishes a Runnable that calls setMeeting on the chosen target. The running flag and the
 * loading dialog are raised in onPreExecute and cleared in onPostExecute, or earlier when the
 * reply holds no rows.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.Meeting2DetailsDialog;
import com.talrilix.dialogs.MeetingDetailsDialog;
import com.talrilix.fragments.Meeting2DetailsFragment;
import com.talrilix.fragments.dialog_fragment.MeetingDetailsFragmentDialog;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeetingDetailLoadTask - Class to load meeting details.
 *   
 */
public class MeetingDetailLoadTask extends ListAsyncTaskNew<String>{
	/**
	 * Each constructor fills a different subset of these targets, and
	 * postDataBackgroundHandleResult checks them in the order fragment, dialog, window, window2.
	 */
	MeetingDetailsDialog window = null;
	Meeting2DetailsDialog window2 = null;
	private boolean running = false;
	Fragment fragment;
	MeetingDetailsFragmentDialog dialog;
	
	public MeetingDetailLoadTask(Context context, Meeting2DetailsDialog window,Fragment fragment) {
		super(context);
		this.window2 = window;
		this.fragment = fragment;
	}
	
	/**
	 * This constructor leaves fragment and window2 null, so the reply goes to dialog when it is
	 * non-null and otherwise to window.
	 */
	public MeetingDetailLoadTask(Context context, MeetingDetailsDialog window,MeetingDetailsFragmentDialog dialog,Object fragment) {
		super(context);
		this.window = window;
		this.dialog = dialog;
	}
	
	/**
	 * Routes the base-class result hook to the same parser that doInBackground calls directly.
	 */
	@Override
	protected final void handleResult(String result) {
		
		postDataBackgroundHandleResult(result);
	}

	/**
	 * Parses the server response and publishes the meeting to the matching view.
	 * 
	 * @param result
	 */
	private void postDataBackgroundHandleResult(String result) {
		
		super.handleResult(result);
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		try {
			JSONObject jResult = new JSONObject(result);
			JSONArray jarray = jResult.getJSONArray("Table");
			JSONObject jobj = null;
			// An empty Table array makes getJSONObject(0) throw, and that case is reported as no
			// items found. The loading dialog and running flag are reset here as well.
			try {
				jobj = jarray.getJSONObject(0);
			} catch (Exception e) {
				publishProgress(new Runnable[] { 
						new Runnable() {
							public void run() {
								Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_items_found), Toast.LENGTH_SHORT).show();
								dismissLoadingDialog();
								running = false;							
							}
						} 
				});
				return;
			}
			
			final Meeting meeting;
			
			// The fragment path fills a MeetingCommon and casts fragment to
			// Meeting2DetailsFragment, so any other Fragment passed in fails with
			// ClassCastException when the Runnable runs.
			if (fragment != null){
				final MeetingCommon meeting_common = new MeetingCommon();
				meeting_common.fill(jobj);
				publishProgress(new Runnable[] { 
				new Runnable() {
					public void run() {
						((Meeting2DetailsFragment) fragment).setMeeting(meeting_common);										
					}
				} 
			});
				
				return;
				
			}else{
			
			// The dialog and window targets take a Meeting rather than a MeetingCommon, and the
			// same first row fills either type.
			if (dialog != null){
				meeting = new Meeting();
				meeting.fill(jobj);
				publishProgress(new Runnable[] { 
				new Runnable() {
					public void run() {
						dialog.setMeeting(meeting);										
					}
				} 
			});
				
				return;
				
			}else{
			
			// window is used only when window2 is null, and window2 only when window is null; if
			// both or neither are set, no setMeeting is published.
			if ((window!=null)&&(window2==null)){
				meeting = new Meeting();
				meeting.fill(jobj);
				publishProgress(new Runnable[] { 
						new Runnable() {
							public void run() {
								window.setMeeting(meeting);										
							}
						} 
				});
				return;
			}
			else if ((window==null)&&(window2!=null)){
				final MeetingCommon meeting_common = new MeetingCommon();
				meeting_common.fill(jobj);
				publishProgress(new Runnable[] { 
						new Runnable() {
							public void run() {
								window2.setMeeting(meeting_common);										
							}
						} 
				});								
			}
			
		}
		
		}
			
		}catch (JSONException e1) {
			// A missing Table key, or a reply that is not a JSON object, ends here with the
			// generic error dialog.
			e1.printStackTrace();
			showErrorDialog(context);
			return;
		}
	}
	
	@Override
	public void setLastItem(Object lastItem) {
				
	}
	
	/**
	 * doInBackground Sends the meeting details request to the server
	 *
	 */
	@Override
	protected String doInBackground(String... params) {
		
		// Requests a single item; params[0] must hold the meeting code, which is sent as PgishaC.
		UniRequest request = new UniRequest("Divor/IdxPgisha.aspx", "item");

		request.addLine("Lk", UniRequest.LkC);			
		request.addLine("SwSQL", UniRequest.SwSQL);

		request.addLine("UserC", UniRequest.UserC);	
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Language", UniRequest.Language);
		
		request.addLine("PgishaC", params[0]);		
		
		String result = null;
		try {
			result = PostRequest.executeRequestAsStringResult(request);
			// The reply is parsed inside doInBackground, before onPostExecute runs, and the raw
			// string is still returned.
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			// When the request fails, no setMeeting is published and null is returned.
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
