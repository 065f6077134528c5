package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Holds back the to-store search until typing pauses.
 */
class InventoryOrdersDialog$CustomerNameSearchListener implements SearchView.OnQueryTextListener{
	    	
		private Runnable startSearch;
		final InventoryOrdersDialog owner;
		
		private InventoryOrdersDialog$CustomerNameSearchListener(InventoryOrdersDialog owner){
			this.owner=owner;
			this.startSearch=new InventoryOrdersDialog$CustomerNameSearchListener$StartSearch(this);
		}

		InventoryOrdersDialog$CustomerNameSearchListener(InventoryOrdersDialog owner, byte ignored){
			this(owner);
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
					// Whitespace-only changes are ignored. Any other change stores the raw text
					// and restarts the 800 ms wait, so a burst of keystrokes sends one load.
					if(owner.searchByToStoreQuery.trim().compareTo(arg0.trim())==0)
						return false;
					owner.searchByToStoreQuery=arg0;
					owner.searchHandler.removeCallbacksAndMessages(null);
					owner.searchHandler.postDelayed(startSearch, 800);
					return false;
		}

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			return false;
		}  	
}
