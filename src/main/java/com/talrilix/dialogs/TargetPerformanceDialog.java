/*
 * Lists target-performance rows in a paged ListView, with a spinner shown until the first data
 * arrives. The constructor hides the list and starts the spinner. onShow creates the adapter,
 * attaches a scroll listener and runs the first TargetPerformanceLoadTask with this dialog;
 * stopCamomile is the public method that shows the list and hides the spinner. Scrolling to the
 * end loads the next page from the adapter's last item, and tapping a row opens a
 * SaleDetailsDialog for it.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.TargetPerformanceListAdapter;
import com.talrilix.dialogs.sales.SaleDetailsDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Sale;
import com.talrilix.objects.TargetPerformance;
import com.talrilix.tasks.TargetPerformanceLoadTask;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

public class TargetPerformanceDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView table = null;

	private TextView year = null, months = null, target = null, orders = null,
			ship_docs = null, status = null;

	private CamomileSpinner camomileSpinner;

	TargetPerformanceLoadTask targetPerformanceLoadTask = null;
	TargetPerformanceListAdapter adapter = null;

	private MainContentFragment fragment = null;
	
	public TargetPerformanceDialog(Context context, int theme, 
			MainContentFragment fragment) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);

		table = (ListView) findViewById(R.id.table_2);

		year = (TextView) findViewById(R.id.year_2);
		months = (TextView) findViewById(R.id.months_2);
		target = (TextView) findViewById(R.id.target_2);
		orders = (TextView) findViewById(R.id.orders_2);
		ship_docs = (TextView) findViewById(R.id.ship_docs_2);
		status = (TextView) findViewById(R.id.status_2);

		camomileSpinner = (CamomileSpinner) findViewById(R.id.camomile_spinner_2);

		setOnShowListener(this);
		table.setOnItemClickListener(this);

		// The list stays hidden until stopCamomile runs.
		table.setVisibility(View.GONE);
		camomileSpinner.start();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// The adapter is created in onShow, so taps can only arrive after the dialog is shown.
		new SaleDetailsDialog(getContext(), R.layout.sale_details_dialog_2, adapter,
				(Sale) adapter.getItem(pos), pos)
				.show();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		adapter = new TargetPerformanceListAdapter(getContext(), R.id.target_performance_dialog_view, null);
		table.setAdapter(adapter);

		table.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen: first 10, visible 5, total 15 gives 15 >=
				// 15. An empty list also gives true (0 >= 0), which the count check below filters
				// out.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// The null check ignores scroll events fired before the first task is assigned
				// further down.
				if (loadMore && targetPerformanceLoadTask != null) {
					// Prevents overlapping page loads while one is still running.
					if (targetPerformanceLoadTask.isRunning())
						return;
					if (adapter.getCount() > 0) {
						TargetPerformance lastItem = adapter.getlastItem();
						if (lastItem != null && adapter.hasMoreRows()) {
							// Paging tasks get no dialog and true for the last flag, while the
							// first load gets this dialog and false.
							targetPerformanceLoadTask = new TargetPerformanceLoadTask(getContext(),
									adapter, null, true);
							targetPerformanceLoadTask.setLastItem(lastItem);
							// Paging passes the current customer's code, but the first load passes
							// no arguments.
							targetPerformanceLoadTask.execute(new String[] {
									UniRequest.customer.getCode() });
						}
					}
				}

			}
		});

		targetPerformanceLoadTask = new TargetPerformanceLoadTask(
				getContext(), adapter, TargetPerformanceDialog.this, false);
		targetPerformanceLoadTask.execute(new String[] {});

	}

	public void stopCamomile() {
		table.setVisibility(View.VISIBLE);
		// Checked for null because findViewById returns null when the layout has no such view.
		if (camomileSpinner != null) {
			camomileSpinner.setVisibility(View.GONE);
			camomileSpinner.stop();
		}
	}
}
