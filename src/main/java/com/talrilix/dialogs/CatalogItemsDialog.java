/*
 * Shows catalog items in a grid and loads them with CatalogLoadTask, which gets eight filter
 * strings in a fixed order: sort, department, category, archive flag, procurement flag, search
 * text, balance model id and customer code. The constructor finds the views, but the adapter,
 * first load task, search handler and most listeners are created only in onShow, so filter and
 * search callbacks depend on onShow having run. A customer saved in CatalogCustomerDataSource
 * decides whether the customer sign is shown, and when it exists its code goes into the loads.
 * Child dialogs report back through onDismiss, setParameters and setCategory, which usually cancel
 * the current task, clear the adapter and start a new load.
 */
package com.talrilix.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.CatalogItemsListAdapter;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.tasks.CatalogLoadTask;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.util.HashMap;

public class CatalogItemsDialog extends ComaxDialog implements DialogInterface.OnDismissListener, android.content.DialogInterface.OnShowListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, DialogParametersReciver, OnSetCategoryListener {
	private SearchView search = null;
	private GridView list = null;
	Spinner sortBy = null;
	private TextView limitBy = null;
	private View filter = null;
	protected CatalogItemsListAdapter listAdapter = null;
	protected CatalogLoadTask loadTask = null;
	private boolean showTable = true;
	private Button listSwitch = null;
	private Button gridSwitch = null;
	/**
	 * The first load argument, which the sort spinner sets to "BarKod" (position 0) or "Nm"
	 * (position 1).
	 */
	String sort = "BarKod";
	/**
	 * A null category means no group limit; setCategory sets it and clears it.
	 */
	Long category = null;
	String department = null;
	boolean archive = false;
	boolean blockForProcurement = false;
	protected String searchText = "";
	/**
	 * Only the length of this name is checked: when it is non-empty, balance_model_id is sent, and
	 * when it is empty the load gets "".
	 */
	String balance_model = "";
	long balance_model_id;
	/**
	 * An empty code means loads send "" for the customer argument.
	 */
	String customer_C = "";
    private String customer_name = "";
	/**
	 * Created in onShow and used to delay searches, so query callbacks must not run before the
	 * dialog is shown.
	 */
	private Handler search_handler = null;
	/**
	 * Posted one second after a search change. It cancels any running load, then clears the
	 * adapter so the results start from an empty list.
	 */
	private Runnable start_search = new Runnable() {
		public void run() {
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogLoadTask(context, listAdapter, CatalogItemsDialog.this, null);
			// Example: archive on, procurement off, no balance model and customer "42" produce
			// (sort, department, category, "1", "0", searchText, "", "42").
			loadTask.execute(sort, department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
		}
	};
	private FloatingActionButton scanButton;
	private MainActivity parentActivity;
    private LinearLayout customerSignLayout;
    private TextView customerSignTV;

	/**
	 * Refreshes the main menu indicator, then shows or hides the sign depending on whether any
	 * customer is stored.
	 */
	private void checkCatalogCustomer(){
        ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();

        if(CatalogCustomerDataSource.getInstance().count() > 0) showSign(true); else showSign(false);
    }

    /**
     * Keeps at most one stored customer by deleting any existing rows before inserting the new one
     * with the current branch code. The customer code must parse as a long. No reload happens
     * here.
     */
    final void saveCustomer(Customer customer){
        if(CatalogCustomerDataSource.getInstance().count() > 0) CatalogCustomerDataSource.getInstance().deleteAll();

        CatalogCustomerEntity custSelected = new CatalogCustomerEntity();
        custSelected.setCustomerC(Long.parseLong(customer.getCode()));
        custSelected.setCustomerName(customer.getName());
        custSelected.setBranchC(UniRequest.branch.getC());
        CatalogCustomerDataSource.getInstance().insertOrReplace(custSelected);
        showSign(true);
    }

    /**
     * Callers pass true only after counting a stored customer or inserting one, because the name
     * is read from the first loaded entry.
     */
    private void showSign(boolean show){
        if(show){
            customerSignLayout.setVisibility(View.VISIBLE);
            customerSignTV.setText(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerName());
        }else{
            customerSignLayout.setVisibility(View.GONE);
            customerSignTV.setText("");
        }
    }

	/**
	 * The filter view and limit label get their click handlers in onShow, not here.
	 */
	public CatalogItemsDialog(Context context, MainContentFragment parent) {
		super(context, R.layout.dialog_catalog_items);
		setLeftTopMargins(327, 12);
		search = (SearchView) findViewById(R.id.search);
		list = (GridView) findViewById(R.id.catalogItemsListView);
		sortBy = (Spinner) findViewById(R.id.sortCombo);
		limitBy = (TextView) findViewById(R.id.limitByText);
		filter = findViewById(R.id.filter);
		customerSignLayout = (LinearLayout)findViewById(R.id.customerSign);
		customerSignTV = (TextView)findViewById(R.id.customerSignText);

		scanButton = (FloatingActionButton)findViewById(R.id.scanItem);

		// The icon font is applied to the list and grid toggle buttons so their text shows as
		// glyphs.
		Typeface type = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

		//click
		listSwitch = (Button) findViewById(R.id.toogleList);
		listSwitch.setTypeface(type);
		gridSwitch = (Button) findViewById(R.id.toogleGrid);
		gridSwitch.setTypeface(type);

		listSwitch.setOnClickListener(this);
		gridSwitch.setOnClickListener(this);
		scanButton.setOnClickListener(this);

		// This cast requires the current activity to be a MainActivity when the dialog is built;
		// scan clicks call back into it.
		parentActivity = (MainActivity)ComaxApplication.getInstance().getCurrentActivity();

		// getIdentifier returns 0 if the framework has no view by that name, and then the lookup
		// gives null, which is why the null check follows.
		int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}
		// onDismiss reacts only to child dialog types, so dismissing this dialog matches neither
		// of its branches.
		setOnShowListener(CatalogItemsDialog.this);
		setOnDismissListener(CatalogItemsDialog.this);
	}

