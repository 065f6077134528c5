/*
 * Loads one page of receipts from the server, optionally filtered, and appends them to a list
 * adapter. Paging works through last_order: a caller sets the last shown receipt with setLastItem
 * before executing, and the request sends its document number as the sort position. The field is
 * cleared once the reply is parsed. The parsed rows and the HasMoreRows flag are applied to the
 * adapter through publishProgress, and then closeCamomile is called on the dialog when one was
 * given. The running flag spans onPreExecute to onPostExecute so callers can check isRunning
 * before starting another page, and the loading dialog appears only when isShow was set.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.ReceiptsListAdapter;
import com.talrilix.dialogs.ReceptsListDialog;
import com.talrilix.objects.Receipt;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptsLoadTask extends ListAsyncTaskNew {

	ReceiptsListAdapter adapter = null;
	
	ReceptsListDialog dialog;
	
	/**
	 * True from onPreExecute until onPostExecute has finished, and read through isRunning.
	 */
	private boolean running = false;
	
	private boolean isShow=false; 
	
	public ReceiptsLoadTask(Context c, ReceiptsListAdapter adapter,ReceptsListDialog dialog,boolean isShow) {
		super(c);
		this.adapter = adapter;
		this.dialog=dialog;
		this.isShow=isShow;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		if(isShow){
			showLoadingDialog();
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
		UniRequest con = new UniRequest("Reciept/Receipt.aspx","table");
		con.addLine("Lk", UniRequest.LkC);
		con.addLine("SwSQL", UniRequest.SwSQL);
		con.addLine("UserC", UniRequest.UserC);
		con.addLine("Company", UniRequest.branch.getC());
		con.addLine("Sort", "Doc");
		// Filters come as four values (doc, date, customer code, name) or as six (doc, date,
		// supply date, customer code, name, status); a null slot leaves that filter out of the
		// request.
		if (params.length>0) {
			// A non-empty array must hold at least four values. With six values k is 1, so
			// customer code and name come from slots 3 and 4, and the supply date and status slots
			// are not sent.
			int k = params.length > 4 ? 1 : 0;
			if (params[0]!=null) {con.addLine("Doc", params[0]);}
			if (params[1]!=null) {con.addLine("FDate", params[1]);}
			if (params[2+k]!=null) {con.addLine("IdxKod", params[2+k]);}
			if (params[3+k]!=null) {con.addLine("IdxNm", params[3+k]);}
		}
		
		if (last_order != null) {
			con.addLine("lastC", last_order.getDoc().toString());
			// If getDoc gives 1234.0, lastC is sent as "1234.0" and SortValue as "1234", because
			// %.0f drops the fraction.
			con.addLine("SortValue", String.format("%.0f", last_order.getDoc()));
		}
		
		String result=null;
		
		try {
			result = PostRequest.executeRequestAsStringResult(con);
			
			postDataBackgroundHandleResult(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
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
		if(isShow){
			dismissLoadingDialog();
		}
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
			// A reply missing Table or HasMoreRows throws JSONException, so nothing is added to
			// the adapter and the error dialog is shown instead.
			JSONArray jsonArray = json.getJSONArray("Table");
			final ArrayList<Receipt> list = new ArrayList<Receipt>();
			for (int i=0; i < jsonArray.length(); i++) {
				JSONObject receiptJSONObject = jsonArray.getJSONObject(i);
				
				Receipt receipt = new  Receipt(receiptJSONObject);
				list.add(receipt);
			}
			
			
			final boolean hasMoreRows = json.getBoolean("HasMoreRows");
			
			
			publishProgress(new Runnable() {
				
				@Override
				public void run() {
					adapter.addItems(list);
					adapter.setHasMoreRows(hasMoreRows);
					
					if (dialog!=null) {
						dialog.closeCamomile();
					}
				}
			});
			
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			// Cleared after every parse attempt, so a later run starts without a sort position
			// unless setLastItem is called again. A null reply returns before this point and
			// leaves it set.
			last_order = null;
		}
		
		
		
		
		
	}

	
	/**
	 * The receipt the next page should follow; null means no lastC or SortValue is sent.
	 */
	private Receipt last_order = null;
	@Override
	public void setLastItem(Object item) {
		// The cast throws ClassCastException for anything other than a Receipt.
		last_order = (Receipt) item;
		
	}

	public boolean isRunning() {
		return running;
	}

	
	
}
