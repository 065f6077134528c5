package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Holds back the shipping document search until typing pauses.
 */
class InventoryOrdersDialog$OnShipingDocumentSearchListener implements SearchView.OnQueryTextListener{
	  	
		private Runnable startSearch;
		final InventoryOrdersDialog owner;
		
		private InventoryOrdersDialog$OnShipingDocumentSearchListener(InventoryOrdersDialog owner){
			this.owner=owner;
			this.startSearch=new InventoryOrdersDialog$OnShipingDocumentSearchListener$StartSearch(this);
		}

		InventoryOrdersDialog$OnShipingDocumentSearchListener(InventoryOrdersDialog owner, byte ignored){
			this(owner);
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
					// A change is ignored when it differs only by surrounding whitespace.
					// Otherwise the raw text is kept and the 800 ms wait restarts, so several
					// quick keystrokes cause one load.
					if(owner.searchByShippingDocumentQuery.trim().compareTo(arg0.trim())==0)
						return false;
					owner.searchByShippingDocumentQuery=arg0;
					owner.searchHandler.removeCallbacksAndMessages(null);
					owner.searchHandler.postDelayed(startSearch, 800);
					return false;
		}

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			return false;
		}  	
}
