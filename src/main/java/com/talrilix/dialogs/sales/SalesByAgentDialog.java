package com.talrilix.dialogs.sales;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ComaxDialog;

/**
 * The sales-by-agent tile of the sales window. No request for sales by agent exists in the app, so
 * the dialog shows only its title.
 */
public class SalesByAgentDialog extends ComaxDialog {

	public SalesByAgentDialog(Context context) {
		super(context, R.layout.sales_by_agent_dialog);
		super.setLeftTopMargins(327, 12);
		setTitle(getContext().getString(R.string.sales_by_agent_title));
	}
}
