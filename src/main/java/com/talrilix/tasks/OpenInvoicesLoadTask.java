/*
 * Loads one page of open invoices for either the current customer or the current supplier, appends
 * them to an OpenInvoicesListAdapter and reports totals to a TotalSettable parent. The caller may
 * call setLastItem before execute so the request carries the last invoice already shown; that
 * reference is cleared once the response is handled. After the "Table" rows are parsed into
 * Invoice objects, one Runnable adds them and the HasMoreRows flag to the adapter. A second
 * Runnable, sent only when rows came back, passes Total and TotalScm to the parent. running is
 * true from onPreExecute until onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.OpenInvoicesListAdapter;
import com.talrilix.interfaces.TotalSettable;
import com.talrilix.objects.Invoice;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenInvoicesLoadTask extends ListAsyncTaskNew {
	OpenInvoicesListAdapter adapter = null;
	private Invoice last_invoice = null;
	private boolean running = false;
	TotalSettable parent = null;

	
	public OpenInvoicesLoadTask(final Context context, final OpenInvoicesListAdapter adapter,TotalSettable parent) {
		super(context);
		this.adapter = adapter;
		this.parent = parent;
	}
	
	private String doInBackground(String... params) {

        // params needs at least two entries. If params[0] contains "1", the Lk endpoint and the
        // customer code are used; for anything else, e.g. "0", the Spk endpoint and the supplier
        // code are used.
        final UniRequest list_request = new UniRequest(!params[0].contains("1")?"Spk/OpenInv.aspx":"Lk/OpenInv.aspx", "table");
        list_request.addLine("Lk", UniRequest.LkC);
        list_request.addLine("SwSQL", UniRequest.SwSQL);
        list_request.addLine("UserC", UniRequest.UserC);
        list_request.addLine("Company", UniRequest.branch.getC());
        list_request.addLine("UserC", UniRequest.UserC);
        list_request.addLine("idxC", params[0].contains("1")?UniRequest.customer.getCode().toString():UniRequest.supplier.getCode().toString());
        // params[1] is an optional document filter; null leaves the Doc field out.
        if (params[1] != null) {
			list_request.addLine("Doc", params[1]);
			Log.w("atf",params[1]);
		}
        

        list_request.addLine("Sort", "DateDoc");
        // Paging keys: lastC and SortValue carry the code and date of the last invoice already
        // listed, matching the DateDoc sort.
        if(last_invoice != null) {
            list_request.addLine("lastC", last_invoice.getC().toString());
            list_request.addLine("SortValue", last_invoice.getDate());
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
        if( result == null ) {
            showErrorDialog(context);
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(result);
            JSONArray items_array = jsonObject.getJSONArray("Table");
            ArrayList<Invoice> items = new ArrayList<Invoice>();
            for(int i=0; i<items_array.length(); i++) {
            	Invoice s = new Invoice(items_array.getJSONObject(i));
                items.add(s);

            }
            
            final ArrayList<Invoice> list = items;
            final boolean hasMoreRows = jsonObject.getBoolean("HasMoreRows");
            
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });
            // Params is read only when rows were returned, so an empty page neither needs that
            // object nor changes the displayed totals.
            if(items_array.length() > 0) {
                final double total = jsonObject.getJSONObject("Params").getDouble("Total");
                final double totalScm = jsonObject.getJSONObject("Params").getDouble("TotalScm");
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        parent.setTotal(total);
                        parent.setTotalMoney(totalScm);
                    }
                });
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        } finally {
			// Runs on success and failure alike, so a later request starts from the top unless
			// setLastItem is called again.
			last_invoice = null;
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


	/**
	 * Expects an Invoice; any other type fails the cast with ClassCastException.
	 */
	@Override
	public void setLastItem(Object item) {
		this.last_invoice = (Invoice) item;
		
	}

}
