/*
 * Shows a service menu with two selectable rows and three call-count line charts, by hour, day and
 * month. When UniRequest.role is not 2, each row whose UniRequest.access flag is false is disabled
 * together with all its descendants. Showing the dialog starts a ServiceGraphsLoadTask, and each
 * update method rebuilds its chart from scratch inside its own container. One OnMenuClickListener
 * keeps at most one row activated, opens the matching sub-dialog and frees the row when that
 * sub-dialog is dismissed. Dismissing this dialog resets the activity's menu.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.tasks.ServiceGraphsLoadTask;
import com.talrilix.utils.ComaxLineGraphUtils;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

public class ServiceDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	private LinearLayout hoursGraphContainer = null;
	private LinearLayout daysGraphContainer = null;
	private LinearLayout monthsGraphContainer = null;
	
	private TableRow list;
	private TableRow newCall;
	/**
	 * Package-visible so the nested listener can pass it on to the sub-dialogs it opens.
	 */
	MainContentFragment fragment = null;

	/**
	 * Walks the tree depth-first and sets the enabled state of every descendant of vg, but not of
	 * vg itself, which is why callers also call setEnabled on the row.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			}
		}
	}

	public ServiceDialog(Context context, MainContentFragment fragment) {
		super(context, R.layout.service_dialog);

		this.fragment = fragment;
		super.setLeftTopMargins(68, 17);

		hoursGraphContainer = (LinearLayout) findViewById(R.id.chart_hour_frame);
		daysGraphContainer = (LinearLayout) findViewById(R.id.chart_day_frame);
		monthsGraphContainer = (LinearLayout) findViewById(R.id.chart_month_frame);

		list = (TableRow) findViewById(R.id.table_service_list_row);
		newCall = (TableRow) findViewById(R.id.table_service_new_row);

		// A single listener instance serves both rows, so it can track which row is currently
		// selected.
		OnMenuClickListener menuClickListener = new OnMenuClickListener(this);
		list.setOnClickListener(menuClickListener);
		newCall.setOnClickListener(menuClickListener);

		// Access checks apply only for roles other than 2. With role 2, both rows stay enabled
		// whatever the flags say.
		if (UniRequest.role != 2) {

			if (!UniRequest.access[5][1]) {
				list.setEnabled(false);
				disableEnableControls(false, list);
			}
			if (!UniRequest.access[5][2]) {
				newCall.setEnabled(false);
				disableEnableControls(false, newCall);
			}
		}

		setOnShowListener(this);
		setOnDismissListener(this);
	}

    @Override
	public void onDismiss(DialogInterface arg0) {
        // The dialog's context must be a MainActivity, or this cast throws ClassCastException when
        // the dialog is dismissed.
        MainActivity activity = (MainActivity) context;
        activity.resetMenu();
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// Graph data is requested only once the dialog is visible, and each showing starts a new
		// task.
		new ServiceGraphsLoadTask(getContext(), this, null).execute();
	}
	
	public void updateDaysGraph(double[] values) {
		// Clearing the container first keeps repeated updates from stacking charts on top of each
		// other.
		daysGraphContainer.removeAllViews();

		String[] titles = new String[] { getContext().getString(R.string.text_calls) };
		List<double[]> y = new ArrayList<double[]>();
		y.add(values);

		int[] colors = new int[] { Color.parseColor("#30861d") };
		XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
		renderer.setOrientation(Orientation.HORIZONTAL);

		// Min and max both start at 0, so the y range always includes 0. Min is never above 0, and
		// max is never below 0.
		double minDayV = 0;
		double inTotal = 0;
		double maxDayV = 0;
		for (int i = 0; i < values.length; ++i) {
			if (values[i] < minDayV)
				minDayV = values[i];
			if (values[i] > maxDayV)
				maxDayV = values[i];
			inTotal += values[i];
		}

		// The title shows the total only when it is non-zero. A total of 12 gives the label
		// followed by ": 12.0", because String.valueOf formats the double that way.
		ComaxLineGraphUtils.setChartSettings(
				renderer, 
				((inTotal == 0) ? getContext().getString(R.string.text_type_month) : (getContext().getString(R.string.text_type_month) + ": " + String.valueOf(inTotal))),
				getContext().getString(R.string.text_days), 
				getContext().getString(R.string.text_calls), 	
				1, 										// start x
				31, 									// end x
				minDayV + (minDayV / 8),	  			// start y
				maxDayV + (maxDayV / 8), 				// end y
				Color.BLACK, Color.BLACK				// colors	
				);

		renderer.setXLabels(32);
		renderer.setYLabels(5);
		
		// Custom labels 1 to 31, one per day of the month, on the x range set above.
		for (int i = 1; i < 32; ++i)
			renderer.addXTextLabel(i, String.valueOf(i));
		
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5.0f);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
		}
		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		XYMultipleSeriesDataset dataset = ComaxLineGraphUtils.buildLineDataset(titles, y);
		// Built as a cubic line chart with a smoothness of 0.2, and added as a fresh view on each
		// call.
		final GraphicalView lineChartView = ChartFactory.getCubeLineChartView(getContext(), dataset, renderer, 0.2f);

		daysGraphContainer.addView(lineChartView);
	}
	
	/**
	 * Same construction as updateDaysGraph, but with 24 hourly points, an x range of 1 to 24, and
	 * labels 1 to 24.
	 */
	public void updateHoursGraph(double[] values) {
		hoursGraphContainer.removeAllViews();

		String[] titles = new String[] { getContext().getString(R.string.text_calls) };
		List<double[]> y = new ArrayList<double[]>();
		y.add(values);

		int[] colors = new int[] { Color.parseColor("#30861d") };
		XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
		renderer.setOrientation(Orientation.HORIZONTAL);

		double minDayV = 0;
		double inTotal = 0;
		double maxDayV = 0;
		for (int i = 0; i < values.length; ++i) {
			if (values[i] < minDayV)
				minDayV = values[i];
			if (values[i] > maxDayV)
				maxDayV = values[i];
			inTotal += values[i];
		}

		ComaxLineGraphUtils.setChartSettings(
				renderer, 
				((inTotal == 0) ? getContext().getString(R.string.text_type_day) : (getContext().getString(R.string.text_type_day) + ": " + String.valueOf(inTotal))),
				getContext().getString(R.string.text_hours), 
				getContext().getString(R.string.text_calls), 
				1, 										// start x
				24, 									// end x
				minDayV + (minDayV / 8), 				// start y
				maxDayV + (maxDayV / 8), 				// end y
				Color.BLACK, Color.BLACK				// colors	
				);

		renderer.setXLabels(25);
		renderer.setYLabels(5);

		for (int i = 1; i < 25; ++i)
			renderer.addXTextLabel(i, String.valueOf(i));
		
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5.0f);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
		}
		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		XYMultipleSeriesDataset dataset = ComaxLineGraphUtils.buildLineDataset(titles, y);
		final GraphicalView lineChartView = ChartFactory.getCubeLineChartView(getContext(), dataset, renderer, 0.2f);

		hoursGraphContainer.addView(lineChartView);
	}
	
	/**
	 * Same construction as the other two charts, but over 12 months, and with the y range padded
	 * by one fifth instead of one eighth. With max 50 the axis ends at 60.
	 */
	public void updateMonthsGraph(double[] values) {
		monthsGraphContainer.removeAllViews();

		String[] titles = new String[] { getContext().getString(R.string.text_calls) };
		List<double[]> y = new ArrayList<double[]>();
		y.add(values);

		int[] colors = new int[] { Color.parseColor("#30861d") };
		XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, Color.parseColor("#eeeeee"));
		renderer.setOrientation(Orientation.HORIZONTAL);

		double minDayV = 0;
		double inTotal = 0;
		double maxDayV = 0;
		for (int i = 0; i < values.length; ++i) {
			if (values[i] < minDayV)
				minDayV = values[i];
			if (values[i] > maxDayV)
				maxDayV = values[i];
			inTotal += values[i];
		}

		ComaxLineGraphUtils.setChartSettings(
				renderer, 
				((inTotal == 0) ? getContext().getString(R.string.text_type_year) : (getContext().getString(R.string.text_type_year) + ": " + String.valueOf(inTotal))),
				getContext().getString(R.string.text_month), 
				getContext().getString(R.string.text_calls), 
				1, 										// start x
				12, 									// end x
				minDayV + (minDayV / 5), 				// start y
				maxDayV + (maxDayV / 5), 				// end y
				Color.BLACK, Color.BLACK				// colors	
				);

		renderer.setXLabels(14);
		renderer.setYLabels(5);

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		for (int i = 1; i < 13; ++i)
			renderer.addXTextLabel(i, String.valueOf(i));

		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5.0f);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setDisplayChartValues(false);
		}
		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);

		XYMultipleSeriesDataset dataset = ComaxLineGraphUtils.buildLineDataset(titles, y);
		final GraphicalView lineChartView = ChartFactory.getCubeLineChartView(getContext(), dataset, renderer, 0.2f);

		monthsGraphContainer.addView(lineChartView);
	}

	/**
	 * Tracks the last selected row. The selected row is activated and made unclickable until
	 * another row is chosen or its sub-dialog is dismissed.
	 */
	public static class OnMenuClickListener implements DialogInterface.OnDismissListener, View.OnClickListener {
		
		private ServiceDialog serviceDialog;
		/**
		 * The currently selected row, or null when none is selected, for example after a
		 * sub-dialog is dismissed.
		 */
		private View last;
		
		protected OnMenuClickListener(ServiceDialog serviceDialog) {
			super();
			this.serviceDialog = serviceDialog;
			last = null;
		}

		@Override
		public void onDismiss(DialogInterface d) {
			// A sub-dialog closing counts as a click on nothing. This releases the previous row
			// and sets last back to null.
			onClick(null);
		}

		@Override
		public void onClick(View v) {
			
			if (v != null) {
				v.setActivated(true);
				v.setClickable(false);
			}
			
			// Releases the previously selected row so it can be clicked again.
			if (last != null) {
				last.setActivated(false);
				last.setClickable(true);
			}
			
			// Applied again after the reset, so that when v is the same view as last it ends up
			// activated and not undone.
			if (v != null) {
				v.setActivated(true);
				v.setClickable(false);
			}
			
			// A sub-dialog opens only for a new selection. Each sub-dialog reports its dismissal
			// back here to release the row.
			if (v != null && !v.equals(last)) {
				switch (v.getId()) {
					case R.id.table_service_list_row: {
						ServiceListDialog dialog = new ServiceListDialog(serviceDialog.getContext(), serviceDialog.fragment);
						dialog.setOnDismissListener(this);
						dialog.show();
						break;
					} case R.id.table_service_new_row: {
						ServiceTaskDetailsDialog dialog = new ServiceTaskDetailsDialog(serviceDialog.getContext(), (short) 1, serviceDialog.fragment);
						dialog.setOnDismissListener(this);
						dialog.show();
						break;
					}
				}
			}
			
			// Stored after the comparison above, so the check sees the previous selection.
			last = v;
		}
	}
}
