/*
 * Loads one page of catalog products sorted by bar code, optionally filtered by a query, and
 * appends them to an ItemListAdapter together with whether more rows follow. Paging is keyset
 * based. setLastItem stores the last shown product, and the next request sends its code and bar
 * code so the server continues after it. The background step sends the request, parses the Table
 * rows into Products and posts the adapter update through publishProgress.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.ItemListAdapter;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSelectInCatalogLoadTask extends ListAsyncTaskNew {

	ItemListAdapter adapter = null;
	private Product last_item = null;
	private boolean running = false;
	
	public ItemSelectInCatalogLoadTask(Context context, ItemListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	private void postDataBackgroundHandleResult(String result){
		super.handleResult(result);
		if(result==null){
			showErrorDialog(context);
		} else {
			try{
				JSONObject obj = new JSONObject(result);
				JSONArray arr = obj.getJSONArray("Table");
				final ArrayList<Product> data = new ArrayList<Product>();
				for(int i=0;i<arr.length();i++){
					JSONObject row = arr.getJSONObject(i);
					data.add(new Product(row));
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
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorDialog(context);
			} finally {
				// Cleared after any parsed reply, good or bad, so the stored position is used
				// once; it stays set when the reply is null or the request throws.
				last_item = null;
			}
			
		}
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}
	
	private String doInBackground(String... p){
		UniRequest req = new UniRequest("Prt/Prt.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);		
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("Sort", "BarKod");
		// A null or empty argument array sends no q line.
		if(p != null && p.length > 0){ 
			req.addLine("q", p[0]);
		}
		if(last_item != null){
			// The last product's code and bar code together mark where the next page begins,
			// matching the BarKod sort above.
			req.addLine("lastC", last_item.getCode());
			req.addLine("SortValue", last_item.getBar_code());
		}

		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);
			return result;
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
		last_item = (Product) item;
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
