package com.talrilix.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * status stays null when the dialog closes through back or any other view, so callers must check
 * for null before unboxing.
 */
public class SupplyByDialog extends SimpleSelectDialog implements View.OnClickListener {

	private Context context = null;
	private TextView title;
	private LinearLayout back;
	private Button by_shipping;
	private Button by_invoice;
	private Integer status = null;
	
	public SupplyByDialog(Context ctx) {
		super(ctx);
		adjustLayoutFor(SupplyByDialog.this);
		context = ctx;
		setContentView(2131427492);
		
		title = (TextView) findViewById(2131297336);
		back = (LinearLayout) findViewById(2131296324);
		by_shipping = (Button) findViewById(2131296378);
		by_invoice = (Button) findViewById(2131296377);
		
		title.setText(2131559093);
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
		case 2131296378:
			status = 0;
			break;
		case 2131296377:
			status = 1;
			break;
		default:
			break;
		}
		// Every click closes the dialog, whether or not a status was chosen.
		dismiss();
	}

}
