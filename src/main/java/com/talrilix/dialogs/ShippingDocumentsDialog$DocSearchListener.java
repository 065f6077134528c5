package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Debounces the document search field.
 */
class ShippingDocumentsDialog$DocSearchListener implements SearchView.OnQueryTextListener{
	
	final ShippingDocumentsDialog dialog;
	private Runnable startSearch;

	ShippingDocumentsDialog$DocSearchListener(ShippingDocumentsDialog dialog)
	{
		this.dialog		= dialog;
		startSearch		= new ShippingDocumentsDialog$DocSearchListener$1(this);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Only a change in trimmed text restarts the timer; the search runs 1000 ms after the last
		// such keystroke.
		if(dialog.searchByDocQuery.trim().compareTo(newText.trim()) != 0)
		{
			dialog.searchByDocQuery 		= newText;
			dialog.searchHandler.removeCallbacksAndMessages(null);
			dialog.searchHandler.postDelayed(startSearch, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		dialog.searchByDocQuery = query;
		dialog.searchHandler.removeCallbacksAndMessages(null);
		// Submit goes through the handler too, so a pending search is dropped and the load runs
		// once.
		dialog.searchHandler.postDelayed(startSearch, 10);
		return false;
	}
}
