package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Holds back the order search until typing pauses.
 */
class InventoryOrdersDialog$OrderSearchListener implements SearchView.OnQueryTextListener{
	    	
		private Runnable startSearch;
		final InventoryOrdersDialog owner;
		
		private InventoryOrdersDialog$OrderSearchListener(InventoryOrdersDialog owner){
			this.owner=owner;
			this.startSearch=new InventoryOrdersDialog$OrderSearchListener$StartSearch(this);
		}

		InventoryOrdersDialog$OrderSearchListener(InventoryOrdersDialog owner, byte ignored){
			this(owner);
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
					// Whitespace-only changes are ignored. Any other change stores the raw text
					// and restarts the 800 ms wait, so a fast burst of typing sends just one load.
					if(owner.searchByOrderQuery.trim().compareTo(arg0.trim())==0)
						return false;
					owner.searchByOrderQuery=arg0;
					owner.searchHandler.removeCallbacksAndMessages(null);
					owner.searchHandler.postDelayed(startSearch, 800);
					return false;
		}

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			return false;
		}  	
}
