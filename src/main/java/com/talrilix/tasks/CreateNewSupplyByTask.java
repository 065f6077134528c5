/*
 * Saves a supply document built from selected products and an Order, then reports the result. Mode
 * 12 posts to the Doc650 endpoint with DocType 650 and an extra MhrComp value; any other mode uses
 * Doc670 and 670. The background step packs product rows, order totals from UniRequest.params and
 * an optional signature image into a JSON Data field. It posts this, and the classified reply is
 * queued as Runnables through publishProgress. On success it may offer printing, resets and clears
 * the products, and closes the parent dialog when no fragment was given. running spans
 * onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.objects.Order;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewSupplyByTask extends ListAsyncTaskNew {

	/**
	 * Order dates arrive day-first and are re-emitted month-first through these two formats.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");
	private SimpleDateFormat sdfToServerDate = new SimpleDateFormat(
			"MM/dd/yyyy");
	SelectedProductsDialog parent = null;
	private boolean running = false;
	ArrayList<Product> products = null;
	String docNum = null;
	private Order order;
	/**
	 * Compared with 12 when building the request and with 11 in PrintOffer; being a Short, it is
	 * unboxed each time, so a null value throws.
	 */
	Short mode;
	Fragment fragment;

	public CreateNewSupplyByTask(Context context,
			ArrayList<Product> products, SelectedProductsDialog parent,
			Order order, Fragment fragment, Short mode) {
		super(context);
		this.parent = parent;
		this.products = products;
		this.order = order;
		this.fragment = fragment;
		this.mode = mode;
	}

	private String doInBackgroundRequest() {

		UniRequest request;
		if (mode == 12)
			request = new UniRequest("Erp/Doc650/Write.aspx", "execute");
		else
			request = new UniRequest("Erp/Doc670/Write.aspx", "execute");

		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("DocType", mode == 12 ? "650" : "670");
		
		try {
			JsonObject JsonData = new JsonObject();
			JsonObject Params = new JsonObject();
			JsonArray JsonArray = new JsonArray();

			for (Product p : products) {

				JsonObject item = new JsonObject();
				item.addProperty("C", p.getItemCode());
				item.addProperty("Mhr", Float.valueOf(p.getMhr()));
				item.addProperty("Cmt", p.getTo_supply());

				// Null and empty remarks both become "", so Remark is never absent from a row.
				String remark = p.getRemark() != null
						&& !p.getRemark().isEmpty() ? p.getRemark() : "";

				item.addProperty("Remark", remark);
				// A null discount is sent as 0. Non-numeric text makes Float.valueOf throw, and
				// the outer catch then abandons the whole request.
				item.addProperty("AczDis", Float.valueOf(p.getAcz_dis() != null ? p.getAcz_dis() : "0"));// item discount
				item.addProperty("MlayHzm_LinesC", p.getCode());
				item.addProperty("SwBonus", 0); // Check Bonus 1 is Yes and 0 is
												// no
				JsonArray.add(item);

				// A positive bonus adds a second row right after the paid row. It has price 0, no
				// discount and SwBonus 1, and is keyed by getItemCode(), the same item code the paid
				// row sends as C.
				if (p.getBonus() != null && p.getBonus() > 0) {
					JsonObject itemB = new JsonObject();
					itemB.addProperty("C", p.getItemCode());
					itemB.addProperty("Mhr", 0.0);
					itemB.addProperty("Cmt", p.getBonus());
					itemB.addProperty("AczDis", 0.0);
					itemB.addProperty("SwBonus", 1);
					JsonArray.add(itemB);
				}
			}

			// %.0f prints no decimals and rounds half up, so 42.0 gives "42" and 41.5 gives "42".
			Params.addProperty("IdxC", String.format("%.0f",order.getCustomerC()));
			Params.addProperty("StoreC", String.format("%.0f",order.getToStoreC()));
			// Both a real null and the literal text "null" send "0". The equals call is written
			// first, so a null value never calls a method on null.
			Params.addProperty(
					"MhrC",
					"null".equals(UniRequest.params.getMhrC())
							|| UniRequest.params.getMhrC() == null ? "0"
							: UniRequest.params.getMhrC());
			// dd/MM/yyyy text is re-formatted as MM/dd/yyyy. Text that does not parse throws
			// ParseException, which the outer catch handles, so nothing is sent.
			Params.addProperty("DateDoc", String.valueOf(sdfToServerDate
					.format(simpleDateFormat.parse(order.getDate()))));
			Params.addProperty("DateAsp", String.valueOf(sdfToServerDate
					.format(simpleDateFormat.parse(order.getS_date()))));
			Params.addProperty("ScmBeforeDis",
					UniRequest.params.getScmBeforeDis());
			Params.addProperty("ScmNeto", "0");
			Params.addProperty("ScmNoNeto", UniRequest.params.getScmBeforeDis());
			Params.addProperty("AczDis", UniRequest.params.getAczDis());
			Params.addProperty("Scm_Dis", UniRequest.params.getScm_Dis());
			Params.addProperty("ScmBeforeMaam",
					UniRequest.params.getScmBeforeMaam());
			Params.addProperty("AczMaam", UniRequest.params.getAczMaam());
			// The second AczMaam call replaces the first entry in the JsonObject, so only this
			// rounded form reaches the server.
			Params.addProperty("AczMaam", String.format("%.0f",Float.valueOf(UniRequest.params.getAczMaam())));
			Params.addProperty("Scm_Maam", UniRequest.params.getScm_Maam());
			Params.addProperty("Scm", UniRequest.params.getScm());
			Params.addProperty("Details", UniRequest.params.getDetails());
			Params.addProperty("Remarks", order.getRemark());

			// Image
			String encodedImage;
			Bitmap bm;
			// The signature is JPEG-compressed at quality 50 and Base64-encoded with the DEFAULT
			// flag, which inserts line breaks. resizeBase64Image may then replace it with a
			// smaller PNG. Without a signature ImgSign is an empty string.
			if (UniRequest.params.getSignature() != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm = UniRequest.params.getSignature();
				bm.compress(Bitmap.CompressFormat.JPEG, 50, baos); // bm is the
																	// bitmap
																	// object
				byte[] b = baos.toByteArray();
				encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
				encodedImage = Base64
						.encodeToString(b, Base64.DEFAULT);
				
				encodedImage = resizeBase64Image(encodedImage);
				Params.addProperty("ImgSign", encodedImage);
			} else {
				Params.addProperty("ImgSign", "");
			}
			
			

			if (mode == 12)
				Params.addProperty("MhrComp", UniRequest.params.getMhrComp());

			JsonData.add("Params", Params);
			JsonData.add("Table", JsonArray);

			request.addLine("Data", JsonData.toString());
			String result = PostRequest.executeRequestAsStringResult(request);

			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			logAndShowError(context, e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result == null) {
			publishProgress(new NoResponseError(this));
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A refused save shows the server's Msg, or the generic connection text when Msg is
			// absent.
			if (!json.getBoolean("Result")) {
				String msg;
				try {
					msg = json.getString("Msg");
				} catch (Exception e) {
					msg = context.getString(R.string.connection_failed_try_again);
				}
				final String sharedErrorMessage = msg;
				publishProgress(new ServerError(this, sharedErrorMessage));
				return;
			}
			String msg;
			// Doc and Msg are both required even on success; if either is missing, JSONException
			// leads to BadResponseError. docNum is kept so PrintOffer can name the document.
			docNum = json.getString("Doc");
			msg = json.getString("Msg");
			if (msg.compareToIgnoreCase("ok") == 0) {
				if (mode == 12)
					msg = context
							.getString(R.string.operation_performed_successfully);
				else if (mode == 11)
					msg = context
							.getString(R.string.operation_performed_successfully);
			}
		
			int version = Build.VERSION.SDK_INT;
			// The print offer also needs the printer check to pass and API level 19 or higher. It
			// is published before SuccessMessage, so both dialogs appear.
			if (json.getBoolean("Result") && MiniPrinterFunctions.CheckPrinterStatus(context)
					&& version >=  19) {
				publishProgress(new PrintOffer(this));
			}

			/*
			 * reset the selected quantity, discount and money of the products
			 */
			for (Product p : products) {
				// These are the same Product objects and list the caller passed in. The caller
				// sees the reset values, and SuccessMessage later empties the list itself.
				p.setQuantity(0);
				p.setAcz_dis("");
				p.setMoney("");
			}

			String m = null;
			try {
				m = json.getString("Msg");
			} catch (Exception ex) {
				m = null;
			}
			final String sharedMessage = m;

			publishProgress(new SuccessMessage(this, sharedMessage));
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new BadResponseError(this));
		}
	}

	@Override
	public void setLastItem(Object lastItem) {
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackgroundRequest();
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		dismissLoadingDialog();
		running = false;

	}
	
	// images larger than 400px on a side are scaled down to a 300x300 PNG
	public String resizeBase64Image(String base64image){
	    byte [] encodeByte=Base64.decode(base64image.getBytes(),Base64.DEFAULT);
	    BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inPurgeable = true;
	    Bitmap image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);
	          

	    // A signature within 400x400 is returned as given, still with line breaks from DEFAULT
	    // encoding.
	    if(image.getHeight() <= 400 && image.getWidth() <= 400){
	        
	    	
	    	return base64image;
	    }
	    
	    

	    // Larger images are stretched to exactly 300x300 regardless of aspect ratio, so an 800x400
	    // signature is squashed horizontally. The result is re-encoded as PNG without line breaks.
	    image = Bitmap.createScaledBitmap(image, 300, 300, false);

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.PNG, 100, baos);

	    byte [] b=baos.toByteArray();

	  
	    System.gc();
	    return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	static final class NoResponseError implements Runnable {

		private CreateNewSupplyByTask task;

		NoResponseError(CreateNewSupplyByTask task) {
			this.task = task;
		}

		public void run() {
			new ExceptionDialog(task.context, task.context.getResources().getString(
					R.string.connection_failed_try_again), task.context.getString(
							R.string.general_failed)).show();
		}
	}

	static final class ServerError implements Runnable {
		private CreateNewSupplyByTask task;
		private String sharedErrorMessage;

		ServerError(CreateNewSupplyByTask task, String sharedErrorMessage) {
			this.task = task;
			this.sharedErrorMessage = sharedErrorMessage;
		}

		public void run() {
			// The body is the server's Msg, or the fallback chosen when Msg was missing.
			new ExceptionDialog(task.context, sharedErrorMessage, task.context.getString(
					R.string.general_failed)).show();
		}
	}

	static final class PrintOffer implements Runnable {

		private CreateNewSupplyByTask task;

		PrintOffer(CreateNewSupplyByTask task) {
			this.task = task;
		}

		/**
		 * A supply by delivery note (mode 11) prints as 670, by invoice (mode 12) as 650.
		 */
		public void run() {
			String docType = null;
			if (task.mode == 11)
				docType = "670";
			else 
				docType = "650";
			PrintYesNoDialog pynd = new PrintYesNoDialog(task.context,
					task.docNum, docType, true, true, "", null);
			pynd.show();
		}
	}

	static final class SuccessMessage implements Runnable {
		private CreateNewSupplyByTask task;
		private String sharedMessage;

		SuccessMessage(CreateNewSupplyByTask task, String sharedMessage) {
			this.task = task;
			this.sharedMessage = sharedMessage;
		}

		public void run() {
			// Empties the product list shared with the caller. The parent dialog is marked
			// submitted and dismissed only when no fragment was supplied; otherwise it stays open.
			task.products.clear();
			if (task.fragment == null) {
				task.parent.setSubmited(true);
				task.parent.dismiss();
			}
			// The body is the localized saved-text followed by the server's Msg in parentheses and
			// quotes, for example ('ok').
			Dialog dialog = new ExceptionDialog(task.context, String.format(
					task.context.getString(R.string.msg_the_document_saved_comax)
							+ "('%s')", sharedMessage), task.context
					.getString(R.string.message_title));
			dialog.show();
		}
	}

	static final class BadResponseError implements Runnable {

		private CreateNewSupplyByTask task;

		BadResponseError(CreateNewSupplyByTask task) {
			this.task = task;
		}

		public void run() {
			new ExceptionDialog(task.context, task.context.getString(
					R.string.connection_failed_try_again), task.context
					.getString(R.string.general_failed)).show();
		}
	}
}
