package com.talrilix.tasks;

import android.app.Dialog;
import android.content.Context;

import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.fragments.dialog_fragment.ProcurementStoreSelectDialogFragment;
import com.talrilix.objects.Store;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of stores sorted by name and appends them to a StoreListAdapter. It can drop one
 * given store and can ask the server for the full store list. The second constructor sets both
 * options, while the first leaves allStoresList false and from_store null. setLastItem supplies
 * the paging cursor, which is cleared after each parse attempt. Parsing and filtering run in
 * doInBackground on the worker thread; only the adapter update goes through publishProgress.
 */
public class StoresLoadTask extends ListAsyncTaskNew {
	StoreListAdapter adapter = null;
	private Store last_store = null;
	private boolean running = false;
	private boolean allStoresList = false;
	ProcurementStoreSelectDialogFragment storeSelectFragment;
	Dialog dialog;
	private Store from_store;

	public StoresLoadTask(Context context, StoreListAdapter adapter, ProcurementStoreSelectDialogFragment storeSelectFragment,Dialog dialog) {
		super(context);
		this.adapter = adapter;
		this.storeSelectFragment = storeSelectFragment;
		this.dialog = dialog;
	}
	public StoresLoadTask(Context context, StoreListAdapter adapter, ProcurementStoreSelectDialogFragment storeSelectFragment,Dialog dialog,
						  boolean allStoresList, Store from_store) {
		super(context);
		this.adapter = adapter;
		this.storeSelectFragment = storeSelectFragment;
		this.dialog = dialog;
		this.allStoresList = allStoresList;
		this.from_store = from_store;
	}

	private String doInBackground(String... params) {

		UniRequest uniRequest = new UniRequest("/Server/Combo/Store.aspx", "table");
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("Sort", "Nm");
		// When allStoresList is set, SwNoSnifUsr=1 is added; otherwise the key is left out
		// entirely.
		if(allStoresList){
			uniRequest.addLine("SwNoSnifUsr", "1");
		}
		if (params != null && params.length > 0)
			uniRequest.addLine("q", params[0]);
		// The cursor is the last store's code, plus its name as SortValue to match Sort=Nm.
		if (last_store != null) {
			uniRequest.addLine("lastC", last_store.getCode());
			uniRequest.addLine("SortValue", last_store.getName());
		}
		try {
			String result = PostRequest.executeRequestAsStringResult(uniRequest);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(this.context,e);
			return null;
		}
	}


	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;
	}

	private void postDataBackgroundHandleResult(final String result) {
		super.handleResult(result);
		// A null reply returns before the try, so last_store stays set for the next run.
		if (result == null) {
			showErrorDialog(this.context);
			return;
		}
		try {
			ArrayList<Store> aList = new ArrayList<Store>();
			JSONObject jSon = new JSONObject(result);
			JSONArray table = jSon.getJSONArray("Table");
			for (int i = 0; i < table.length(); i++) {
				JSONObject obj = table.getJSONObject(i);
				Store s = new Store(obj);
				// A row whose code equals from_store's code is skipped: with a from_store code of
				// "3", a page of codes 1, 3 and 7 adds only 1 and 7. Each row's code must be
				// non-null. HasMoreRows still reflects the server's page, so a filtered page can
				// be shorter than the one the server sent.
				if(from_store==null ||(!s.getCode().equals(from_store.getCode())))
					aList.add(s);
			}
			final ArrayList<Store> list = aList;
			final boolean hasMoreRows = jSon.getBoolean("HasMoreRows");
			publishProgress(new Runnable() {
				@Override
				public void run() {
					// The adapter gets 1 when a store-select fragment or a dialog was supplied,
					// and 0 only when both are null.
					if(storeSelectFragment!=null || dialog!=null)
						adapter.addItems(list, 1);
					else
						adapter.addItems(list, 0);
					adapter.setHasMoreRows(hasMoreRows);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(context);
		} finally {
			// Clearing the cursor makes the next run start from the first page unless setLastItem
			// is called again.
			last_store = null;
		}

	}

	@Override
	protected final void handleResult(Object o) {
		postDataBackgroundHandleResult((String) o);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void setLastItem(Object lastItem) {
		// Non-Store objects throw ClassCastException; null clears the cursor.
		last_store = (Store) lastItem;
	}

	@Override
	protected void onPostExecute(Object strings) { super.onPostExecute((String)strings); dismissLoadingDialog(); running = false; }

	@Override
	protected void onPreExecute() { running = true; showLoadingDialog(); }
}
