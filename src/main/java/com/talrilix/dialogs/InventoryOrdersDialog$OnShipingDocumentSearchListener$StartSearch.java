package com.talrilix.dialogs;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Runs when the shipping document wait ends. It clears the list and reloads from the start,
 * passing all eight current filter values in the fixed order.
 */
class InventoryOrdersDialog$OnShipingDocumentSearchListener$StartSearch implements Runnable{
	private InventoryOrdersDialog$OnShipingDocumentSearchListener listener;

	InventoryOrdersDialog$OnShipingDocumentSearchListener$StartSearch(InventoryOrdersDialog$OnShipingDocumentSearchListener listener){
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
