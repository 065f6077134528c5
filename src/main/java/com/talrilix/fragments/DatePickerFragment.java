package com.talrilix.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.talrilix.R;

import java.util.Calendar;

/**
 * Date picker that writes its result into a TextView (or EditText) in the format given to
 * setContainer. Cancelling clears the field when the fragment was made with nullify true and
 * leaves it as it was otherwise. The lint check is suppressed because the constructor that callers
 * use takes an argument; the framework recreates the picker, after a rotation or a restored
 * process, through the empty one, without its field.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {
	private DatePickerDialog dpd;
	private boolean ok = false;
	private short format = (short) 1;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private TextView container = null;
	private boolean nullify = false;
	private boolean changedDate = false;
	private DialogInterface.OnDismissListener listener = null;
	public static final short DD_MM_YYYY = (short) 1;
	public static final short MM_DD_YYYY = (short) 2;
	public static final short MM_YYYY = (short) 3;

	public DatePickerFragment() {
	}

	public DatePickerFragment(boolean nullify) {
		this.nullify = nullify;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Picker months are zero-based, so +1 gives 1-12. The values are read on either button,
		// but only ok decides whether they are used.
		this.day = this.dpd.getDatePicker().getDayOfMonth();
		this.month = this.dpd.getDatePicker().getMonth() + 1;
		this.year = this.dpd.getDatePicker().getYear();
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			this.ok = false;
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			this.ok = true;
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		dpd = new DatePickerDialog(getActivity(), android.app.DatePickerDialog.THEME_HOLO_DARK, this, year, month, day);
		// Both buttons come back to onClick, which records which one was pressed.
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.kakashqhibatal), this);
		dpd.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.tamam), this);
		return dpd;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		this.day = day;
		this.month = month + 1;
		this.year = year;
	}

	/**
	 * Writes the field, then tells the listener. isChangedDate is true when the field's text
	 * differs from what it held before.
	 */
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A recreated picker has no field to write into.
		if (this.container == null)
			return;

		String before = this.container.getText().toString();
		if (this.ok) {
			this.container.setText(formatDate());
		} else if (this.nullify) {
			this.container.setText("");
		}
		this.changedDate = !before.equals(this.container.getText().toString());

		if (this.listener != null) {
			this.listener.onDismiss(dialog);
		}
	}

	/**
	 * Day and month are padded to two digits: DD_MM_YYYY gives "05/03/2024", MM_DD_YYYY
	 * "03/05/2024" and MM_YYYY "03/2024".
	 */
	private String formatDate() {
		String dd = (this.day < 10 ? "0" : "") + this.day;
		String mm = (this.month < 10 ? "0" : "") + this.month;
		switch (this.format) {
		case MM_DD_YYYY:
			return mm + "/" + dd + "/" + this.year;
		case MM_YYYY:
			return mm + "/" + this.year;
		default:
			return dd + "/" + mm + "/" + this.year;
		}
	}

	public boolean isChangedDate() {
		return changedDate;
	}

	/**
	 * Must be called before the dialog is dismissed, because onDismiss writes to the container.
	 */
	public void setContainer(TextView container, short format) {
		this.container = container;
		this.format = format;
	}

	/**
	 * Told after the field has been written.
	 */
	public void setListener(DialogInterface.OnDismissListener listener) {
		this.listener = listener;
	}
}
