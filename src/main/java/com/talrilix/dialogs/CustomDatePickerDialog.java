package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.talrilix.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker with day, month and year wheels. The display type decides which wheels show: DAY and
 * WEEK show all three (for WEEK the chosen day stands for its week), MONTH_YEAR hides the day and
 * YEAR shows the year only. A hidden wheel keeps the value of the date given to setDate. OK reports
 * the date to the listener; cancel, and back when cancelable, report onCancel.
 */
public class CustomDatePickerDialog extends DialogFragment implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	public enum DisplayType {
		DAY, WEEK, MONTH_YEAR, YEAR
	}

	public interface OnDateSelectListener {
		void onDateSelect(CustomDatePickerDialog dialog, Date date);

		void onCancel(CustomDatePickerDialog dialog);
	}

	private DisplayType mDisplayType = DisplayType.DAY;
	private final Calendar mCalendar = Calendar.getInstance();
	private OnDateSelectListener mListener = null;

	private NumberPicker dayPicker;
	private NumberPicker monthPicker;
	private NumberPicker yearPicker;
	private Button okButton;
	private Button cancelButton;

	public void setmDisplayType(DisplayType displayType) {
		this.mDisplayType = displayType;
	}

	/**
	 * The date the wheels start on. Without it they start on today.
	 */
	public void setDate(Date date) {
		mCalendar.setTime(date);
	}

	public void setOnDateSelectListener(OnDateSelectListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.animationDialogDatePicker);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_custom_date_picker, container, false);
		dayPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_day);
		monthPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_month);
		yearPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_year);
		okButton = (Button) view.findViewById(R.id.custom_date_picker_ok);
		cancelButton = (Button) view.findViewById(R.id.custom_date_picker_cancel);

		int year = mCalendar.get(Calendar.YEAR);
		yearPicker.setMinValue(Math.min(year, 1900));
		yearPicker.setMaxValue(Math.max(year, 2100));
		yearPicker.setValue(year);
		yearPicker.setWrapSelectorWheel(false);

		// Months show their short names; the values are 0-11 as in Calendar.
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		// getShortMonths has a 13th, empty entry for lunar calendars.
		monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
		monthPicker.setValue(mCalendar.get(Calendar.MONTH));

		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));

		monthPicker.setOnValueChangedListener(this);
		yearPicker.setOnValueChangedListener(this);

		switch (mDisplayType) {
		case MONTH_YEAR:
			dayPicker.setVisibility(View.GONE);
			break;
		case YEAR:
			dayPicker.setVisibility(View.GONE);
			monthPicker.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return view;
	}

	/**
	 * Keeps the day within the chosen month, e.g. 31 becomes 28 when February of a common year is
	 * picked.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(yearPicker.getValue(), monthPicker.getValue(), 1);
		if (dayPicker.getVisibility() == View.VISIBLE)
			dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_date_picker_ok:
			Calendar selected = Calendar.getInstance();
			selected.setTime(mCalendar.getTime());
			selected.set(yearPicker.getValue(), monthPicker.getValue(), 1);
			selected.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(),
					selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
			mCalendar.setTime(selected.getTime());
			if (mListener != null)
				mListener.onDateSelect(this, selected.getTime());
			dismiss();
			break;
		case R.id.custom_date_picker_cancel:
			if (mListener != null)
				mListener.onCancel(this);
			dismiss();
			break;
		}
	}

	/**
	 * Back or an outside touch, possible only while the dialog is cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null)
			mListener.onCancel(this);
	}
}
