/*
 * Abstract base that only forwards the context to BaseAsyncTask's constructor.
 */
package com.talrilix.tasks;

import android.content.Context;

abstract public class SimpleAsync<Result> extends BaseAsyncTask<Result> {
	public SimpleAsync(Context context) {
		super(context);
	}

}
