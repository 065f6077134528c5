/*
 * Loads suppliers sorted by "Kod" for procurement screens, optionally filtered by a search query.
 * It feeds them both to a list adapter and to the procurement fragment or dialog. Unlike the
 * name-sorted loader, it sends IsTop=false and no paging cursor, and it shows no loading dialog;
 * only the running flag spans onPreExecute to onPostExecute. The reply's rows are parsed once into
 * a list. A publishProgress Runnable hands that list to the adapter, while setSuppliers receives
 * it directly on the background thread.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.fragments.ProcurementFragment;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuppliersLoadTaskProcurement extends ListAsyncTaskNew {

	SuppliersListAdapter adapter = null;
	
	private Supplier last_supplier = null;
	
	private boolean running = false;
	
	private boolean search = false;
	
	private ProcurementWindowDialog my_dialog;
	
	/**
	 * Receives the suppliers when non-null; my_dialog is used only when fragment is null.
	 */
	private ProcurementFragment fragment;
	

	@Override
	public void setLastItem(Object last_item) {
		this.last_supplier = (Supplier)last_item;
	}
	
	public SuppliersLoadTaskProcurement(Context context, SuppliersListAdapter adapter,ProcurementWindowDialog my_dialog,ProcurementFragment fragment) {
		super(context);
		this.adapter = adapter;
		this.my_dialog = my_dialog;
		this.fragment = fragment;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
	
		UniRequest request = new UniRequest("Spk/Spk.aspx", "table");
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("Sort", "Kod");
		request.addLine("IsTop", "false");
		// Only params[0] is read, sent as the query "q".
		if (params != null && params.length > 0) {
			
			request.addLine("q", params[0]);
			search=true;
		}
		
		try {

			String result = PostRequest.executeRequestAsStringResult(request);
			postDataBackgroundHandleResult(result);
			return result;
		
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context,e);
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}
	
	/**
	 * No dismissLoadingDialog here, matching onPreExecute, which shows none.
	 */
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		running = false;
	}
	
	
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
			
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONArray SuppliersJson = obj.getJSONArray("Table");
			
			final ArrayList<Supplier> arr = new ArrayList<Supplier>();
			
			for (int i = 0; i < SuppliersJson.length(); i++) {
				JSONObject supplier = SuppliersJson.getJSONObject(i);
				arr.add(new Supplier(supplier));
				
			}
			// A missing HasMoreRows throws JSONException before either the adapter or setSuppliers
			// gets the list.
			final boolean HasMoreRows = obj.getBoolean("HasMoreRows");
			
			publishProgress(new Runnable() {
				@Override
				public void run() {
					adapter.addItems(arr);
					adapter.setHasMoreRows(HasMoreRows);
					
					
				}
			});
			// Called on the background thread, not through publishProgress, with the same list
			// instance the adapter Runnable receives.
			if(fragment !=null)
			{
				fragment.setSuppliers(arr);
			}
			else my_dialog.setSuppliers(arr);
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			// A null reply returns before the try block, so in that case this reset does not run.
			last_supplier = null;
		}
	}
	
	public boolean isRunning() {
		return this.running;
	}
	@Override
	protected void onPreExecute () {
		this.running = true;
	}
	 @Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

}
