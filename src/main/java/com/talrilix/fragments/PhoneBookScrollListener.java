/*
 * Loads the next page of contacts when the grid is scrolled to its end, continuing from the
 * adapter's last contact with the fragment's current query.
 */
package com.talrilix.fragments;

import android.widget.AbsListView;

import com.talrilix.objects.Contact;
import com.talrilix.tasks.PhoneBookLoadTask;

class PhoneBookScrollListener implements AbsListView.OnScrollListener {

	private PhoneBookFragment fragment;

	PhoneBookScrollListener(PhoneBookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 20, visible 10 and total 30 gives 30 >= 30, so the end is reached. An
		// empty grid also passes, but the count check below stops it.
		boolean reachedEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (reachedEnd) {
			if (fragment.phone_book_load_task != null) {
				if (!fragment.phone_book_load_task.isRunning()) {
					if (fragment.adapter.getCount() > 0) {
						Contact ct = fragment.adapter.getlastItem();
						if (ct != null) {
							if (fragment.adapter.hasMoreRows()) {
								// Starts a new task only while no load is running and the adapter
								// reports more rows, so scroll events do not queue duplicate
								// loads.
								fragment.phone_book_load_task = new PhoneBookLoadTask(fragment.context, fragment.adapter);
								fragment.phone_book_load_task.setLastItem(ct);
								fragment.phone_book_load_task.execute(fragment.query);
							}
						}
					}
				}
			}
		}
	}
}
