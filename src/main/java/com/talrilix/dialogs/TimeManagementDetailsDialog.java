/*
 * Shows one time report's fields in read-only text views. The constructor looks up the ten views
 * and registers itself as the show listener. onShow then copies the report's values into the
 * views, so the text is refilled from the same Report object each time the dialog is shown.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Report;

public class TimeManagementDetailsDialog  extends ComaxDialog implements DialogInterface.OnShowListener {

	private TextView workerName = null;
	private TextView workerCode = null;
	private TextView date = null;
	private TextView from = null;
	private TextView until = null;
	private TextView totalHours = null;
	private TextView customerName = null;
	private TextView customerCode = null;
	private TextView project = null;
	private TextView remarks = null;
	
	
	private Report report = null;
	
	
	/**
	 * The theme argument goes straight to the parent, and TimeManagementDialog passes a layout id
	 * here. The view lookups below run right after super(), so they find views only if that parent
	 * call has already set the content.
	 */
	public TimeManagementDetailsDialog(Context context, int theme, Report report) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);

		this.report  = report;
		
		workerName = (TextView) findViewById(R.id.dialog_time_details_worker_name);
		workerCode = (TextView) findViewById(R.id.dialog_time_details_worker_code);
		date = (TextView) findViewById(R.id.dialog_time_details_date);
		from = (TextView) findViewById(R.id.dialog_time_details_from);
		until = (TextView) findViewById(R.id.dialog_time_details_until);
		totalHours = (TextView) findViewById(R.id.dialog_time_details_total);	
		customerName = (TextView) findViewById(R.id.dialog_time_details_customer_name);
		customerCode = (TextView) findViewById(R.id.dialog_time_details_customer_code);
		project = (TextView) findViewById(R.id.dialog_time_details_project);
		remarks = (TextView) findViewById(R.id.dialog_time_details_remarks);
		
		this.setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {

		workerName.setText(report.getWorker());
		workerCode.setText(report.getWorkerKod());
		date.setText(report.getDate());
		from.setText(report.getFrom());
		until.setText(report.getUntilTime());
		// String.format uses the default locale, so a total of 7.5 shows as "7.50" or "7,50"
		// depending on the device settings.
		totalHours.setText(String.format("%.2f", report.getTotal()));
		customerName.setText(report.getCustomer());
		customerCode.setText(report.getCustomerKod());
		project.setText(report.getProject());
		remarks.setText(report.getRemarks());
	}
}
