/*
 * Fetches the items of one model from the Models_Doc endpoint and hands them to the
 * product-details view that started the task. The request is posted in the background, and the
 * JSON "Table" array is turned into ModelItem objects. A Runnable passed to publishProgress then
 * delivers the list to the fragment, or to the dialog window when no fragment was given. A loading
 * dialog is shown in onPreExecute and dismissed in onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.dialogs.ProductDetailsDialog;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.objects.ModelItem;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelItemsLoadTask extends BaseAsyncTask {
	ProductDetailsDialog window = null;
	
	ProductsDetailsFragment dialog;

	public ModelItemsLoadTask(final Context context, ProductDetailsDialog window,ProductsDetailsFragment dialog) {
		super(context);
		this.window = window;
		this.dialog = dialog;
	}
	
	/**
	 * params[0] must be the model code. The session values, such as user, branch, price list and
	 * store, are read from static fields of UniRequest, which must already be filled.
	 */
	private String doInBackground(String... params) {
		final UniRequest get_models_request = new UniRequest(
                "/Erp/Models_Doc.aspx", "item");
		get_models_request.addLine("Lk", UniRequest.LkC);
		get_models_request.addLine("SwSQL", UniRequest.SwSQL);
		get_models_request.addLine("UserC", UniRequest.UserC);
		get_models_request.addLine("Company", UniRequest.branch.getC());
		get_models_request.addLine("MhrC",  UniRequest.params.getMhrC());
		get_models_request.addLine("DocType", "616");
		Date dt = new Date();
		// A fixed English locale keeps this month-first date format from varying with the device
		// locale.
		get_models_request.addLine("DateDoc", new SimpleDateFormat("MM/dd/yyyy", new Locale("en")).format(dt));
		get_models_request.addLine("ModelC", params[0]);
		get_models_request.addLine("StoreC", UniRequest.params.getStoreC());
		try {
            String result = PostRequest.executeRequestAsStringResult(get_models_request);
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
	}
	
	/**
	 * Reached from doInBackground and also through handleResultObject. It returns early after
	 * queuing the update, so showErrorDialog at the end runs only for a null result or a
	 * JSONException.
	 */
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
        JSONObject jsonObject = null;
        if (result != null) {
            try {
                jsonObject = new JSONObject(result);
                JSONArray items_array = jsonObject.getJSONArray("Table");
                ArrayList<ModelItem> items = new ArrayList<ModelItem>();
                for (int i = 0; i < items_array.length(); i++) {
                	ModelItem item = new ModelItem(items_array.getJSONObject(i));
                    items.add(item);
                }
                final ArrayList<ModelItem> list = items;
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                    	// The fragment takes precedence; window is used only when dialog is null.
                    	if(dialog!=null)
                    		dialog.generateModelItems(list);
                    	else {
                    		window.generateModelItems(list);
						}
                        
                    }
                });
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showErrorDialog(context);
	}

	@Override
	protected final void handleResultObject(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf into a String[] throws ArrayStoreException if any argument is neither a
		// String nor null, so execute must be given string arguments.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}



	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}

	@Override
	protected void onPostExecute(Object arg0) {
		super.onPostExecute((String) arg0);
		this.dismissLoadingDialog();
	}
}
