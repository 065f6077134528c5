/*
 * Loads the product lines of one existing document from Erp/DocList.aspx and appends them to a
 * ProductsInOrderListAdapter. The background step posts the session fields plus the document code
 * from the first parameter. It then parses the "Table" array into ProductExistingOrder objects and
 * reads the "HasMoreRows" flag. Adapter updates and error dialogs are wrapped in Runnables and
 * passed to publishProgress rather than run directly. A loading dialog is shown in onPreExecute
 * and dismissed in onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingTransferDetailLoadTask extends ListAsyncTaskNew {
	ProductsInOrderListAdapter adapter = null;
	private boolean running = false;

	public ExistingTransferDetailLoadTask(Context context,ProductsInOrderListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	//"Erp/DocList.aspx"
	private String doInBackground(String... params) {
		final UniRequest uniRequest =new UniRequest("Erp/DocList.aspx","item");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		// params must hold at least one element; an empty array throws here, before the try block
		// is reached.
		uniRequest.addLine("DocC", params[0]);
		
	 
		try {
			// A failed request, or a non-JSON exception thrown while parsing, ends in the catch
			// below; it is logged and shown, and the task returns null.
			String data = PostRequest.executeRequestAsStringResult(uniRequest);
			postDataBackgroundHandleResult(data);
			return data;
		} catch (Exception e) {
            e.printStackTrace();
			logAndShowError(context,e);
		}
		return null;
	}

	private void onPostExecute(String data) {
		super.onPostExecute(data);
		this.dismissLoadingDialog();
		running = false;
	}
	
	private void postDataBackgroundHandleResult(final String json) {
		super.handleResult(json);
		if (json != null) {

			try {
				final JSONObject object = new JSONObject(json);
				final JSONArray array = object.getJSONArray("Table");
				final ArrayList<ProductExistingOrder> list = new ArrayList<ProductExistingOrder>();
				for (int i = 0; i < array.length(); i++) {
					final JSONObject obj = array.getJSONObject(i);
					list.add(new ProductExistingOrder(obj));
				}
				// HasMoreRows is read only after every row is built; if it is missing, getBoolean
				// throws JSONException and none of the rows reach the adapter. Three rows with
				// HasMoreRows true give addItems with three items and setHasMoreRows(true).
				final boolean hasMoreRows = object.getBoolean("HasMoreRows");
	 
 
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						adapter.addItems(list);
						adapter.setHasMoreRows(hasMoreRows);
					}
				} });
			} catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						new ExceptionDialog(context, context.getString(R.string.error), context.getString(R.string.error_json)).show();
					}
				} });
			}
		} else {
			publishProgress(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources().getString(R.string.error), context.getString(R.string.error_json)).show();
				}
			} });
		}		
	}

	@Override
	protected final void handleResult(Object json) {
		postDataBackgroundHandleResult((String) json);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the Object[] into a String[] so the typed overload can be called; a non-String
		// element makes copyOf throw ArrayStoreException.
		return this.doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object json) {
		super.onPostExecute((String) json);
		this.dismissLoadingDialog();
		running = false;
	}
	
	@Override
	protected void onPreExecute() {
		running = true;// mark as running 
		this.showLoadingDialog();
	}

	@Override
	public void setLastItem(Object o) {}
}
