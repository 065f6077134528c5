/*
 * Loads departments for the procurement screen and hands the list to a ProcurementFragment, or to
 * a ProcurementWindowDialog when there is no fragment. It then fills a DepartmentListAdapter and
 * starts a SuppliersLoadTaskProcurement. doInBackground posts the request with IsTop false and
 * passes a successful reply to postDataBackgroundHandleResult. onPostExecute chains the supplier
 * load. No loading dialog is shown; only the running flag marks the task as active.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.fragments.ProcurementFragment;
import com.talrilix.objects.Department;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentLoadTaskProcurement extends ListAsyncTaskNew {

	DepartmentListAdapter adapter = null;
	/**
	 * Created in onPostExecute together with suppliersAdapter, replacing any task from an earlier
	 * run.
	 */
	private SuppliersLoadTaskProcurement suppliersLoadTask = null;
	private SuppliersListAdapter suppliersAdapter = null;
	private boolean running = false;
	private ProcurementFragment fragment;
	private ProcurementWindowDialog my_dialog;

	/**
	 * At least one of fragment and my_dialog must be non-null. Otherwise a successful parse throws
	 * NullPointerException when handing over the departments.
	 */
	public DepartmentLoadTaskProcurement(Context context, DepartmentListAdapter adapter, ProcurementWindowDialog my_dialog, 
	            ProcurementFragment fragment) {
		super(context);
		this.adapter = adapter;
		this.my_dialog = my_dialog;
		this.fragment = fragment;
	}

	private String doInBackground(String... params) {
		UniRequest req = new UniRequest("/Erp/Dep/Ind_Dep.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("IsTop", "false");
		if (params != null && params.length > 0) {
			req.addLine("q", params[0]);
		}
		try {
			String string = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(string);
			return string;
		} catch (Exception e) {
			
			e.printStackTrace();
			// A failed request skips the handler and returns null, but onPostExecute still starts
			// the supplier load.
			logAndShowError(context, e);
		}
		return null;

	}

	@Override
	protected void onPreExecute() {
		this.running = true;

	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs after every department load, successful or not, so suppliers are fetched even when
		// the department request failed. The supplier task receives an empty parameter array.
		suppliersAdapter = new SuppliersListAdapter(context,
				R.layout.row_supplier_list,null);
		suppliersLoadTask= new SuppliersLoadTaskProcurement(context,
				suppliersAdapter,my_dialog,fragment);
		suppliersLoadTask.execute(new String[0]);
		// running turns false once the supplier task has been launched, not when that task
		// finishes.
		running = false;

	}

	private void postDataBackgroundHandleResult(String result) {
		super.handleResult(result);
		if (result != null) {
			try {

				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("Table");

				final ArrayList<Department> departments = new ArrayList<Department>();
				int count = jsonArray.length();

				for (int i = 0; i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					departments.add(new Department(item));
				}
				// The fragment takes the list when there is one; otherwise the dialog does. This
				// handover happens directly in this method, before the adapter update queued
				// below.
				if (fragment!= null)
					fragment.setDepartments(departments);
				else
					my_dialog.setDepartments(departments);
				// Checked after the handover, so a missing HasMoreRows leaves the fragment or
				// dialog holding the departments while the adapter receives none and the error
				// dialog is shown.
				final boolean hasMoreRows = json.getBoolean("HasMoreRows");
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						adapter.addItems(departments);
						adapter.setHasMoreRows(hasMoreRows);

					}
				} });
			} catch (JSONException e) {
				e.printStackTrace();
				publishProgress(new Runnable[] { new Runnable() {
					@Override
					public void run() {
						new ExceptionDialog(context,
								context.getString(R.string.error_parsing),
								context.getString(R.string.post_error)).show();
					}
				} });

			}
		} else {

			publishProgress(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getResources()
							.getString(R.string.error_parsing), context
							.getString(R.string.post_error)).show();
				}
			} });
		}

	}

	@Override
	protected final void handleResult(Object object) {
		String result = (String) object;
		postDataBackgroundHandleResult(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class selects the String overload. A non-String argument
		// throws ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	public void setLastItem(Object lastStore) {
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}

}
