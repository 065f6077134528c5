/*
 * Shows three line charts (hour of day, day of month and month) plus two floating buttons that
 * open the service list and a new-date dialog. createContent inflates and binds the views, then
 * disables buttons according to the shared access table. onActivityCreated starts a graph load
 * task that is given this fragment. Each public update method empties its own container and builds
 * a fresh cube-line chart from the array passed in, so a repeated call replaces the earlier chart
 * rather than adding another. The update methods read strings through getContext(), so they must
 * run while the fragment is attached.
 */
package com.talrilix.fragments;
import com.talrilix.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrilix.activities.MasterActivity;
import com.talrilix.fragments.dialog_fragment.ServiceTaskDetailsFragmentDialog;
import com.talrilix.tasks.ServiceGraphsLoadTask;
import com.talrilix.utils.ComaxLineGraphUtils;
import com.talrilix.utils.UniRequest;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ServiceFragment extends BaseFragment implements
        View.OnClickListener {

    //menu buttons
    private FloatingActionButton menu_list;
    private FloatingActionButton dateLimit;
    /**
     * Each container holds at most one chart view, because its update method calls removeAllViews
     * before adding the new chart.
     */
    private LinearLayout hoursGraphContainer = null;
    private LinearLayout daysGraphContainer = null;
    private LinearLayout monthsGraphContainer = null;
    private Context context;

    //activity
    private MasterActivity masterActivity;

    /**
     * initialize all views in the layout
     *
     * @param v - the main view
     */
    private void initView(View v) {
        //buttons
        menu_list = (FloatingActionButton) v.findViewById(R.id.menu_list);
        dateLimit = (FloatingActionButton) v.findViewById(R.id.menu_calendar);
        //graph containers
        hoursGraphContainer = (LinearLayout) v.findViewById(R.id.hours_graph_container);
        daysGraphContainer = (LinearLayout) v.findViewById(R.id.days_graph_container);
        monthsGraphContainer = (LinearLayout) v.findViewById(R.id.months_graph_container);
    }

    /**
     * add Listener to each button
     */
    private void setUpControllers() {
        menu_list.setOnClickListener(this);
        dateLimit.setOnClickListener(this);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View mainView = inflater.inflate(R.layout.fragment_service, container, false);
        masterActivity = (MasterActivity) getActivity();
        context = getActivity();

        // initView must run first, because setUpControllers and the access checks below both use
        // the button fields it assigns.
        initView(mainView);
        setUpControllers();

        // For any role other than 2, entries 1 and 2 of row 5 in the shared access table decide
        // whether the list and calendar buttons stay enabled. Role 2 skips these checks and leaves
        // both buttons enabled.
        if (UniRequest.role != 2) {
            if (!UniRequest.access[5][1])
                menu_list.setEnabled(false);
            if (!UniRequest.access[5][2])
                dateLimit.setEnabled(false);
        }
        return mainView;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.fragment_title_give_a_service);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.dark_red);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.dark_red_line);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The graph load starts here rather than in createContent, after the activity is created.
        // The task receives this fragment along with the context.
        new ServiceGraphsLoadTask(getContext(), null, this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_list:
                // Pushes a new service list fragment onto the activity's fragment stack.
                masterActivity.addFragmentToStack(new ServiceListFragment());
                break;
            case R.id.menu_calendar:
                // Builds the detail dialog with the short value 1, a null second argument and the
                // new-date title. The listener attached below does nothing when the dialog is
                // dismissed.
                ServiceTaskDetailsFragmentDialog aboutDialogFragment = ServiceTaskDetailsFragmentDialog
                        .newInstance(
                                (short) 1, null, getString(R.string.dialog_title_new_date));
                aboutDialogFragment.setListener(new ServiceTaskDetailsFragmentDialog.ServiceTaskDetailsFragmentDialogListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                aboutDialogFragment
                        .show(getFragmentManager(), "serviceTaskDetailsFragmentDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the day-of-month chart with a single series made from values, drawn over an x axis
     * that spans 1 to 31.
     */
    public void updateDaysGraph(double[] values) {
        daysGraphContainer.removeAllViews();
        // min and max start at 0, so the y range always includes zero. All-positive data keeps min
        // at 0, and all-negative data keeps max at 0.
        double min = 0;
        double max = 0;
        double total = 0;
        String labelStr = getContext().getString(R.string.legend_line_value);
        String[] labels = {labelStr};
        List<double[]> line = new ArrayList<>();
        line.add(values);
        int colors[] = {Color.parseColor("#30861d")};
        XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min)
                min = values[i];
            if (values[i] > max)
                max = values[i];
            total += values[i];
        }
        //we add 1/8 of the min and max to them to make a space...
        min += min / 8;
        // For example, values peaking at 80 with a low of -16 give a y range of -18 to 90. If
        // every value is zero, the range stays 0 to 0.
        max += max / 8;
        ComaxLineGraphUtils.setChartSettings(renderer,
                total != 0 ? getContext().getString(R.string.service_monthly_graph_title) + ": " + String.valueOf(total) : getContext().getString(R.string.service_monthly_graph_title),
                getContext().getString(R.string.day_of_month),
                getContext().getString(R.string.legend_line_value),
                1,
                31,
                min, max,
                Color.BLACK, Color.BLACK);
        // 32 x labels are requested, and the loop below gives days 1 through 31 their own text
        // labels.
        renderer.setXLabels(32);
        renderer.setYLabels(5);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        for (int i = 1; i < 32; i++)
            renderer.addXTextLabel(i, String.valueOf(i));
        // Every series renderer the helper built gets a line width of 5, with per-point value text
        // turned off.
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
        }
        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true); // show grid for y axis
        renderer.setShowGridX(true); // show grid for x axis
        // 0.2f is the smoothness passed to achartengine's cube line chart. The new view takes the
        // place of the one removed at the top of the method.
        GraphicalView cubeLine = ChartFactory.getCubeLineChartView(getContext(), ComaxLineGraphUtils.buildLineDataset(labels, line), renderer, 0.2f);
        daysGraphContainer.addView(cubeLine);
    }

    /**
     * Builds the hour chart the same way as updateDaysGraph, with an x axis spanning 1 to 24, 25 x
     * labels requested and text labels 1 through 24. Pan and zoom are switched off after the grid
     * settings instead of before them.
     */
    public void updateHoursGraph(double[] values) {
        hoursGraphContainer.removeAllViews();
        double min = 0;
        double max = 0;
        double total = 0;
        String labelStr = getContext().getString(R.string.legend_line_value);
        String[] labels = {labelStr};
        List<double[]> line = new ArrayList<>();
        line.add(values);
        int colors[] = {Color.parseColor("#30861d")};
        XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min)
                min = values[i];
            if (values[i] > max)
                max = values[i];
            total += values[i];
        }
        //we add 1/8 of the min and max to them to make a space...
        min += min / 8;
        // This uses the same 1/8 padding as the day chart; a peak of 40 becomes 45.
        max += max / 8;
        ComaxLineGraphUtils.setChartSettings(renderer,
                total != 0 ? getContext().getString(R.string.service_hourly_graph_title) + ": " + String.valueOf(total) : getContext().getString(R.string.service_hourly_graph_title),
                getContext().getString(R.string.hour_of_day),
                getContext().getString(R.string.legend_line_value),
                1,
                24,
                min, max,
                Color.BLACK, Color.BLACK);
        renderer.setXLabels(25);
        renderer.setYLabels(5);
        for (int i = 1; i < 25; i++)
            renderer.addXTextLabel(i, String.valueOf(i));
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
        }
        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true); // show grid for y axis
        renderer.setShowGridX(true); // show grid for x axis
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        GraphicalView cubeLine = ChartFactory.getCubeLineChartView(getContext(), ComaxLineGraphUtils.buildLineDataset(labels, line), renderer, 0.2f);
        hoursGraphContainer.addView(cubeLine);
    }

    /**
     * Builds the month chart the same way as the other two, with an x axis spanning 1 to 12, 14 x
     * labels requested and text labels 1 through 12.
     */
    public void updateMonthsGraph(double[] values) {
        monthsGraphContainer.removeAllViews();
        double min = 0;
        double max = 0;
        double total = 0;
        String labelStr = getContext().getString(R.string.legend_line_value);
        String[] labels = {labelStr};
        List<double[]> line = new ArrayList<>();
        line.add(values);
        int colors[] = {Color.parseColor("#30861d")};
        XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min)
                min = values[i];
            if (values[i] > max)
                max = values[i];
            total += values[i];
        }
        //we add 1/5 of the min and max to them to make a space...
        min += min / 5;
        // For example, a peak of 50 becomes 60 and a low of -10 becomes -12. This is wider padding
        // than the 1/8 used by the day and hour charts.
        max += max / 5;
        ComaxLineGraphUtils.setChartSettings(renderer,
                total != 0 ? getContext().getString(R.string.service_yearly_graph_title) + ": " + String.valueOf(total) : getContext().getString(R.string.service_yearly_graph_title),
                getContext().getString(R.string.month_name_graph_column),
                getContext().getString(R.string.legend_line_value),
                1,
                12,
                min, max,
                Color.BLACK, Color.BLACK);
        renderer.setXLabels(14);
        renderer.setYLabels(5);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        for (int i = 1; i < 13; i++)
            renderer.addXTextLabel(i, String.valueOf(i));
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
        }
        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true); // show grid for y axis
        renderer.setShowGridX(true); // show grid for x axis
        GraphicalView cubeLine = ChartFactory.getCubeLineChartView(getContext(), ComaxLineGraphUtils.buildLineDataset(labels, line), renderer, 0.2f);
        // The finished chart is the only child of its container until the next update call clears
        // it.
        monthsGraphContainer.addView(cubeLine);
    }
}
