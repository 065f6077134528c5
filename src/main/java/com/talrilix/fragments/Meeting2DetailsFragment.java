/*
 * Shows a form for adding or editing one meeting and sends the result to a background task on
 * submit. newInstance packs the meeting and title into arguments, onCreate(Bundle) unpacks them,
 * and createContent binds the views and wires the pickers and buttons. When a meeting was given,
 * createContent then starts MeetingDetailLoadTask with its code and switches the request from ADD
 * to Update. setMeeting copies a meeting's values into the fields, verify marks missing ones, and
 * submit copies the fields back into the meeting before running MeetingUpdateTask. The picked
 * customer travels through UniRequest.customer, which submit reads only when adding.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.dialogs.CustomerSelectInSalesDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.Customer;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.tasks.MeetingDetailLoadTask;
import com.talrilix.tasks.MeetingUpdateTask;
import com.talrilix.utils.UniRequest;

/**
 * Meeting Details Fragment
 */
public class Meeting2DetailsFragment extends BaseFragment implements View.OnClickListener {
    Context context;
    MasterActivity master;

    private Button mPrevBtn, mNextBtn, cancel;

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
    /**
     * List that the back and next buttons step through and that is handed to MeetingUpdateTask; it
     * starts null here.
     */
    MeetingsAllListAdapter adapter = null;
    private Button submit = null;

    /**
     * Index into adapter of the meeting on show; back and next keep it between 0 and
     * adapter.getCount() - 1.
     */
    int mCurrentPosition = 0;

    private String title;

    /**
     * Meeting being edited; null until the arguments supply one or submit builds a new one.
     */
    MeetingCommon meeting = null;
    private LinearLayout oldTitle;
    /**
     * First argument to MeetingUpdateTask; it stays ADD unless the private onCreate receives a
     * meeting, and nothing here sets it back to ADD afterwards.
     */
    String request_type = "ADD";
    private MainContentFragment fragment = null;

    public Meeting2DetailsFragment() {
    }

