/*
 * Base for background tasks that take String parameters, holding a lazily created WaitDialog
 * spinner, an optional callback and a recorded error. Subclasses publish Runnables as progress;
 * onProgressUpdate narrows them to Runnable[] and runProgress runs each one in order on the UI
 * thread. Error dialogs are instead posted to a Handler on the main Looper, so they can be raised
 * from the worker thread. showLoadingDialog must run before dismissLoadingDialog, since dismissal
 * assumes the dialog exists.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.utils.DialogUtils;

public abstract class BaseAsyncTask<Result> extends AsyncTask<String, Object, Result>{
	/**
	 * Created on the first showLoadingDialog call and reused after that; stays null until then.
	 */
	private WaitDialog loading						= null;
	protected CallbackListener<Result> callback		= null;
	protected Context context 						= null;
	private ListView list							= null;
	/**
	 * hasError reports whether a subclass has stored a Throwable here.
	 */
	protected Throwable error						= null;
	
	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	protected final void showErrorDialog(final Context context) {
		// A null context means no dialog is shown at all.
		if(context != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable showDialogRunnable = new Runnable() {
    			@Override
    			public void run() {
					DialogUtils.showComaxAlertDialog(context.getString(R.string.error), context.getString(R.string.error_message_main),
						new ComaxAlertDialogDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
				}
			};
			mainHandler.post(showDialogRunnable);
		}
	}
	
	protected final void logAndShowError(final Context context, final Exception ex) {
		// A null exception logs an empty message instead of throwing.
		LogTracker.logMessage("request error: " + (ex != null ? ex.getMessage() : ""));
		// Unlike showErrorDialog, context is not checked here; it is dereferenced only when the
		// posted Runnable runs on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable showDialogRunnable = new Runnable() {
			@Override
			public void run() {
				DialogUtils.showComaxAlertDialog(context.getString(R.string.error), context.getString(R.string.error_message_main),
					new ComaxAlertDialogDismissListener(){
						@Override
						public void onDismiss() {
						}
					});
			}
		};
		mainHandler.post(showDialogRunnable);
	}
	
	protected void handleResult(Result result) {
		
	}
	
	protected void handleResultObject(Object result) {
		
	}
	
	protected final void runProgress(Runnable... progress) {
		// AsyncTask's own onProgressUpdate is called first; then each Runnable runs in array
		// order, and a null or empty array runs nothing.
		super.onProgressUpdate(progress);
		if(null != progress && progress.length > 0) {
			for(Runnable r : progress)
				r.run();
		}
	}
	
	public void dismissLoadingDialog() {
    	// With no current activity, dismissal is still attempted and any failure, including a
    	// dialog that was never created, is only printed.
    	if(ComaxApplication.getInstance().getCurrentActivity() == null) {
    		try {
    			if(loading.isShowing()) {
	        		loading.dismiss();
	        	}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		return;
    	}
    	// A destroyed activity is skipped so no dialog is dismissed from a window that is gone.
    	if(ComaxApplication.getInstance().getCurrentActivity().isDestroyed())
        	return;
        // Here loading must already exist, so showLoadingDialog has to have run earlier.
        if(loading.isShowing()) {
        	loading.dismiss();
        } 
    }
	
	@Override
	protected void onCancelled() {
		// A cancelled load never reaches onPostExecute, so its spinner is closed here.
		if(loading != null)
			dismissLoadingDialog();
	}

	public boolean hasError() {
		return error != null;
	}
	
	public interface CallbackListener<Result> {
		public void onError(Throwable ex);
		public void onSuccessResult(Result result);
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		// Every published item must be a Runnable; anything else makes Arrays.copyOf throw
		// ArrayStoreException.
		runProgress(java.util.Arrays.copyOf(progress, progress.length, Runnable[].class));
	}
	
	public void setCallback(CallbackListener<Result> callback) {
		this.callback = callback;
	}
	
	public void showLoadingDialog() {
		if(loading == null) {
			// Falls back to the application context when the task was built with a null context.
			loading = new WaitDialog(context != null ? context :
				ComaxApplication.getInstance().getApplicationContext());
		}
		loading.show();
	}
}
