package com.talrilix.dialogs;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Runs once the debounce delay ends. It clears the list and reloads from the start with all
 * current filters, not only the from-store text.
 */
class InventoryOrdersDialog$CustomerCodeSearchListener$StartSearch implements Runnable{
	private InventoryOrdersDialog$CustomerCodeSearchListener listener;

	InventoryOrdersDialog$CustomerCodeSearchListener$StartSearch(InventoryOrdersDialog$CustomerCodeSearchListener listener){
		this.listener=listener;
	}
	@Override
	public void run(){
		if(listener.owner.load_task!=null){
			listener.owner.load_task.cancel(true);
		}
		listener.owner.adapter.clear();
		listener.owner.load_task=new InventoryOrdersListLoadTask(listener.owner.getContext(), listener.owner.adapter);
		listener.owner.load_task.execute(listener.owner.searchByOrderQuery,listener.owner.date,listener.owner.sDate,listener.owner.searchByFromStoreQuery,listener.owner.searchByToStoreQuery,listener.owner.status,listener.owner.searchByMoneyQuery,listener.owner.searchByShippingDocumentQuery);
	}
}
