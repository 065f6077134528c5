/*
 * Shows a paged list of sales with a row of summary totals above it. createContent builds an empty
 * adapter and starts the first load task. A scroll listener then starts a new task for the next
 * page whenever the list bottom is reached, seeded with the last loaded sale. The orders_load_task
 * field is shared between the first load and the paging, so a page request waits until the
 * previous task stops running. Tapping a row opens its details, and setTotals fills the summary
 * fields.
 */
package com.talrilix.fragments;
import com.talrilix.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.SalesOnlineListAdapter;
import com.talrilix.objects.Sale;
import com.talrilix.tasks.SalesOnlineLoadTask;
import com.talrilix.utils.UniRequest;

public class SalesOnlineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MasterActivity master;
	private ListView table      = null;
	private TextView workers 	= null;
	private TextView hour 		= null;
	private TextView money 		= null;
	private TextView profit 	= null;
	private TextView yesterday 	= null;
	private TextView lastWeek 	= null;
	private LinearLayout oldTitle;
	private Button close;

	/**
	 * Holds the most recent load task. The scroll listener checks it so only one page load runs at
	 * a time, and replaces it with each new page request.
	 */
	SalesOnlineLoadTask orders_load_task = null;
	SalesOnlineListAdapter adapter = null;

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View mainView = inflater.inflate(R.layout.fragment_sales_online, container, false);
		oldTitle = (LinearLayout)mainView.findViewById(R.id.lv_orders_online_old_title);
		table = (ListView)mainView.findViewById(R.id.lv_orders_online_rows);
		this.workers = (TextView)mainView.findViewById(R.id.tv_orders_online_count_workers);
		this.hour = (TextView)mainView.findViewById(R.id.tv_orders_online_count_hour);
		this.money = (TextView)mainView.findViewById(R.id.tv_orders_online_count_money);
		this.profit = (TextView)mainView.findViewById(R.id.tv_orders_online_count_profit);
		this.yesterday = (TextView)mainView.findViewById(R.id.tv_orders_online_count_yesterday);
		this.lastWeek = (TextView)mainView.findViewById(R.id.tv_orders_online_count_last_week);
		table.setOnItemClickListener(this);
		close = this.getCancel_btn();
		master = (MasterActivity)getActivity();

		close.setOnClickListener(this);
		// The adapter starts with no rows. The load tasks created below are handed this same
		// adapter instance.
		adapter = new SalesOnlineListAdapter(this.getContext(), R.id.sales_online_list_row, null, null, this);
		oldTitle.setVisibility(View.GONE);
		table.setAdapter(adapter);
		table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is reached
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// loadMore holds once the last visible row reaches the total; for example, first
				// row 10 plus 8 visible rows is at least 18 total. The extra checks mean a missing
				// task, one still running, or an empty list never starts another page.
				if (loadMore && orders_load_task != null && (!orders_load_task.isRunning()) && adapter.getCount() > 0) {
					Sale lastItem = adapter.getlastItem();
					if (lastItem != null && adapter.hasMoreRows()) {
						// A fresh task is created for each page and given the last loaded sale.
						// Unlike the first load, it is executed with the current customer code.
						orders_load_task = new SalesOnlineLoadTask(getContext(), adapter, null, true);
						orders_load_task.setLastItem(lastItem);
						orders_load_task.execute(UniRequest.customer.getCode());
					}
				}
			}
		});

		// The first page load runs without arguments. Until this line sets the field, the scroll
		// listener's null check blocks paging.
		orders_load_task = new SalesOnlineLoadTask(getContext(), adapter, null, true);
		orders_load_task.execute();

		return mainView;
	}


	@Override
	protected final String getTitleText() {
		return this.getString(R.string.module_orders_online);
	}
	@Override
	protected final int getTitleColor() {
		return this.getResources().getColor(R.color.text_blue);
	}
	@Override
	protected final int getLineColor() {
		return this.getResources().getColor(R.color.blue);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_inc_top_back:
				this.master.onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Sale item = null;
		item = (Sale) this.adapter.getItem(position);
		// The clicked sale and its list position are both passed to the details fragment.
		this.master.showAndAddFragmentToStack(SaleDetailsFragment.newInstance(item, position));
	}

	/**
	 * A zero value shows as empty text instead of "0". The four decimal values use "%.2f", so
	 * 1234.5 displays as "1234.50", with the separator following the default locale.
	 */
	public void setTotals(Long workers, Long hour, Double money, Double profit, Double yesterday, Double lastWeek) {
		this.workers.setText(workers == 0 ? "" : workers.toString());
		this.hour.setText(hour == 0 ? "" : hour.toString());
		this.money.setText(money == 0 ? "" : String.format("%.2f", money));
		this.profit.setText(profit == 0 ? "" : String.format("%.2f",profit));
		this.yesterday.setText(yesterday == 0 ? "" : String.format("%.2f",yesterday));
		this.lastWeek.setText(lastWeek == 0 ? "" : String.format("%.2f",lastWeek));
	}
}
