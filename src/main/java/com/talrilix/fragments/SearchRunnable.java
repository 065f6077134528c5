/*
 * Restarts the phone book load for the fragment's current query, discarding the previous results
 * and the previous load.
 */
package com.talrilix.fragments;

import com.talrilix.tasks.PhoneBookLoadTask;

class SearchRunnable implements Runnable {

	private PhoneBookFragment fragment;

	SearchRunnable(PhoneBookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.phone_book_load_task != null) fragment.phone_book_load_task.cancel(true);
		// The list is cleared so the new results replace the earlier ones rather than adding to
		// them.
		fragment.adapter.clear();
		fragment.phone_book_load_task = new PhoneBookLoadTask(fragment.context, fragment.adapter);
		fragment.phone_book_load_task.execute(fragment.query);
	}
}
