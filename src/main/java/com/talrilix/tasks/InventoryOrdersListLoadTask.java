/*
 * Loads one page of open orders of document type 416 from the server and appends them to an
 * InventoryOrdersListAdapter. onPreExecute shows the loading dialog and sets running. The
 * background step builds the request from the static session values in UniRequest, the optional
 * filters and the last shown item, then parses the Table rows into Inventory objects and hands the
 * adapter update to publishProgress as a Runnable. onPostExecute dismisses the dialog and clears
 * running. Parsing happens inside the background step itself, which always returns null.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.InventoryOrdersListAdapter;
import com.talrilix.objects.Inventory;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryOrdersListLoadTask extends ListAsyncTaskNew{

	InventoryOrdersListAdapter adapter = null;
	private Inventory last_item = null;
	private boolean running = false;
	
	public InventoryOrdersListLoadTask(Context context, InventoryOrdersListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	/**
	 * When any argument is passed there must be at least eight, in the order Doc, Date,
	 * SupplyDate, FromStoreNm, StoreNm, StatusKod, Money, ShippDoc; a null entry skips that
	 * filter.
	 */
	private String doInBackground(String... p){
		UniRequest req = new UniRequest("Erp/OpenOrders.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);		
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		
		req.addLine("Sort", "Date");
		req.addLine("DocType", "416");
		
		if(p.length > 0){
			if(p[0]!=null) req.addLine("Doc", p[0]);
			if(p[1]!=null) req.addLine("Date", p[1]);
			if(p[2]!=null) req.addLine("SupplyDate", p[2]);
			if(p[3]!=null) req.addLine("FromStoreNm", p[3]);
			if(p[4]!=null) req.addLine("StoreNm", p[4]);
			if(p[5]!=null) req.addLine("StatusKod", p[5]);
			if(p[6]!=null){ req.addLine("Money", p[6]); Log.w("atf", p[6]); }
			if(p[7]!=null) req.addLine("ShippDoc", p[7]);
		}
		
		req.addLine("Sort", "Doc");
		if(last_item != null){ 
			// The last item's C value is sent with no decimals as the paging key, so 1234.0
			// becomes "1234".
			req.addLine("lastC", String.format("%.0f", last_item.getC())); 
		}
		try {
			// Cleared before the call, even if the request then fails, so a later run starts from
			// the first page unless setLastItem is called again.
			last_item = null;
			String res = PostRequest.executeRequestAsStringResult(req);
			JSONObject obj = new JSONObject(res);
			JSONArray arr = obj.getJSONArray("Table");
			final ArrayList<Inventory> data = new ArrayList<Inventory>();
			if(arr.length()>0){
				for(int i=0;i<arr.length();i++){
					JSONObject row = arr.getJSONObject(i);
					data.add(new Inventory(row));
				}
			}
			// check if set has more rows
			final boolean hasMoreRows = obj.getBoolean("HasMoreRows");
			
			// post results
			@SuppressWarnings("unchecked")
			Runnable r = new Runnable(){
			      @Override
			      public void run() {
			    	  adapter.addItems(data);
			    	  adapter.setHasMoreRows(hasMoreRows);
			      }
			    };
			publishProgress(r);
		} catch (Exception e) {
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

	@Override
	protected Object doInBackground(Object[] p) {
		return doInBackground(java.util.Arrays.copyOf(p, p.length, String[].class));
	}
	
	public boolean isRunning(){
		return running;
	}

	@Override
	public void setLastItem(Object item) {
		last_item = (Inventory) item;
	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute((String)result);
        dismissLoadingDialog();
        
        running = false;
	}
	
	@Override
	protected void onPreExecute(){
		running = true;
		showLoadingDialog();
	}

	
}
