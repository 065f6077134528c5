package com.talrilix.adapters;

import android.widget.TextView;

/**
 * caches one invoice row's TextViews so findViewById runs only when a row is inflated
 */
class InvoiceDetailsListAdapter$ViewHolder {
	TextView line;
	TextView kod;
	TextView name;
	TextView quantity;
	TextView mhr;
	TextView aczDis;
	TextView reserved;
	TextView money;
}
