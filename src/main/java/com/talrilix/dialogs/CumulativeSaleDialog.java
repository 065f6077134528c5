package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.CumulativeSalesListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.CumulativeSale;
import com.talrilix.tasks.CumulativeSalesLoadTask;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

/**
 * Lists cumulative sales (today, this week, this month per store), loading further pages as the
 * list scrolls. The list stays hidden behind the spinner until the first page arrives.
 */
public class CumulativeSaleDialog extends ComaxDialog implements DialogInterface.OnShowListener {

	private ListView table = null;
	private CamomileSpinner camomileSpinner;

	CumulativeSalesLoadTask cumulative_sales_load_task = null;
	CumulativeSalesListAdapter adapter = null;

	private MainContentFragment fragment = null;

	public CumulativeSaleDialog(Context context, int theme, MainContentFragment fragment) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);
		this.fragment = fragment;

		setTitle(getContext().getString(R.string.cumulative_sales_title));
		table = (ListView) findViewById(R.id.cumulative_sales_table);
		camomileSpinner = (CamomileSpinner) findViewById(R.id.camomile_spinner);

		setOnShowListener(this);

		table.setVisibility(View.GONE);
		camomileSpinner.start();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		adapter = new CumulativeSalesListAdapter(getContext(), R.layout.cumulative_sale_list_item_row, null);
		table.setAdapter(adapter);

		table.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is loaded once the end is reached, while no task runs, rows exist
				// and more are reported. These pages use the code of UniRequest.customer.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && cumulative_sales_load_task != null && !cumulative_sales_load_task.isRunning()
						&& adapter.getCount() > 0) {
					CumulativeSale lastItem = adapter.getlastItem();
					if (lastItem != null && adapter.hasMoreRows()) {
						cumulative_sales_load_task = new CumulativeSalesLoadTask(getContext(), adapter, null, true);
						cumulative_sales_load_task.setLastItem(lastItem);
						cumulative_sales_load_task.execute(UniRequest.customer.getCode());
					}
				}
			}
		});

		// Only the first load is given this dialog, so only it hides the spinner.
		cumulative_sales_load_task = new CumulativeSalesLoadTask(getContext(), adapter, this, false);
		cumulative_sales_load_task.execute();
	}

	public void dismissCamomile() {
		table.setVisibility(View.VISIBLE);
		if (camomileSpinner != null) {
			camomileSpinner.setVisibility(View.GONE);
			camomileSpinner.stop();
		}
	}
}
