package com.talrilix.dialogs;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Starts when the to-store wait ends. It empties the list and reloads from the first page, passing
 * all eight current filter values.
 */
class InventoryOrdersDialog$CustomerNameSearchListener$StartSearch implements Runnable {
	private InventoryOrdersDialog$CustomerNameSearchListener listener;

	InventoryOrdersDialog$CustomerNameSearchListener$StartSearch(InventoryOrdersDialog$CustomerNameSearchListener listener){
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
