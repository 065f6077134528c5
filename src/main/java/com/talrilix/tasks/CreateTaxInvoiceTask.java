/*
 * Sends a tax invoice, document type 652, to the server and handles the reply. The request carries
 * the login fields, a Data object built from the shared UniRequest.params, and DataLines holding
 * one row per product. onPreExecute shows a loading dialog and sets running. doInBackground builds
 * and posts the request, then parses the reply. onPostExecute dismisses the dialog and clears
 * running. Dialogs and the closing of the screen are not run directly: they go to publishProgress
 * as Runnable objects. On success the products are reset, the stored draft is deleted and a
 * clean-draft event is sent.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import com.talrilix.R;
import com.talrilix.database.DAO;
import com.talrilix.database.TaxInvoiceDAO;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.eventbus.EventBusDispatcher;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.PostRequest;
import com.talrilix.fragments.NewReceiptsDialogFragment;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaxInvoiceTask extends ListAsyncTaskNew {
	/**
	 * Invoice lines sent in DataLines. On success this same list is changed: its fields are reset
	 * in the background and SuccessMessage clears it.
	 */
	ArrayList<Product> products=null;
	Fragment fragment=null;
	NewReceiptsDialog parent = null;
	/**
	 * Set from the reply's Doc field before PrintOffer is published, because PrintOffer reads it
	 * to pick the document to print.
	 */
	String docNum=null;
	private JsonArray tableFromReceipt;
	private JsonObject receiptData;
	/**
	 * The Params object of receiptData. It is only read while the request is built.
	 */
	private JsonObject parseData=null;

	public CreateTaxInvoiceTask(Context context, ArrayList<Product> products,
								NewReceiptsDialog parent, JsonObject receiptData, JsonArray tableFromReceipt, Fragment fragment) {
		super(context);
		this.products=products;
		this.parent=parent;
		this.receiptData = receiptData;
		this.tableFromReceipt = tableFromReceipt;
		this.fragment=fragment;
	}
	
	/**
	 * Pairs with onPreExecute: after the base handling it hides the loading dialog and clears
	 * running, which isRunning reports.
	 */
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	/**
	 * Returns the raw reply after postDataBackgroundHandleResult has handled it. Any exception
	 * while building or posting is logged and shown, nothing further is published, and null is
	 * returned.
	 */
	private String doInBackgroundRequest() {
		UniRequest request = new UniRequest("Erp/Doc652/Write.aspx", "execute");

		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("DocType", "652");
		request.addLine("LogC", UniRequest.LogC);
		request.addLine("SessionID", UniRequest.SessionID);
		
		try {
			JsonObject data = new JsonObject();
			JsonObject Params = new JsonObject();
			JsonObject DataLines=new JsonObject();
			JsonArray Table=new JsonArray();

			JsonObject Row;
			// Mhr and AczDis go through Float.valueOf, so a non-numeric value throws
			// NumberFormatException. The catch below then reports it and nothing is sent. SwBonus
			// is always 0.
			for(Product p: products){
				Row=new JsonObject();
				Row.addProperty("C", p.getCode());
				Row.addProperty("Mhr",Float.valueOf(p.getMhr()));
				Row.addProperty("Cmt",p.getQuantity());
				// A null or empty remark is sent as "".
				Row.addProperty("Remark",p.getRemark()!=null&&!p.getRemark().isEmpty()?p.getRemark():"");
				Row.addProperty("AczDis",Float.valueOf(p.getAcz_dis()));
				Row.addProperty("SwBonus",0);
				Table.add(Row);
			}
			DataLines.add("Table",Table);

			/** Data Object Here */
			if(UniRequest.customer!=null)
				Params.addProperty("IdxC", UniRequest.customer.getCode());
			Params.addProperty("StoreC",UniRequest.params.getStoreC());
			// Falls back to "0" when MhrC is null or is the literal text "null". The equals call
			// runs on the constant, so a null value is safe there.
			Params.addProperty("MhrC", !"null".equals(UniRequest.params.getMhrC())&&UniRequest.params.getMhrC()!=null?UniRequest.params.getMhrC():"0");
			Params.addProperty("Reference",UniRequest.params.getReference()!=null?UniRequest.params.getReference():"");
			Params.addProperty("DateDoc",UniRequest.params.getDateDoc());
			Params.addProperty("DateAsp",UniRequest.params.getDateAsp());
			Params.addProperty("ScmBeforeDis",UniRequest.params.getScmBeforeDis());
			// ScmNeto is always "0", and ScmNoNeto repeats the ScmBeforeDis value.
			Params.addProperty("ScmNeto","0");
			Params.addProperty("ScmNoNeto",UniRequest.params.getScmBeforeDis());
			Params.addProperty("AczDis",UniRequest.params.getAczDis());
			Params.addProperty("Scm_Dis",UniRequest.params.getScm_Dis());
			Params.addProperty("ScmBeforeMaam",UniRequest.params.getScmBeforeMaam());
			// Parsed as a float and formatted with no decimals, rounding half up, in the default
			// locale: "16.6" gives "17" and "17.5" gives "18".
			Params.addProperty("AczMaam",String.format("%.0f",Float.valueOf(UniRequest.params.getAczMaam())));
			Params.addProperty("Scm_Maam",UniRequest.params.getScm_Maam());
			Params.addProperty("Scm", UniRequest.params.getScm());
			Params.addProperty("Details",UniRequest.params.getDetails());
			Params.addProperty("Remarks",UniRequest.params.getRemark());
			// receiptData must hold a Params object. Without it parseData is null, the next line
			// throws, and the catch reports the error. String.valueOf gives the element's JSON
			// text, so a string keeps its quotes and a missing key becomes the text null.
			if(receiptData!=null){
				parseData=receiptData.getAsJsonObject("Params");
				Params.addProperty("ScmWithoutMezuman", String.valueOf(parseData.get("ScmWithoutMezuman")));
				Params.addProperty("ScmMezuman", String.valueOf(parseData.get("ScmMezuman")));
			}

			if(UniRequest.params.getSignature() != null) {
				// The signature is sent as Base64 JPEG in ImgSign; an empty ImgSign means no signature
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG quality is 50 on a 0 to 100 scale, so the Base64 text stays smaller.
				UniRequest.params.getSignature().compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] byteImage = baos.toByteArray();
				Params.addProperty("ImgSign", Base64.encodeToString(byteImage, Base64.DEFAULT));
			}else
				Params.addProperty("ImgSign","");

			data.add("Params",Params);
			// The receipt table goes into Data only when given. The product rows always travel
			// separately in DataLines.
			if(tableFromReceipt != null)
				data.add("Table",tableFromReceipt);

			request.addLine("Data", data.toString());
			request.addLine("DataLines", DataLines.toString());
			// The reply is handled here on the background path. The returned string then reaches
			// onPostExecute.
			String resultData = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(resultData);
			return resultData;
		} catch (Exception e2) {
			logAndShowError(context, e2);
		}
		return null;
	}
	
	@Override
	public void setLastItem(Object item) {
	}

	/**
	 * True from onPreExecute until onPostExecute finishes. Read only by isRunning.
	 */
	private boolean running = false;

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doInBackgroundRequest();
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
		
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	/**
	 * Picks one outcome. A null reply publishes NoResponseError. Result true takes the success
	 * path. Result false publishes ServerError. Text that is not JSON, or a missing Result or Doc,
	 * publishes BadResponseError.
	 */
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result == null)
			publishProgress(new Runnable[] { new NoResponseError(this) });
		else {
			try {
				JSONObject JResult = new JSONObject(result);
				if (JResult.getBoolean("Result")) {
						String msg = "Maybe something wrong.";
						docNum=JResult.getString("Doc");
						// A missing Msg reads as empty text here and keeps the fallback.
						// Only "ok", in any case, replaces the fallback text.
						if(JResult.optString("Msg").compareToIgnoreCase("ok")==0)
							msg=context.getString(R.string.invoice_was_generated);
						// The print offer is published only when the printer check passes and the
						// device runs API 19 (KITKAT) or later. It is queued before
						// SuccessMessage.
						int currentapiVersion = Build.VERSION.SDK_INT;
						if (MiniPrinterFunctions.CheckPrinterStatus(context)&&currentapiVersion>=Build.VERSION_CODES.KITKAT)
						publishProgress(new Runnable[]{ new PrintOffer(this) });
						
						// Fields are reset here. The list itself is cleared later on the UI thread
						// in SuccessMessage.
						for(Product p: products){
							p.setQuantity(0.0);
							p.setAcz_dis("");
							p.setMoney("");
						}
						// Deletes the stored draft for UniRequest.CurrentOrderId through
						// TaxInvoiceDAO, which is created when UniRequest.mode is 10. The
						// clean-draft event follows.
						DAO dao = null;
						if(UniRequest.mode==10)
						dao = new TaxInvoiceDAO(context);
						dao.open();
						dao.delete(UniRequest.CurrentOrderId);
						dao.close();
						EventBusDispatcher.notifyCleanDraftOrder();
						final String finalMsg = msg;
							
						// The server's raw Msg, left null when absent. SuccessMessage shows it in
						// brackets after finalMsg.
						String sharedMsg = null;
						try {
							sharedMsg = JResult.getString("Msg");
						} catch (Exception e) {
							// the message is optional
						}
						publishProgress(new Runnable[] { new SuccessMessage(this, finalMsg, sharedMsg) });
				}
				else {
					// Shows the server's Msg, or the user_password_is_overdue string when Msg is
					// missing.
					String msg;
					try {
						msg = JResult.getString("Msg");
					}
					catch (Exception e) { msg = context.getString(R.string.user_password_is_overdue); }
					publishProgress(new Runnable[] { new ServerError(this, msg) });
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed gets the same generic error dialog as a missing
				// reply.
				publishProgress(new Runnable[] { new BadResponseError(this) });
			}
		}		
	}

	/**
	 * Published when the post gave no reply text at all.
	 */
	static final class NoResponseError implements Runnable
	{
		private CreateTaxInvoiceTask task;

		NoResponseError(CreateTaxInvoiceTask task)
		{
			this.task=task;
		}

		public void run()
		{
			new ExceptionDialog(task.context, task.context.getResources().getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show();
		}
	}

	static final class ServerError implements Runnable
	{
		private CreateTaxInvoiceTask task;
		private String sharedErrorMessage;

		ServerError(CreateTaxInvoiceTask task, String sharedErrorMessage)
		{
			this.task=task;
			this.sharedErrorMessage=sharedErrorMessage;
		}

		public void run()
		{ new ExceptionDialog(task.context, sharedErrorMessage, task.context.getString(R.string.error)).show();}
	}

	static final class PrintOffer implements Runnable
	{
		private CreateTaxInvoiceTask task;

		PrintOffer(CreateTaxInvoiceTask task)
		{
			this.task=task;
		}

		/**
		 * Opens the print dialog for docNum as document type 652.
		 */
		public void run() {
			new PrintYesNoDialog(task.context, task.docNum, "652", true, true, "", null).show();
		}
	}

	static final class SuccessMessage implements Runnable
	{
		private CreateTaxInvoiceTask task;
		private String finalMsg;
		private String sharedMsg;

		SuccessMessage(CreateTaxInvoiceTask task, String finalMsg, String sharedMsg)
		{
			this.task=task;
			this.finalMsg=finalMsg;
			this.sharedMsg=sharedMsg;
		}

		/**
		 * Clears the product list. If the fragment is set, it is marked submitted and closed;
		 * otherwise the parent dialog is, and that needs parent to be non-null. finalMsg is used
		 * as the format pattern. Msg "ok" gives the invoice_was_generated text followed by ('ok'),
		 * and a missing Msg shows ('null').
		 */
		public void run() {
			task.products.clear();
			if (task.fragment != null) {
				((NewReceiptsDialogFragment) task.fragment).setSubmited(true);
				((NewReceiptsDialogFragment) task.fragment).closeFragment();
			}else{
				task.parent.setSubmited(true);
				task.parent.dismiss();}
			new ExceptionDialog(task.context, String.format(finalMsg + "('%s')", sharedMsg), task.context.getString(R.string.mission_complete)).show();

		}
	}

	static final class BadResponseError implements Runnable
	{
		private CreateTaxInvoiceTask task;

		BadResponseError(CreateTaxInvoiceTask task)
		{
			this.task=task;
		}

		public void run()
		{
			new ExceptionDialog(task.context, task.context.getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show();
		}
	}
}
