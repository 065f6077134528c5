/*
 * Submits a receipt to the server and reports the outcome in dialogs. doInBackground sends the
 * JSON data given to the constructor plus an optional SochenC, then parses the reply while still
 * on the background thread. UI work goes through Runnables passed to publishProgress. A Msg of
 * "ok" shows the new document number, and once that dialog is dismissed it marks the owning
 * fragment or NewReceiptsDialog as submitted and closes it. Any other Msg is shown with a retry
 * hint, and a loading dialog stays up for the whole run.
 */
package com.talrilix.tasks;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.fragments.NewReceiptsDialogFragment;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCreateTask extends ListAsyncTaskNew {
	NewReceiptsDialog parent = null;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; isRunning returns it.
	 */
	private boolean running = false;
	private JsonObject data = null;
    Fragment fragment;


	public ReceiptCreateTask(Context context, NewReceiptsDialog dialog, JsonObject data, Fragment fragment) {
		super(context);
		parent = dialog;
		this.data = data;
        this.fragment = fragment;
	}

	private String doInBackground(String... parms) {
		UniRequest req = new UniRequest("Reciept/Receipt.aspx",
				"execute");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
        req.addLine("LogC", UniRequest.LogC);
        req.addLine("SessionID", UniRequest.SessionID);

		// parse params
		if (parms.length > 0) {
			if (parms[0] != null)
				req.addLine("SochenC", parms[0]);
			else
				req.addLine("SochenC", "0");
		}

		// data must be non-null, because toString is called on it unguarded.
		req.addLine("Data", data.toString());

        try {
			String str = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(str);
            return str;
		} catch (Exception e) {
			// After an exception the reply is never parsed, so logAndShowError is the only report,
			// and null is returned.
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String str) {
		// this method is called from the background thread
		// it must parse the result and prepare everything as object
		// no UI may happen here	
		super.handleResult(str);
		if (str == null) {
            showErrorDialog(context);
			return;
		} else
			try {
				JSONObject result_json = new JSONObject(str);
				final String msg = result_json.getString("Msg");
                // The comparison ignores case, so "OK" also counts as success. A success reply
                // must also carry Doc, or the JSONException leads to the generic error dialog.
                if (msg.compareToIgnoreCase("ok") == 0) {
                    final String docNum = result_json.getString("Doc");
                    publishProgress(new Runnable[]{new Runnable() {
                        @Override
                        public void run() {
                            Dialog submitDialog = new ExceptionDialog(context, context.getString(R.string.dialogs_issuing_receipts) + docNum, context.getString(R.string.dialog_issued_successfully));
                            submitDialog.show();
                            // The owner is updated and closed only when the success dialog is
                            // dismissed, so the document number stays visible until then.
                            submitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // When non-null, the fragment must be a
                                    // NewReceiptsDialogFragment because of the casts.
                                    if (fragment != null) {
                                        ((NewReceiptsDialogFragment) fragment).setSubmited(true);
                                        ((NewReceiptsDialogFragment) fragment).setDocNum(docNum);
                                        ((NewReceiptsDialogFragment) fragment).closeFragment();
                                    } else {
                                        parent.setSubmited(true);
                                        parent.setDocNum(docNum);
                                        parent.dismiss();
                                    }
                                }
                            });
                        }
                    }});
                } else {
                    publishProgress(new Runnable[]{new Runnable() {
                        @Override
                        public void run() {
                            Dialog submitDialog = new ExceptionDialog(context, msg , context.getString(R.string.please_try_again));
                            submitDialog.show();
                        }
                    }});
                }
			} catch (JSONException e) {
				e.printStackTrace();
                showErrorDialog(context);
			}
	}

	@Override
	protected final void handleResult(Object result) {
		 postDataBackgroundHandleResult((String) result);
	}

	@Override
	public void setLastItem(Object item) {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Every execute argument must be a String or null; any other type makes Arrays.copyOf
		// throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	@Override
	protected void onPostExecute(Object item) {
		super.onPostExecute((String) item);
		dismissLoadingDialog();
		running = false;
	}
}
