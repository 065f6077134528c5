/*
 * Shows a product's name and code and two bar charts comparing each month of the previous and
 * current year, one for money and one for quantity. The constructor sizes the window and fills the
 * item label. updateMoneyGraph and updateQuantityGraph are called later with twelve values per
 * year; each clears its container and rebuilds its chart through ComaxBarGraphUtils and
 * achartengine. The two update methods differ only in their titles, y-axis label and target
 * container.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.ComaxBarGraphUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

public class MonthlySalesDialog extends ComaxDialog {

	private TextView item = null;

	/**
	 * Each container holds at most one chart view, replaced on every update.
	 */
	private LinearLayout moneyGraph = null;
	private LinearLayout quantityGraph = null;

	public MonthlySalesDialog(Context context, Product product) {
		super(context, R.layout.monthly_sales_dialog);

		getWindow().getAttributes().windowAnimations = R.style.DialogSlide;
		// Basic setup
		setCancelable(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// TODO: Change parameters to relative size
		// Set dimensions
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is 340 px narrower than the screen and full height; on a 1280 px wide display
		// it is 940 px wide.
		lp.width = width - (360 - 20);
		lp.height = height;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);

		// get access to views
		moneyGraph = (LinearLayout) findViewById(R.id.money_graph);
		quantityGraph = (LinearLayout) findViewById(R.id.quantity_graph);

		item = (TextView) findViewById(R.id.item_text);
		String code = "";
		// A flag in BarcodeUtils picks the code shown: the alternate id when set, otherwise the
		// bar code.
		if (BarcodeUtils.SwViewItemCode)
			code = product.getAlternateId();
		else
			code = product.getBar_code();
		// Hebrew names are shown with the code in front
		if (!MiniPrinterFunctions.isHebrew(product.getName()))
			item.setText(product.getName() + " (" + code + ")");
		else
			item.setText("(" + code + ") " + product.getName());

	}

	/**
	 * Both arrays must hold at least twelve values, index 0 for the first month. If either is null
	 * the container is only cleared, so any earlier chart disappears.
	 */
	public void updateMoneyGraph(double[] lastYearMoney,
			double[] thisYearMoney) {

		moneyGraph.removeAllViews();

		// iff successfully loaded
		if (lastYearMoney != null && thisYearMoney != null) {

			// Series are labelled with the previous and current year from the device clock, in the
			// same order as y_values.
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			String[] filenames = { String.valueOf(thisYear - 1),
					String.valueOf(thisYear) };
			List<double[]> y_values = new ArrayList<double[]>();
			y_values.add(lastYearMoney);
			y_values.add(thisYearMoney);
			int[] colors = { Color.parseColor("#D6AB16"),
					Color.parseColor("#5FAC5E") };

			XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils
					.buildBarRenderer(colors, Color.parseColor("#EEEEEE"));
			renderer.setOrientation(Orientation.HORIZONTAL);
			// Both bounds start at 0, so the axis always includes zero even when every value is
			// positive.
			double y_min = 0;
			double y_max = 0;
			for (int i = 0; i < 12; i++) {
				if (lastYearMoney[i] < y_min)
					y_min = lastYearMoney[i];
				if (thisYearMoney[i] < y_min)
					y_min = thisYearMoney[i];
				if (lastYearMoney[i] > y_max)
					y_max = lastYearMoney[i];
				if (thisYearMoney[i] > y_max)
					y_max = thisYearMoney[i];
			}

			// X spans 0.5 to 12.5 so bars at 1 to 12 get half a unit of room at each edge; the y
			// bounds grow by a third, e.g. a maximum of 900 becomes 1200 and a minimum of -300
			// becomes -400.
			ComaxBarGraphUtils.setChartSettings(renderer, getContext()
					.getString(R.string.monthly_graph_money_title),
					getContext().getString(R.string.monthly_graph_months),
					getContext()
							.getString(R.string.monthly_graph_money_yLabel),
					0.5, 12.5, y_min + (y_min / 3), y_max + (y_max / 3),
					Color.BLACK, Color.BLACK);
			// Numeric x labels are turned off and replaced by month names at positions 1 to 12.
			renderer.setXLabels(0);
			renderer.setYLabels(1);
			renderer.addXTextLabel(1,
					getContext().getString(R.string.monthly_graph_month1));
			renderer.addXTextLabel(2,
					getContext().getString(R.string.monthly_graph_month2));
			renderer.addXTextLabel(3,
					getContext().getString(R.string.monthly_graph_month3));
			renderer.addXTextLabel(4,
					getContext().getString(R.string.monthly_graph_month4));
			renderer.addXTextLabel(5,
					getContext().getString(R.string.monthly_graph_month5));
			renderer.addXTextLabel(6,
					getContext().getString(R.string.monthly_graph_month6));
			renderer.addXTextLabel(7,
					getContext().getString(R.string.monthly_graph_month7));
			renderer.addXTextLabel(8,
					getContext().getString(R.string.monthly_graph_month8));
			renderer.addXTextLabel(9,
					getContext().getString(R.string.monthly_graph_month9));
			renderer.addXTextLabel(10,
					getContext().getString(R.string.monthly_graph_month10));
			renderer.addXTextLabel(11,
					getContext().getString(R.string.monthly_graph_month11));
			renderer.addXTextLabel(12,
					getContext().getString(R.string.monthly_graph_month12));

			// The chart is fixed: no panning or zooming on either axis.
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);

			// Edit style of text in chart
			XYSeriesRenderer r;
			int length = renderer.getSeriesRendererCount();
			// Turns on value labels for every series renderer, here one per year.
			for (int i = 0; i < length; i++) {
				r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				r.setDisplayChartValues(true);
			}

			// Change grid color
			renderer.setGridColor(Color.parseColor("#AA000000"));
			renderer.setShowGridY(true);
			renderer.setShowGridX(true);
			// create chart view
			GraphicalView chart = ChartFactory.getBarChartView(getContext(),
					ComaxBarGraphUtils.buildBarDataset(filenames, y_values),
					renderer, Type.DEFAULT);

			moneyGraph.addView(chart);
		}
	}

	/**
	 * Same steps as updateMoneyGraph, with quantity titles and the quantity container;
	 * lastYearMoney and thisYearMoney carry the previous and current year's monthly quantities.
	 */
	public void updateQuantityGraph(double[] lastYearMoney,
			double[] thisYearMoney) {

		quantityGraph.removeAllViews();

		// iff successfully loaded
		if (lastYearMoney != null && thisYearMoney != null) {

			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			String[] filenames = { String.valueOf(thisYear - 1),
					String.valueOf(thisYear) };
			List<double[]> y_values = new ArrayList<double[]>();
			y_values.add(lastYearMoney);
			y_values.add(thisYearMoney);
			int[] colors = { Color.parseColor("#D6AB16"),
					Color.parseColor("#5FAC5E") };

			XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils
					.buildBarRenderer(colors, Color.parseColor("#EEEEEE"));
			renderer.setOrientation(Orientation.HORIZONTAL);
			double y_min = 0;
			double y_max = 0;
			// Same range rule as the money chart: zero is always in range, and setChartSettings
			// receives each bound grown by a third.
			for (int i = 0; i < 12; i++) {
				if (lastYearMoney[i] < y_min)
					y_min = lastYearMoney[i];
				if (thisYearMoney[i] < y_min)
					y_min = thisYearMoney[i];
				if (lastYearMoney[i] > y_max)
					y_max = lastYearMoney[i];
				if (thisYearMoney[i] > y_max)
					y_max = thisYearMoney[i];
			}

			ComaxBarGraphUtils.setChartSettings(renderer, getContext()
					.getString(R.string.monthly_graph_quantity_title),
					getContext().getString(R.string.monthly_graph_months),
					getContext().getString(
							R.string.monthly_graph_quantity_yLabel), 0.5, 12.5,
					y_min + (y_min / 3), y_max + (y_max / 3), Color.BLACK,
					Color.BLACK);
			renderer.setXLabels(0);
			renderer.setYLabels(1);
			renderer.addXTextLabel(1,
					getContext().getString(R.string.monthly_graph_month1));
			renderer.addXTextLabel(2,
					getContext().getString(R.string.monthly_graph_month2));
			renderer.addXTextLabel(3,
					getContext().getString(R.string.monthly_graph_month3));
			renderer.addXTextLabel(4,
					getContext().getString(R.string.monthly_graph_month4));
			renderer.addXTextLabel(5,
					getContext().getString(R.string.monthly_graph_month5));
			renderer.addXTextLabel(6,
					getContext().getString(R.string.monthly_graph_month6));
			renderer.addXTextLabel(7,
					getContext().getString(R.string.monthly_graph_month7));
			renderer.addXTextLabel(8,
					getContext().getString(R.string.monthly_graph_month8));
			renderer.addXTextLabel(9,
					getContext().getString(R.string.monthly_graph_month9));
			renderer.addXTextLabel(10,
					getContext().getString(R.string.monthly_graph_month10));
			renderer.addXTextLabel(11,
					getContext().getString(R.string.monthly_graph_month11));
			renderer.addXTextLabel(12,
					getContext().getString(R.string.monthly_graph_month12));

			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			// Edit style of text in chart
			XYSeriesRenderer r;
			int length = renderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				r.setDisplayChartValues(true);
			}

			// Change grid color
			renderer.setGridColor(Color.parseColor("#AA000000"));
			renderer.setShowGridY(true);
			renderer.setShowGridX(true);
			// create chart view
			GraphicalView chart = ChartFactory.getBarChartView(getContext(),
					ComaxBarGraphUtils.buildBarDataset(filenames, y_values),
					renderer, Type.DEFAULT);

			// The new chart fills the container cleared at the start of this method.
			quantityGraph.addView(chart);
		}
	}

}
