/*
 * Shows a time picker in 24-hour mode, preset to the current time, and writes the chosen time as
 * "HH:mm" into the TextView given to setContainer; if no view was set, the choice is dropped.
 */
package com.talrilix.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	
	private TextView container=null;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY runs 0–23, which matches the 24-hour mode passed to the dialog.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		TimePickerDialog dialog= new TimePickerDialog(getActivity(), this, hour, minute,
				true);
		return  dialog;
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
		
		// Single digits get a leading zero, so 9 hours and 5 minutes become "09:05".
		String hour=hours<10?"0":"";
		hour=hour+hours;
		String minute=minutes<10?"0":"";
		minute=minute+minutes;
		String time=hour+":"+minute;
		if (container != null) {
			container.setText(time);
		}
		
	}
	
	public void setContainer(TextView t){
		container=t;
	}

}
