/*
 * Builds a month/year picker on today's date whose cancel and confirm buttons are routed to
 * `onClick`. `onClick` records the picked month (as 1-12) and year, and whether confirm was
 * pressed. `onDismiss` then writes the chosen month and year into the `TextView` given to
 * `setContainer`, or clears that field on cancel when `nullify` is set. `setContainer` must be
 * called before the dialog closes, or nothing is written.
 */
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
 * Month/year picker that writes its result into a TextView. The lint check is suppressed because
 * the constructor that callers use takes an argument; the framework recreates the picker, after a
 * rotation or a restored process, through the empty one, without its TextView.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragExpiryDate extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	  private DatePickerDialog dpd;
	  /**
	   * Only the positive button sets this. Closing the dialog any other way, such as with back,
	   * leaves it false.
	   */
	  private boolean ok = false;
	  private short format = (short) 1;
	  private int year = 0;
	  private int month = 0;
	  private TextView container = null;
	  /**
	   * When true, cancelling clears the target field instead of leaving its old text.
	   */
	  private boolean nullify = false;
	  public static final short DD_MM_YYYY = (short)1;
	  public static final short MM_DD_YYYY = (short)2;
	  public static final short MM_YYYY = (short)3;
	  

	  public DatePickerFragExpiryDate() {
	  }

	  public DatePickerFragExpiryDate(boolean nullify) {
		  this.nullify = nullify;
	  }
	  
	  public void onClick(DialogInterface dialog, int which) {
		  // `DatePicker` months run 0-11, so 1 is added. The values are read on either button, but
		  // only `ok` decides whether they are used.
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
		  dpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.kakashqhibatal), this);
		  dpd.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.tamam), this);
	    return dpd;
	  }

	  /**
	   * Receives the same month/year values when the framework reports a set date, also shifted to
	   * 1-12.
	   */
	  public void onDateSet(DatePicker view, int year, int month, int day) {
		  this.month = month + 1;
		  this.year = year;
	  }
	  
	  public void onDismiss(DialogInterface dialog) {
		  super.onDismiss(dialog);
		  // A recreated picker has no TextView to write into.
		  if (this.container == null)
			  return;
		  if (this.ok) {
			  // The month is zero-padded to two digits, so month 3 becomes "03/" followed by the
			  // year.
			  this.container.setText((this.month < 10 ? "0" : "") + this.month + "/" + this.year);
		  } else if (this.nullify) {
			  this.container.setText("");
		  }
	  }
	  	  
	  /**
	   * The `TextView` reference is not saved in any Bundle, so a recreated picker starts with it
	   * null.
	   */
	  public void setContainer(TextView container, short format) {
		  this.container = container;
		  this.format = format;
	  }
	}
