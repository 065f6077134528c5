/*
 * Caches the name and code TextViews and the inner row layout that getView colours to mark the
 * pressed group.
 */
package com.talrilix.adapters;

import android.widget.LinearLayout;
import android.widget.TextView;

class GroupListViewHolder 
{
	TextView	nameView;
	TextView	codeView;
	LinearLayout rowLayout;
	
	@SuppressWarnings("unused")
	private GroupListAdapter adapter;
	
	GroupListViewHolder(GroupListAdapter adapter){ }
}
