/*
 * Shows aging debts as a table and a horizontal bar chart inside the BaseFragment frame, with two
 * order buttons. createContent binds the views and reveals the base cancel button.
 * onActivityCreated starts the first AgingDebtsLoadTask with "1", and the order buttons reload
 * with "1" or "2" when they are not already active. The task is handed this fragment. update
 * rebuilds both the table and the chart from a map, leaving the map's last entry out of the chart.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.tasks.AgingDebtsLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AgingDebtsFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout oldTitle;
    private Button close;
    private Button orderByDate = null;
    private Button orderByValue = null;
    private LinearLayout graphContainer;

    private TableLayout table = null;
    private MasterActivity masterActivity;
    private Context context;

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_aging_debts, container, false);

        masterActivity = (MasterActivity) getActivity();
        context = getContext();

        oldTitle = view.findViewById(R.id.linerLayout);
        // The layout's own title row is hidden because BaseFragment supplies the title and line.
        oldTitle.setVisibility(View.GONE);
        // getCancel_btn also makes the base cancel button visible; this works because
        // createContent is called from BaseFragment.onCreateView after that view is bound.
        close = getCancel_btn();
        orderByDate = view.findViewById(R.id.order_by_date);
        orderByValue = view.findViewById(R.id.order_by_value);
        table = view.findViewById(R.id.table);
        graphContainer = view.findViewById(R.id.image_container);

        orderByDate.setOnClickListener(this);
        orderByValue.setOnClickListener(this);
        close.setOnClickListener(this);

        return view;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.aging_debts);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.fragment_aging_debts_title_color);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.fragment_aging_debts_line_view_color);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The date order button starts activated to match this first load with "1", so pressing it
        // does nothing until the value order is chosen.
        new AgingDebtsLoadTask(getContext(), null, this).execute("1");
        orderByDate.setActivated(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_by_date:
                // The activated state guards the reload: pressing the button already in use does
                // nothing, and only a switch flips both buttons and runs a new task.
                if(!orderByDate.isActivated()){
                    orderByDate.setActivated(true);
                    orderByValue.setActivated(false);
                    new AgingDebtsLoadTask(this.getContext(), null,
                            this).execute("1");
                }
                break;
            case R.id.order_by_value:
                if(!orderByValue.isActivated()) {
                    orderByValue.setActivated(true);
                    orderByDate.setActivated(false);
                    new AgingDebtsLoadTask(this.getContext(), null, this)
                            .execute("2");
                }
                break;
            case R.id.cancel_btn:
                masterActivity.onBackPressed();
                break;
        }
    }

    public void update(Map<String, Double> results) {
        // Every call starts from an empty table and an empty graph container, so repeated loads
        // replace rather than append.
        table.removeAllViews();

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /** Create first row and add it to table */
        View header = vi.inflate(R.layout.aging_debts_table_row_layout, null, false);

        TextView date_debt = header.findViewById(R.id.date_debt);
        TextView value_debt = header.findViewById(R.id.money);

        date_debt.setText(getContext().getString(R.string.debts_date));
        value_debt.setText(getContext().getString(R.string.chapterAging_debts_column_2Hdr));

        table.addView(header);

        /** Create rows*/
        View view;
        View divide;
        TextView tvDate;
        TextView tvValue;

        XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils
                .buildBarRenderer(new int[]{Color.RED}, Color.parseColor("#eeeeee"));

        /** Fill the table and save values to array for the series */
        Iterator it = results.entrySet().iterator();

        // One slot fewer than the map because the last entry is left out of the chart; a map of 4
        // entries gives 3 bars.
        double[] values = new double[results.entrySet().size() - 1];
        int index = 0;
        while (it.hasNext()) {

            Map.Entry pair = (Map.Entry)it.next();

            view = vi.inflate(R.layout.aging_debts_table_row_layout, null, false);
            tvDate = view.findViewById(R.id.date_debt);
            tvValue = view.findViewById(R.id.money);
            tvDate.setText((String)pair.getKey());

            if((Double)pair.getValue() < 0){ /** Red color for minus values */
                tvValue.setTextColor(Color.RED);
            }else{
                tvValue.setTextColor(Color.BLACK);
            }

            // Zero values leave the cell blank; others are grouped with no decimals, so 12345.6
            // shows as 12,346.
            if((Double)pair.getValue() != 0) {
                tvValue.setText(String.format("%,.0f", pair.getValue()));
            }

            // Each row is preceded by a one-pixel black line used as a divider.
            divide = new LinearLayout(getContext());
            ViewGroup.LayoutParams tableRowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
            divide.setLayoutParams(tableRowParams);
            divide.setBackgroundColor(Color.BLACK);

            table.addView(divide);
            table.addView(view);

            // The last entry is shown in the table only, not in the graph
            if(it.hasNext()){

                values[index] = (Double)pair.getValue();
                // The label goes to the x position one past the value's slot, so values[0] sits at
                // x 1, values[1] at x 2, and so on, matching the 0.5 to length + 0.5 axis range.
                renderer.addXTextLabel(++index, (String)pair.getKey());
            }
        }

        /** Add the picture to the view */
        graphContainer.removeAllViews();
        List<double[]> pictureValues = new ArrayList<>();
        pictureValues.add(values);

        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);

        // Starting both bounds at 0 keeps zero inside the y range even when all values share one
        // sign.
        double min = 0;
        double max = 0;
        for (int i = 0; i < values.length; i++) {
            if(values[i] < min){
                min = values[i];
            }
            if(values[i] > max){
                max = values[i];
            }
        }

        // Pads both ends by a fifth of the largest magnitude, leaving room for the value labels;
        // for values -200 and 500 the range becomes -300 to 600.
        double max_abs_value = (-min > max) ? -min : max;

        ComaxBarGraphUtils.setChartSettings(
                renderer, "",
                getContext().getString(R.string.debts_date),
                getContext().getString(R.string.chapterAging_debts_column_2Hdr),
                0.5,
                values.length + 0.5,
                min - max_abs_value / 5,
                max + max_abs_value / 5,
                Color.BLACK, Color.BLACK);

        // Numeric x labels are turned off so only the text labels added in the loop are drawn.
        renderer.setXLabels(0);
        renderer.setYLabels(3);

        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setDisplayChartValues(true);
            seriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
        }

        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);

        renderer.setXLabelsAngle(45);

        renderer.setXLabelsAlign(Paint.Align.RIGHT);

        View rel = ChartFactory
                .getBarChartView(getContext(),
                        ComaxBarGraphUtils.buildBarDataset(new String[]{getContext().getString(R.string.barcode_sales_title)}, pictureValues),
                        renderer,
                        BarChart.Type.DEFAULT);

        graphContainer.addView(rel);
    }
}
