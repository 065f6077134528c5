package com.talrilix.dialogs;

import com.talrilix.tasks.BaseAsyncTask;

/**
 * Task callback that only cares about a successful result: onSuccessResult hands it to
 * onProgressUpdate. Errors are left to the task, which shows its own error dialog.
 */
public interface OnProgressUpdateRemoteCallBack extends BaseAsyncTask.CallbackListener<Object> {

	void onProgressUpdate(Object result);

	@Override
	default void onSuccessResult(Object result) {
		onProgressUpdate(result);
	}

	@Override
	default void onError(Throwable ex) {
	}
}
