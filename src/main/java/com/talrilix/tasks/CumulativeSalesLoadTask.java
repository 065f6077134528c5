/*
 * Loads cumulative sales rows from the Sales_Info endpoint, filtered to the current customer when
 * one is set. doInBackground posts the request and parses the reply's Table array into
 * CumulativeSale objects. The rows and the HasMoreRows flag go to publishProgress as an AddRows
 * Runnable, which hands them to the adapter and dismisses the parent dialog. A missing or
 * unparseable reply publishes an error dialog instead. A loading dialog is shown and hidden only
 * when the task was built with show set to true.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.CumulativeSalesListAdapter;
import com.talrilix.dialogs.CumulativeSaleDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CumulativeSale;
import com.talrilix.utils.PostRequest;
import com.talrilix.R;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CumulativeSalesLoadTask extends ListAsyncTaskNew {

	CumulativeSalesListAdapter adapter = null;
	CumulativeSaleDialog parent;
	/**
	 * Set to null in the finally block after every parse, whether the parse succeeded or failed.
	 */
	private CumulativeSale last_sale = null;
	private boolean running = false;
	/**
	 * Checked in both onPreExecute and onPostExecute, so the loading dialog is shown and hidden as
	 * a pair.
	 */
	private boolean isShow = false;

	public CumulativeSalesLoadTask(Context context, CumulativeSalesListAdapter adapter, CumulativeSaleDialog parent,boolean show) {
		super(context);
		this.adapter = adapter;
		this.parent = parent;
		this.isShow=show;
	}

	/**
	 * Sends the login fields, and the current customer's code while a customer is set (that
	 * customer's sales). Returns the raw response, or null after an exception has been logged and
	 * shown.
	 */
	private String doInBackgroundRequest(){
		UniRequest request;
		request = new UniRequest("/Sales/Sales_Info.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL",UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		// Sent under the lowercase key idxC, and only while a customer is set. Otherwise the
		// request has no customer filter.
		if (UniRequest.customer != null)
			request.addLine("idxC", UniRequest.customer.getCode());

		try {
			String resultData = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(resultData);
			return resultData;
		}
		catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}


	@Override
	public void setLastItem(Object item) {
	}

	@Override
	protected void onPreExecute() {
		running = true;
		if(isShow)
			showLoadingDialog();
	}

	@Override
	protected Object doInBackground(Object... params)
	{ return doInBackgroundRequest(); }

	public boolean isRunning() {
		return this.running;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		if(isShow)
			dismissLoadingDialog();
		// Cleared after the base handling, so isRunning stays true until the result has been
		// processed.
		running = false;		
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result == null)
			publishProgress(new Runnable[] { new NoResponseError(this) });
		else {
			try {
				JSONObject JResult = new JSONObject(result);								
				// Both Table and HasMoreRows are required. If either is missing, a JSONException
				// publishes BadResponseError and no rows reach the adapter.
				final JSONArray JProducts = JResult.getJSONArray("Table");
				final ArrayList<CumulativeSale> sales_object_list = new ArrayList<CumulativeSale>();
				for (int i = 0; i < JProducts.length(); i++) {
					JSONObject jo = JProducts.getJSONObject(i);
					CumulativeSale co = new CumulativeSale(jo);
					sales_object_list.add(co);
				}

				final boolean hasMoreRows = JResult.getBoolean("HasMoreRows");
				// An empty Table still publishes AddRows with an empty list, so the flag is
				// updated and the parent is dismissed.
				publishProgress(new Runnable[] { new AddRows(this, sales_object_list, hasMoreRows) });
			}
			catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable[] { new BadResponseError(this) });
			}
			finally { last_sale = null; }
		}		
	}

	static final class NoResponseError implements Runnable
	{
		private CumulativeSalesLoadTask task;

		NoResponseError(CumulativeSalesLoadTask task)
		{
			this.task=task;
		}
		public void run()
		{ new ExceptionDialog(task.context, task.context.getResources().getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show(); }
	}

	static final class AddRows implements Runnable
	{
		private CumulativeSalesLoadTask task;
		private ArrayList sales_object_list;
		private boolean hasMoreRows;

		AddRows(CumulativeSalesLoadTask task, ArrayList sales_object_list, boolean hasMoreRows)
		{
			this.task=task;
			this.sales_object_list=sales_object_list;
			this.hasMoreRows=hasMoreRows;
		}
		/**
		 * Passes the rows to the adapter, then the more-rows flag, then dismisses the parent
		 * dialog. A null parent is allowed.
		 */
		public void run()
		{
			task.adapter.addItems(sales_object_list);
			task.adapter.setHasMoreRows(hasMoreRows);
			if(task.parent!=null)
				task.parent.dismissCamomile();
		}
	}

	static final class BadResponseError implements Runnable
	{
		private CumulativeSalesLoadTask task;

		BadResponseError(CumulativeSalesLoadTask task)
		{
			this.task=task;
		}
		public void run()
		{ new ExceptionDialog(task.context, task.context.getString(R.string.user_password_is_overdue), task.context.getString(R.string.error)).show(); }
	}
}
