package com.talrilix.dialogs;

import android.widget.SearchView;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Debounces the store search field, with a shorter 800 ms wait than the other two fields.
 */
class ShippingDocumentsDialog$StoreSearchListener implements SearchView.OnQueryTextListener{
	
	final ShippingDocumentsDialog dialog;
	private Runnable startSearch;

	ShippingDocumentsDialog$StoreSearchListener(ShippingDocumentsDialog dialog)
	{
		this.dialog		= dialog;
		startSearch		= new ShippingDocumentsDialog$StoreSearchListener$1(this);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		if(dialog.searchByStoreQuery.trim().compareTo(newText.trim()) != 0)
		{
			dialog.searchByStoreQuery 	= newText;
			dialog.searchHandler.removeCallbacksAndMessages(null);
			dialog.searchHandler.postDelayed(startSearch, 800);
		}
		return false;
	}

	/**
	 * The query argument is not read; the load uses searchByStoreQuery as set by
	 * onQueryTextChange. It starts at once and drops any pending delayed store search.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		dialog.searchHandler.removeCallbacks(startSearch);
		if (dialog.shipping_document_load_task != null)
			dialog.shipping_document_load_task.cancel(true);
		dialog.adapter.clear();
		dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.getContext(), dialog.adapter , dialog , null);
		dialog.shipping_document_load_task.execute(new String[]{dialog.DocType , dialog.searchByDocQuery , dialog.date , dialog.searchByStoreQuery , dialog.searchByRemarksQuery});
		return false;
	}

}
