/*
 * Shows one supplier's contact details and a bar chart that compares this year with last year,
 * month by month, inside a dialog fragment. The supplier comes in as a serialized argument.
 * createContentView inflates the layout, finds the views and wires the buttons. onActivityCreated
 * then starts a SupplierDetailsLoadTask with the supplier's code and name and hands it this
 * fragment. setDetails and updateGraph are the public methods that put loaded text and figures on
 * screen; both use the views found in initView, so they only work after createContentView has run.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.talrilix.dialogs.MeetingsDialog;
import com.talrilix.dialogs.OpenInvoicesDialog;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SupplierDetailsLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;
import com.talrilix.utils.UniRequest;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SuppliersDetailsFragmentDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Comes from the arguments in onActivityCreated or from setSupplier; its code feeds both the
     * load task and the meetings dialog.
     */
    private Supplier supplier;
    private TextView mobile = null;
    private TextView telephone = null;
    private TextView fax = null;
    private TextView address = null;
    private TextView city = null;
    private TextView group = null;
    private Context context;
    private LinearLayout graphContainer = null;
    private FloatingActionButton meetings = null;
    private FloatingActionButton accountMovemenets = null;
    private String supplierName;

    private Button cancel;
    private SupplierDetailsLoadTask supplier_load_task = null;
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    private void initView(View view) {
        mobile = view.findViewById(R.id.tv_mobile);
        telephone = view.findViewById(R.id.tv_telephone);
        address = view.findViewById(R.id.tv_address);
        group = view.findViewById(R.id.tv_group);
        fax = view.findViewById(R.id.tv_fax);
        city = view.findViewById(R.id.tv_city);
        graphContainer = (LinearLayout) view.findViewById(R.id.chart_view);
        meetings = (FloatingActionButton) view.findViewById(R.id.button_item_details_meetings);
        accountMovemenets = (FloatingActionButton) view.findViewById(R.id.button_item_details_account_moves);
        // The cancel button comes from the base dialog, not from this layout; onClick closes the
        // dialog when the clicked id is cancel_btn_dialog.
        cancel = getCancel_btn();

    }

    /**
     * Keeping the supplier in the arguments bundle instead of only in a field lets
     * onActivityCreated read it again when the fragment is recreated; Supplier must be
     * Serializable for putSerializable.
     */
    public static SuppliersDetailsFragmentDialog newInstance(Supplier supplier) {

        SuppliersDetailsFragmentDialog f = new SuppliersDetailsFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("supplier", supplier);
        f.setArguments(args);

        return f;
    }

    private void setControllers() {

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        meetings.setOnClickListener(this);
        accountMovemenets.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup containerView) {
        View view = inflater.inflate(R.layout.fragment_suppliers_details_dialog, containerView, false);
        context = getActivity();
        initView(view);
        setControllers();
        // For any role other than 2, the access table decides the buttons: entry [3][1] gates
        // meetings and [3][2] gates account movements. A disabled button receives no clicks even
        // though its listener was already set above.
        if (UniRequest.role != 2) {
            if (!UniRequest.access[3][1]) {
                meetings.setEnabled(false);
            }
            if (!UniRequest.access[3][2]) {
                accountMovemenets.setEnabled(false);
            }
        }
        return view;
    }

    @Override
    protected final String getDialogTitle() {
        // Returning null leaves the base title empty until setDetails calls setTitle with the
        // supplier name.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there are no arguments, supplier keeps whatever setSupplier stored; it must be
        // non-null by the next statement, because its code and name are read directly.
        if (getArguments() != null)
            supplier = (Supplier) getArguments().getSerializable("supplier");

        // The task gets the supplier code as a string, the name and the literal "item", plus this
        // fragment so it can reach the fragment's public setters.
        new SupplierDetailsLoadTask(getContext(), null, SuppliersDetailsFragmentDialog.this)
                .execute(supplier.getCode().toString(), supplier.getName(), "item");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_item_details_meetings:

                // Only the code is copied into the new Customer, so the meetings dialog can look
                // up meetings by the supplier's code.
                Customer customer = new Customer();
                customer.setCode(supplier.getCode().toString());

                MeetingsDialog dialog = new MeetingsDialog(getContext(), R.layout.dialog_meeting_main, customer, null);

                dialog.show();
                break;

            case R.id.button_item_details_account_moves:
                // No supplier data is passed here, only the layout and the constant 2 as a short.
                OpenInvoicesDialog open_invoice = new OpenInvoicesDialog(getContext(), R.layout.dialog_open_invoices, (short) 2);
                open_invoice.show();
                break;

            case R.id.cancel_btn_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

        // Touches outside the dialog don't close it; the cancel button is the explicit way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // change dialog size
        try {
            // The window becomes 80% of the display in each direction. For example, a 1080 by 1920
            // display gives 864 by 1536, centered.
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            window.setLayout((int) (width * 0.8), (int) (height * 0.8));
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            // If the dialog or window isn't available, the exception is only logged and the dialog
            // keeps its default size.
            e.printStackTrace();
        }

    }

    /**
     * Sets the supplier name as the dialog title and fills the six detail fields, in parameter
     * order.
     */
    public void setDetails(String name, String mobile, String telephone, String fax, String address, String city, String group) {
        setTitle(name);
        this.mobile.setText(mobile);
        this.telephone.setText(telephone);
        this.fax.setText(fax);
        this.address.setText(address);
        this.city.setText(city);
        this.group.setText(group);
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    /**
     * Both arrays must hold at least 12 entries, one per month: index 0 is January and index 11 is
     * December, matching the x labels 1 to 12.
     */
    public void updateGraph(double[] current_year, double[] last_year) {

        // Clearing the container first means each call replaces the previous chart instead of
        // adding a second one.
        graphContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        // The titles are the current and the previous calendar year, in the same order as the
        // arrays in values, so each legend entry matches its data.
        String[] years = {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf((calendar.get(Calendar.YEAR)) - 1)};


        // The first color is for the current year and the second for last year, in line with the
        // series order here.
        List<double[]> values = new ArrayList<>();
        values.add(current_year);
        values.add(last_year);

        /*** Graph constructor *****/
        XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(
                new int[]{Color.parseColor("#5fac5e"), Color.parseColor("#d6ab16")}, Color.parseColor("#eeeeee"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Both bounds start at zero, so the y range always includes zero even when every value is
        // positive or every value is negative.
        double maxValue = 0;
        double minValue = 0;

        for(int i = 0;i<12;i++){
            if(current_year[i]<minValue)
                minValue = current_year[i];

            if(last_year[i]<minValue)
                minValue = last_year[i];

            if(current_year[i]>maxValue)
                maxValue = current_year[i];

            if(last_year[i]>maxValue)
                maxValue = last_year[i];

        }

        // The y range is stretched by an eighth beyond the extremes for headroom. For example, max
        // 800 gives 900 and min -400 gives -450; with no negative values the minimum stays 0. The
        // x range from 0.5 to 12.5 leaves half a unit on each side of the month labels at 1 to 12.
        ComaxBarGraphUtils.setChartSettings(renderer, getContext().getString(R.string.sdft_mach_grid),
                getContext().getString(R.string.sdft_month),
                getContext().getString(R.string.tmft_amount), 0.5,
                12.5, ((minValue+(minValue/8))), (maxValue+(maxValue/8)), Color.BLACK, Color.BLACK);

        // With zero automatic x labels, only the month names added below appear on the x axis.
        renderer.setXLabels(0);
        renderer.setYLabels(1);
        renderer.addXTextLabel(1, getContext().getString(R.string.sdft_jan));
        renderer.addXTextLabel(2, getContext().getString(R.string.sdft_feb));
        renderer.addXTextLabel(3, getContext().getString(R.string.sdft_mar));
        renderer.addXTextLabel(4, getContext().getString(R.string.sdft_apr));
        renderer.addXTextLabel(5, getContext().getString(R.string.sdft_may));
        renderer.addXTextLabel(6, getContext().getString(R.string.sdft_jun));
        renderer.addXTextLabel(7, getContext().getString(R.string.sdft_jul));
        renderer.addXTextLabel(8, getContext().getString(R.string.sdft_aug));
        renderer.addXTextLabel(9, getContext().getString(R.string.sdft_sep));
        renderer.addXTextLabel(10, getContext().getString(R.string.sdft_oct));
        renderer.addXTextLabel(11, getContext().getString(R.string.sdft_nov));
        renderer.addXTextLabel(12, getContext().getString(R.string.sdft_dec));

        // Panning and zooming are off, so the chart stays fixed at the range set above.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);


        // Every series renderer gets value display, so each bar shows its number.
        int length = renderer.getSeriesRendererCount();

        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setDisplayChartValues(true);
        }

        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);
        /*** Graph end constructor *****/

        GraphicalView graph = ChartFactory.getBarChartView(getContext(), ComaxBarGraphUtils.buildBarDataset(years, values), renderer, BarChart.Type.DEFAULT);
        // The chart is built from the two year series and the renderer above, then placed into the
        // cleared container.
        graphContainer.addView(graph);
    }

}