	/**
	 * Submitting with true sends a non-blank value through onQueryTextSubmit, so a scanned code
	 * goes through the same login check and delayed search as typed input.
	 */
	public void SetBarcodeValue(String value){
		search.setQuery(value, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toogleList:
				CatalogItemsListAdapter.switchToGrid = false;
				list.setNumColumns(1);
				list.setVerticalSpacing(0);
				list.setHorizontalSpacing(0);
				break;
			case R.id.toogleGrid:
				CatalogItemsListAdapter.switchToGrid = true;
				list.setNumColumns(3);
				list.setVerticalSpacing(5);
				list.setHorizontalSpacing(5);
				break;
			case R.id.filter:
				// The funnel dialog gets the current filter values and this dialog, which
				// implements DialogParametersReciver. Its dismissal comes back to onDismiss.
				CatalogFunnelDialog dg2 = new CatalogFunnelDialog(getContext(), this, archive, blockForProcurement, balance_model, balance_model_id, customer_name);
				dg2.setOnDismissListener(this);
				dg2.show();
				break;
			case R.id.limitByText:
				// Receives this dialog, which implements OnSetCategoryListener through
				// setCategory.
				DepartmentAndCategorySelectDialog cd = new DepartmentAndCategorySelectDialog(getContext(), this, null);
				cd.show();
				break;
			case R.id.scanItem:
				// Registers this dialog with the activity and records the camera origin before
				// starting capture with request code 1. SetBarcodeValue is the way a scanned value
				// is put back into the search.
				parentActivity.checkDialog(this);
				ComaxApplication.getInstance().setCameraFromDialog("catalogItemsDialog");
				Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
				ComaxApplication.getInstance().getCurrentActivity().startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof CatalogFunnelDialog) {
			ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();

			Customer customer = ((CatalogFunnelDialog)dialog).getSelectedCustomer();
			if (customer != null) saveCustomer(customer);
			else checkIfCustomerExist();
		}else if(dialog instanceof CatalogDetailsDialog){
			// After the details dialog, a reload happens only when a customer is stored, and it
			// passes only that customer's code, like the first load in onShow.
			if(CatalogCustomerDataSource.getInstance().count() > 0){
				if (loadTask != null) loadTask.cancel(true);
				listAdapter.clear();
				loadTask = new CatalogLoadTask(context, listAdapter, this, null);
				loadTask.execute(String.valueOf(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC()));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		listAdapter.getItem(position);
		// Takes a snapshot of the filters with the same values the loads use, except the customer
		// code.
		HashMap<String, String> filterhashMap = new HashMap<String, String>();
		filterhashMap.put("sort", sort);
		filterhashMap.put("archive", archive ? "1" : "0");
		filterhashMap.put("procurement", blockForProcurement ? "1" : "0");
		filterhashMap.put("department", department);
		// A missing category is stored as a null value, not as text.
		filterhashMap.put("category", category != null ? category.toString() : null);
		filterhashMap.put("search", searchText);
		filterhashMap.put("balance_model_id", balance_model.length() > 0 ? String.valueOf(balance_model_id) : "");
		// The details dialog gets showTable true only while a customer is stored.
		showTable = CatalogCustomerDataSource.getInstance().count() > 0 ? true : false;
		CatalogDetailsDialog dialog = new CatalogDetailsDialog(
				getContext(), R.layout.catalog_items_dialog,
				(CatalogItem) listAdapter.getItem(position), filterhashMap, showTable,this);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public boolean onQueryTextChange(String arg0) {
		// Comparing trimmed text means adding a trailing space schedules nothing, while the stored
		// text keeps its spaces. Removing the pending runnable before posting it again means quick
		// typing of "abc" starts one load, one second after the last key.
		if (searchText.trim().compareTo(arg0.trim()) != 0) {
			searchText = arg0;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000L);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		// Without a login or a branch, the user sees a toast, LoginActivity starts and the hosting
		// activity finishes; this cast requires the context to be an Activity.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity)context).finish();
			return false;
		}
		// A submit uses the same one-second delay as typing, replacing any search already waiting.
		searchText = arg0;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000L);
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The spinner labels come from R.array.catalog_sorts. Only positions 0 and 1 are handled
		// below, and any other position changes nothing.
		ArrayAdapter<String> arr = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner, context.getResources().getStringArray(R.array.catalog_sorts));
		sortBy.setAdapter(arr);
		sortBy.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (sortBy.getSelectedItemPosition()) {
					case 0:
						// A new load starts only when the sort actually changes and no load is
						// running. The sort field is updated only together with that load. This relies on loadTask
						// having been assigned further down in onShow.
						if (sort.compareToIgnoreCase("BarKod") != 0 && !loadTask.isRunning()) {
							loadTask = new CatalogLoadTask(getContext(), listAdapter, CatalogItemsDialog.this, null);
							listAdapter.clear();
							loadTask.execute("BarKod", department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
							sort = "BarKod";
						}
						break;
					case 1:
						if (sort.compareToIgnoreCase("Nm") != 0 && !loadTask.isRunning()) {
							loadTask = new CatalogLoadTask(getContext(), listAdapter, CatalogItemsDialog.this, null);
							listAdapter.clear();
							loadTask.execute("Nm", department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
							sort = "Nm";
						}
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		limitBy.setOnClickListener(CatalogItemsDialog.this);
		// A new adapter is created on each show, so items from an earlier showing are not kept.
		listAdapter = new CatalogItemsListAdapter(context, R.id.catalog_items_dialog_view, null, false);
		list.setAdapter(listAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with the first visible row at 10, 5 rows visible and 15 in total, 10+5
				// >= 15 so more rows are wanted.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Paging waits for any running load to finish and skips an empty list, so a first
				// load that is still running or has returned nothing never starts a page request.
				if (loadMore && loadTask != null && !loadTask.isRunning() && listAdapter.getCount() > 0) {
					CatalogItem item = listAdapter.getlastItem();
					if (item != null && listAdapter.hasMoreRows()) {
						loadTask = new CatalogLoadTask(context, listAdapter, CatalogItemsDialog.this, null);
						// The last shown item tells the task where the next page starts; every
						// other argument repeats the current filters.
						loadTask.setLastItem(item);
						loadTask.execute(sort, department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
					}
				}
			}
		});
		// A stored customer's code and name are copied into the fields so later filtered loads and
		// the funnel dialog use them. The first load then passes only that code, or no arguments
		// when no customer is stored.
		loadTask = new CatalogLoadTask(context, listAdapter, CatalogItemsDialog.this, null);
		if(CatalogCustomerDataSource.getInstance().count() > 0){
			CatalogCustomerEntity stored = CatalogCustomerDataSource.getInstance().loadAll().get(0);
			customer_C = String.valueOf(stored.getCustomerC());
			customer_name = stored.getCustomerName();
			loadTask.execute(customer_C);
		}else{
			loadTask.execute();
		}

		// Created before the query listener is attached, so any query callback finds the handler
		// ready.
		search_handler = new Handler();
		search.setOnQueryTextListener(CatalogItemsDialog.this);
		list.setOnItemClickListener(this);
		filter.setOnClickListener(CatalogItemsDialog.this);
        // Runs last, after the adapter and first load exist.
        checkCatalogCustomer();
	}

    /**
     * Shows the sign for a stored customer. With none, it hides the sign and reloads the items.
     */
    private void checkIfCustomerExist(){
        if(CatalogCustomerDataSource.getInstance().count() > 0){
            showSign(true);
        }else{
            showSign(false);
            //Empty load items / without customer
            loadItemsWithoutCustomer();
        }
    }

    /**
     * Passes no arguments, unlike the filtered loads, so sort, limits and search text are not
     * sent.
     */
    private void loadItemsWithoutCustomer(){
        if (loadTask != null) loadTask.cancel(true);
        listAdapter.clear();
        loadTask = new CatalogLoadTask(context, listAdapter, CatalogItemsDialog.this, null);
        loadTask.execute();
    }

	@Override
	public void setCategory(Department dep, Group gr, SubGroup sub) {
		// Returns early when both the department and the group match the current selection. A group
		// without a department leaves the previous department in place.
		if (department != null && dep != null && department.equals(dep.getCode()) && !(category == null || gr == null || !category.equals(gr.getCode()))) return;
		// Both fields change before the branch is chosen. A group with no department matches none
		// of the branches below, so the category changes without a reload or a new label.
		if (dep != null) department = dep.getCode();
		if (gr != null) category = gr.getCode();

		// Both null clears every limit and resets the label.
		if (dep == null && gr == null) {
			limitBy.setText(context.getString(R.string.limit_by));
			department = null;
			category = null;
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(), listAdapter, this, null);
			loadTask.execute(sort, null, null, archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
		} else if (dep != null && gr == null) {
			limitBy.setText(context.getString(R.string.limit_by) + "(" + dep.getName() + ")");
			category = null;
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(), listAdapter, this, null);
			loadTask.execute(sort, department, null, archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");

		} else if (dep != null && gr != null) {
			limitBy.setText(context.getString(R.string.limit_by) + "(" + dep.getName() + "/" + gr.getName() + ")");
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(), listAdapter, this, null);
			loadTask.execute(sort, department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
		}
	}

    @Override
    public void setParameters(HashMap<String, ?> map) {
        Log.w("atf", (String) map.get("balance_model"));
        if (archive == (Boolean) map.get("archive") && blockForProcurement == (Boolean) map.get("procurements") && balance_model.equals(map.get("balance_model")) && customer_name.equals(map.get("customer_name"))) return;

        archive = (Boolean) map.get("archive");
        blockForProcurement = (Boolean) map.get("procurements");
        balance_model = (String) map.get("balance_model");
        balance_model_id = (Long) map.get("balance_model_id");
        customer_C = (String) map.get("customer_c");
        customer_name = (String) map.get("customer_name");
        Log.w("atf", balance_model_id + "balance model id");
        // This reload uses the new values, and the sign is then refreshed from the stored customer
        // count.
        if (loadTask != null) loadTask.cancel(true);
        listAdapter.clear();
        loadTask = new CatalogLoadTask(getContext(), listAdapter, this, null);
        loadTask.execute(sort, department, String.valueOf(category), archive ? "1" : "0", blockForProcurement ? "1" : "0", searchText, balance_model.length() > 0 ? String.valueOf(balance_model_id) : "", customer_C.length()>0? customer_C : "");
        if(CatalogCustomerDataSource.getInstance().count() > 0) {
            ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();
            showSign(true);
        }
        else showSign(false);
    }
}
