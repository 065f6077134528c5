/*
 * Shows a form dialog for adding or editing one meeting, with spinners for type and status, date
 * and time pickers, and prev/next buttons that step through the meetings held by a list adapter.
 * newInstance puts the meeting into the arguments; onActivityCreated reads it back and, if
 * present, starts a detail load keyed by its code and switches the request type to "Update".
 * setMeeting copies a meeting's values into the views. On submit, verify marks any empty or
 * unselected required field; when all pass, the view values go into the meeting and an update task
 * is run with the request type and mail flag, then the dialog closes and notifies the dismiss
 * listener.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.MeetingsListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.TimePickerFragment;
import com.talrilix.objects.Meeting;
import com.talrilix.tasks.MeetingDetailLoadTask;
import com.talrilix.tasks.MeetingUpdateTask;

public class MeetingDetailsFragmentDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Callback fired after the dialog closes through either submit or cancel, so the caller can
     * react, for example by refreshing its list.
     */
    public interface MeetingDetailsFragmentDialogDismissListener {
        void onDismiss();
    }

    private MeetingDetailsFragmentDialogDismissListener mListener;


    private Button mPrevBtn;
    private Button mNextBtn;
    private Button submit;
    private Button camcel;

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
    private TextView customer_text = null;
    private TextView customer = null;

    /**
     * Index into adapter of the meeting currently shown; prev/next move it by one and keep it
     * within 0 to count minus 1.
     */
    public int mCurrentPosition = 0;
    /**
     * Must be set by the caller before prev, next or submit are used, since those handlers call it
     * without a null check.
     */
    public MeetingsListAdapter adapter = null;
    Meeting meeting = null;
    /**
     * Sent as the first task argument: stays "ADD" for a new meeting and becomes "Update" once a
     * meeting is loaded through onCreate.
     */
    String request_type = "ADD";

    private Fragment fragment = null;
    private boolean allMeetings = false;

    Context context;
    MasterActivity masterActivity;

    private LinearLayout oldTitle;

    /**
     * The meeting travels as a Serializable argument under the key "meeting", which
     * onActivityCreated reads back under the same key.
     */
    public static MeetingDetailsFragmentDialog newInstance(Meeting meeting) {
        MeetingDetailsFragmentDialog fragment = new MeetingDetailsFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("meeting", meeting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.fragment_meeting_details, container, false);
        oldTitle = (LinearLayout) rootView.findViewById(R.id.oldTitle);
        oldTitle.setVisibility(View.GONE);

        submit = getDone_btn();
        camcel = getCancel_btn();

        context = this.getContext();
        masterActivity = (MasterActivity) getActivity();

        camcel.setOnClickListener(this);

        mPrevBtn = (Button) rootView.findViewById(R.id.prev_btn);
        mNextBtn = (Button) rootView.findViewById(R.id.next_btn);

        date = (TextView) rootView.findViewById(R.id.date);
        type = (Spinner) rootView.findViewById(R.id.type);
        follow_up_at = (TextView) rootView.findViewById(R.id.follow_up_at);
        time = (TextView) rootView.findViewById(R.id.time);
        hour = (TextView) rootView.findViewById(R.id.hour);
        who = (EditText) rootView.findViewById(R.id.who);
        status = (Spinner) rootView.findViewById(R.id.state);
        duration = (EditText) rootView.findViewById(R.id.duration);
        where = (EditText) rootView.findViewById(R.id.where);
        mail = (CheckBox) rootView.findViewById(R.id.mail);
        remark = (EditText) rootView.findViewById(R.id.remark);
        summary = (EditText) rootView.findViewById(R.id.summary);
        customer_text = (TextView) rootView.findViewById(R.id.customer_text);
        customer = (TextView) rootView.findViewById(R.id.customer);

        // INVISIBLE hides the customer row but keeps its space in the layout, unlike oldTitle
        // above, which GONE removes entirely.
        customer_text.setVisibility(View.INVISIBLE);
        customer.setVisibility(View.INVISIBLE);

        // Spinner positions map straight to stored values: submit saves the selected position as a
        // string and setMeeting parses it back, so position 0 is the "not chosen" entry that
        // verify rejects.
        ArrayAdapter<String> adapterType =
                new ArrayAdapter<String>(context,
                        R.layout.custom_spinner_item,
                        getContext().getResources().getStringArray(R.array.meetings_type_array));
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapterType);


        ArrayAdapter<String> adapterStatus =
                new ArrayAdapter<String>(context,
                        R.layout.custom_spinner_item,
                        getContext().getResources().getStringArray(R.array.meetings_status_array));
        adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(adapterStatus);


        // Each picker writes its choice back into the TextView passed to setContainer, which is
        // why the same picker classes serve date and follow_up_at, and hour and time.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = masterActivity.getFragmentManager();
                DialogFragment dialogFragment = new DatePickerFragment(false);
                ((DatePickerFragment) dialogFragment).setContainer(date, (short) 1);
                dialogFragment.show(fm, "datePicker");
            }
        });
        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = masterActivity.getFragmentManager();
                DialogFragment dialogFragment = new TimePickerFragment();
                ((TimePickerFragment) dialogFragment).setContainer(hour);
                dialogFragment.show(fm, "timePicker");
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = masterActivity.getFragmentManager();
                DialogFragment dialogFragment = new TimePickerFragment();
                ((TimePickerFragment) dialogFragment).setContainer(time);
                dialogFragment.show(fm, "timePicker");
            }
        });
        follow_up_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = masterActivity.getFragmentManager();
                DialogFragment dialogFragment = new DatePickerFragment(false);
                ((DatePickerFragment) dialogFragment).setContainer(follow_up_at, (short) 1);
                dialogFragment.show(fm, "datePicker");
            }
        });



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is saved and the dialog stays open while any required field is invalid;
                // verify has already highlighted those fields.
                if (verify() == true) {
                    // No meeting means none came through the arguments or navigation, so a fresh
                    // one is created and the request is forced back to "ADD".
                    if (meeting == null) {
                        meeting = new Meeting();
                        request_type = "ADD";
                    }

                    meeting.setDate(date.getText().toString().trim());
                    // Type and status are stored as their spinner positions, for example the third
                    // entry is saved as "2", not as the shown text.
                    meeting.setType(String.valueOf(type.getSelectedItemPosition()));
                    meeting.setFollow_up_at(follow_up_at.getText().toString().trim());
                    meeting.setTime(time.getText().toString().trim());
                    meeting.setHour(hour.getText().toString().trim());
                    meeting.setWho(who.getText().toString().trim());
                    meeting.setState_id(String.valueOf(status.getSelectedItemPosition()));
                    meeting.setLong_(duration.getText().toString().trim());
                    meeting.setWhere(where.getText().toString().trim());
                    meeting.setRemark(remark.getText().toString().trim());
                    meeting.setSummary(summary.getText().toString().trim());

                    MeetingUpdateTask updateTask = new MeetingUpdateTask(getContext(), adapter);
                    updateTask.setMeeting(meeting);

                    // The mail checkbox is passed as the string "true" or "false" next to the
                    // request type.
                    updateTask.execute(request_type, mail.isChecked() == true ? "true" : "false");
                    dismiss();
                    if (mListener != null) {
                        mListener.onDismiss();
                    }
                }

            }
        });


        mPrevBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // At the first record a message is shown instead of stepping back, so the position
                // never goes below 0.
                if (mCurrentPosition == 0) {
                    new ExceptionDialog(context, "No more records.", "Message")
                            .show();
                } else {
                    mCurrentPosition -= 1;
                    // The adjacent meeting is loaded through onCreate, which also switches the
                    // request type to "Update".
                    onCreate((Meeting) adapter.getItem(mCurrentPosition));
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int totalPagesCount = adapter.getCount();
                // With 5 items, position 4 gives 4 >= 4 and only shows the message; position 3
                // moves to 4. With an empty adapter the limit is -1, so any position shows the
                // message.
                if (mCurrentPosition >= totalPagesCount - 1) {
                    new ExceptionDialog(context, "No more records.", "Message")
                            .show();
                } else {
                    mCurrentPosition += 1;
                    onCreate((Meeting) adapter.getItem(mCurrentPosition));
                }
            }
        });


        return rootView;
    }


    @Override
    protected final String getDialogTitle() {
        return getString(R.string.meeting_details);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, or with a null meeting in them, nothing loads and the dialog stays in
        // add mode with empty fields.
        if (getArguments() != null) {
            meeting = (Meeting) getArguments().getSerializable("meeting");
            onCreate(meeting);
        }
    }

    // Loads the meeting's details and switches the dialog to update mode
    private void onCreate(Meeting meeting) {
        if (meeting != null) {
            // The load task is given this dialog and the meeting code as its only argument; the
            // request type changes to "Update" as soon as the load starts.
            MeetingDetailLoadTask loadTask = new MeetingDetailLoadTask(getContext(), null, this, null);
            loadTask.execute(new String[]{meeting.getCode()});
            request_type = "Update";
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is registered with this listener; any other id matches no case
        // and does nothing.
        switch (view.getId()) {
            case R.id.cancel_btn:
                dismiss();
                if (mListener != null) {
                    mListener.onDismiss();
                }
                break;
        }
    }


    public void setListener(MeetingDetailsFragmentDialogDismissListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Needs the views from createContentView to exist. Any exception, such as a null meeting
     * failing at its first getter, is caught and printed, leaving the remaining views as they
     * were.
     */
    public void setMeeting(Meeting meeting) {
        try {
            this.meeting = meeting;
            date.setText(this.meeting.getDate());
            type.setSelection(parsePosition(this.meeting.getType()));
            follow_up_at.setText(this.meeting.getFollow_up_at());
            time.setText(this.meeting.getTime());
            hour.setText(this.meeting.getHour());
            who.setText(this.meeting.getWho());
            status.setSelection(parsePosition(this.meeting.getState_id()));
            // Duration is shown with no decimals. For example, "45.0" becomes "45" and "45.6"
            // rounds to "46". A blank or invalid duration is shown empty.
            duration.setText(formatDuration(this.meeting.getLong_()));
            where.setText(this.meeting.getWhere());
            remark.setText(this.meeting.getRemark());
            summary.setText(this.meeting.getSummary());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored position string back into a spinner index: "3" selects item 3, while null or
     * "abc" throws NumberFormatException and falls back to 0, the entry verify rejects.
     */
    private static int parsePosition(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null value raises NullPointerException and text such as "abc" raises
     * NumberFormatException; catching RuntimeException covers both and returns an empty string.
     */
    private static String formatDuration(String value) {
        try {
            return String.format("%.0f", Double.valueOf(Double.parseDouble(value)));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Every required field is first reset to the normal background so marks from an earlier failed
     * attempt clear, then each check runs without stopping early, so all invalid fields are marked
     * at once.
     */
    public boolean verify() {

        boolean retvalue = true;
        date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));
        duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_normal));

        // Type and status fail on position 0; the date, follow-up, time, hour and duration fields
        // fail when blank after trimming. The who, where, remark, summary and mail fields are not
        // checked.
        if (type.getSelectedItemPosition() == 0) {
            type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (status.getSelectedItemPosition() == 0) {
            status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (date.getText().toString().trim().isEmpty()) {
            date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (follow_up_at.getText().toString().trim().isEmpty()) {
            follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (time.getText().toString().trim().isEmpty()) {
            time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (hour.getText().toString().trim().isEmpty()) {
            hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        if (duration.getText().toString().trim().isEmpty()) {
            duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.possibility_invalid));
            retvalue = false;
        }
        // True only when no check above set the flag to false.
        return retvalue;
    }

}
