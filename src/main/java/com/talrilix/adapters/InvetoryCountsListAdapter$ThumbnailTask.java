package com.talrilix.adapters;

import android.os.AsyncTask;

import com.talrilix.objects.InventoryCounts;

/**
 * does no background work; it only puts the row binding into a later main-thread callback
 */
class InvetoryCountsListAdapter$ThumbnailTask extends AsyncTask<Void, Void, Void> {

	private InventoryCounts current;
	private InvetoryCountsListAdapter$ViewHolder holder;
	private int position;

	public InvetoryCountsListAdapter$ThumbnailTask(int postion, InvetoryCountsListAdapter$ViewHolder holder, InventoryCounts current) {
		this.position = postion;
		this.holder = holder;
		this.current = current;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	protected void onPostExecute(Void result) {
		// the row view may have been recycled for another position meanwhile
		if (holder.position == position) {
			
			// %.0f needs a float or double and rounds to a whole number, e.g. 12.6 shows as "13"
			holder.countLines.setText(String.format("%.0f", current.getCountLines()));
			holder.sfiraDate.setText(current.getSfiraDate());
			holder.sfiraTime.setText(current.getSfiraTime());
			holder.storeNm.setText(current.getStoreNm());
			holder.page.setText(String.format("%.0f", current.getPage()));
			
			
		}
		super.onPostExecute(result);
	}
}
