package com.talrilix.dialogs;

import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Runs when the money wait ends. It clears the list and reloads with every current filter value,
 * not just the money text.
 */
class InventoryOrdersDialog$MoneySearchListener$StartSearch implements Runnable {
	private InventoryOrdersDialog$MoneySearchListener listener;

	InventoryOrdersDialog$MoneySearchListener$StartSearch(InventoryOrdersDialog$MoneySearchListener listener){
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
