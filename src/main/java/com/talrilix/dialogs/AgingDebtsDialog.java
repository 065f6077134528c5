/*
 * Dialog listing aging debts in a table and a bar chart. Showing it, or tapping one of the two
 * sort buttons, starts AgingDebtsLoadTask with mode "1" (by date) or "2" (by value). The results
 * come back through update(), which rebuilds both views from the map. The two buttons behave as a
 * toggle: their activated state marks the current mode and blocks reloading it.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.tasks.AgingDebtsLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AgingDebtsDialog extends ComaxDialog implements DialogInterface.OnShowListener,
View.OnClickListener {

    private Button orderByDate = null;
    private Button orderByValue = null;
    private TableLayout table = null;
    private LinearLayout graphContainer;

    /**
     * Views are looked up right after the superclass constructor. This relies on the superclass
     * having set the content layout, since findViewById would otherwise return null and the
     * listener calls below would fail.
     */
    public AgingDebtsDialog(Context context, int join) {
        super(context, join);
        super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        super.setLeftTopMargins(120, 50 + 4);
        orderByDate = (Button) findViewById(R.id.agging_byDate);
        orderByValue = (Button) findViewById(R.id.agging_byValue);
        table = (TableLayout) findViewById(R.id.aging_table);
        graphContainer = (LinearLayout) findViewById(R.id.graphContainer);

        setOnShowListener(this);
        orderByDate.setOnClickListener(this);
        orderByValue.setOnClickListener(this);
    }

    /**
     * A reload starts only when the tapped button was not already active, so repeat taps do
     * nothing. The click is then always passed on to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.agging_byDate:
                if (!orderByDate.isActivated()) {
                    orderByDate.setActivated(true);
                    orderByValue.setActivated(false);
                    new AgingDebtsLoadTask(getContext(), this, null).execute("1");
                }
                break;
            case R.id.agging_byValue:
                if (!orderByValue.isActivated()) {
                    orderByValue.setActivated(true);
                    orderByDate.setActivated(false);
                    new AgingDebtsLoadTask(getContext(), this, null).execute("2");
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Each show loads by date and marks the date button active. The value button's state is left
     * as it was.
     */
    @Override
    public void onShow(DialogInterface dialog) {

        new AgingDebtsLoadTask(getContext(), this, null).execute("1");
        orderByDate.setActivated(true);

    }

    /**
     * Clears and refills the table on every call. A header row comes first, then for each map
     * entry a 1-pixel black divider followed by its row. All entries except the one the iterator
     * returns last are plotted as bars. The graph container is also emptied, so repeated calls
     * replace rather than stack charts.
     */
    public void update(Map<String, Double> entity) {

        table.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        TableRow row;
        TextView labelTV;
        TextView valueTV;

        row = (TableRow) inflater.inflate(R.layout.aging_table_row,
                null, false);
        labelTV = (TextView) row.findViewById(R.id.aging_label_textView);
        valueTV = (TextView) row.findViewById(R.id.aging_value_textView);

        labelTV.setText(getContext().getString(R.string.in_days));
        valueTV.setText(getContext().getString(R.string.total));
        table.addView(row);

        Iterator<Map.Entry<String, Double>> iter = entity.entrySet().iterator();

        // Create the graph renderer
        Map.Entry<String, Double> e;
        // One slot fewer than the entries, because the final entry goes into the table but not
        // into the chart.
        double[] data = new double[entity.entrySet().size() - 1];
        int count = 0;
        XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(
                new int[]{Color.RED}, Color.parseColor("#eeeeee"));
        while (iter.hasNext()) {
            e = iter.next();
            row = (TableRow) inflater.inflate(R.layout.aging_table_row, null, false);
            labelTV = (TextView) row.findViewById(R.id.aging_label_textView);
            valueTV = (TextView) row.findViewById(R.id.aging_value_textView);
            labelTV.setText(e.getKey());
            // Negative amounts show in red; zero amounts leave the value cell blank.
            if (e.getValue() < 0) {
                valueTV.setTextColor(Color.RED);
            } else {
                valueTV.setTextColor(Color.BLACK);
            }
            if (e.getValue() != 0.0) {
                // Rounds to a whole number with the locale's grouping, e.g. 12345.6 becomes
                // "12,346" where a comma groups thousands.
                valueTV.setText(String.format("%,.0f", e.getValue()));
            }

            LinearLayout l = new LinearLayout(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            l.setLayoutParams(lp);
            l.setBackgroundColor(Color.BLACK);
            table.addView(l);
            table.addView(row);

            // the last entry is shown in the table only, not in the graph
            if (iter.hasNext()) {
                data[count++] = e.getValue();
                // count is incremented first, so bars sit at x = 1..n, matching the 0.5 to n + 0.5
                // axis range set below.
                renderer.addXTextLabel(count, e.getKey());
            }

        }

        graphContainer.removeAllViews();
        final List<double[]> values = new ArrayList<double[]>();
        values.add(data);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);
        // Despite its name, maxLabelY ends as the lowest value, capped at 0. max ends as the
        // highest value, floored at 0.
        double maxLabelY = 0;
        double max = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] < maxLabelY) {
                maxLabelY = data[i];
            }
            if (data[i] > max) {
                max = data[i];
            }
        }
        // range is the larger magnitude of the two, used to pad both ends of the Y axis by a
        // fifth. For data {-100, 400}: range 400, axis -180 to 480. For {200, 50}: range 200, axis
        // -40 to 240.
        double range = max;
        if ((-maxLabelY) > max) {
            range = -maxLabelY;
        }


        String titleY = getContext().getString(R.string.in_days);
        String titleX = getContext().getString(R.string.total);

        ComaxBarGraphUtils.setChartSettings(renderer, "", titleY, titleX, 0.5, data.length + 0.5, maxLabelY - (range / 5), max + (range / 5), Color.BLACK, Color.BLACK);
        // Zero numeric X labels leaves only the text labels added per bar.
        renderer.setXLabels(0);
        renderer.setYLabels(3);
        int length = renderer.getSeriesRendererCount();
        // Turns on value captions for each series renderer, aligned left.
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            XYSeriesRenderer xyRenderer = (XYSeriesRenderer) seriesRenderer;
            xyRenderer.setDisplayChartValues(true);
            xyRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
        }
        // add grid
        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);
        // angle the X labels
        renderer.setXLabelsAngle(45);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);

        // Builds a single-series bar chart from the plotted values and the configured renderer.
        GraphicalView mChartView = ChartFactory.getBarChartView(getContext(), ComaxBarGraphUtils.buildBarDataset(new String[]{getContext().getString(
                R.string.aging_data_by_date)}, values), renderer, BarChart.Type.DEFAULT);

        graphContainer.addView(mChartView);
    }

}
