/*
 * Lets the user choose quantities to supply from an order's lines through a PickItemsAdapter, then
 * confirm them in SelectedProductsDialog. The header shows the order number and date, plus a line
 * count and total quantity taken from the application-wide list in ComaxApplication. One button
 * toggles between filling every line and resetting them all. When the confirmation dialog closes
 * after a submit, this dialog marks itself submitted and closes, and callers check isSubmitted.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.ComaxApplication;
import com.talrilix.adapters.PickItemsAdapter;
import com.talrilix.objects.Order;
import com.talrilix.objects.ProductExistingOrder;

import java.util.ArrayList;

public class SupplyByPickItems extends ComaxDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private TextView orderCode;
	private TextView date;
	private TextView linesSum;
	private TextView toSupplySum;
	private TextView quantitySum;

	private RecyclerView ordersList;
	private Button supply_all_btn;
	private Button submit;
	private LinearLayout dismiss;

	private ArrayList<ProductExistingOrder> list;
	private PickItemsAdapter adapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * True means the next press of the toggle button supplies all lines; false means it resets
	 * them.
	 */
	private boolean ifCopy = true;
	/**
	 * Not used here; passed through to SelectedProductsDialog.
	 */
	private short mode;

	private Order order;
	/**
	 * Set only when a submitted SelectedProductsDialog closes.
	 */
	private boolean status = false;

	public SupplyByPickItems(Context context, int theme, Order order,
							 short mode) {
		super(context, theme);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(20, 15);

		this.order = order;
		this.mode = mode;

		orderCode = (TextView) findViewById(R.id.order_code_2);
		date = (TextView) findViewById(R.id.date_2);
		linesSum = (TextView) findViewById(R.id.lines_sum);
		toSupplySum = (TextView) findViewById(R.id.to_supply_sum);
		quantitySum = (TextView) findViewById(R.id.quantity_sum);

		ordersList = (RecyclerView) findViewById(R.id.orders_list);
		supply_all_btn = (Button) findViewById(R.id.supply_all_btn);
		submit = (Button) findViewById(R.id.done);
		dismiss = (LinearLayout) findViewById(R.id.dismiss_2);

		// The adapter is given this dialog; updateSum is the public method that sets the to-supply
		// total.
		adapter = new PickItemsAdapter(context, order, this);
		linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
		ordersList.setLayoutManager(linearLayoutManager);
		ordersList.setAdapter(adapter);
		ordersList.setHasFixedSize(true);

		supply_all_btn.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// "%.0f" prints the order number with no decimals, so 1234.0 shows as "1234".
		orderCode.setText(String.format("%.0f", order.getOrder()));
		date.setText(order.getDate());
		// The line count and quantity total come from this shared list, not from the order object.
		list = ComaxApplication.getInstance().getList();
		linesSum.setText(String.valueOf(list.size()));

		// Sums every line's quantity. With 2.5 and 3.0 the total is 5.5, which "%.0f" rounds
		// half-up to "6".
		Double temp = 0.0d;
		for (int i = 0; i < list.size(); i++) {
			temp += list.get(i).getQuantity();
		}
		quantitySum.setText(String.format("%.0f", temp));
	}

	private void setSubmitted(boolean status) {
		this.status = status;
	}
	
	public boolean isSubmitted() {
		return status;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.supply_all_btn:
				if (ifCopy) {
					// Scrolls to the top before changing every row.
					linearLayoutManager.scrollToPositionWithOffset(0, 0);
					adapter.supplyAll();
					supply_all_btn.setText(getContext().getResources().getString(R.string.reset_all));
					ifCopy = false;
				} else {
					linearLayoutManager.scrollToPositionWithOffset(0, 0);
					adapter.resetAll();
					supply_all_btn.setText(getContext().getResources().getString(R.string.supply_all));
					ifCopy = true;
					// Only the reset branch sets the to-supply total here.
					toSupplySum.setText("0");
				}
				break;
			case R.id.done:
				// Hands over the adapter's current picks with the mode and order, and registers
				// for dismissal so the outcome can be checked.
				SelectedProductsDialog starts = new SelectedProductsDialog(getContext(), R.layout.selected_products_dialog, adapter.getList(), null, mode, order, this);
				starts.setOnDismissListener(this);
				starts.show();
				break;
			case R.id.dismiss_2:
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a submitted confirmation closes this dialog; cancelling it leaves this dialog open
		// for more edits.
		if ((dialog instanceof SelectedProductsDialog) && ((SelectedProductsDialog)dialog).isSubmited()) {
			setSubmitted(true);
			dismiss();
		}
	}
	
	public void updateSum(Double sumOfItems){
		toSupplySum.setText(String.format("%.0f", sumOfItems));
	}
	
}
