/*
 * Loads refund certificates into a list adapter, one page at a time. The request always asks for
 * document type 671 sorted by date and takes no filter arguments. Paging comes only from the item
 * set through setLastItem, whose date is sent as the sort position. The reply's Table rows become
 * CustomerDocument objects and are added to the adapter, together with HasMoreRows, through
 * publishProgress. The running flag and the loading dialog both span the time from onPreExecute to
 * onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.RefundCertificatesListAdapter;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundCertificatesLoadTask extends ListAsyncTaskNew {

	RefundCertificatesListAdapter adapter = null;
	
	private boolean running = false;
	
	public RefundCertificatesLoadTask(Context c, RefundCertificatesListAdapter adapter) {
		super(c);
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Any arguments passed to execute are ignored.
		return fetchRefundCertificates();
	}
	
	private String fetchRefundCertificates() {
		
		UniRequest con = new UniRequest("Erp/DocList.aspx","table");
		con.addLine("Lk", UniRequest.LkC);
		con.addLine("SwSQL", UniRequest.SwSQL);
		con.addLine("UserC", UniRequest.UserC);
		con.addLine("Company", UniRequest.branch.getC());
		con.addLine("DocType", "671");
		con.addLine("Sort", "Date");
		if (last_order != null) {
			// Without a last item no SortValue is sent, so the first load carries only the fixed
			// fields.
			con.addLine("SortValue", last_order.getDate());
		}
		
		
		String result=null;
		
		try {
			result = PostRequest.executeRequestAsStringResult(con);
			
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
			// Returning null still lets onPostExecute dismiss the loading dialog and reset
			// running.
			return null;
		} 
		
		return result;
		
	}

	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}
	
	private void onPostExecute(String result) {
		
		
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}
	
	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}
	
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		
		JSONObject json;
		
		try {
			json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("Table");
			final ArrayList<CustomerDocument> list = new ArrayList<CustomerDocument>();
			for (int i=0; i < jsonArray.length(); i++) {
				JSONObject cdJSONObject = jsonArray.getJSONObject(i);
				
				CustomerDocument cd = new CustomerDocument(cdJSONObject);
				list.add(cd);
			}
			
			
			// Read after all rows are built, so a missing flag discards the whole page and shows
			// the error dialog.
			final boolean hasMoreRows = json.getBoolean("HasMoreRows");
			
			
			publishProgress(new Runnable() {
				
				@Override
				public void run() {
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
					
				}
			});
			
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			// Cleared whether or not parsing succeeded, so each further page needs a fresh
			// setLastItem. A null reply returns earlier and keeps the value.
			last_order = null;
		}
		
		
		
		
		
	}

	
	private CustomerDocument last_order = null;
	@Override
	public void setLastItem(Object item) {
		// Only CustomerDocument instances are accepted; any other type throws ClassCastException.
		last_order = (CustomerDocument) item;
		
	}

	public boolean isRunning() {
		return running;
	}
	
	
}
