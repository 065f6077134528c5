/*
 * Loads one page of suppliers, sorted by name and optionally filtered by a search string, and
 * appends them to an OrderSuppliersListAdapter. setLastItem may be called before execute to
 * continue after a supplier already listed; that reference is cleared once the response is
 * handled. Rows from the "Table" array become Supplier objects. A Runnable passed to
 * publishProgress adds them to the adapter together with the HasMoreRows flag. running stays true
 * from onPreExecute until onPostExecute, and a null response or bad JSON ends in the error dialog.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.OrderSuppliersListAdapter;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuppliersLoadTask extends ListAsyncTaskNew {
	OrderSuppliersListAdapter adapter = null;
	private Supplier last_supplier = null;
	private boolean running = false;

	
	public OrderSuppliersLoadTask(final Context context, final OrderSuppliersListAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}
	
	private String doInBackground(String... params) {

        final UniRequest list_request = new UniRequest("Spk/Spk.aspx", "table");
        list_request.addLine("Lk", UniRequest.LkC);
        list_request.addLine("SwSQL", UniRequest.SwSQL);
        list_request.addLine("UserC", UniRequest.UserC);
        list_request.addLine("Company", UniRequest.branch.getC());

        list_request.addLine("Sort", "Nm");
        // params[0], when present, is sent as the search text q; with no arguments the unfiltered
        // list is requested.
        if(params != null && params.length > 0) {
            list_request.addLine("q", params[0]);
        }
        // The last supplier's code and name match the "Nm" sort, so they mark where the next page
        // begins.
        if(last_supplier != null) {
            list_request.addLine("lastC", last_supplier.getCode().toString());
            list_request.addLine("SortValue", last_supplier.getName());
        }
        try {
            String result = PostRequest.executeRequestAsStringResult(list_request);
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
		this.dismissLoadingDialog();
		this.running = false;
	}
	
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
        // With no response nothing is added, and the adapter keeps its current rows.
        if( result == null ) {
            showErrorDialog(context);
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(result);
            JSONArray items_array = jsonObject.getJSONArray("Table");
            ArrayList<Supplier> items = new ArrayList<Supplier>();
            for(int i=0; i<items_array.length(); i++) {
                Supplier p = new Supplier(items_array.getJSONObject(i));
                items.add(p);
            }
            final ArrayList<Supplier> list = items;
            final boolean hasMoreRows = jsonObject.getBoolean("HasMoreRows");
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
			// Cleared whether or not parsing succeeded, so a later load without setLastItem starts
			// from the first page.
			last_supplier = null;
		}
	}

	@Override
	protected final void handleResultObject(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}


	public boolean isRunning() {
		return running;
	}


	@Override
	protected void onPreExecute() {
		this.running = true;
		showLoadingDialog();
	}


	@Override
	protected void onPostExecute(Object arg0) {
		super.onPostExecute((String) arg0);
		this.dismissLoadingDialog();
		this.running = false;
		
	}


	@Override
	public void setLastItem(Object item) {
		// Expects a Supplier; any other type fails the cast.
		this.last_supplier = (Supplier) item;
		
	}

}
