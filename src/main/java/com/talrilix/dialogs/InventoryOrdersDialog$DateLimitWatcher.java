package com.talrilix.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Reloads when the date text changes. It sets date and clears sDate, so only one of the two date
 * filters is ever active.
 */
class InventoryOrdersDialog$DateLimitWatcher implements TextWatcher{

	
	private InventoryOrdersDialog dialog;

	private InventoryOrdersDialog$DateLimitWatcher(InventoryOrdersDialog dialog){
		this.dialog=dialog;
	}

	InventoryOrdersDialog$DateLimitWatcher(InventoryOrdersDialog dialog, byte ignored){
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
		// sDate is cleared before the no-change check, so even an unchanged date text removes the
		// supply date filter.
		dialog.sDate="";
		if(dialog.date!=null && dialog.date.trim().compareTo(arg0.toString().trim())==0)
			return;
		dialog.date=arg0.toString();
		if(dialog.date.length()>0){
			// swap the first two date parts
			String pieces[]=arg0.toString().split("/");
			dialog.date=pieces[1]+"/"+pieces[0]+"/"+pieces[2];
			Log.w("atf", dialog.date);
		}
		dialog.adapter.clear();
		if(dialog.load_task==null)
			dialog.load_task=new InventoryOrdersListLoadTask(dialog.dateLimit.getContext(), dialog.adapter);
		else{
			// The running load is cancelled before its replacement is started on the cleared
			// adapter.
			dialog.load_task.cancel(true);
			dialog.load_task=new InventoryOrdersListLoadTask(dialog.dateLimit.getContext(), dialog.adapter);
		}
		dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
	}
}
