/*
 * Shows a full-screen, non-cancelable dialog that charts twelve monthly values for the previous
 * year against the current year, either as a bar chart or as a smoothed line chart. Once the
 * activity is created, it starts a GraphDetailsTask with the item code from its arguments and
 * passes itself to the task. Each public update method stores the two arrays, clears the chart
 * container and builds a new AChartEngine view. The stored arrays let the line and bar buttons
 * redraw the same data in the other style. Each button also saves the chosen style under the
 * "lineGraph" key in the default shared preferences.
 */
package com.talrilix.dialogs;
import com.talrilix.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.tasks.GraphDetailsTask;
import com.talrilix.utils.ComaxBarGraphUtils;
import com.talrilix.utils.ComaxLineGraphUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphDialog extends android.app.DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView. onActivityCreated runs after that, so the value is
     * already set when it is handed to the task.
     */
    private String itemCode;
    /**
     * Title text for the chart. It reaches graphTitle only when an update method runs, so it must
     * be set before drawing to appear with the chart.
     */
    private String string_result_name;
    private TextView graphTitle = null;
    private ImageButton lineGraph = null;
    private ImageButton barGraph = null;
    private LinearLayout amount_tab = null;
    private LinearLayout quantity_tab = null;
    private TextView amount_text_view = null;
    private TextView quantity_text_view = null;
    private LinearLayout graphContainer = null;
    private LinearLayout moneyGraphContainer = null;
    private LinearLayout quantityGraphContainer = null;
    private FloatingActionButton closeFab = null;
    private HashMap<String, String> filters = null;
    /**
     * Holds the last data drawn, so the chart-type buttons can redraw without fetching again. Both
     * arrays stay null until an update method runs. Each is read at indices 0 to 11, so each must
     * hold at least twelve values.
     */
    private double[] for_prev = null;
    private double[] for_this = null;

    /**
     * Stores the item code in the arguments Bundle rather than in a field, so it is available
     * again in onCreateView when the fragment is recreated.
     */
    public static GraphDialog newInstance(String itemCode) {
        GraphDialog frag = new GraphDialog();
        Bundle args = new Bundle();
        args.putString("itemCode", itemCode);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here because this callback comes after onCreateView, so the views and itemCode
        // are already set when the task begins.
        new GraphDetailsTask(getContext(), this).
                execute(itemCode);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.line_graph: {
                lineGraph.setBackgroundResource(R.drawable.btn_app_selection);
                barGraph.setBackgroundResource(R.drawable.btn_app_deselection);
                // With no stored data there is nothing to redraw, so only the button highlight and
                // the saved preference change.
                if (for_prev != null && for_this != null) {
                    updateLineGraph(for_prev, for_this);
                }
                // commit() writes synchronously. The key is true after choosing the line chart and
                // false after choosing the bar chart.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("lineGraph", true);
                editor.commit();
                break;
            }
            case R.id.bar_graph: {
                barGraph.setBackgroundResource(R.drawable.btn_app_selection_left);
                lineGraph.setBackgroundResource(R.drawable.btn_app_deselection_right);
                if (for_prev != null && for_this != null) {
                    updateBarGraph(for_prev, for_this);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("lineGraph", false);
                editor.commit();
                break;
            }
            case R.id.fab_exit: {
                // In this class, this is the only call that closes the dialog, because onCreate
                // makes it non-cancelable.
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Back presses and touches outside the dialog do not dismiss it, which leaves the close
        // button as the way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, so it is called on the
        // freshly created dialog here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.ManageBranchesAnimation);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);

        lineGraph = (ImageButton) view.findViewById(R.id.line_graph);
        barGraph = (ImageButton) view.findViewById(R.id.bar_graph);
        graphTitle = (TextView) view.findViewById(R.id.graphTitle);
        amount_tab = (LinearLayout) view.findViewById(R.id.amount_tab);
        amount_text_view = (TextView) view.findViewById(R.id.amount_text_view);
        closeFab = (FloatingActionButton)view.findViewById(R.id.fab_exit);
        quantity_tab = (LinearLayout) view.findViewById(R.id.quantity_tab);
        quantity_text_view = (TextView) view.findViewById(R.id.quantity_item_text_view);

        graphContainer = (LinearLayout) view.findViewById(R.id.graph_container);
        moneyGraphContainer = (LinearLayout) view.findViewById(R.id.graph_container_money);
        quantityGraphContainer = (LinearLayout) view.findViewById(R.id.graph_container_quantity);

        // The dialog opens with the amount tab active (white text) and the quantity tab inactive
        // (dark gray text).
        amount_tab.setActivated(true);
        amount_text_view.setTextColor(Color.WHITE);
        quantity_tab.setActivated(false);
        quantity_text_view.setTextColor(Color.DKGRAY);
        lineGraph.setOnClickListener(this);
        barGraph.setOnClickListener(this);
        amount_tab.setOnClickListener(this);
        quantity_tab.setOnClickListener(this);
        closeFab.setOnClickListener(this);
        itemCode = getArguments().getString("itemCode");

        lineGraph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:{

                        // Tints the button background while it is pressed. Clearing the tint on
                        // both release and cancel stops it from sticking when a gesture is
                        // cancelled instead of completed.
                        v.getBackground().setColorFilter(Color.parseColor("#66000000"),
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {

                        v.getBackground().clearColorFilter();
                        break;
                    }
                    default:
                        // Other actions (move and so on) skip invalidate() and are not
                        // consumed.
                        return false;
                }
                v.invalidate();
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs and onClick fires.
                return false;
            }
        });

        // Gives the bar button the same press tint and unconsumed-event handling as the line
        // button.
        barGraph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:{

                        v.getBackground().setColorFilter(Color.parseColor("#66000000"),
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {

                        v.getBackground().clearColorFilter();
                        break;
                    }
                    default:
                        return false;
                }
                v.invalidate();
                return false;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() can return null, so the window is resized only when a dialog actually
        // exists.
        if (dialog != null) {
            // Stretches the window to fill the screen, and the transparent background lets the
            // layout draw its own frame.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setStringResultName(int res_resName) {
        // Resolves the resource immediately, which needs an attached context. The text appears
        // only on the next call to updateBarGraph or updateLineGraph.
        string_result_name = getContext().getString(res_resName);
    }

    /**
     * Replaces any chart in the container with a bar chart of the two series. Their titles are
     * last year and this year, taken from the device clock when the method is called.
     */
    public void updateBarGraph(double[] for_prev, double[] for_this) {
        this.for_prev = for_prev;
        this.for_this = for_this;
        graphContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        String[] titles = new String[] { String.valueOf(calendar.get(Calendar.YEAR) - 1),
                String.valueOf(calendar.get(Calendar.YEAR)) };
        List<double[]> values = new ArrayList<>();
        values.add(for_prev);
        values.add(for_this);

        GraphicalView gview1;
        // Both bounds start at 0, so the range always includes zero: all-positive data keeps min
        // at 0, and all-negative data keeps max at 0.
        double min = 0;
        double max = 0;
        int[] colors = new int[] { Color.parseColor("#5fac5e"),
                Color.parseColor("#d6ab16")};

        XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(
                colors, Color.parseColor("#e6e6e6"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Scans exactly twelve entries of each array. A shorter array throws
        // ArrayIndexOutOfBoundsException, and any entries past the twelfth are ignored.
        for (int i = 0; i < 12; i++) {
            if (for_prev[i] < min) {
                min = for_prev[i];
            }

            if (for_this[i] < min) {
                min = for_this[i];
            }

            if (for_prev[i] > max) {
                max = for_prev[i];
            }

            if (for_this[i] > max) {
                max = for_this[i];
            }
        }
        graphTitle.setText(string_result_name);

        // The x range of 0.5 to 12.5 leaves half a slot on each side of months 1 to 12. Each y
        // bound grows by an eighth of itself, so min -40 and max 800 become -45 and 900, and
        // all-zero data leaves both bounds at 0.
        ComaxBarGraphUtils.setChartSettings(renderer, null,
                getContext().getString(R.string.the_year), getContext().getString(R.string.money_lc),
                0.5, 12.5, min + min / 8, max + max / 8,
                Color.BLACK, Color.BLACK);

        // Turns off numeric x labels so that only the month names added below show, at positions 1
        // to 12.
        renderer.setXLabels(0);
        renderer.setYLabels(1);

        renderer.addXTextLabel(1.0, getContext().getString(R.string.jan));
        renderer.addXTextLabel(2.0, getContext().getString(R.string.feb));
        renderer.addXTextLabel(3.0, getContext().getString(R.string.mar));
        renderer.addXTextLabel(4.0, getContext().getString(R.string.apr));
        renderer.addXTextLabel(5.0, getContext().getString(R.string.may));
        renderer.addXTextLabel(6.0, getContext().getString(R.string.jun));
        renderer.addXTextLabel(7.0, getContext().getString(R.string.jul));
        renderer.addXTextLabel(8.0, getContext().getString(R.string.aug));
        renderer.addXTextLabel(9.0, getContext().getString(R.string.sep));
        renderer.addXTextLabel(10.0, getContext().getString(R.string.oct));
        renderer.addXTextLabel(11.0, getContext().getString(R.string.nov));
        renderer.addXTextLabel(12.0, getContext().getString(R.string.dec));
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        int length = renderer.getSeriesRendererCount();

        // Shows the value labels on every series renderer the helper built, which is one per color
        // passed in.
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(true);
        }

        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);
        // A new view is built on every call, because the container was emptied at the start of the
        // method.
        gview1 = ChartFactory.getBarChartView(getContext(), ComaxBarGraphUtils.buildBarDataset(titles, values),
                renderer, BarChart.Type.DEFAULT);
        graphContainer.addView(gview1);
    }

    /**
     * Follows the same steps as updateBarGraph, but uses the line helpers, draws each series 5
     * pixels wide, and produces a cubic-smoothed line chart.
     */
    public void updateLineGraph(double[] for_prev, double[] for_this) {
        this.for_prev = for_prev;
        this.for_this = for_this;
        graphContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        String[] titles = new String[] { String.valueOf(calendar.get(Calendar.YEAR) - 1),
                String.valueOf(calendar.get(Calendar.YEAR)) };
        List<double[]> values = new ArrayList<>();
        values.add(for_prev);
        values.add(for_this);
        GraphicalView gview1;
        double min = 0;
        double max = 0;
        int[] colors = new int[] { Color.parseColor("#5fac5e"),
                Color.parseColor("#d6ab16")};

        XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(
                colors, Color.parseColor("#e6e6e6"));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        for (int i = 0; i < 12; i++) {
            if (for_prev[i] < min) {
                min = for_prev[i];
            }

            if (for_this[i] < min) {
                min = for_this[i];
            }

            if (for_prev[i] > max) {
                max = for_prev[i];
            }

            if (for_this[i] > max) {
                max = for_this[i];
            }
        }
        graphTitle.setText(string_result_name);

        ComaxLineGraphUtils.setChartSettings(renderer, null,
                getContext().getString(R.string.the_year), getContext().getString(R.string.money_lc),
                0.5, 12.5, min + min / 8, max + max / 8,
                Color.BLACK, Color.BLACK);

        renderer.setXLabels(0);
        renderer.setYLabels(1);

        renderer.addXTextLabel(1.0, getContext().getString(R.string.jan));
        renderer.addXTextLabel(2.0, getContext().getString(R.string.feb));
        renderer.addXTextLabel(3.0, getContext().getString(R.string.mar));
        renderer.addXTextLabel(4.0, getContext().getString(R.string.apr));
        renderer.addXTextLabel(5.0, getContext().getString(R.string.may));
        renderer.addXTextLabel(6.0, getContext().getString(R.string.jun));
        renderer.addXTextLabel(7.0, getContext().getString(R.string.jul));
        renderer.addXTextLabel(8.0, getContext().getString(R.string.aug));
        renderer.addXTextLabel(9.0, getContext().getString(R.string.sep));
        renderer.addXTextLabel(10.0, getContext().getString(R.string.oct));
        renderer.addXTextLabel(11.0, getContext().getString(R.string.nov));
        renderer.addXTextLabel(12.0, getContext().getString(R.string.dec));
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        int length = renderer.getSeriesRendererCount();

        for (int i = 0; i < length; i++) {

            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setLineWidth(5);
            seriesRenderer.setDisplayChartValues(true);
        }
        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);
        // Passes 0.2f as the smoothness of the cubic line chart.
        gview1 = ChartFactory.getCubeLineChartView(getContext(), ComaxLineGraphUtils.buildLineDataset(titles, values),
                renderer, 0.2f);
        graphContainer.addView(gview1);
    }
}
