/*
 * Shows, edits and submits one meeting in a dialog. The constructor binds the form views, fills
 * both spinners from string arrays, and wires the date and time pickers, submit, and previous/next
 * navigation. It ends by calling the private onCreate with the meeting it was given. onCreate
 * starts a MeetingDetailLoadTask for an existing meeting and switches the request type to
 * "Update". When a CustomerUpdateDialog is supplied, onCreate hides navigation and prefills the
 * current date and time. Submit checks the required fields with verify, copies every field into
 * the meeting, hands it to MeetingUpdateTask and closes the dialog.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.TimePickerFragment;
import com.talrilix.objects.Meeting;
import com.talrilix.tasks.MeetingDetailLoadTask;
import com.talrilix.tasks.MeetingUpdateTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeetingDetailsDialog extends ComaxDialog{
	/**
	 * When non-null, onCreate hides the previous/next buttons and prefills date, time and the mail
	 * checkbox.
	 */
	private CustomerUpdateDialog dialog;
	TextView date = null;
	Spinner type = null;
	TextView follow_up_at = null;
	TextView time = null;
	TextView hour = null;
	EditText who = null;
	Spinner status = null;
	EditText duration = null;
	EditText where = null;
	CheckBox mail = null;
	EditText remark = null;
	EditText summary = null;
	private TextView customer_text = null; //for customer ui.
	private TextView customer = null;
	
	private Button mPrevBtn;
	private Button mNextBtn;
	/**
	 * Index of the shown meeting in adapter; the navigation buttons keep it within 0 to getCount()
	 * - 1.
	 */
	int mCurrentPosition = 0;
	
	MeetingsListAdapter adapter = null;
	
	private Button submit = null;
	Meeting meeting = null;
	
	/**
	 * Sent as the first parameter to MeetingUpdateTask. It becomes "Update" once onCreate receives
	 * a non-null meeting, and nothing here sets it back.
	 */
	String request_type = "ADD";
	private Fragment fragment = null;
	private boolean allMeetings = false;
	
	@SuppressWarnings("deprecation")
	public MeetingDetailsDialog(Context context, int theme, Meeting meeting, Fragment fragment, MeetingsListAdapter adapter, int mCurrentPosition, CustomerUpdateDialog dialog) {
		super(context, theme);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		
		this.adapter = adapter;
		this.meeting = meeting;
		this.fragment = fragment;
		this.mCurrentPosition = mCurrentPosition;
		this.dialog = dialog;
			
		setTitle(getContext().getString(R.string.title_meeting_details_dialog));
		mPrevBtn = (Button) findViewById(R.id.prev_button);
		mNextBtn = (Button) findViewById(R.id.next_button);
		
		date = (TextView) findViewById(R.id.meeting_date);
	    type = (Spinner) findViewById(R.id.meeting_type);
		follow_up_at = (TextView) findViewById(R.id.meeting_follow_up_at);
		time = (TextView) findViewById(R.id.meeting_time);
		hour = (TextView) findViewById(R.id.meeting_hours);
		who = (EditText) findViewById(R.id.meeting_who);
		status = (Spinner) findViewById(R.id.meeting_status);
		duration = (EditText) findViewById(R.id.meeting_duration);
		where = (EditText) findViewById(R.id.meeting_where);
 		mail = (CheckBox) findViewById(R.id.meeting_cb);
	    remark = (EditText) findViewById(R.id.meeting_remark);
		summary = (EditText) findViewById(R.id.meeting_summary);
		submit = (Button) findViewById(R.id.update_meeting_btn);
		
		customer_text = (TextView) findViewById(R.id.meeting_customer_text); //for customer ui.
		customer = (TextView) findViewById(R.id.meeting_customer);
		// The customer label and value stay hidden, but their space is kept because INVISIBLE is
		// used rather than GONE.
		customer_text.setVisibility(View.INVISIBLE);
		customer.setVisibility(View.INVISIBLE);
		
	    // The meeting type is stored as this spinner's position, so the order of meetings_types
	    // defines the stored codes; setMeeting parses the code back into a position.
	    ArrayAdapter<String> typeAdapter = new 
			ArrayAdapter<String>(context, R.layout.custom_requirement_spinner_item, getContext().getResources().getStringArray(R.array.meetings_types));
	    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // Specify the layout to use when the list of choices appears
	    type.setAdapter(typeAdapter); // Apply the adapter to the spinner		

	    // Same position-as-code scheme for the status, using meetings_state_id.
	    ArrayAdapter<String> statusAdapter = new 
				ArrayAdapter<String>(context, R.layout.custom_requirement_spinner_item, getContext().getResources().getStringArray(R.array.meetings_state_id));
	    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // Specify the layout to use when the list of choices appears
	    status.setAdapter(statusAdapter); // Apply the adapter to the spinner		
	    
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh picker is created per click, and the chosen date is written back into
				// the date view passed to setContainer.
				DialogFragment newFragment = new DatePickerFragment(false);
				((DatePickerFragment) newFragment).setContainer(date, (short) 1);
				newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
			}
		});
		
		hour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen time is written into the hour view; the time view below uses the same
				// pattern.
				DialogFragment newFragment = new TimePickerFragment();
				((TimePickerFragment) newFragment).setContainer(hour);
				newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "timePicker");
			}
		});
		
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment();
				((TimePickerFragment) newFragment).setContainer(time);
				newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "timePicker");
			}
		});

		follow_up_at.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow-up date uses the same picker setup as the meeting date.
				DialogFragment newFragment = new DatePickerFragment(false);
				((DatePickerFragment) newFragment).setContainer(follow_up_at, (short) 1);
				newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// On failure the dialog stays open, and verify has already marked the empty
				// fields.
				if(verify()){
					// No meeting was passed or loaded, so a new one is built from the form.
					if ( MeetingDetailsDialog.this.meeting == null ) {
						// new meeting
						MeetingDetailsDialog.this.meeting = new Meeting();
					}
					MeetingDetailsDialog.this.meeting.setDate(date.getText().toString().trim());
					// Stores the spinner position as text; for example, the third entry is saved
					// as "2".
					MeetingDetailsDialog.this.meeting.setType(String.valueOf(type.getSelectedItemPosition()));
					MeetingDetailsDialog.this.meeting.setFollow_up_at(follow_up_at.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setTime(time.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setHour(hour.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setWho(who.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setState_id(String.valueOf(status.getSelectedItemPosition()));
					MeetingDetailsDialog.this.meeting.setLong_(duration.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setWhere(where.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setRemark(remark.getText().toString().trim());
					MeetingDetailsDialog.this.meeting.setSummary(summary.getText().toString().trim());
					
					MeetingUpdateTask t = new MeetingUpdateTask(getContext(), MeetingDetailsDialog.this.adapter);
					t.setMeeting(MeetingDetailsDialog.this.meeting);
					// The parameters are the request type and the mail checkbox as "true" or
					// "false".
					t.execute(new String[]{request_type, mail.isChecked() ? "true" : "false"});
					
					// Dismissed right after starting the task, without waiting for its result.
					dismiss();
				}
			}
		});
		
		mPrevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Position 0 is the first adapter item, so there is nothing earlier to show.
				if (MeetingDetailsDialog.this.mCurrentPosition == 0){
					ExceptionDialog d = new ExceptionDialog(context, "No more records.", "Message");
					d.show();
					return;
				}
				MeetingDetailsDialog.this.mCurrentPosition--;
				// Reloads through onCreate, which starts a load task for the new item's code and
				// sets the request type to "Update".
				onCreate((Meeting) adapter.getItem(MeetingDetailsDialog.this.mCurrentPosition));			
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int counts = adapter.getCount();
				// Already at the last record
				if (MeetingDetailsDialog.this.mCurrentPosition >= counts - 1){
					ExceptionDialog d = new ExceptionDialog(context, "No more records.", "Message");
					d.show();
					return;
				}
				MeetingDetailsDialog.this.mCurrentPosition++;
				onCreate((Meeting) adapter.getItem(MeetingDetailsDialog.this.mCurrentPosition));			
			}
		});

		// Runs the initial load or prefill once every view and listener is ready.
		onCreate(MeetingDetailsDialog.this.meeting);

	}
	
	/**
	 * Fills the form from a meeting and makes it the one submit will update. Type and state_id
	 * must be integer strings, because Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void setMeeting(Meeting m) {
		this.meeting = m;
		
		date.setText(meeting.getDate());
		type.setSelection(Integer.parseInt(meeting.getType()));
		follow_up_at.setText(meeting.getFollow_up_at());
		time.setText(meeting.getTime());
		hour.setText(meeting.getHour());
		who.setText(meeting.getWho());
		status.setSelection(Integer.parseInt(meeting.getState_id()));
		// Duration arrives as text where the literal "null" means no value. In that case the
		// duration field is not touched.
		if (!meeting.getLong_().equals("null")) {
			double different = Double.parseDouble(meeting.getLong_());
			// Drops decimals with half-up rounding; for example, "45.0" gives "45" and "45.6"
			// gives "46".
			String str = String.format("%.0f", different);
			duration.setText(str);
		}
		where.setText(meeting.getWhere());
		remark.setText(meeting.getRemark());
		summary.setText(meeting.getSummary());
	}
	
	/**
	 * Returns true only when date, follow-up date, time and hour are all non-blank after trimming.
	 * Type, status and duration are reset but never checked.
	 */
	public boolean verify(){
		boolean failed = false;

		// Every border is reset first so error marks from an earlier attempt clear once a field is
		// filled.
		date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));
		duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline));

		// Each check sets failed without returning early, so every empty required field is marked
		// in one pass.
		if (date.getText().toString().trim().isEmpty()){
			date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline_error));
			failed = true;
		}

		if (follow_up_at.getText().toString().trim().isEmpty()){
			follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline_error));
			failed = true;
		}

		if (time.getText().toString().trim().isEmpty()){
			time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline_error));
			failed = true;
		}

		if (hour.getText().toString().trim().isEmpty()){
			hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_outline_error));
			failed = true;
		}

		return !failed;
	}
	
	/**
	 * Called by the constructor and by the navigation buttons. A null meeting leaves the form as
	 * it is and keeps the current request type.
	 */
	private void onCreate(Meeting meeting){
		if ( meeting != null ) {
			// Loads the full record by its code; this dialog is passed to the task, and the extra
			// arguments are null.
			new MeetingDetailLoadTask(getContext(),MeetingDetailsDialog.this,null,null).execute(new String[]{meeting.getCode()});
			request_type = "Update";
		} 
		// The dialog branch runs whether or not a meeting was given, so both paths can apply in
		// one call.
		if ( dialog != null ) {
			mPrevBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
			
			long date = System.currentTimeMillis();
			// Day and month are two digits and the year four, separated by slashes.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String dateString = sdf.format(date);
			this.date.setText(dateString);
			
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			// Hour and minute are not zero-padded, so 14:05 is shown as "14:5".
			this.time.setText(String.valueOf(hour)+":"+String.valueOf(min));
			// Mail is checked by default when opened from the customer dialog.
			this.mail.setChecked(true);
		}
	}
}
