/*
 * Shows one supplier's contact details and a two-year monthly bar chart, with prev/next buttons to
 * step through suppliers and two rows that open meetings or account-movement dialogs. The
 * constructor finds the views, wires the listeners and disables the rows the user's access table
 * forbids. Showing the dialog starts a SupplierDetailsLoadTask with the "item" action, and
 * prev/next start new tasks with "prev_item" and "next_item". Loaded data reaches the views
 * through the public setDetails, updateGraph and setSupplier methods. The nested listener keeps
 * the opened menu row activated until its child dialog is dismissed.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SupplierDetailsLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SuppliersDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener {

	private Button prev = null, next = null;
	private TextView mobile = null, telephone = null, fax = null,
			address = null, city = null, group = null;

	/**
	 * Current supplier; its code and name go to every load task, so it must be non-null before the
	 * dialog is shown or a prev/next button is pressed.
	 */
	Supplier supplier = null;

	private LinearLayout graphContainer = null;
	private TableRow meetings = null, accountMovemenets = null;
	private SupplierDetailsLoadTask supplier_load_task = null;

	/**
	 * Passed through unchanged to MeetingsDialog.
	 */
	MainContentFragment fragment = null;

	public SuppliersDetailsDialog(Context context, int theme, Supplier supplier,
			MainContentFragment fragment) {
		super(context, theme);

		this.supplier = supplier;
		this.fragment = fragment;

		super.setLeftTopMargins(68, 17);

		prev = (Button) findViewById(R.id.prev_2);
		next = (Button) findViewById(R.id.next_2);

		mobile = (TextView) findViewById(R.id.mobile_2);
		telephone = (TextView) findViewById(R.id.telephone_2);
		address = (TextView) findViewById(R.id.address_2);
		group = (TextView) findViewById(R.id.group_2);
		fax = (TextView) findViewById(R.id.fax);
		city = (TextView) findViewById(R.id.city_2);

		graphContainer = (LinearLayout) findViewById(R.id.graph_container_2);

		prev.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);

		meetings = (TableRow) findViewById(R.id.meetings_2);
		accountMovemenets = (TableRow) findViewById(R.id.account_movemenets);

		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		
		OnMenuClickListener menuListener = new OnMenuClickListener(this);
		meetings.setOnClickListener(menuListener);
		accountMovemenets.setOnClickListener(menuListener);

		// Role 2 skips every access check. For other roles, access[3][1] gates the meetings row
		// and access[3][2] gates account movements.
		if (UniRequest.role != 2) {
			if (!UniRequest.access[3][1]) {
				meetings.setEnabled(false);
				// The row's children are disabled too, so the whole row looks and acts disabled,
				// not just the container.
				disableEnableControls(false, meetings);
			}
			if (!UniRequest.access[3][2]) {
				accountMovemenets.setEnabled(false);
				disableEnableControls(false, accountMovemenets);
			}
		}

		// The first load waits for onShow, so the task runs only once the dialog is on screen.
		setOnShowListener(this);
	}

	/**
	 * Walks the tree depth-first and sets every descendant's enabled state. The group passed in is
	 * not changed itself, which is why the constructor calls setEnabled on the row first.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_2:
				// The shown supplier's code and name mark the starting point, and "next_item" asks
				// for the one after it. A new task is made on each click, and the field keeps only
				// the latest.
				supplier_load_task = new SupplierDetailsLoadTask(getContext(), SuppliersDetailsDialog.this, null);
				supplier_load_task.execute(new String[] {
						supplier.getCode().toString(), supplier.getName(),
						"next_item" });
				break;

			case R.id.prev_2:
				supplier_load_task = new SupplierDetailsLoadTask(getContext(), SuppliersDetailsDialog.this, null);
				supplier_load_task.execute(new String[] {
						supplier.getCode().toString(), supplier.getName(),
						"prev_item" });
				break;
		}
		// Every click, prev and next included, still goes on to ComaxDialog's own click handling.
		super.onClick(v);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// "item" asks for the current supplier itself rather than a neighbour.
		new SupplierDetailsLoadTask(getContext(), SuppliersDetailsDialog.this, null)
		.execute(new String[] { supplier.getCode().toString(), supplier.getName(), "item" });

	}

	public void setDetails(String title, String mobile_Text,
			String telephone_Text, String fax_Text, String address_Text,
			String city_Text, String group_Text) {
		setTitle(title);
		mobile.setText(mobile_Text);
		telephone.setText(telephone_Text);
		fax.setText(fax_Text);
		address.setText(address_Text);
		city.setText(city_Text);
		group.setText(group_Text);
	}

	/**
	 * Only replaces the reference and redraws nothing; the next prev/next click starts from this
	 * supplier's code.
	 */
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * valsY and valsX need at least 12 entries, one per month, or the loop throws
	 * ArrayIndexOutOfBoundsException. The order of values matches years, so valsY (Scm2) is titled
	 * with the current year and valsX (Scm1) with the previous year.
	 */
	public void updateGraph(double[] valsY, double[] valsX) {
		// Clearing first makes repeated calls, such as after each prev/next load, replace the
		// chart instead of stacking a new one.
		graphContainer.removeAllViews();

		Calendar calendar = Calendar.getInstance();
		// Series titles in the same order as values: index 0 (valsY) is the current year and index
		// 1 (valsX) is the previous year.
		String years[] = new String[] {
				String.valueOf(calendar.get(Calendar.YEAR)),
				String.valueOf((calendar.get(Calendar.YEAR) - 1)) };
		List<double[]> values = new ArrayList<double[]>();

		values.add(valsY);
		values.add(valsX);

		int[] colors = new int[] { Color.parseColor("#5fac5e"),
				Color.parseColor("#d6ab16") };

		XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(colors,
				Color.parseColor("#eeeeee"));
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// Both bounds start at 0, so the axis always includes zero. With all values in 100..800,
		// min stays 0 and max becomes 800.
		double min = 0, max = 0;
		for (int i = 0; i < 12; i++) {
			if (valsY[i] < min)
				min = valsY[i];
			if (valsX[i] < min)
				min = valsX[i];

			if (valsY[i] > max)
				max = valsY[i];
			if (valsX[i] > max)
				max = valsX[i];
		}

		// The Y range is padded by an eighth at each end: max 800 gives 900 and min -400 gives
		// -450. The X range 0.5..12.5 leaves half a slot around bars 1 to 12.
		ComaxBarGraphUtils.setChartSettings(renderer,
				getContext().getString(R.string.supplier_graph_title),
				getContext().getString(R.string.supplier_graph_x_title),
				getContext().getString(R.string.supplier_graph_y_title), 0.5, 12.5, min + (min / 8), max + (max / 8),
				Color.BLACK, Color.BLACK);
		// Numeric X labels are turned off so only the twelve month names added below appear.
		renderer.setXLabels(0);
		renderer.setYLabels(1);
		renderer.addXTextLabel(1, getContext().getString(R.string.supplier_graph_jan));
		renderer.addXTextLabel(2, getContext().getString(R.string.supplier_graph_feb));
		renderer.addXTextLabel(3, getContext().getString(R.string.supplier_graph_mar));
		renderer.addXTextLabel(4, getContext().getString(R.string.supplier_graph_apr));
		renderer.addXTextLabel(5, getContext().getString(R.string.supplier_graph_may));
		renderer.addXTextLabel(6, getContext().getString(R.string.supplier_graph_jun));
		renderer.addXTextLabel(7, getContext().getString(R.string.supplier_graph_jul));
		renderer.addXTextLabel(8, getContext().getString(R.string.supplier_graph_aug));
		renderer.addXTextLabel(9, getContext().getString(R.string.supplier_graph_sep));
		renderer.addXTextLabel(10, getContext().getString(R.string.supplier_graph_oct));
		renderer.addXTextLabel(11, getContext().getString(R.string.supplier_graph_nov));
		renderer.addXTextLabel(12, getContext().getString(R.string.supplier_graph_dec));

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		// Each series renderer is switched to show its bar values.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setDisplayChartValues(true);
		}

		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);

		// The dataset is built from years and values in matching order, so each title pairs with
		// its array.
		GraphicalView mChartView = ChartFactory.getBarChartView(getContext(),
				ComaxBarGraphUtils.buildBarDataset(years, values), renderer, BarChart.Type.DEFAULT);

		graphContainer.addView(mChartView);
	}

	/**
	 * Tracks the last clicked menu row. That row stays activated and unclickable while its child
	 * dialog is open, and dismissing the child calls onClick(null) to restore it. For example,
	 * clicking meetings sets last to meetings; dismissing re-enables meetings and sets last to
	 * null.
	 */
	public static class OnMenuClickListener implements DialogInterface.OnDismissListener, View.OnClickListener {

		private SuppliersDetailsDialog owner;
		private View last;

		protected OnMenuClickListener(SuppliersDetailsDialog owner) {
			this.owner = owner;
			this.last = null;
		}

		@Override
		public void onClick(View view) {
			if(view != null){
				view.setActivated(true);
				view.setClickable(false);
			}

			// previously clicked row returned to default state
			if(last != null){
				last.setActivated(false);
				last.setClickable(true);
			}

			// view state set to activated
			if(view != null){
				view.setActivated(true);
				view.setClickable(false);
			}

			// a null view (dialog dismissed) or a repeated click opens nothing
			if (view != null && !view.equals(last)) {
				switch (view.getId()) {
					case R.id.meetings_2:
						Customer obj = new Customer();
						// The meetings dialog takes a Customer, so one is built that carries only
						// the supplier's code.
						obj.setCode(owner.supplier.getCode().toString());
						MeetingsDialog dialog = new MeetingsDialog(owner.getContext(), R.layout.meetings_dialog, obj, owner.fragment);
						// Registering this listener is what returns the row to its normal state
						// when the child closes.
						dialog.setOnDismissListener(this);
						dialog.show();
						break;
					case R.id.account_movemenets:
						OpenInvoicesDialog accountMovement = new OpenInvoicesDialog(owner.getContext(), R.layout.open_invoices_dialog, (short) 2);

						accountMovement.setOnDismissListener(this);
						accountMovement.show();
						break;
				}
			}

			// Current click set as last clicked
			last = view;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// A null view skips the activation and opening steps and only resets the previous row.
			onClick(null);
		}

	}
}
