/*
 * Caches the name and code TextViews of one department row, so recycled rows skip the view
 * lookups.
 */
package com.talrilix.adapters;

import android.widget.TextView;

class DepartmentListViewHolder 
{
	TextView	nameView;
	TextView	codeView;
	
	@SuppressWarnings("unused")
	private DepartmentListAdapter adapter;
	
	DepartmentListViewHolder(DepartmentListAdapter adapter){ }
}
