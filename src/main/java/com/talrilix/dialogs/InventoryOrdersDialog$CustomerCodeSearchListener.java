package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Holds back the from-store search until typing pauses.
 */
class InventoryOrdersDialog$CustomerCodeSearchListener implements SearchView.OnQueryTextListener{
	
		private Runnable startSearch;
		final InventoryOrdersDialog owner;
		
		private InventoryOrdersDialog$CustomerCodeSearchListener(InventoryOrdersDialog owner){
			this.owner=owner;
			this.startSearch=new InventoryOrdersDialog$CustomerCodeSearchListener$StartSearch(this);
		}

		InventoryOrdersDialog$CustomerCodeSearchListener(InventoryOrdersDialog owner, byte ignored){
			this(owner);
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
					// A change is ignored if it differs only by surrounding whitespace. Otherwise
					// the raw text is stored and the 1000 ms wait restarts, so quickly typing
					// "abc" gives one load.
					if(owner.searchByFromStoreQuery.trim().compareTo(arg0.trim())==0)
						return false;
					owner.searchByFromStoreQuery=arg0;
					owner.searchHandler.removeCallbacksAndMessages(null);
					owner.searchHandler.postDelayed(startSearch, 1000);
					return false;
		}

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			return false;
		}  	

}
