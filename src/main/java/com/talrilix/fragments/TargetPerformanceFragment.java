/*
 * Shows a paged list of target-performance rows inside the frame supplied by BaseFragment.
 * createContent binds the views and hides the linearLayoutform block. It wires the cancel button
 * to go back and row taps to open a SaleDetailsFragment, then starts a TargetPerformanceLoadTask
 * that fills the adapter. A scroll listener starts each further page when the list end is in view,
 * the last started task has finished and the adapter reports more rows. Each new task replaces the
 * one in the shared field.
 */
package com.talrilix.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.TargetPerformanceListAdapter;
import com.talrilix.objects.Sale;
import com.talrilix.objects.TargetPerformance;
import com.talrilix.tasks.TargetPerformanceLoadTask;
import com.talrilix.utils.UniRequest;

public class TargetPerformanceFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView table = null;
	private TextView year = null;
	private TextView months = null;
	private TextView target = null;
	private TextView orders = null;
	private TextView ship_docs = null;
	private TextView status = null;
	/**
	 * Most recently started load; the scroll listener reads its isRunning state before starting
	 * another page.
	 */
	TargetPerformanceLoadTask targetPerformanceLoadTask = null;
	TargetPerformanceListAdapter adapter = null;
	private MainContentFragment fragment = null;
	private MasterActivity master;
	private Button close;
	private LinearLayout oldTitle;

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_target_performance,
				container, false);

		table = (ListView) view.findViewById(R.id.table);
		year = (TextView) view.findViewById(R.id.year);
		months = (TextView) view.findViewById(R.id.months);
		oldTitle = (LinearLayout) view.findViewById(R.id.linearLayoutform);

		target = (TextView) view.findViewById(R.id.target);
		orders = (TextView) view.findViewById(R.id.orders);
		ship_docs = (TextView) view.findViewById(R.id.ship_docs);
		status = (TextView) view.findViewById(R.id.status);

		// Cancel button provided by BaseFragment; its clicks reach onClick below.
		close = getCancel_btn();

		master = ((MasterActivity) getActivity());

		oldTitle.setVisibility(View.GONE);

		close.setOnClickListener(this);
		table.setOnItemClickListener(this);
		// Starts with no rows; the load tasks fill it.
		adapter = new TargetPerformanceListAdapter(getContext(),
				R.id.row_target_performance, null);

		table.setAdapter(adapter);

		// Loads the next page once the end of the list is reached
		table.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, 5 visible, 15 total gives 10 + 5 >= 15, so the end is
				// in view.
				boolean endOfList = firstVisibleItem + visibleItemCount >= totalItemCount;
				// An empty list also counts as ended (0 + 0 >= 0), so an adapter count above zero
				// is required as well.
				if (endOfList
						&& targetPerformanceLoadTask != null
						&& !targetPerformanceLoadTask.isRunning()
						&& adapter.getCount() > 0) {
					TargetPerformance lastItem = adapter.getlastItem();

					// The last row tells the new task where the next page continues from.
					if (lastItem != null && adapter.hasMoreRows()) {

						targetPerformanceLoadTask = new TargetPerformanceLoadTask(
								getContext(), adapter, null, true);

						targetPerformanceLoadTask.setLastItem(lastItem);

						// Page loads pass the current customer's code from UniRequest.
						targetPerformanceLoadTask
								.execute(UniRequest.customer.getCode());
					}
				}

			}
		});

		// First load, started once the adapter is attached; it takes no arguments.
		targetPerformanceLoadTask = new TargetPerformanceLoadTask(getContext(),
				adapter, null, true);
		targetPerformanceLoadTask.execute();

		return view;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.txt_target_performance);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.gray);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.orange);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel:

			// Leaves this screen through the activity's normal back handling.
			master.onBackPressed();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Pushes the details screen onto the activity's stack with the tapped row's item and
		// position.
		master.showAndAddFragmentToStack(SaleDetailsFragment.newInstance(
				(Sale) adapter.getItem(position), position));
	}

}
