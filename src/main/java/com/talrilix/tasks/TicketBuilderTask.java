/*
 * Fetches print information for one document number: a document of type 616 in the current
 * calendar year. It returns the raw reply as the task result without parsing it. doInBackground
 * just calls requestTicketInfo, and the string reaches the base class through onPostExecute.
 * running and the loading dialog span onPreExecute to onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.objects.Product;
import com.talrilix.printer.PrintingDialog;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TicketBuilderTask extends ListAsyncTaskNew {

	private PrintingDialog parent = null;
	private String orderNum = null;
	private boolean running = false;
	private ArrayList<Product> products = null;

	public TicketBuilderTask(Context context, String orderNum, PrintingDialog parent) {
		super(context);
		this.parent = parent;
		this.orderNum = orderNum;
	}

	private String requestTicketInfo() {

		UniRequest request = new UniRequest("/Erp/Doc616/getInfoForPrint.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("cmd", "item");

		// orderNum comes from the constructor and is sent exactly as given.
		request.addLine("Doc", orderNum );

		Calendar c = Calendar.getInstance();
		// DocY is the four-digit year of the device clock in the default time zone, so each
		// request targets the year the device reports at send time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		String formattedDate = df.format(c.getTime());

		request.addLine("DocY", formattedDate);
		request.addLine("DocType", "616");

		try {
			String response = PostRequest.executeRequestAsStringResult(request);

			StringBuilder debugSb = new StringBuilder();
			debugSb.append("Response is: ");
			debugSb.append(response);


			return response;


		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the error is logged and shown, and null becomes the task result.
			logAndShowError(context, ex);
			return null;
		}
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		this.running = false;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return requestTicketInfo();
	}

	/**
	 * There is no paging, so lastItem is ignored.
	 */
	@Override
	public void setLastItem(Object lastItem) {

	}

	public boolean isRunning() {

		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		dismissLoadingDialog();
		this.running = false;
	}

	@Override
	protected void onPreExecute() {
		this.running = true;
		showLoadingDialog();
	}

}
