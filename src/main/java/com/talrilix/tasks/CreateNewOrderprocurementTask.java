/*
 * Submits a procurement order for a list of QtyPrt items and shows the outcome in dialogs. The
 * background step posts a UniRequest to the Doc216 write endpoint. The request carries session
 * values from UniRequest, the positional string parameters and a JSON Data block with one row per
 * product. The parsed reply selects one Runnable for publishProgress. Closing the success dialog
 * clears the parent dialog's draft, optionally mails the supplier, and closes the parent. running
 * is true from onPreExecute until onPostExecute.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.talrilix.objects.QtyPrt;
import com.talrilix.utils.PostRequest;
import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ReceptionInventoryDialog;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new procurement order with the selected products to the server.
 */
@SuppressLint("SimpleDateFormat")
public class CreateNewOrderprocurementTask extends ListAsyncTaskNew {

	/** The running. */
	private boolean running = false;

	/** The products. */
	private ArrayList<QtyPrt> products = null;

	/** The doc num. */
	private String docNum = null;
	/**
	 * Set in the background step from parameter 7 and read later by the success dialog's dismiss
	 * listener to decide whether the supplier is mailed.
	 */
	boolean isSendEmail = false;
	/** The parent dialog. */
	Dialog dialog;

	/**
	 * Instantiates a new procurement order task.
	 *
	 * @param context
	 *            the context
	 * @param products
	 *            the products
	 * @param dialog
	 *            the parent dialog
	 */
	public CreateNewOrderprocurementTask(Context context, ArrayList<QtyPrt> products, Dialog dialog) {
		super(context);
		this.products = products;
		this.dialog = dialog;
	}


	/**
	 * Expects at least eight parameters: 0 sent as SpkC and Params.SpkS, 1 Remarks, 2 and 3 flags,
	 * 4 sent as SpkS and Params.DateDoc, 5 Params.DateAsp, 6 MailTo, 7 the send-email flag.
	 * Indices 0–4, 6 and 7 are read before the try block. A shorter array, or a null at 2 or 3,
	 * throws there and is not logged.
	 */
	private String doInBackground(String... getParameters) {
		UniRequest request = new UniRequest("Erp/Doc216/Write.aspx", "execute");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("SpkC", getParameters[0]);
		request.addLine("deviceOpenUDID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		request.addLine("StoreC", UniRequest.params.getStoreC());
		request.addLine("Remarks", getParameters[1]);
		// Only the exact text "false" maps to "0"; any other value, such as "False", sends "1".
		// SwUpdateDoc below follows the same rule.
		request.addLine("SwOneStoreOnly", getParameters[2].equals("false") ? "0" : "1");
		request.addLine("SwUpdateDoc", getParameters[3].equals("false") ? "0" : "1");

		if (getParameters[4] != null)
			request.addLine("SpkS", getParameters[4]);

		if (getParameters[6] != null)
			request.addLine("MailTo", getParameters[6]);

		// When this entry is null, isSendEmail keeps its false default and no mail is sent.
		if (getParameters[7] != null)
			isSendEmail = Boolean.parseBoolean(getParameters[7]);

		try {

			JsonObject JsonData = new JsonObject();
			JsonObject Params = new JsonObject();
			JsonArray JsonArray = new JsonArray();

			// Each product becomes one Table row with C, Cmt and Spk; an empty list sends an empty
			// Table.
			for (QtyPrt p : products) {
				JsonObject item = new JsonObject();
				item.addProperty("C", p.getCode());
				item.addProperty("Cmt", p.getQty());
				item.addProperty("Spk", p.getSpkC());
				JsonArray.add(item);
			}

			Params.addProperty("DateDoc", getParameters[4]);
			Params.addProperty("SpkS", getParameters[0]);
			Params.addProperty("DateAsp", getParameters[5]);

			JsonData.add("Table", JsonArray);
			JsonData.add("Params", Params);

			request.addLine("Data", JsonData.toString());

			// The reply is classified before it is returned. Any exception thrown while building,
			// sending or classifying is logged and shown, and null is returned without publishing
			// a Runnable.
			String result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			logAndShowError(context, e);
		}
		return null;
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	/**
	 * Post data background handle result.
	 *
	 * @param result
	 *            the result
	 */
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);

		if (result == null) {
			publishProgress(new NoResponseError(this));
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// getBoolean throws JSONException when Result is absent or not boolean, which leads to
			// BadResponseError like malformed JSON. Only a present false value gives ServerError.
			if (!json.getBoolean("Result")) {
				publishProgress(new ServerError(this));
				return;
			}

			publishProgress(new SuccessMessage(this, json));
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new BadResponseError(this));
		}
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		dismissLoadingDialog();
		running = false;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the arguments into a String[] for the typed overload; a non-String element makes
		// copyOf throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}



	@Override
	public void setLastItem(Object lastItem) {
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	public boolean isRunning() {
		return running;
	}

	static final class NoResponseError implements Runnable {

		private CreateNewOrderprocurementTask task;

		NoResponseError(CreateNewOrderprocurementTask task) {
			this.task = task;
		}

		public void run() {
			new ExceptionDialog(task.context, task.context.getResources().getString(
					R.string.connection_failed_try_again), task.context.getString(
							R.string.general_failed)).show();
		}
	}

	static final class ServerError implements Runnable {

		private CreateNewOrderprocurementTask task;

		ServerError(CreateNewOrderprocurementTask task) {
			this.task = task;
		}

		public void run() {
			new ExceptionDialog(task.context, task.context.getString(
					R.string.connection_failed_try_again), task.context.getString(
							R.string.general_failed)).show();
		}
	}

	/**
	 * Keeps the parsed reply so the dismiss listener can read SDoc after the user closes the
	 * dialog.
	 */
	static final class SuccessMessage implements Runnable {

		final JSONObject json;
		final CreateNewOrderprocurementTask task;


		SuccessMessage(CreateNewOrderprocurementTask task, JSONObject json) {
			this.task = task;
			this.json = json;
		}

		public void run() {
			Dialog d;
			d = new ExceptionDialog(task.context, task.context
					.getString(R.string.operation_performed_successfully),
					task.context.getString(R.string.solicitation_completed_successfully));
			d.setOnDismissListener(new CloseOnDismiss(this));

			d.show();
		}

		static class CloseOnDismiss implements DialogInterface.OnDismissListener {

			private SuccessMessage outer;

			CloseOnDismiss(SuccessMessage outer) {
		  this.outer = outer;
		 }

		 @Override
		 public void onDismiss(DialogInterface dialog) {
		   try {
		    // Commas are removed, so "1,234" becomes "1234". If SDoc is missing, the JSONException
		    // skips the draft clearing, the mail and the dismissal, so the parent stays open. Only
		    // JSONException is caught, so the parent must be a ReceptionInventoryDialog.
		    String SesaFDoc = outer.json.getString("SDoc").replace(",", "");
		    ((ReceptionInventoryDialog)outer.task.dialog).cleanDraft();

		    if (outer.task.isSendEmail) {
		     ((ReceptionInventoryDialog)outer.task.dialog).sendMailToSupplier(SesaFDoc);
		     }

		    outer.task.dialog.dismiss();
		   } catch (JSONException e1) {
		    e1.printStackTrace();
		   }
		 }
		}
	}

	static final class BadResponseError implements Runnable {
		private CreateNewOrderprocurementTask task;

		BadResponseError(CreateNewOrderprocurementTask task) {
			this.task = task;
		}

		public void run() {
			new ExceptionDialog(task.context, task.context.getString(
					R.string.connection_failed_try_again), task.context.getString(
							R.string.general_failed)).show();
		}
	}
}
