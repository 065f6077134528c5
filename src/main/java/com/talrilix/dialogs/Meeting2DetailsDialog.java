/*
 * Edits an existing meeting, or adds a new one, in a form dialog. The constructor wires up the
 * views, the date and time pickers, customer selection, submit and previous/next navigation, then
 * calls onCreate with the given meeting. onCreate starts a MeetingDetailLoadTask for that
 * meeting's code and switches request_type from "ADD" to "Update". The public setMeeting fills the
 * form from a meeting. On submit, verify must pass; the form is then copied into the meeting and
 * passed to MeetingUpdateTask along with request_type. A chosen customer is held in the static
 * UniRequest.customer between the selection dialog and submit.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.TimePickerFragment;
import com.talrilix.objects.Customer;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.tasks.MeetingDetailLoadTask;
import com.talrilix.tasks.MeetingUpdateTask;
import com.talrilix.utils.UniRequest;

public class Meeting2DetailsDialog extends ComaxDialog implements
		OnClickListener {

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
	private LinearLayout customer_text = null;
	private LinearLayout customer_frame = null;
	TextView customer = null;

	MeetingsAllListAdapter adapter = null;
	private Button submit = null;
	private Button mPrevBtn, mNextBtn;

	/**
	 * Index of the shown meeting in the adapter; the previous and next buttons move it and reload
	 * from that index.
	 */
	int mCurrentPosition = 0;
	MeetingCommon meeting = null;
	/**
	 * Sent as the first argument to MeetingUpdateTask. It becomes "Update" once onCreate gets a
	 * non-null meeting, and nothing in this class sets it back to "ADD".
	 */
	String request_type = "ADD";

	MainContentFragment fragment = null;

	public Meeting2DetailsDialog(final Context context, int theme,
			MeetingCommon meeting, MainContentFragment fragment,
			final MeetingsAllListAdapter adapter, int position) {
		super(context, theme);

		// Anchors the dialog to the bottom-right, offset by the given margins.
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(68, 54);

		this.adapter = adapter;

		this.meeting = meeting;
		this.fragment = fragment;
		this.mCurrentPosition = position;

		setTitle(getContext().getString(R.string.meeting_details));

		mPrevBtn = (Button) findViewById(R.id.prev_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);

		date = (TextView) findViewById(R.id.dlg_meeting_details_date);
		type = (Spinner) findViewById(R.id.dlg_meeting_details_type);
		follow_up_at = (TextView) findViewById(R.id.dlg_meeting_details_follow_up_at);
		time = (TextView) findViewById(R.id.dlg_meeting_details_time);
		hour = (TextView) findViewById(R.id.dlg_meeting_details_hour);
		who = (EditText) findViewById(R.id.dlg_meeting_details_who);
		status = (Spinner) findViewById(R.id.dlg_meeting_details_status);
		duration = (EditText) findViewById(R.id.dlg_meeting_details_duration);
		where = (EditText) findViewById(R.id.dlg_meeting_details_where);
		mail = (CheckBox) findViewById(R.id.dlg_meeting_details_mail);
		remark = (EditText) findViewById(R.id.dlg_meeting_details_remark);
		summary = (EditText) findViewById(R.id.dlg_meeting_details_summary);
		customer_text = (LinearLayout) findViewById(R.id.customer_with_order_text);
		customer_frame = (LinearLayout) findViewById(R.id.customer_with_order_frame);
		customer = (TextView) findViewById(R.id.tv_customer_with_order);
		// The customer selector starts visible for adding a meeting; setMeeting hides it for an
		// existing one.
		customer_text.setVisibility(View.VISIBLE);
		customer_frame.setVisibility(View.VISIBLE);
		// Opens customer selection. On dismiss, a non-null selection is shown here and stored in
		// UniRequest.customer for submit to read; a cancelled selection leaves the earlier choice
		// as it was.
		customer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomerSelectInSalesDialog customerSelectInSalesDialog = new CustomerSelectInSalesDialog(
						getContext());
				customerSelectInSalesDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (dialog instanceof CustomerSelectInSalesDialog) {
									CustomerSelectInSalesDialog customerSelectDialog = (CustomerSelectInSalesDialog) dialog;
									Customer customer = customerSelectDialog
											.getSelected();
									if (customer == null)
										return;
									Meeting2DetailsDialog.this.customer
											.setText(customer.getName());
									UniRequest.customer = customer;
								}
							}
						});

				customerSelectInSalesDialog.show();

			}
		});

		submit = (Button) findViewById(R.id.dlg_meeting_details_submit);

		// Both spinners list fixed string arrays, and only the selected position is saved, so the
		// order of these arrays must match the stored type and status values.
		ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(context,
				R.layout.view_spinner, getContext().getResources()
						.getStringArray(R.array.meetings_types));
		adapter_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set adapters

		type.setAdapter(adapter_type);

		ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(context,
				R.layout.view_spinner, getContext().getResources()
						.getStringArray(R.array.meetings_status));
		adapter_status
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		status.setAdapter(adapter_status);

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment datePicker = new DatePickerFragment(false);
				((DatePickerFragment) datePicker).setContainer(date,
						(short) 1);
				datePicker.show(ComaxApplication.getInstance()
						.getCurrentActivity().getFragmentManager(),
						"datePicker");
			}
		});
        
        hour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 DialogFragment timePicker = new TimePickerFragment();
				 ((TimePickerFragment)timePicker).setContainer(hour);
		          // Time and follow-up pickers use the host fragment's activity, while the date
		          // picker uses the application's current activity.
		          timePicker.show(Meeting2DetailsDialog.this.fragment.getActivity().getFragmentManager(), "timePicker");
			}
		});
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 DialogFragment timePicker = new TimePickerFragment();
				 ((TimePickerFragment)timePicker).setContainer(time);
		          timePicker.show(Meeting2DetailsDialog.this.fragment.getActivity().getFragmentManager(), "timePicker");
			}
		});
		follow_up_at.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment datePicker = new DatePickerFragment(false);
				((DatePickerFragment) datePicker).setContainer(follow_up_at,
						(short) 1);
				datePicker.show(Meeting2DetailsDialog.this.fragment.getActivity().getFragmentManager(),
						"datePicker");
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is saved unless verify passes; when it fails, the bad fields have
				// already been marked red.
				if(verify()){
                    // With no meeting supplied or loaded, submit builds a new one, which is the
                    // add case.
                    if(Meeting2DetailsDialog.this.meeting==null)
						Meeting2DetailsDialog.this.meeting = new MeetingCommon();
					Meeting2DetailsDialog.this.meeting.setDate(Meeting2DetailsDialog.this.date.getText().toString().trim());
					// Spinner positions are saved as strings; for example, the third type becomes
					// "2", and setMeeting turns it back with Integer.parseInt.
					Meeting2DetailsDialog.this.meeting.setType(String.valueOf(Meeting2DetailsDialog.this.type.getSelectedItemPosition()));
					Meeting2DetailsDialog.this.meeting.setFollow_up_at(Meeting2DetailsDialog.this.follow_up_at.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setTime(Meeting2DetailsDialog.this.time.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setHour(Meeting2DetailsDialog.this.hour.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setWho(Meeting2DetailsDialog.this.who.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setState_id(String.valueOf(Meeting2DetailsDialog.this.status.getSelectedItemPosition()));
					Meeting2DetailsDialog.this.meeting.setLong_(Meeting2DetailsDialog.this.duration.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setWhere(Meeting2DetailsDialog.this.where.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setRemark(Meeting2DetailsDialog.this.remark.getText().toString().trim());
					Meeting2DetailsDialog.this.meeting.setSummary(Meeting2DetailsDialog.this.summary.getText().toString().trim());
					// If no customer has been chosen, or an existing meeting is being updated,
					// the meeting keeps its existing customer code.
					if(UniRequest.customer!=null && "ADD".equals(request_type))
						Meeting2DetailsDialog.this.meeting.setCustomer(UniRequest.customer.getCode().trim());
			                        
                    // The task receives request_type and the mail box as "true" or "false". The
                    // dialog is dismissed right away, without waiting for the task to finish.
                    MeetingUpdateTask task = new MeetingUpdateTask(getContext(), Meeting2DetailsDialog.this.adapter);
                    task.setMeeting(Meeting2DetailsDialog.this.meeting);
                    task.execute(request_type,mail.isChecked() ? "true" : "false");
                    Meeting2DetailsDialog.this.dismiss();
				}
			}
		});
		
		mPrevBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the first record a message is shown and the position stays at 0.
				if(mCurrentPosition==0){
					ExceptionDialog dialog = new ExceptionDialog(context,"No more records.","Message");
					dialog.show();
					return;
				}
				mCurrentPosition--;
				// The position changes first, so onCreate loads the meeting at the new index and
				// keeps request_type as "Update".
				Meeting2DetailsDialog.this.onCreate((MeetingCommon) adapter.getItem(mCurrentPosition));
			}
		});
		

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With 5 items the valid positions are 0 to 4; at position 4, the check 4 >= 4
				// stops the move and shows the message.
				int max = adapter.getCount();
				if(mCurrentPosition>=max-1){
					new ExceptionDialog(context, "No more records." ,"Message").show();
					return;
				}
				mCurrentPosition++;
				Meeting2DetailsDialog.this.onCreate((MeetingCommon) adapter.getItem(mCurrentPosition));
			}
		});
		
		onCreate(meeting);

	}

	/**
	 * A null meeting does nothing, which keeps the dialog in add mode. Otherwise the load task
	 * gets this dialog and the meeting's code.
	 */
	private void onCreate(MeetingCommon meeting) {
		if (meeting != null) {
			MeetingDetailLoadTask detailLoadTask = new MeetingDetailLoadTask(
					getContext(), this, null);
			detailLoadTask.execute(new String[]{meeting.getCode()});
			request_type = "Update";
		}
	}

	/**
	 * @param meeting
	 *            the meeting to set
	 */
	public void setMeeting(MeetingCommon meeting) {
        if (this.meeting==null){
			this.meeting = new MeetingCommon();
			return;
		}
		// For an existing meeting, the customer field and its frame and label are disabled and
		// hidden, so the customer cannot be changed; this matches submit, which sets a customer
		// only for "ADD".
		customer.setText(meeting.getCustomer());
		customer.setEnabled(false);
		customer.setVisibility(View.INVISIBLE);
		customer_frame.setVisibility(View.INVISIBLE);
		customer_text.setVisibility(View.INVISIBLE);
		this.meeting = meeting;
		date.setText(this.meeting.getDate());
		// Spinner selections are parsed from the stored strings, so a non-numeric type or state_id
		// throws NumberFormatException here.
		type.setSelection(Integer.parseInt(this.meeting.getType()));
		follow_up_at.setText(this.meeting.getFollow_up_at());
		time.setText(this.meeting.getTime());
		hour.setText(this.meeting.getHour());
		who.setText(this.meeting.getWho());
		status.setSelection(Integer.parseInt(this.meeting.getState_id()));
		duration.setText(this.meeting.getLong_());
		where.setText(this.meeting.getWhere());
		remark.setText(this.meeting.getRemark());
		summary.setText(this.meeting.getSummary());
	}

	public boolean verify(){
		boolean isValid = true;
		// All checked fields are reset to the normal style first, so a field fixed since the last
		// attempt loses its red mark.
		date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style));
		// Position 0 of type or status counts as no choice. Every check runs, so all bad fields
		// are marked at once; who, where, remark and summary are not checked.
		if(type.getSelectedItemPosition()==0){
			type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(status.getSelectedItemPosition()==0){
			status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(date.getText().toString().trim().isEmpty()){
			date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(follow_up_at.getText().toString().trim().isEmpty()){
			follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(time.getText().toString().trim().isEmpty()){
			time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(hour.getText().toString().trim().isEmpty()){
			hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		if(duration.getText().toString().trim().isEmpty()){
			duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_edit_style_red));
			isValid = false;
		}
		return isValid;
	}
}
