/*
 * Asks the user to supply either by shipment or by invoice, stores the choice and closes on any
 * click. The caller reads getSupplyStatus after dismissal.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talrilix.R;

public class SupplyByDialog extends SimpleSelectDialog implements View.OnClickListener {

	private Context context = null;
	private TextView title;
	private LinearLayout back;
	private Button by_shipping;
	private Button by_invoice;
	/**
	 * Stays null when the dialog is closed through the back area, so callers must handle null as
	 * well as 0 and 1.
	 */
	private Integer status = null;
	
	public SupplyByDialog(Context ctx) {
		super(ctx);
		adjustLayoutFor(SupplyByDialog.this);
		context = ctx;
		setContentView(R.layout.supply_by_dialog);
		
		title = (TextView) findViewById(R.id.title_2);
		back = (LinearLayout) findViewById(R.id.signature_dialog_view);
		by_shipping = (Button) findViewById(R.id.by_shipping);
		by_invoice = (Button) findViewById(R.id.by_invoice);
		
		title.setText(R.string.supply_by_title);
		// The back area shares this listener and falls through to the default case.
		back.setOnClickListener(this);
		by_shipping.setOnClickListener(this);
		by_invoice.setOnClickListener(this);
	}

	/**
	 * status 	0 -- by shipment
	 * 			1 -- by invoice 
	 * @return
	 */
	public Integer getSupplyStatus() {
		return status;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.by_shipping:
			status = 0;
			break;
		case R.id.by_invoice:
			status = 1;
			break;
		default:
			break;
		}
		// Runs for every click, so the back area also closes the dialog, leaving status unchanged.
		dismiss();
	}

}
