/*
 * Lists the existing orders of one document type, with a check box that switches between open
 * (status 1) and closed (0) orders. More rows are paged in as the list scrolls to its end. Tapping
 * a row opens ExistingOrderDetailsDialog with the current open status, add opens a new
 * OrderDetailsDialog, and print sends the selected order to the mini printer. The adapter and
 * first load are created in onShow, and orders_load_task holds the most recent task so that
 * scrolling and reloads can check or cancel it.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.OrderListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Order;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ExistingOrdersLoadTask;

public class ExistingOrdersDialog extends ComaxDialog implements
		DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {

	ListView list = null;
	private Button add = null;
	private Button print_button = null;
	private CheckBox open_orders_CB;
	private TextView check_box_description_TV;
	/**
	 * Sent as the second load argument and passed to each detail dialog, where 1 enables
	 * supplying.
	 */
	int openOrderStatus = 1;

	ExistingOrdersLoadTask orders_load_task = null;
	OrderListAdapter adapter = null;
	private MainContentFragment fragment = null;
	/**
	 * 616 and 612 pick different order-details types and detail layouts below.
	 */
	int docType ;

	public ExistingOrdersDialog(Context context, int theme,MainContentFragment currentFragment, int docType) {
		super(context, theme);

		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);

		this.fragment = currentFragment;
		this.docType = docType;

		this.list = (ListView) findViewById(R.id.list);
		this.add = (Button) findViewById(R.id.add);
		this.print_button = (Button) findViewById(R.id.print);
		check_box_description_TV = (TextView)findViewById(R.id.check_code);
		open_orders_CB = (CheckBox)findViewById(R.id.check_box);
		open_orders_CB.setChecked(true);
		
		this.add.setOnClickListener(this);
		this.print_button.setOnClickListener(this);
		open_orders_CB.setOnClickListener(this);
		
		this.list.setOnItemClickListener(this);

		this.setOnShowListener(this);
	}

	/**
	 * Cancels any running task so a stale page cannot fill the cleared adapter. adapter must
	 * exist, so this is only valid after onShow.
	 */
	private void loadOrders(){
		if (orders_load_task != null) {
			orders_load_task.cancel(true);
		}
		adapter.clear();
		orders_load_task = new ExistingOrdersLoadTask(this.getContext(),
				this.adapter, this.list);
		orders_load_task.execute(new String[] {String.valueOf(docType), String.valueOf(openOrderStatus) });
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add:
			OrderDetailsDialog OrderDetailsDialog = null;
			// Type 616 opens order details with type 1; every other type uses 6.
			if (docType == 616) {
				OrderDetailsDialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, fragment ,(short) 1, null);
			} else {
				OrderDetailsDialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, fragment ,(short) 6, null);
			}
			OrderDetailsDialog.show();
			break;
		case R.id.print:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
				if (MiniPrinterFunctions.CheckPrinterStatus(context))
				{
					// Uses the row marked by onItemClick as the order to print.
					Order order = adapter.getItem(adapter.getSelectedItem());
					new PrintYesNoDialog(context,String.valueOf(order.getOrder().intValue()),docType+"",true,
							true,order.getDate(),null).show();
				}
				else{
					ExceptionDialog exDialog = new ExceptionDialog(context, context.getString(R.string.connection_error),
							context.getString(R.string.ok_button_text));
					exDialog.show();
				}
			}else{
				ExceptionDialog exDialog = new ExceptionDialog(context, context.getString(R.string.printer_not_support),
						context.getString(R.string.ok_button_text));
				exDialog.show();
			}
			break;
		case R.id.check_box:
			// Updates the label and status, then reloads the list from the start.
			if (open_orders_CB.isChecked()){
				check_box_description_TV.setText("( " + context.getResources().getString(R.string.open_orders_switch) + " )");
				openOrderStatus = 1;
			}
			else{
				check_box_description_TV.setText("( " + context.getResources().getString(R.string.closed_orders_switch) + " )");
				openOrderStatus = 0;
			}
			loadOrders();
			break;
		default:
			break;
		}
		super.onClick(view);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Marks the row and redraws the views so the highlight shows; print later reads this
		// selection.
		adapter.setSelectedItem(position);
		list.invalidateViews();
		ExistingOrderDetailsDialog existingOrderDetailsDialog = null;
		// Type 612 uses the _2 layout; all others use the plain one.
		if (docType == 612) {
			existingOrderDetailsDialog = new ExistingOrderDetailsDialog(getContext(), R.layout.existing_order_details_dialog_2,
					adapter.getItem(position),docType,openOrderStatus);
		} else {
			existingOrderDetailsDialog = new ExistingOrderDetailsDialog(getContext(), R.layout.existing_order_details_dialog,
					adapter.getItem(position),docType,openOrderStatus);
		}
		existingOrderDetailsDialog.show();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		adapter = new OrderListAdapter(this.getContext(), R.id.existing_orders_dialog_view, null, print_button, docType);
		this.list.setAdapter(adapter);
		this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		this.list.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last visible row reaches the end, e.g. first 10 plus 10 visible
				// against a total of 20.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// Only one page request runs at a time: none is sent while the current task is
				// running or when none exists.
				if (loadMore && orders_load_task != null
						&& orders_load_task.isRunning() == false) {
					if (adapter.getCount() > 0) {
						Order lastItem = adapter.getlastItem();
						if (lastItem != null) {

							// The last item goes to the task so the next page continues after it.
							if (adapter.hasMoreRows()) {
								orders_load_task = new ExistingOrdersLoadTask(getContext(),adapter, list);
								orders_load_task.setLastItem(lastItem);
								orders_load_task.execute(new String[] { String.valueOf(docType), String.valueOf(openOrderStatus) });
							}
						}
					}
				}
			}
		});

		// First page, using the open status from the checked box.
		orders_load_task = new ExistingOrdersLoadTask(this.getContext(), this.adapter, this.list);
		orders_load_task.execute(new String[] { String.valueOf(docType), String.valueOf(openOrderStatus) });

		//If open
		if (open_orders_CB.isChecked())
			check_box_description_TV.setText("( " + context.getResources().getString(R.string.open_orders_switch) + " )");
		else
			check_box_description_TV.setText("( " + context.getResources().getString(R.string.closed_orders_switch) + " )");
	}
}