    /**
     * The meeting goes in with putSerializable, so MeetingCommon must be Serializable; arguments
     * let both values survive the system recreating the fragment.
     */
    public static Meeting2DetailsFragment newInstance(MeetingCommon vM,
                                                      String vTitle) {
        Meeting2DetailsFragment fragment = new Meeting2DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("meeting", vM);
        args.putString("title", vTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * For a non-null meeting, loads the full record by its code in the background, passing this
     * fragment to the task, and marks the request as an update; a null meeting leaves the form
     * blank and the request as ADD.
     */
    private void onCreate(MeetingCommon meeting) {
        if (meeting != null) {
            new MeetingDetailLoadTask(
                    getContext(), null, this).execute(meeting.getCode());
            request_type = "Update";
        }
    }

    /**
     * Relies on onCreate(Bundle) having run first, since its last step reads the meeting taken
     * from the arguments.
     */
    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_meeting2_details,
                container, false);
        context = getContext();
        master = (MasterActivity) getActivity();

        oldTitle = (LinearLayout) view.findViewById(R.id.title);
        oldTitle.setVisibility(View.GONE);

        mPrevBtn = (Button) view.findViewById(R.id.back);
        mNextBtn = (Button) view.findViewById(R.id.next);

        date = (TextView) view.findViewById(R.id.date);
        type = (Spinner) view.findViewById(R.id.type);
        follow_up_at = (TextView) view.findViewById(R.id.follow_up_at);
        time = (TextView) view.findViewById(R.id.time);
        hour = (TextView) view.findViewById(R.id.hour);
        who = (EditText) view.findViewById(R.id.who);
        status = (Spinner) view.findViewById(R.id.status);
        duration = (EditText) view.findViewById(R.id.duration);
        where = (EditText) view.findViewById(R.id.where);
        mail = (CheckBox) view.findViewById(R.id.mail);
        remark = (EditText) view.findViewById(R.id.remark);
        summary = (EditText) view.findViewById(R.id.summary);
        customer_text = (LinearLayout) view.findViewById(R.id.customer_text);
        customer_frame = (LinearLayout) view.findViewById(R.id.customer_frame);
        customer = (TextView) view.findViewById(R.id.customer);

        // The customer rows start visible for adding; setMeeting hides them when a meeting is
        // edited.
        customer_text.setVisibility(View.VISIBLE);
        customer_frame.setVisibility(View.VISIBLE);

        customer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomerSelectInSalesDialog dialog = new CustomerSelectInSalesDialog(
                        getContext());

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface popope) {
                        // Only a CustomerSelectInSalesDialog is handled; a dismiss with nothing
                        // selected keeps the earlier text and the earlier UniRequest.customer.
                        if (popope instanceof CustomerSelectInSalesDialog) {
                            Customer customer2 = ((CustomerSelectInSalesDialog) popope)
                                    .getSelected();
                            if (customer2 != null) {
                                customer.setText(customer2.getName());
                                // UniRequest.customer is reached through the class, so the choice
                                // is not tied to this fragment instance; submit copies its code
                                // into a new meeting.
                                UniRequest.customer = customer2;
                            }

                        }
                    }
                });
                dialog.show();
            }
        });

        // The done and cancel buttons come from the base fragment, not this layout; only cancel is
        // routed to this class's onClick.
        submit = getDone_btn();

        cancel = getCancel_btn();
        cancel.setOnClickListener(this);


        // Position 0 of each spinner is treated by verify as nothing chosen, and submit saves the
        // selected position rather than the text.
        ArrayAdapter<String> sp_adapter0 = new ArrayAdapter<String>(context, R.layout.header_listview,
                getContext().getResources().getStringArray(R.array.meeting_repeat_type));
        sp_adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(sp_adapter0);

        ArrayAdapter<String> sp_adapter1 = new ArrayAdapter<String>(context, R.layout.header_listview,
                getContext().getResources().getStringArray(R.array.meeting_status_type));
        sp_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(sp_adapter1);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment;
                newFragment = new DatePickerFragment(false);
                ((DatePickerFragment) newFragment).setContainer(
                        date, (short) 1);

                // The date dialog is shown through the application's current activity, while the
                // other pickers use getActivity().
                Activity activity = ComaxApplication
                        .getInstance().getCurrentActivity();

                newFragment.show(activity.getFragmentManager(), "datePicker");
            }
        });

        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment;
                newFragment = new TimePickerFragment();
                ((TimePickerFragment) newFragment).setContainer(
                        hour);


                newFragment.show(getActivity().getFragmentManager(), "timePicker");
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment;
                newFragment = new TimePickerFragment();
                ((TimePickerFragment) newFragment).setContainer(
                        time);


                newFragment.show(getActivity().getFragmentManager(), "timePicker");
            }
        });

        follow_up_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment;
                newFragment = new DatePickerFragment(false);
                ((DatePickerFragment) newFragment).setContainer(
                        follow_up_at, (short) 1);

                newFragment.show(getActivity().getFragmentManager(), "datePicker");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved unless every required field passes; failing fields are marked
                // by verify and the form stays open.
                if (verify()) {
                    // A form opened without a meeting gets a new one here, so submit always has an
                    // object to fill.
                    if (meeting == null) {
                        meeting = new MeetingCommon();
                    }

                    meeting.setDate(date.getText().toString().trim());
                    // Spinners are saved as their positions in string form, e.g. the third entry
                    // becomes "2", which setMeeting later turns back into a selection with
                    // Integer.parseInt.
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
                    // Without a picked customer, or when an existing meeting is updated, the
                    // meeting keeps its customer.
                    if (UniRequest.customer != null && "ADD".equals(request_type)) {
                        meeting.setCustomer(UniRequest.customer.getCode().trim());
                    }

                    MeetingUpdateTask task = new MeetingUpdateTask(
                            getContext(), adapter);
                    task.setMeeting(meeting);
                    // The mail checkbox is sent as the string true or false after the request
                    // type.
                    task.execute(request_type, mail.isChecked() ? "true" : "false");

                    // The fragment is removed right after the task starts, without waiting for its
                    // result.
                    master.removeFragment();
                }
            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first record, a message is shown and the position is left unchanged.
                if (mCurrentPosition == 0) {
                    new ExceptionDialog(context, "No more records.", "Message").show();
                    return;
                }
                mCurrentPosition--;
                onCreate((MeetingCommon) adapter.getItem(mCurrentPosition));
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int max = adapter.getCount();
                // With a count of 5, next works while the position is 0 to 3 and stops at 4; an
                // empty list gives a limit of -1, so next only reports that there are no more
                // records.
                if (mCurrentPosition >= max - 1) {
                    new ExceptionDialog(context, "No more records.", "Message").show();
                    return;
                }
                mCurrentPosition++;
                onCreate((MeetingCommon) adapter.getItem(mCurrentPosition));
            }
        });

        // Starts the detail load when the arguments carried a meeting.
        onCreate(meeting);

        return view;
    }

    @Override
    protected final String getTitleText() {
        return title;
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.colorAccent);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.colorGray3);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                master.onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives null either way; getArguments() is only non-null when the fragment
        // was built through newInstance or given arguments.
        meeting = (MeetingCommon) (getArguments().getSerializable("meeting") != null ? getArguments()
                .getSerializable("meeting") : null);
        title = getArguments().getString("title");
    }

    /**
     * Fills the form from a meeting; type and state_id must be numeric strings, or
     * Integer.parseInt throws NumberFormatException.
     */
    public void setMeeting(MeetingCommon meeting) {
        // When no meeting is held yet, an empty one is created and the given meeting is dropped,
        // leaving the fields untouched.
        if (this.meeting == null) {
            this.meeting = new MeetingCommon();
            return;
        } else {
            // Editing shows the customer but disables and hides the picker, in line with submit
            // setting a customer only when adding.
            customer.setText(meeting.getCustomer());
            customer.setEnabled(false);
            customer.setVisibility(View.INVISIBLE);
            customer_frame.setVisibility(View.INVISIBLE);
            customer_text.setVisibility(View.INVISIBLE);
        }

        this.meeting = meeting;

        date.setText(this.meeting.getDate());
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

    /**
     * Returns true only when type and status are past position 0 and date, follow-up, time, hour
     * and duration have text after trimming.
     */
    public boolean verify() {
        boolean error = false;
        // Backgrounds are reset first so that fields corrected since the last attempt lose their
        // error look.
        date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));
        type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner));

        // Position 0 counts as no type chosen.
        if (type.getSelectedItemPosition() == 0) {
            error = true;
            type.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }

        if (status.getSelectedItemPosition() == 0) {
            error = true;
            status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }
        // Text is trimmed, so a field holding only spaces counts as empty.
        if (date.getText().toString().trim().isEmpty()) {
            error = true;
            date.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }

        if (follow_up_at.getText().toString().trim().isEmpty()) {
            error = true;
            follow_up_at.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }

        if (time.getText().toString().trim().isEmpty()) {
            error = true;
            time.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }

        if (hour.getText().toString().trim().isEmpty()) {
            error = true;
            hour.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }

        if (duration.getText().toString().trim().isEmpty()) {
            error = true;
            duration.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_shape_rounded_corner_error));
        }
        // Every check runs even after one fails, so all missing fields are marked at once; who,
        // where, remark, summary and mail are not checked. E.g. status at 0 and an empty date mark
        // both and return false.
        return !error;
    }

}
