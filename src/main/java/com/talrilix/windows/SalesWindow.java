/*
 * Shows the sales menu: nine tiles, each opening its own report or list dialog when tapped. The
 * constructor inflates the layout into the window, finds each tile and registers this object as
 * its click listener. Unless UniRequest.role is 2, it then disables each tile whose flag in row 0
 * of UniRequest.access is false, together with every view inside it. onClick maps the tapped view
 * id to its dialog and passes unmatched ids to the superclass.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.dialogs.CumulativeSaleDialog;
import com.talrilix.dialogs.CustomersOrdersDialog;
import com.talrilix.dialogs.MeetingsAllDialog;
import com.talrilix.dialogs.ReceptsListDialog;
import com.talrilix.dialogs.TargetPerformanceDialog;
import com.talrilix.dialogs.sales.SaleByDateDialog;
import com.talrilix.dialogs.sales.SaleByStoreDialog;
import com.talrilix.dialogs.sales.SalesByAgentDialog;
import com.talrilix.dialogs.sales.SalesOnlineDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class SalesWindow extends ComaxBaseWindow implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout customer_orders = null;
	private LinearLayout cumulative_sales = null;
	private LinearLayout target_performance = null;
	private LinearLayout sales_online = null;
	private LinearLayout receipts_list = null;
	private LinearLayout meetings_list = null;
	/**
	 * These three tiles are typed as plain View and are cast to ViewGroup only when they are
	 * disabled.
	 */
	private View sales_by_date = null;
	private View sales_by_store = null;
	private View sales_by_agent = null;

	public SalesWindow(Context context, LinearLayout view, MainContentFragment fragment, int contentViewId) {
		super(context, view, fragment, true);
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The content must be added before the findViewById calls below, because they search this
		// window's own view tree, which holds the tiles only after addContent.
		super.addContent(content);

		customer_orders = (LinearLayout) findViewById(R.id.customerOrder);
		cumulative_sales = (LinearLayout) findViewById(R.id.cumulativeSales);
		target_performance = (LinearLayout) findViewById(R.id.targetPerformance);
		sales_online = (LinearLayout) findViewById(R.id.salesOnline);
		receipts_list = (LinearLayout) findViewById(R.id.receiptsByCustomer);
		meetings_list = (LinearLayout) findViewById(R.id.relevantMeeting);
		sales_by_date = findViewById(R.id.salesByData);
		sales_by_store = findViewById(R.id.salesByStore);
		sales_by_agent = findViewById(R.id.salesByAgent);

		customer_orders.setOnClickListener(this);
		cumulative_sales.setOnClickListener(this);
		target_performance.setOnClickListener(this);
		sales_online.setOnClickListener(this);
		receipts_list.setOnClickListener(this);
		meetings_list.setOnClickListener(this);
		sales_by_date.setOnClickListener(this);
		sales_by_store.setOnClickListener(this);
		sales_by_agent.setOnClickListener(this);
		
		// Role 2 skips every access check. For other roles, column n of row 0 guards one tile,
		// from column 1 for customer orders up to column 9 for sales by agent. For example,
		// access[0][4] false leaves the online sales tile and all its children disabled.
		if (UniRequest.role != 2) {
			if (!UniRequest.access[0][1]) {
				// The helper changes only descendants, so the tile itself is disabled here first.
				customer_orders.setEnabled(false);
				disableEnableControls(false, customer_orders);
			}

			if (!UniRequest.access[0][2]) {
				cumulative_sales.setEnabled(false);
				disableEnableControls(false, cumulative_sales);
			}

			if (!UniRequest.access[0][3]) {
				target_performance.setEnabled(false);
				disableEnableControls(false, target_performance);
			}

			if (!UniRequest.access[0][4]) {
				sales_online.setEnabled(false);
				disableEnableControls(false, sales_online);
			}

			if (!UniRequest.access[0][5]) {
				receipts_list.setEnabled(false);
				disableEnableControls(false, receipts_list);
			}

			if (!UniRequest.access[0][6]) {
				meetings_list.setEnabled(false);
				disableEnableControls(false, meetings_list);
			}

			if (!UniRequest.access[0][7]) {
				sales_by_date.setEnabled(false);
				// The cast requires the tile in the layout to be a ViewGroup, otherwise it throws
				// ClassCastException.
				disableEnableControls(false, (ViewGroup) sales_by_date);
			}

			if (!UniRequest.access[0][8]) {
				sales_by_store.setEnabled(false);
				disableEnableControls(false, (ViewGroup) sales_by_store);
			}

			if (!UniRequest.access[0][9]) {
				sales_by_agent.setEnabled(false);
				disableEnableControls(false, (ViewGroup) sales_by_agent);
			}
		}
	}

	/**
	 * Sets the enabled state on every descendant of vg, depth first, and recurses into any child
	 * that is itself a ViewGroup. vg itself is left unchanged.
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

	/**
	 * Inflates a layout at full size and adds it to the window, without finding tiles or
	 * registering listeners.
	 */
	private void setContentView(int contentViewId)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
			);
		super.addContent(content);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning false never consumes the touch, so normal touch and click handling continues.
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		// Each tap builds a new dialog. The fragment is passed to the dialogs whose constructors
		// take it; the date, store and agent sales dialogs get only the context, and the store
		// dialog two nulls as well.
		switch (v.getId())
		{
		case R.id.customerOrder:
			CustomersOrdersDialog dlg = new CustomersOrdersDialog(getContext(),R.layout.customers_orders_dialog,fragment);
			dlg.show();
			return;
		case R.id.cumulativeSales:
			CumulativeSaleDialog dlg2 = new CumulativeSaleDialog(getContext(),R.layout.cumulative_sale_dialog,fragment);
			dlg2.show();
			return;
		case R.id.targetPerformance:
			TargetPerformanceDialog dlg3 = new TargetPerformanceDialog(getContext(),R.layout.target_performance_dialog,fragment);
			dlg3.show();
			return;
		case R.id.salesOnline:
			SalesOnlineDialog dlg4 = new SalesOnlineDialog(getContext(),R.layout.sales_online_dialog);
			dlg4.show();
			return;
		case R.id.receiptsByCustomer:
			ReceptsListDialog dlg5 = new ReceptsListDialog(getContext(),R.layout.recepts_list_dialog,fragment);
			dlg5.show();
			return;
		case R.id.relevantMeeting:
			MeetingsAllDialog dlg6 = new MeetingsAllDialog(getContext(),R.layout.meetings_all_dialog,fragment);
			dlg6.show();
			return;
		case R.id.salesByData:
			SaleByDateDialog dlg7 = new SaleByDateDialog(getContext());
			dlg7.show();
			return;
		case R.id.salesByStore:
			SaleByStoreDialog dlg8 = new SaleByStoreDialog(getContext(),null,null);
			dlg8.show();
			return;
		case R.id.salesByAgent:
			SalesByAgentDialog dlg9 = new SalesByAgentDialog(getContext());
			dlg9.show();
			return;
		// Ids not handled here go to the superclass's click handler.
		default:
			super.onClick(v);
			return;
		}
	}
}
