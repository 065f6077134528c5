package com.talrilix.adapters;

import android.widget.TextView;

/**
 * caches the row's name TextView so findViewById runs only on inflate
 */
class ItemListAdapter$ViewHolder {
	TextView itemName;
}
