/*
 * Adds to BaseAsyncTask an abstract setLastItem, for tasks that page from the last shown item, and
 * two empty hooks that subclasses may override.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.ListView;

public abstract class ListAsyncTaskNew<Result> extends BaseAsyncTask<Result>{

	@SuppressWarnings("unused")
	private ListView list;

	public ListAsyncTaskNew(Context context) {
		super(context);
	}
	
	public abstract void setLastItem(Object item);
	
	protected void handleBackgroundResult(Object result) {
	}
	
	protected void onResultReceived(Object result) {
	}
}
