/*
 * Every route to new data first changes the shared calendar and then calls loadData: showing the
 * dialog, the prev and next buttons (one day each) and a date chosen in the picker. loadData sets
 * the navigation title from the calendar and asks ComaxApiManager for that day. On success it
 * builds a fresh SalesByAgentAdapter, whose summed total feeds both the total line and each row's
 * percentage. The progress shown before the request is hidden on both success and error.
 */
package com.talrilix.dialogs.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.customview.PrevNextNavigationView;
import com.talrilix.customview.PrevNextNavigationView.OnPrevNextNavigateViewListener;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.dialogs.CustomDatePickerDialog;
import com.talrilix.dialogs.CustomDatePickerDialog.OnDateSelectListener;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.objects.Sale;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The sales-by-agent tile of the sales window: each agent's sales of one day with its share of
 * the day's total, as the sales-by-store dialog shows the stores. Prev/next move the day by one
 * and the date button picks another; each change reloads.
 */
public class SalesByAgentDialog extends ComaxDialog implements DialogInterface.OnShowListener, OnPrevNextNavigateViewListener {

	/** The day shown; today at first. */
	Calendar calendar = Calendar.getInstance();

	private ListView mListView;
	private TextView mTotalTV;
	private PrevNextNavigationView mByDateNavigationView;
	private SalesByAgentAdapter mAdapter;

	public SalesByAgentDialog(Context context) {
		super(context, R.layout.sales_by_agent_dialog);
		super.setLeftTopMargins(327, 12);
		setTitle(getContext().getString(R.string.sales_by_agent_title));

		mListView = (ListView) findViewById(R.id.sales_by_agent_list);
		mTotalTV = (TextView) findViewById(R.id.sales_by_agent_total);
		mByDateNavigationView = new PrevNextNavigationView(findViewById(R.id.sales_by_agent_navigation));
		mByDateNavigationView.setListener(this);
		findViewById(R.id.sales_by_agent_date_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDatePickerDialog();
			}
		});
		setOnShowListener(this);
	}

	/**
	 * The title is set before the request, so it already names the new day while data loads. On
	 * error the previous list and total stay on screen.
	 */
	final void loadData() {
		mByDateNavigationView.setTitle(Formatter.DAY_FORMATTER.format(calendar.getTime()));
		showProgress();
		ComaxApiManager.newInstance().requestSaleByAgent(calendar.getTime(), new Callback<ArrayList<Sale>>() {
			@Override
			public void onSuccess(ArrayList<Sale> result) {
				hideProgress();
				// A new adapter is built for each load, so its total covers only that day's rows.
				mAdapter = new SalesByAgentAdapter(result);
				mTotalTV.setText(getContext().getString(R.string.total) + ": " + Formatter.formatValue(mAdapter.total));
				mListView.setAdapter(mAdapter);
			}

			@Override
			public void onError(Exception e) {
				hideProgress();
				Utils.showErrorDialog(getContext(), getContext().getString(R.string.toast_sales_loading_problem), e.getMessage());
			}
		});
	}

	final void showSelectDatePickerDialog() {
		CustomDatePickerDialog picker = new CustomDatePickerDialog();
		picker.setOnDateSelectListener(new OnDateSelectListener() {
			@Override
			public void onDateSelect(CustomDatePickerDialog dialog, Date date) {
				// The calendar takes the picked date as it is, time of day included, and then the
				// list reloads.
				calendar.setTime(date);
				loadData();
			}

			@Override
			public void onCancel(CustomDatePickerDialog dialog) {
			}
		});
		// The picker is not cancelable, so pressing back or tapping outside does not close it.
		picker.setCancelable(false);
		// The picker opens on the day currently shown.
		picker.setDate(calendar.getTime());
		picker.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "tag_custom_date_picker");
	}

	@Override
	public void onNextButtonClick(PrevNextNavigationView view) {
		// Calendar.add rolls over months and years; for example, 31 January plus one day gives 1
		// February.
		calendar.add(Calendar.DATE, 1);
		loadData();
	}

	@Override
	public void onPrevButtonClick(PrevNextNavigationView view) {
		calendar.add(Calendar.DATE, -1);
		loadData();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The first load starts when the dialog appears, not in the constructor.
		loadData();
	}

	/**
	 * One row an agent: name, amount (the Sale's money) and share of the day's total.
	 */
	class SalesByAgentAdapter extends BaseAdapter {
		private final ArrayList<Sale> mData;
		final double total;

		SalesByAgentAdapter(ArrayList<Sale> data) {
			mData = data;
			// The total is summed once for each adapter. For amounts 300 and 100 the total is 400,
			// and the rows hand 0.75 and 0.25 to formatPercent.
			double sum = 0;
			for (Sale sale : data)
				sum += sale.getMoney();
			total = sum;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all three texts are rewritten each time, so no value
			// from an earlier row remains.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.sales_by_agent_row, parent, false);
			Sale sale = mData.get(position);
			((TextView) convertView.findViewById(R.id.sales_by_agent_row_name)).setText(Formatter.formatValue(sale.getName()));
			((TextView) convertView.findViewById(R.id.sales_by_agent_row_value)).setText(Formatter.formatValue(sale.getMoney()));
			((TextView) convertView.findViewById(R.id.sales_by_agent_row_percent))
					.setText(Formatter.formatPercent(total != 0 ? sale.getMoney() / total : null));
			return convertView;
		}
	}
}
