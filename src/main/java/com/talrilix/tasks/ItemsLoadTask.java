/*
 * Loads pages of catalog items, optionally filtered by a query, and appends them to an
 * ItemsListAdapter along with the server's HasMoreRows flag. The same argument is sent as the
 * query and also compared with BarKod or Nm to choose which field of the last shown item is sent
 * as SortValue for paging. Parsing runs inside the background step, and the adapter update reaches
 * publishProgress as a Runnable. When the current activity has been destroyed, onPostExecute
 * leaves the dialog and the running flag alone.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.ComaxApplication;
import com.talrilix.adapters.ItemsListAdapter;
import com.talrilix.objects.CatalogItem;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsLoadTask extends ListAsyncTaskNew  {

	ItemsListAdapter adapter = null;
	private CatalogItem last_item = null;
	private boolean running = false;
	
	public ItemsLoadTask(Context context, ItemsListAdapter adapter) {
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
				final ArrayList<CatalogItem> data = new ArrayList<CatalogItem>();
				for(int i=0;i<arr.length();i++){
					JSONObject row = arr.getJSONObject(i);
					data.add(new CatalogItem(row, false));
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
				// Reset after each parsed reply, so the next load starts from the beginning unless
				// setLastItem is called again.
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
		// Request building is guarded. If a last item is set and there are no arguments or p[0] is
		// null, the exception is printed and the request still goes out with the lines added so
		// far, lastC included.
		try{

			if(p.length > 0 && p[0] != null){
				req.addLine("q", p[0]);
			}
	
			req.addLine("Sort", "BarKod");
			if(last_item != null){
				req.addLine("lastC", last_item.getCode().toString());
				String sortVal = "";
				// The match is trimmed and case-insensitive, so " nm " matches Nm and sends the
				// item's name; any other value sends no SortValue.
				if( p[0].trim().compareToIgnoreCase("BarKod") == 0){
					sortVal = last_item.getBarCode().toString();
					req.addLine("SortValue", sortVal);
				} else if(p[0].trim().compareToIgnoreCase("Nm") ==0){
					sortVal = last_item.getName();
					req.addLine("SortValue", sortVal);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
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
		if(ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) {
			return;
		}
        dismissLoadingDialog();
      
        running = false;
	}

	/**
	 * Arguments arrive as Object[] because the base class is used raw; copying into a String[]
	 * throws ArrayStoreException on any non-String element.
	 */
	@Override
	protected Object doInBackground(Object[] p) {
		return doInBackground(java.util.Arrays.copyOf(p, p.length, String[].class));
	}
	
	public boolean isRunning(){
		return running;
	}

	@Override
	public void setLastItem(Object item) {
		last_item = (CatalogItem) item;
	}

	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute((String)result);
		// running is reset only here, so after the activity is destroyed isRunning keeps returning
		// true.
		if(!ComaxApplication.getInstance().getCurrentActivity().isDestroyed()) {
			dismissLoadingDialog();

			running = false;
		}
	}
	
	@Override
	protected void onPreExecute(){
		running = true;
		showLoadingDialog();
	}


}
