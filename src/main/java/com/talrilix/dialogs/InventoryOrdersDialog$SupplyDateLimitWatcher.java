package com.talrilix.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Reloads when the supply date text changes. It sets sDate and clears date, so only one date
 * filter is active at a time.
 */
class InventoryOrdersDialog$SupplyDateLimitWatcher implements TextWatcher{

	private InventoryOrdersDialog dialog;

	private InventoryOrdersDialog$SupplyDateLimitWatcher(InventoryOrdersDialog dialog){
		this.dialog=dialog;
	}

	InventoryOrdersDialog$SupplyDateLimitWatcher(InventoryOrdersDialog dialog, byte ignored){
		this(dialog);
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int start, int before, int count) {
		// The no-change check comes before date is cleared, so an unchanged supply date text
		// leaves the date filter in place.
		if(dialog.sDate!=null && dialog.sDate.trim().compareTo(arg0.toString().trim())==0)
			return;
		dialog.date="";
		dialog.sDate=arg0.toString();
		if(dialog.sDate.length()>0){
			// swap the first two date parts
			String pieces[]=arg0.toString().split("/");
			dialog.sDate=pieces[1]+"/"+pieces[0]+"/"+pieces[2];
		}
		if(dialog.load_task!=null)
			dialog.load_task.cancel(true);
		dialog.adapter.clear();
		dialog.load_task=new InventoryOrdersListLoadTask(dialog.getContext(), dialog.adapter);
		dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
	}

}
