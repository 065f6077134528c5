/*
 * Shows the details of one time report in a dialog fragment. newINstance stores the report in the
 * arguments. createContentView inflates the layout, finds its text views, hides the layout's own
 * title and the base separator, and makes the close button dismiss the dialog. onActivityCreated
 * reads the report back from the arguments and fills each field, so it relies on initView having
 * run first. onStart then sizes the window to half the screen width and 60% of its height.
 */
package com.talrilix.fragments.dialog_fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Report;

import java.util.Objects;

public class TimeManagementDetailsDialogFragment extends BaseDialogFragment{

    /**
     * Set directly by newINstance, then replaced in onActivityCreated by the copy read from the
     * arguments.
     */
    private Report report;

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
    private Button close;
    /**
     * The layout's own title block, hidden in setUpController so that only the base dialog's
     * title, from getDialogTitle, is shown.
     */
    private LinearLayout oldTitle;
    private Context context;
    private View seperator;

    private void initView(View view) {
        oldTitle = view.findViewById(R.id.dialog_title_layout);
        workerName = view.findViewById(R.id.tv_worker_name);
        workerCode = view.findViewById(R.id.tv_worker_code);
        date = view.findViewById(R.id.tv_report_date);
        from = view.findViewById(R.id.tv_from);
        until = view.findViewById(R.id.tv_untill);
        totalHours = view.findViewById(R.id.tv_total_hours);
        customerName = view.findViewById(R.id.tv_customer_name);
        customerCode = view.findViewById(R.id.tv_customer_code);
        project = view.findViewById(R.id.tv_project);
        remarks = view.findViewById(R.id.tv_remarks);
        close = getCancel_btn();
        // The separator comes from the base dialog, and setUpController hides it.
        seperator = getViewSeperator();
    }

    /**
     * The report also goes into the arguments, so onActivityCreated finds it when the fragment is
     * recreated, after a rotation or a restored process.
     */
    public static TimeManagementDetailsDialogFragment newINstance(Report report){
        TimeManagementDetailsDialogFragment dialog = new TimeManagementDetailsDialogFragment();
        dialog.setReport(report);
        Bundle args = new Bundle();
        args.putSerializable("report", report);
        dialog.setArguments(args);
        return dialog;
    }

    private void setReport(Report report) {
        this.report = report;
    }

    private void setUpController() {
        // Hides the duplicate title and the separator, and makes the base cancel button simply
        // dismiss the dialog.
        oldTitle.setVisibility(View.GONE);
        seperator.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup containerView) {
        View view = inflater.inflate(R.layout.fragment_time_management_details_dialog, containerView, false);
        context = getActivity();
        initView(view);
        setUpController();
        return view;
    }

    @Override
    protected final String getDialogTitle() {
        // The base dialog shows this string resource as the title, instead of the hidden title
        // block in the layout.
        return getString(R.string.tmf_details);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments is assumed non-null here, which holds when the fragment is made through
        // newINstance.
        report = (Report) getArguments().getSerializable("report");

        workerName.setText(report.getWorker());
        workerCode.setText(report.getWorkerKod());
        date.setText(report.getDate());
        from.setText(report.getFrom());
        until.setText(report.getUntilTime());
        // The total is shown with two decimals, formatted in the default locale. For example, 7.5
        // becomes "7.50", and a locale that uses a comma shows "7,50".
        totalHours.setText(String.format("%.2f", report.getTotal()));
        customerName.setText(report.getCustomer());
        customerCode.setText(report.getCustomerKod());
        project.setText(report.getProject());
        remarks.setText(report.getRemarks());
    }


    @Override
    public void onStart() {
        super.onStart();
        // change dialog size
        try {


            Window window = getDialog().getWindow();
            Point size = new Point();


            // requireNonNull turns a missing window into an exception, which the catch below only
            // logs, so the dialog keeps its default size.
            Display display = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            int height = size.y;

            // Half the width and 60% of the height: a 1080 by 1920 display gives a 540 by 1152
            // window, centered.
            window.setLayout((int) (width * 0.5), (int) (height * 0.6));
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
