/*
 * Loads one page of products from the server on a background thread and appends it to whichever
 * product adapter was supplied, recycler or classic. doInBackground builds a UniRequest whose
 * endpoint and fields depend on the static UniRequest mode and flags, the order parameters and the
 * positional String parameters. It posts the request and passes the JSON text to
 * postDataBackgroundHandleResult. That method parses the products off the UI thread and passes
 * publishProgress a Runnable that adds them and recalculates the owning dialog or fragment. A
 * product given through setLastItem turns the next run into a continuation page and is cleared
 * after each parse.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsLoadTask extends ListAsyncTaskNew {
	ProductListAdapter adapter = null;
	/**
	 * Paging cursor: when set, the request sends this product's code and sort-column value so the
	 * server continues after it.
	 */
	private Product last_product = null;
	private OrderDetailParams order_params  = null;
	/**
	 * Written by setRunnning and the lifecycle callbacks; isRunning reads the AsyncTask status
	 * instead of this field.
	 */
	boolean running = true;
	/**
	 * Set at the start of doInBackground and read again while parsing, to skip the Params block
	 * for this response type.
	 */
	private boolean docType416 = false;
	ProductsDialog parent;
    private boolean showLoadingDialog;
    @SuppressLint("StaticFieldLeak")
    Fragment fragment;
    ProductListRecyclerAdapter listRecyclerAdapter;
    /**
     * Sort column sent with the request and later passed to the adapter, so the adapter's sort
     * matches the order the server used.
     */
    String choosenSort;

	public ProductsLoadTask(Context context, ProductListAdapter adapter,
                            OrderDetailParams order_params, ProductsDialog parent, boolean showLoadingDialog, Fragment fragment, ProductListRecyclerAdapter listRecyclerAdapter) {
		super(context);
		this.adapter = adapter;
		this.order_params = order_params;
		this.parent = parent;
        this.showLoadingDialog = showLoadingDialog;
        this.fragment = fragment;
        this.listRecyclerAdapter = listRecyclerAdapter;
        setRunnning(true);
	}

    /**
     * Gives the page size sent as TableRows: 20, unless the stored quantity is higher. For a
     * stored 22 the loop checks 22 and saves 23, checks 23 and saves 24, then finds 24 divisible
     * by 3 and returns 24. One of any three consecutive numbers is a multiple of 3, so the loop
     * always breaks. A stored 10 still yields 20 and is left unchanged.
     */
    private int tableRows() {
        int increment = 20;

        int tableRows = increment;
        if (AppPref.getProductsQuantity() > increment) {
            // round the stored quantity up to a multiple of 3 and save it back
            for (int i = 0; i < 3; i++) {
                if (AppPref.getProductsQuantity() % 3 == 0) {
                    tableRows = AppPref.getProductsQuantity();
                    break;
                }
                AppPref.setProductsQuantity(AppPref.getProductsQuantity() + 1);
            }
        }

        return tableRows;
    }

	private String doInBackground(String... parms) {
        // Mode 8 selects the document type 416 request; every other mode uses the generic request
        // in the else branch.
        docType416 = UniRequest.mode == 8;

        // The first positional parameter wins; with no parameters the saved sort from AppPref is
        // used.
        choosenSort = parms.length != 0 ? parms[0] : AppPref.getSort();

		UniRequest req;
        if (docType416) {
            req = new UniRequest(UniRequest.workWithModels ? "Erp/Models_Doc.aspx" : "Erp/Doc416/Prt.aspx", "table");
            req.addLine("MhrComp", UniRequest.params.getMhrComp());
            req.addLine("DocType", "416");
            req.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            req.addLine("LogC", UniRequest.LogC);
            req.addLine("Lk", UniRequest.LkC);
            req.addLine("MhrC", order_params.getMhrC());
            req.addLine("DateDoc", order_params.getDateDoc());
            req.addLine("Company", UniRequest.branch.getC());
            req.addLine("UserC", UniRequest.UserC);
            req.addLine("SwSQL", UniRequest.SwSQL);
            req.addLine("StoreC", order_params.getStoreC());
        }
        else {
            req = new UniRequest(UniRequest.workWithModels ? "Erp/Models_Doc.aspx" : "Erp/Prt.aspx", "table");
            req.addLine("Lk", UniRequest.LkC);
            req.addLine("SwSQL", UniRequest.SwSQL);
            req.addLine("UserC", UniRequest.UserC);
            req.addLine("Company", UniRequest.branch.getC());
            req.addLine("Prt_Company", UniRequest.branch.getPrt_company());
            // Sends "0" when no customer is selected.
            req.addLine("idxC", UniRequest.customer != null ? UniRequest.customer.getCode() : "0");
            // Maps the mode to a document type, for example mode 10 to 652, mode 5 to 671 and mode
            // 9 to 470; any other mode, such as 3, gets 616.
            int docType;
            if (UniRequest.mode == 10) {
                docType = 652;
            } else if(UniRequest.mode == 5) {
                docType = 671;
            } else if (UniRequest.mode == 9) {
                docType = 470;
            } else {
                docType = 616;
            }
            req.addLine("DocType", docType +"");
            req.addLine("MhrC", order_params.getMhrC());
            req.addLine("MhrMin", order_params.getMhrMin() != null ? order_params.getMhrMin() : "0");
            req.addLine("StoreC", order_params.getStoreC());
            req.addLine("MhrComp", order_params.getMhrComp());
            req.addLine("DateDoc", order_params.getDateDoc());
            if (order_params.getProjectCode() != null)
                req.addLine("IdxProj", order_params.getProjectCode());
        }
		req.addLine("TableRows", tableRows() + "");
        if(order_params.getMhrBuyLast() != null)
		    req.addLine("MhrBuyLast",order_params.getMhrBuyLast());

        Log.w("atf","Lk"+UniRequest.LkC);
        Log.w("atf","SwSQL"+UniRequest.SwSQL);
        Log.w("atf","UserC"+UniRequest.UserC);
        Log.w("atf","Company"+UniRequest.branch.getC());
        Log.w("atf","Prt_Company"+UniRequest.branch.getPrt_company());
        Log.w("atf","idxC"+(UniRequest.customer != null ? UniRequest.customer.getCode() : ""));
        Log.w("atf","DocType616");
        Log.w("atf","MhrC"+order_params.getMhrC());
        Log.w("atf","MhrMin"+order_params.getMhrMin());
        Log.w("atf","StoreC"+order_params.getStoreC());
        Log.w("atf","MhrComp"+order_params.getMhrComp());
        Log.w("atf","DateDoc"+order_params.getDateDoc());
        Log.w("atf","IdxProj"+order_params.getProjectCode());
        Log.w("atf","MhrBuyLast"+order_params.getMhrBuyLast());


		// With more than one parameter the slots are read by position: 0 Sort, 1 DepC, 2 Prt_GrpC,
		// 3 SwListType, 4 q, 5 SupplierC, 6 SwLinkedItems, 7 IsSortDesc and 8 Prt_GrpTtC. A null
		// slot is skipped. A single parameter goes to the else branch and is sent as Sort.
		if (parms.length > 1) {

			if (parms[0] != null)
				req.addLine("Sort", parms[0]);
			// DepC needs at least three slots because parms[2] is read inside. Prt_GrpC depends on
			// DepC, and Prt_GrpTtC depends on both and also needs exactly nine parameters.
			if (parms.length > 2 && parms[1] != null ) {
                req.addLine("DepC", parms[1]);
                if (parms[2] != null) {
                    req.addLine("Prt_GrpC", parms[2]);
                    if (parms.length == 9 && parms[8] != null)
                        req.addLine("Prt_GrpTtC", parms[8]);
                }
            }
			if (parms.length > 3 && parms[3] != null)
				req.addLine("SwListType", parms[3]);
			if (parms.length > 4 && parms[4] != null)
				req.addLine("q", parms[4]);

			if (parms.length > 5 && parms[5] != null)
				req.addLine("SupplierC", parms[5]);

			if (parms.length > 6 && parms[6] != null)
				req.addLine("SwLinkedItems", parms[6]);
            // Sent only when slot 7 contains "1"; any other value sends no direction at all.
            if (parms.length > 7 && parms[7] != null && parms[7].contains("1")) {
                req.addLine("IsSortDesc", parms[7]);
            }
		} else
			req.addLine("Sort", choosenSort);

        // Precondition for a continuation page: parms[0] must be present and non-null, because it
        // is read here without a length check to pick the cursor column. For example, sort
        // "Balance" with a last balance of 12.6 sends SortValue "13" through the %.0f format.
        if(last_product != null) {
            req.addLine("lastC", last_product.getCode());

            String sort_value = null;
            boolean knownSort = true;

            if (parms[0].trim().compareToIgnoreCase("BarKod") == 0)
                sort_value = last_product.getBar_code();
            else if (parms[0].trim().compareToIgnoreCase("Nm") == 0)
                sort_value = last_product.getName();
            else if (parms[0].trim().compareToIgnoreCase("Balance") == 0)
                sort_value = String.format("%.0f", last_product.getBalance());
            else if (parms[0].trim().compareToIgnoreCase("Mhr") == 0)
                sort_value = last_product.getMhr();
            else if (parms[0].trim().compareToIgnoreCase("C") == 0)
                sort_value = last_product.getCode();
            else if ("DepKod".equalsIgnoreCase(parms[0]))
                sort_value = String.valueOf(last_product.getDepartementCode());
            else if ("GrpKod".equalsIgnoreCase(parms[0]))
                sort_value = String.valueOf(last_product.getGroupCode());
            else
                knownSort = false;

            // only a recognised sort column sends the last product's value
            if (knownSort) {
                // For an unrecognised column only lastC is sent.
                req.addLine("SortValue", sort_value);
            }
        }

		try {
            // The reply is parsed here on the background thread before returning, so onPostExecute
            // only gets the raw text.
            String result = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(result);
            setRunnning(false);
            return result;
		} catch (Exception e) {
			// After a failure the error is reported and control falls through to return null. The
			// success path returns before runProgress is reached.
			setRunnning(false);
			e.printStackTrace();
			logAndShowError(context, e);
		}
		setRunnning(false);
        runProgress(new Runnable() {

            @Override
            public void run() {
                setRunnning(false);
            }
        });
		return null;
	}

	/**
	 * Caution: this runs in background thread! DO NOT TOUCH the UI from here
	 */
	private void postDataBackgroundHandleResult(String str) {
        super.handleResult(str);

		// this method is called from the background thread
		// it must parse the result and prepare everything as object
		// no UI may happen here

		if (str == null) {
            // A null result returns before the try block, so last_product is not cleared on this
            // path.
            showErrorDialog(context);
			return;
		}

		try {
			JSONObject result_json = null;
			result_json = new JSONObject(str);

            // Only the generic, non-model response is read for Params, and its values land in
            // static UniRequest fields shared across the app.
            if(!(UniRequest.workWithModels || docType416)) {
                UniRequest.SwHasum_AllItems = result_json.getJSONObject("Params").getInt("SwHasum_AllItems");
                UniRequest.MaxDocLinesStore = result_json.getJSONObject("Params").getInt("MaxDocLinesStore");
            }

			JSONArray jAr = result_json.getJSONArray("Table");
            final ArrayList<Product> newProductList = new ArrayList<>();

            // The adapter's current last item is the cursor the server continued from. A returned
            // row with the same code, compared case-insensitively, is dropped so it is not listed
            // twice.
            Product last = null;
            if (listRecyclerAdapter != null) {
                last = listRecyclerAdapter.getlastItem();
            } else {
                last = adapter.getlastItem();
            }

            for (int i = 0; i < jAr.length(); i++) {
                JSONObject itm_json = jAr.getJSONObject(i);
                Product prod = new Product(itm_json);
                if (last != null && last.getCode() != null && last.getCode().equalsIgnoreCase(prod.getCode()))
                    continue;
                newProductList.add(prod);
            }
            // HasMoreRows must be present; if it is missing, a JSONException shows the error
            // dialog and no rows are added.
            boolean hasMoreRows = result_json.getBoolean("HasMoreRows");
            if (listRecyclerAdapter != null) {
                listRecyclerAdapter.setHasMoreRows(hasMoreRows);
            } else {
                adapter.setHasMoreRows(hasMoreRows);
            }

            // The adapter and recalculation work is wrapped in a Runnable for publishProgress,
            // which AsyncTask delivers to onProgressUpdate on the UI thread.
            publishProgress(new Runnable[]{new Runnable() {

                @Override
                public void run() {
                    if (listRecyclerAdapter != null) {
                        listRecyclerAdapter.addItems(newProductList);
                        listRecyclerAdapter.setSort(choosenSort);
                        if (fragment == null) {
                            parent.calculate();
                        } else {
                            ((ProductsFragment) fragment).calculate();
                        }
                    } else {
                        adapter.addItems(newProductList);
                        adapter.setSort(choosenSort);
                        if (fragment == null) {
                            parent.calculate();
                        } else {
                            ((ProductsFragment) fragment).calculate();
                        }
                    }

                    running = false;
                    setRunnning(false);
				}
			}});
		} catch (JSONException e) {
			e.printStackTrace();
            showErrorDialog(context);
		} finally {
			// Runs whether parsing succeeds or throws, so each cursor is used for one request
			// only.
			last_product = null;
		}
	}

	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}

	/**
	 * Runs from onPostExecute; the loading dialog is dismissed only if onPreExecute showed it
	 * under the same flag.
	 */
	protected void finishLoading(String result) {
        super.onPostExecute(result);
		running = false;
        setRunnning(false);
        if (showLoadingDialog)
            dismissLoadingDialog();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf into String[] throws ArrayStoreException if any element is not a String,
		// so execute must be given strings; nulls are allowed.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		finishLoading((String) result);
	}

	@Override
	protected void onPreExecute() {
		running = true;
		if (showLoadingDialog)
			showLoadingDialog();
	}

	@Override
	public void setLastItem(Object item) {
		// Must be called before execute to request the next page; the item must be a Product.
		last_product = (Product) item;
	}

    public void setRunnning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        // Reports true while the task is PENDING or RUNNING, whatever the running field holds.
        AsyncTask.Status status = getStatus();
        synchronized(ProductsLoadTask.class) {
            return status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING;
        }
    }
}
