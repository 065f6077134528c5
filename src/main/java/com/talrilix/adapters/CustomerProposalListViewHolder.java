/*
 * Caches the six TextViews of one proposal row, so getView fills a recycled row through the holder
 * in its tag instead of looking the views up again.
 */
package com.talrilix.adapters;

import android.widget.TextView;

class CustomerProposalListViewHolder 
{
	TextView	documentView;
	TextView 	dateView;
	TextView	storeView;
	TextView	remarkView;
	TextView	quantityView;
	TextView	amountView;
	
	@SuppressWarnings("unused")
	private CustomerProposalListAdapter adapter;
	
	CustomerProposalListViewHolder(CustomerProposalListAdapter adapter){ }
}
