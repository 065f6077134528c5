/*
 * Caches the seven TextViews of one inventory-order row. position holds the row index currently
 * bound, which InventoryOrdersThumbnailTask checks before it writes.
 */
package com.talrilix.adapters;

import android.widget.TextView;

class InventoryOrdersListViewHolder 
{
	TextView	documentView;
	TextView	dateView;
	TextView	supplyDateView;
	TextView	fromStoreView;
	TextView 	toStoreView;
	TextView 	moneyView;
	TextView	statusView;
	int	 		position;
	
	
	@SuppressWarnings("unused")
	private InventoryOrdersListAdapter adapter;
	
	InventoryOrdersListViewHolder(InventoryOrdersListAdapter adapter){ }
}
