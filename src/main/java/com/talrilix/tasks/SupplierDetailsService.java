/*
 * Refreshes the application's current supplier from the server on an IntentService worker thread.
 * onHandleIntent takes the supplier held by ComaxApplication and requests its row by code.
 * postDataBackgroundHandleResult parses each returned row into a Supplier and stores it back into
 * the application. Errors are only printed; nothing is shown to the user.
 */
package com.talrilix.tasks;

import android.app.IntentService;
import android.content.Intent;

import com.talrilix.ComaxApplication;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDetailsService extends IntentService {
	
	 /**
	  * Copied from the application at the start of each intent. When the application holds none,
	  * the field keeps its value from an earlier intent.
	  */
	 private Supplier supplier = null;
	
	public SupplierDetailsService() {
	    super("SupplierDetailsService");
	  }

	private void postDataBackgroundHandleResult(String result) {
		
		if (result == null) {
			return;
		}
			
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONArray SuppliersJson = obj.getJSONArray("Table");
			
			ArrayList<Supplier> arr = new ArrayList<Supplier>();
			
			for (int i = 0; i < SuppliersJson.length(); i++) {
				JSONObject supplier = SuppliersJson.getJSONObject(i);
				
				// Each row replaces the application's supplier, so with several rows the last one
				// wins; an empty table leaves it unchanged.
				ComaxApplication.getInstance().setSupplier(new Supplier(supplier));
				
			}
			boolean HasMoreRows = obj.getBoolean("HasMoreRows");

			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
	}
	  
	  @Override
	  protected void onHandleIntent(Intent intent) {
		  
		  if(ComaxApplication.getInstance().getSupplier()!=null)
       		 supplier = ComaxApplication.getInstance().getSupplier();

			UniRequest request = new UniRequest("Spk/Spk.aspx", "item");
			request.addLine("Lk", UniRequest.LkC);
			request.addLine("SwSQL", UniRequest.SwSQL);
			request.addLine("UserC", UniRequest.UserC);
			request.addLine("Company", UniRequest.branch.getC());
			request.addLine("C", supplier.getCode().toString());
			
			try {
				
				String result = PostRequest.executeRequestAsStringResult(request);
				postDataBackgroundHandleResult(result);
			
			} catch (Exception e) {
				e.printStackTrace();
				
			}
	  }

	

	
}
