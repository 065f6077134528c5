/*
 * Loads one supplier's details and twelve months of account movements for a details dialog.
 * doInBackground sends two requests in sequence. The first returns supplier rows, and the "C" code
 * of its first row keys a second, monthly-movements request, whose raw reply is kept in data2.
 * postDataBackgroundHandleResult then reparses the first reply and stores a Supplier in the static
 * UniRequest.supplier. Through publishProgress Runnables it fills the text fields and graph of one
 * target: the fragment dialog when non-null, otherwise the window. Failures log and show an error,
 * and a loading dialog and the running flag bracket the whole task.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.SuppliersDetailsDialog;
import com.talrilix.fragments.dialog_fragment.SuppliersDetailsFragmentDialog;
import com.talrilix.objects.Supplier;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDetailsLoadTask extends ListAsyncTaskNew {

	SuppliersDetailsDialog window = null;
	boolean running = false;
	
	/**
	 * Raw reply of the monthly-movements request. It is written in doInBackground before
	 * postDataBackgroundHandleResult reads it on the same thread; when it is null, the graph is
	 * left untouched.
	 */
	private String data2 = null;
	
	/**
	 * Takes precedence over window: every UI update goes here when it is non-null.
	 */
	SuppliersDetailsFragmentDialog dialog;

	@Override
	public void setLastItem(Object last_item) {
		
	}
		
	public SupplierDetailsLoadTask(Context context, SuppliersDetailsDialog window,SuppliersDetailsFragmentDialog dialog) {
		
		super(context);
		this.window = window;
		this.dialog = dialog;
	}
		
	@Override
	protected Object doInBackground(Object[] params)
	{
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	private String doInBackground(String... params) {
	
		// Expects at least three arguments: params[0] is sent as "C", params[1] as the sort value,
		// and params[2] is the request's second UniRequest argument. params[2] is read before the
		// try block, so fewer arguments throw before it.
		UniRequest request = new UniRequest("Spk/Spk.aspx", params[2]);
		request.addLine("Lk", UniRequest.LkC);
		request.addLine("SwSQL", UniRequest.SwSQL);
		request.addLine("UserC", UniRequest.UserC);
		request.addLine("Company", UniRequest.branch.getC());
		request.addLine("C", params[0]);
		request.addLine("Sort", "Nm");
		// SortValue is added for any params[2] other than "item", compared case-insensitively. For
		// example, "Item" skips it while "table" sends it.
		if (params[2].compareToIgnoreCase("item") != 0)
		request.addLine("SortValue", params[1]);
		
		try {
			
			String result = PostRequest.executeRequestAsStringResult(request);

			JSONObject obj = new JSONObject(result);
			
			JSONArray SuppliersJson = obj.getJSONArray("Table");
			
			// An empty "Table" throws JSONException here, so the catch below reports it and the
			// second request never runs.
			JSONObject supplier = SuppliersJson.getJSONObject(0);
			
			
			UniRequest request2 = new UniRequest("Idx/MonthlyAccountMovements.aspx", "table");
			request2.addLine("Lk", UniRequest.LkC);
			request2.addLine("SwSQL", UniRequest.SwSQL);
			request2.addLine("UserC", UniRequest.UserC);
			request2.addLine("Company", UniRequest.branch.getC());
			// The second request is keyed by the supplier's "C" from the first reply, not by
			// params[0].
			request2.addLine("idxC", supplier.getString("C"));

			data2 = PostRequest.executeRequestAsStringResult(request2);
			
			
			postDataBackgroundHandleResult(result);
			return result;
		
		} catch (Exception e) {
			// A failure in either request or in parsing logs, shows an error and returns null, so
			// postDataBackgroundHandleResult is not reached.
			logAndShowError(context,e);
			return null;
		}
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
	
	
	private void postDataBackgroundHandleResult(String result)
	{
		super.handleResult(result);
		
		if (result == null) {
			showErrorDialog(context);
			return;
		}
			
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONArray SuppliersJson = obj.getJSONArray("Table");
			final JSONObject supplier;
			try
			{
				supplier = SuppliersJson.getJSONObject(0);
			}
			catch(Exception e)
			{
				publishProgress(new Runnable()
				{
					@Override
					public void run() {
						// This early-return path dismisses the loading dialog and clears running
						// itself, before onPostExecute does the same.
						Toast.makeText(context.getApplicationContext(), context.getString(R.string.update_client_details_failed), Toast.LENGTH_SHORT).show();
						dismissLoadingDialog();
						running = false;
					}
				});
				return;
			}
			// The Supplier stays in the static UniRequest.supplier after the task ends, and the
			// Runnable below reads it back from there.
			UniRequest.supplier = new Supplier(supplier);
		
			publishProgress(new Runnable() {
				@Override
				public void run() {
					if(dialog != null)
					{
						dialog.setSupplier(UniRequest.supplier);
						 dialog.setDetails(
						                UniRequest.supplier.getName(),
						                UniRequest.supplier.getMobile(),
						                UniRequest.supplier.getTelephone(),
						                UniRequest.supplier.getFax(),
						                UniRequest.supplier.getAddress(),
						                UniRequest.supplier.getCity(),
						                UniRequest.supplier.getGroup());
					}
					else
					{
						window.setSupplier(UniRequest.supplier);
						 window.setDetails(
					                UniRequest.supplier.getName(),
					                UniRequest.supplier.getMobile(),
					                UniRequest.supplier.getTelephone(),
					                UniRequest.supplier.getFax(),
					                UniRequest.supplier.getAddress(),
					                UniRequest.supplier.getCity(),
					                UniRequest.supplier.getGroup());
					}

				}
			});
			
			  if(data2!=null){
				  obj = new JSONObject(data2);
				  JSONArray table2 = obj.getJSONArray("Table");
					final JSONObject dataJson = table2.getJSONObject(0);
					final double[] data;
					final double[] Salary;
					// Both arrays hold twelve monthly values, and index i comes from keys with
					// suffix i+1. For example, data[0] is "Scm2_1" and Salary[11] is "Scm1_12". A
					// missing or non-numeric key throws JSONException and shows the error dialog.
					data = new double[12];
					Salary = new double[12];
					for (int i = 0; i < 12; i++)
					{
						data[i] =  dataJson.getDouble("Scm2_"+(i+1));
						Salary[i] =  dataJson.getDouble("Scm1_"+(i+1));
					}
			  	        publishProgress(new Runnable() {
					@Override
					public void run() {
						if(dialog != null)
						{							
				  	        dialog.updateGraph(data,Salary);
						}
						else
						{
							 window.updateGraph(data,Salary);
						}
					}
				});

			  	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		}
	
	}
	
	public boolean isRunning() {
		return this.running;
	}
	@Override
	protected void onPreExecute () {
		this.running = true;
		showLoadingDialog();
	}
	 @Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

}
