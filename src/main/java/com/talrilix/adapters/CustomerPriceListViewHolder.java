/*
 * Caches the name TextView of one price-list row, so getView can refill a recycled row without
 * looking the view up again.
 */
package com.talrilix.adapters;

import android.widget.TextView;

class CustomerPriceListViewHolder 
{
	TextView	nameView;
	
	@SuppressWarnings("unused")
	private CustomerPriceListAdapter adapter;
	
	CustomerPriceListViewHolder(CustomerPriceListAdapter adapter){ }
}
