/*
 * Wraps CustomDatePickerDialog so that callers see month and year only. The constructor and the
 * overloaded setmDisplayType both force the parent's MONTH_YEAR type. The listener setter adapts
 * the caller's listener, passing this instance instead of the parent-typed dialog.
 */
package com.talrilix.dialogs;

import java.util.Date;

/**
 * CustomDatePickerDialog fixed to month and year, with its own listener type.
 */
public class CustomMonthYearPickerDialog extends CustomDatePickerDialog {

	public enum DisplayType {
		MONTH_YEAR
	}

	public interface OnDateSelectListener {
		void onDateSelect(CustomMonthYearPickerDialog dialog, Date date);

		void onCancel(CustomMonthYearPickerDialog dialog);
	}

	public CustomMonthYearPickerDialog() {
		super.setmDisplayType(CustomDatePickerDialog.DisplayType.MONTH_YEAR);
	}

	/**
	 * MONTH_YEAR is the only type, and the one already set.
	 */
	public void setmDisplayType(DisplayType displayType) {
		super.setmDisplayType(CustomDatePickerDialog.DisplayType.MONTH_YEAR);
	}

	public void setOnDateSelectListener(final OnDateSelectListener listener) {
		// Each call replaces the parent's listener with a new adapter around the given one.
		super.setOnDateSelectListener(new CustomDatePickerDialog.OnDateSelectListener() {
			@Override
			public void onDateSelect(CustomDatePickerDialog dialog, Date date) {
				listener.onDateSelect(CustomMonthYearPickerDialog.this, date);
			}

			@Override
			public void onCancel(CustomDatePickerDialog dialog) {
				listener.onCancel(CustomMonthYearPickerDialog.this);
			}
		});
	}
}
