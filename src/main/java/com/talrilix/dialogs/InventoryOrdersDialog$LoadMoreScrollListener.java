package com.talrilix.dialogs;

import android.widget.AbsListView;

import com.talrilix.objects.Inventory;
import com.talrilix.tasks.InventoryOrdersListLoadTask;

/**
 * Loads the next page once the last row is visible. For example, with first 10, 8 visible and a
 * total of 18, 10+8 >= 18, so a load starts.
 */
class InventoryOrdersDialog$LoadMoreScrollListener implements AbsListView.OnScrollListener{
	private InventoryOrdersDialog dialog;

	InventoryOrdersDialog$LoadMoreScrollListener(InventoryOrdersDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
	    if(loadMore) {
	        // Stops here while a load is running, so repeated scroll callbacks can't start
	        // duplicate pages. An empty list never pages.
	        if(dialog.load_task==null || dialog.load_task.isRunning() || dialog.adapter.getCount()<=0)
	        	return;
	        Inventory last=dialog.adapter.getlastItem();
	        if(last!=null && dialog.adapter.hasMoreRows()){
	        	dialog.load_task=new InventoryOrdersListLoadTask(dialog.getContext(), dialog.adapter);
	        	// The next page continues after the last loaded item and keeps the current
	        	// filters.
	        	dialog.load_task.setLastItem(last);
	        	dialog.load_task.execute(dialog.searchByOrderQuery,dialog.date,dialog.sDate,dialog.searchByFromStoreQuery,dialog.searchByToStoreQuery,dialog.status,dialog.searchByMoneyQuery,dialog.searchByShippingDocumentQuery);
	        }
	    }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
