package com.talrilix.adapters;

import android.widget.TextView;

/**
 * caches one row's TextViews; position is the row last bound and is checked by ThumbnailTask
 */
class InvetoryCountsListAdapter$ViewHolder {
	TextView countLines;
	TextView sfiraDate;
	TextView sfiraTime;
	TextView storeNm;
	TextView page;
	int position;
}
