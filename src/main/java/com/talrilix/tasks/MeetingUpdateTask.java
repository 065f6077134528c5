/*
 * Sends one meeting add or edit to the server and, when the reply looks successful, refreshes the
 * list adapter the task was built with. The caller supplies the meeting through one of the two
 * setMeeting overloads before execution, then passes the mode and the send-mail flag as
 * parameters. doInBackground flattens the chosen object into a single JSON row wrapped like a
 * table reply. onPostExecute chooses between an error dialog and a refresh by inspecting the raw
 * reply text.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeetingUpdateTask - Class to add/edit meeting.
 *   
 */
public class MeetingUpdateTask extends ListAsyncTaskNew<String>{
	private boolean running = false;
	/**
	 * doInBackground writes the meeting fields only when exactly one of these two is non-null.
	 * With both or neither set, the row carries just Mode and SwSendMail, plus PgishaC "0" in ADD
	 * mode.
	 */
	private Meeting meeting = null;
	private MeetingCommon meeting_common = null;
	private MeetingsListAdapter adapter = null;
	private MeetingsAllListAdapter a_adapter = null;
	
	public MeetingUpdateTask(Context context, MeetingsAllListAdapter a_adapter) {
		super(context);
		this.a_adapter = a_adapter;
	}
	
	public MeetingUpdateTask(Context context, MeetingsListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	@Override
	public void setLastItem(Object lastItem) {		
				
	}
	
	/**
	 * setMeeting Setter for meeting meeting object parameter
	 * 
	 * @param meeting new meeting meeting object
	 */
	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}	
	
	/**
	 * setMeeting Setter for meeting_common meeting_common object parameter
	 * 
	 * @param meeting_common new meeting meeting_common object
	 */
	public void setMeeting(MeetingCommon meeting_common) {
		// Calling both overloads on one task leaves both fields set, which makes doInBackground
		// skip every meeting field.
		this.meeting_common = meeting_common;
	}	
	
	/**
	 * doInBackground Sends the add/edit meeting request to the server
	 *
	 */
	@Override
	protected String doInBackground(String... params) {
		
		// The execute action carries the write; unlike the load tasks, no Language line is sent.
		UniRequest request = new UniRequest("Divor/IdxPgisha.aspx", "execute");

		request.addLine("Lk", UniRequest.LkC);			
		request.addLine("SwSQL", UniRequest.SwSQL);

		request.addLine("UserC", UniRequest.UserC);	
		request.addLine("Company", UniRequest.branch.getC());
			
		try {
			JSONObject data = new JSONObject();
			
			// The MeetingCommon path sends its own customer code as IdxC, while the Meeting path
			// below takes it from the session customer.
			if ((meeting==null)&&(meeting_common!=null)){
				String[] dates = meeting_common.getDate().split("/");
				// Swaps the first two slash-separated parts, so a/b/c is sent as b/a/c. The swap
				// is only sent, and the object keeps its own order. Fewer than three parts throw
				// ArrayIndexOutOfBoundsException, which the JSONException handler below does not
				// catch.
				data.put("D", dates[1]+"/" + dates[0] + "/" + dates[2]);
				data.put("Hour", meeting_common.getHour());
				data.put("Long", meeting_common.getLong_());
				data.put("SugPeilot", meeting_common.getType());
				data.put("SwStatusPgisha", meeting_common.getState_id());
				data.put("Mikom", meeting_common.getWhere());
				data.put("Nachecho", meeting_common.getWho());
				data.put("TeurPgisha", meeting_common.getRemark());
				data.put("Cikom", meeting_common.getSummary());
				// The follow-up date gets the same first-two-part swap as D and needs the same
				// three parts.
				dates = meeting_common.getFollow_up_at().split("/");
				data.put("Dact", dates[1]+"/" + dates[0] + "/" + dates[2]);
				data.put("Hact", meeting_common.getTime());
				data.put("IdxC", meeting_common.getCustomer());
			}
			else if ((meeting!=null)&&(meeting_common==null)){
				String[] dates = meeting.getDate().split("/");
				data.put("D", dates[1] + "/" + dates[0] + "/" + dates[2]);
				data.put("Hour", meeting.getHour());
				data.put("Long", meeting.getLong_());
				data.put("SugPeilot", meeting.getType());
				data.put("SwStatusPgisha", meeting.getState_id());
				data.put("Mikom", meeting.getWhere());
				data.put("Nachecho", meeting.getWho());
				data.put("TeurPgisha", meeting.getRemark());
				data.put("Cikom", meeting.getSummary());
				dates = meeting.getFollow_up_at().split("/");
				data.put("Dact", dates[1] + "/" + dates[0] + "/" + dates[2]);
				data.put("Hact", meeting.getTime());
				// Uses UniRequest.customer when it is set and otherwise falls back to
				// club_customer, which must then be non-null.
				data.put("IdxC", UniRequest.customer!=null?UniRequest.customer.getCode():UniRequest.club_customer.getCode());
			}
			
			// params[0] is the mode, and ADD in any letter case sends PgishaC "0". Any other mode
			// sends the code of whichever object was set, and params[1] must also exist for
			// SwSendMail.
			if (params[0].compareToIgnoreCase("ADD")==0){
				data.put("PgishaC", "0");
			}
			else if ((meeting==null)&&(meeting_common!=null)){
				data.put("PgishaC", meeting_common.getCode());
			}
			else if ((meeting!=null)&&(meeting_common==null)){
				data.put("PgishaC", meeting.getCode());
			}
			data.put("Mode", params[0]);	
			data.put("SwSendMail", params[1]);
			
			JSONArray jarray = new JSONArray();
			
			jarray.put(data);
			
			// The single row is wrapped as {"Table":[row],"HasMoreRows":false}, the same shape the
			// load tasks read, and sent as the Data line.
			JSONObject temp = new JSONObject();
			temp.put("Table", jarray);
			temp.put("HasMoreRows", false);
			request.addLine("Data", temp.toString());
			
			String result = null;
			try {
				result = PostRequest.executeRequestAsStringResult(request);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				logAndShowError(context, e);
			}
		} catch (JSONException e1) {
			// A JSONException while building the row returns null without a log, and onPostExecute
			// then shows the unknown-error dialog.
			return null;
		} 
		return null;
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null or whitespace-only reply is reported as an unknown error.
		if ((result == null) || (result.trim().isEmpty())){
			DialogUtils.showComaxAlertDialog(context.getString(R.string.error), context.getString(R.string.unknown_error), new ComaxAlertDialogDismissListener() {
				public void onDismiss() {		
					
				}
			});
		}
		else if (result.contains("Exception")){			
			// Any reply that contains the text Exception is shown word for word as the error
			// message; the match is case-sensitive.
			DialogUtils.showComaxAlertDialog(context.getString(R.string.error), result, new ComaxAlertDialogDismissListener() {
				public void onDismiss() {					
					
				}
			});
		}
		else{
			// Each constructor sets at most one of the adapters (none for a meeting made right
			// after a new marketing customer, which has no list to refresh).
			if (adapter!=null)
				adapter.refresh();
			else if (a_adapter!=null)
				a_adapter.refresh();
		}
		
		// The loading dialog closes and running clears on every outcome, after any dialog or
		// refresh above.
		dismissLoadingDialog();
		running = false;
	}
	
	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();		
	}
	
}
