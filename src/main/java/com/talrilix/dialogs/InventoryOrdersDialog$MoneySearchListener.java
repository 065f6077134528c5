package com.talrilix.dialogs;

import android.widget.SearchView;

/**
 * Holds back the money search until typing pauses.
 */
class InventoryOrdersDialog$MoneySearchListener implements SearchView.OnQueryTextListener{
	    	
		private Runnable startSearch;
		final InventoryOrdersDialog owner;
		
		private InventoryOrdersDialog$MoneySearchListener(InventoryOrdersDialog owner){
			this.owner=owner;
			this.startSearch=new InventoryOrdersDialog$MoneySearchListener$StartSearch(this);
		}

		InventoryOrdersDialog$MoneySearchListener(InventoryOrdersDialog owner, byte ignored){
			this(owner);
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
					// Changes in surrounding whitespace alone are ignored. Otherwise the raw text
					// is stored and the 800 ms wait restarts, so fast typing gives a single load.
					if(owner.searchByMoneyQuery.trim().compareTo(arg0.trim())==0)
						return false;
					owner.searchByMoneyQuery=arg0;
					owner.searchHandler.removeCallbacksAndMessages(null);
					owner.searchHandler.postDelayed(startSearch, 800);
					return false;
		}

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			return false;
		}  	
}
