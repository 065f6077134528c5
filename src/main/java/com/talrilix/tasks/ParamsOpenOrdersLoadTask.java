/*
 * Looks up the open orders for one product through the Prt endpoint and forwards them to a
 * product-details fragment or to a product list adapter. setLastItem must supply the product
 * before execute, and the request pairs that product's code with the current customer's code. Each
 * "Table" row becomes an OpenOrder. A single Runnable sent through publishProgress then reports
 * whether exactly one order exists, several exist or none exist. A WaitDialog is created and shown
 * in onPreExecute and dismissed in onPostExecute, and running marks the span between them.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.adapters.OpenOrdersListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.ConfirmationWithTableDialog;
import com.talrilix.dialogs.ConfirmationWithTableDialog.OpenOrder;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task that loads the open orders of a product.
 * 
 * */
public class ParamsOpenOrdersLoadTask extends ListAsyncTaskNew{
	/**
	 * Created in onPreExecute, so onPostExecute depends on that hook having run first.
	 */
	private WaitDialog loading;
	List<OpenOrder> openOrders;
	private JSONArray product_list;
	private boolean running = false;
	Product last_product = null;
	private ConfirmationWithTableDialog window = null;
	private OpenOrdersListAdapter adapter;
	/**
	 * Selects the receiver: true routes results to dialog, false to listRecyclerAdapter.
	 */
	boolean isFromDetails;
	ProductListRecyclerAdapter listRecyclerAdapter;
	
    ProductsDetailsFragment dialog;
	
	/**
	 * Passed through unchanged to listRecyclerAdapter.proceed.
	 */
	boolean bottomLLcliked;
	
	

	public ParamsOpenOrdersLoadTask(final Context context, final ConfirmationWithTableDialog window,final OpenOrdersListAdapter adapter,ProductListRecyclerAdapter listRecyclerAdapter,boolean isFromDetails,ProductsDetailsFragment dialog,boolean bottomLLcliked) {
		super(context);
		this.window = window;
		this.adapter = adapter;
		this.isFromDetails = isFromDetails;
		this.listRecyclerAdapter=listRecyclerAdapter;
		this.dialog=dialog;
		this.bottomLLcliked=bottomLLcliked;
	}
	
	
	/**
	 * Leaves listRecyclerAdapter null. With isFromDetails false, the orders are then parsed but no
	 * receiver is notified unless dialog is set and no rows came back.
	 */
	public ParamsOpenOrdersLoadTask(final Context context, final ConfirmationWithTableDialog window,final OpenOrdersListAdapter adapter,boolean isFromDetails,ProductsDetailsFragment dialog,boolean bottomLLcliked) {
		super(context);
		this.window = window;
		this.adapter = adapter;
		this.isFromDetails = isFromDetails;
		this.dialog=dialog;
		this.bottomLLcliked=bottomLLcliked;
	}

	/**
	 * Always returns null, so onPostExecute receives null whatever the server sent. The response
	 * is used only inside postDataBackgroundHandleResult.
	 */
	private String loadOpenOrders() {
		
		final UniRequest list_request = new UniRequest("/Erp/Prt.aspx", "TableStore");
		list_request.addLine("Lk", UniRequest.LkC);
		list_request.addLine("SwSQL", UniRequest.SwSQL);
		list_request.addLine("UserC", UniRequest.UserC);
		list_request.addLine("Company", UniRequest.branch.getC());
		// last_product must be set by setLastItem beforehand; if it is null, the call throws here
		// and the exception is passed to logAndShowError.
		list_request.addLine("PrtC", last_product.getCode());
		// When no customer is selected, the literal "0" is sent as the customer code.
		list_request.addLine("idxC", UniRequest.customer!=null?UniRequest.customer.getCode():"0");
		
		try {
			String result = PostRequest.executeRequestAsStringResult(list_request);
            new StringBuilder("JSON = ").append(result);
			postDataBackgroundHandleResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}
	
	private void onPostExecute(String result) {
		super.onPostExecute(result);
		this.running = false;
		loading.dismiss();
	}
	
	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		try {
			final JSONObject jsonObject = new JSONObject(result);
			product_list = jsonObject.getJSONArray("Table");

            try {
                Runnable[] r;
                // Captured into a final local because the Runnable may run after the finally block
                // has cleared last_product.
                final Product selectedProduct = last_product;
                if(product_list!=null && product_list.length()>0){
                    openOrders = new ArrayList<OpenOrder>();
                    for (int i=0;i<product_list.length();i++){

                        // Any row missing Doc, Store, DateDoc or Cmt throws inside the inner try.
                        // That try only logs the message, so no Runnable is published and no error
                        // dialog appears.
                        OpenOrder openOrder = new OpenOrder(product_list.getJSONObject(i).getLong("Doc"), product_list.getJSONObject(i).getString("Store"),product_list.getJSONObject(i).getString("DateDoc"),product_list.getJSONObject(i).getDouble("Cmt"));
                        openOrders.add(openOrder);
                    }
                    r = new Runnable[] {new Runnable() {
                        @Override
                        public void run() {
                            if (isFromDetails) {

                                // The boolean argument is true only when exactly one order exists:
                                // 3 orders pass false, 1 order passes true, and the whole list is
                                // passed either way.
                                if (openOrders.size() > 1) {

                                    if (dialog != null) {
                                        dialog.proceedAfterTask(null, false, openOrders);
                                    }

                                } else if (openOrders.size() > 0) {
                                    if (dialog != null) {
                                        dialog.proceedAfterTask(null, true, openOrders);
                                    }
                                }

                            } else {
                                Product product = selectedProduct;
                                if (openOrders.size() > 1) {
                                    if (listRecyclerAdapter != null)
                                        listRecyclerAdapter.proceed(product, false, bottomLLcliked, openOrders);

                                } else if (openOrders.size() > 0) {

                                    if (listRecyclerAdapter != null)
                                        listRecyclerAdapter.proceed(product, true, bottomLLcliked, openOrders);

                                }

                            }
                        }
                    } };

                }
                else{
                    // With no rows, the dialog gets a null list, while the adapter gets the
                    // openOrders field. That field is assigned only when rows exist, so it is null
                    // on a task that found none.
                    r = new Runnable[] {new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.proceedAfterTask(null, false, null);
                            } else if (listRecyclerAdapter != null) {

                                listRecyclerAdapter.proceed(null, false, bottomLLcliked, openOrders);
                            }

                        }
                    } };
                }
                publishProgress(r);
            } catch (Exception e) {
                Log.i("ParamsOpenOrder..",e.getMessage());
            }
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			// Cleared after every response, whether parsing succeeded or failed.
			last_product = null;
		}
	}

	@Override
	protected final void handleResultObject(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadOpenOrders();
	}


	public boolean isRunning() {
		return running;
	}


	@Override
	protected void onPreExecute() {
		running = true;
		loading = new WaitDialog(context);
		loading.show();
	}


	@Override
	protected void onPostExecute(Object arg0) {
		super.onPostExecute((String) arg0);
		this.running = false;
		loading.dismiss();
	}


	@Override
	public void setLastItem(Object item) {
		this.last_product = (Product) item;
	}

}
