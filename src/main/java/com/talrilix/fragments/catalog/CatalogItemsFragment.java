/*
 * Shows a searchable, pageable catalog of items in a grid that can switch between one column and
 * three. Every load builds a fresh CatalogLoadTask that fills the shared CatalogItemsListAdapter.
 * The task is passed the current filter fields as eight positional strings: sort, department,
 * category, archive flag, procurement flag, search text, balance model id and customer code.
 * Search text is debounced through a Handler. Sort, department/category and funnel-dialog changes
 * cancel the running task, clear the adapter and reload. A single chosen customer is persisted in
 * CatalogCustomerDataSource and shown as a sign above the list.
 */
package com.talrilix.fragments.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrilix.activities.MasterActivity;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.CatalogItemsListAdapter;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.dialog_fragment.CatalogFunnelFragmentDialog;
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

/**
 * Catalog screen fragment that receives its own clicks, grid item taps and search text, plus
 * callbacks from the funnel dialog (setParameters) and the department dialog (setCategory).
 */
public class CatalogItemsFragment extends BaseFragment 
								  implements View.OnClickListener, 
								  			 AdapterView.OnItemClickListener, 
								  			 SearchView.OnQueryTextListener,
								  			 DialogParametersReciver,
								  			 OnSetCategoryListener{

	//FILTER PARAMETERS
	long balance_model_id;

	/**
	 * Set to the host activity in createContent and used to build tasks, load resources and start
	 * activities.
	 */
	Context context;

	/*
	* items elements
	*/
	private SearchView search = null;
	/**
	 * One GridView serves both modes; onClick changes only its column count and spacing.
	 */
	private GridView list = null;
	Spinner sortBy = null;
	private TextView limitBy = null;

	private View filter = null;

	/**
	 * Created in onActivityCreated, so it is null until then; every load task fills this same
	 * instance.
	 */
	protected CatalogItemsListAdapter itemsAdapter = null;
	/**
	 * Replaced, not reused, for every load, because a started task cannot be executed again.
	 */
	protected CatalogLoadTask loadTask = null;

	// view intems
	private boolean showTable = true;
	private Button listSwitch = null;
	private Button gridSwitch = null;

	
	//FILTER PARAMETERS
	String sort = "BarKod";
	/**
	 * Null means no category limit; setCategory sets and clears it together with department.
	 */
	Long category = null;
	String department = null;
	boolean archive = false;
	boolean blockForProcurement = false;
	protected String searchText = "";
	/**
	 * Only its emptiness matters for loading: when it is non-empty, balance_model_id is sent,
	 * otherwise an empty string is sent.
	 */
	String balance_model = "";
	/**
	 * Customer code as text; empty means no customer is sent to the task. onActivityCreated
	 * restores it from the stored customer.
	 */
	String customer_C = "";
	private String customer_name = "";

	/**
	 * Created in onActivityCreated and used only to delay start_search.
	 */
	private Handler search_handler = null;

	// CUSTOMER TABLE ELEMENTS
	private MasterActivity masterActivity;
	private LinearLayout customerSignLayout;
	private TextView customerSignTV;
	/*------ CUSTOMER CODE ------*/

	private void checkCatalogCustomer() {

		// Shows or hides the sign from whether any customer record is stored; it never reloads
		// items.
		showSign(CatalogCustomerDataSource.getInstance().count() > 0);

	}

	/**
	 * Called after the funnel dialog closes with no customer picked; if no record is stored, the
	 * list is reloaded with no filter arguments at all.
	 */
	final void checkIfCustomerExist() {

		if (CatalogCustomerDataSource.getInstance().count() > 0) {

			showSign(true);

		} else {

			showSign(false);
			loadItemsWithoutCustomer();
		}

	}

	/**
	 * Keeps at most one customer record by deleting any existing rows first. Long.parseLong throws
	 * NumberFormatException if the customer code is not numeric. The branch is taken from
	 * UniRequest.branch, so a branch must be selected.
	 */
	final void saveCustomer(Customer customer) {

		// first remove previous customer, if customer always exist
		if (CatalogCustomerDataSource.getInstance().count() > 0) {
			CatalogCustomerDataSource.getInstance().deleteAll();
		}
		// create new record
		CatalogCustomerEntity entity = new CatalogCustomerEntity();
		// fill the values
		entity.setCustomerC(Long.parseLong(customer.getCode()));
		entity.setCustomerName(customer.getName());
		entity.setBranchC(UniRequest.branch.getC());
		// insert record to database
		CatalogCustomerDataSource.getInstance().insertOrReplace(entity);
		showSign(true);
	}

	/**
	 * Must run before setUpControllers and onActivityCreated, which use every view it looks up.
	 */
	private void initView(View rootView) {

		this.oldTitle = (LinearLayout) rootView
				.findViewById(R.id.catalogItemsfragmentNewTitle);

		this.search = (SearchView) rootView
				.findViewById(R.id.catalogItemsFragmentSearchView);

		this.list = (GridView) rootView
				.findViewById(R.id.catalogItemsFragmentList);

		this.sortBy = (Spinner) rootView
				.findViewById(R.id.catalogFragmentSpinnerSortBy);

		this.listSwitch = (Button) rootView
				.findViewById(R.id.catalogItemsFragmenListSwitch);

		this.limitBy = (TextView) rootView
				.findViewById(R.id.catalogItemsFragmentLaminatedBy);

		this.gridSwitch = (Button) rootView
				.findViewById(R.id.catalogItemsFragmentGridSwitch);

		this.filter = rootView
				.findViewById(R.id.catalogItemsFragmentBTNFilter);
		//init customer sign 
		customerSignLayout = (LinearLayout) rootView.findViewById(R.id.catalogFragmentLinearCustomerSign);
		customerSignTV = (TextView) rootView.findViewById(R.id.catalogFragmentTextViewCustomerSign);
		scanButton =(FloatingActionButton) rootView.findViewById(R.id.fragmentCatalogItemsFloatBTNSearch);
		
	}
	private LinearLayout oldTitle;
	private FloatingActionButton scanButton;

	/**
	 * Cancels any running load so it cannot keep adding rows after the clear, then runs a task
	 * with no arguments, like the first load when no customer is stored.
	 */
	private void loadItemsWithoutCustomer() {

		if (loadTask != null) loadTask.cancel(true);
		itemsAdapter.clear();
		loadTask = new CatalogLoadTask(context, itemsAdapter, null, this);
		loadTask.execute();
	}

	/**
	 * The switch buttons use the bundled icon font, so their text renders as glyphs.
	 */
	private void setUpControllers() {

		this.oldTitle.setVisibility(View.GONE);
		Typeface font = Typeface.createFromAsset(
				context.getAssets(), "fontawesome-webfont.ttf");

		this.listSwitch.setTypeface(font);
		this.gridSwitch.setTypeface(font);
		this.listSwitch.setOnClickListener(this);
		this.gridSwitch.setOnClickListener(this);

		this.scanButton.setOnClickListener(this);
	}

	/**
	 * With show true it reads the first stored record, so callers must make sure at least one
	 * exists (count() > 0 or a preceding insert).
	 */
	private void showSign(boolean show) {
		if (show) {
			
			customerSignLayout.setVisibility(View.VISIBLE);
			customerSignTV
					.setText(CatalogCustomerDataSource.getInstance().loadAll()
							.get(0).getCustomerName());
		} else {

			customerSignLayout.setVisibility(View.GONE);
			customerSignTV.setText("");

		}
	}
	
	/**
	 * Passing true submits the query, so this goes through onQueryTextSubmit: the session check
	 * and then the delayed search.
	 */
	public void SetBarcodeValue(String value){

    	this.search.setQuery(value, true);
	}
	
//OVERIDE METHODS

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {

		View rootView = inflater.inflate(R.layout.fragment_catalog_items,
				container, false);

		// The host must be a MasterActivity, or this cast throws; its fragment manager is used to
		// show both dialogs.
		this.masterActivity = (MasterActivity) getActivity();
		this.context = getActivity();
		initView(rootView);
		setUpControllers();

		// Looks up the framework's internal search_plate view by name. getIdentifier returns 0
		// when it is missing, and the null check then skips the styling.
		int searchPlateId = this.search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = this.search.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}

		return rootView;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.catalog_fragment_title);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(
				R.color.catalog_color);
	}

	@Override
	protected final int getLineColor() {

		return getResources().getColor(
				R.color.catalog_color_secondary);

	}

	// FRAGMENT LIFE CYCLE
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// This local shadows the sortBy field, which is why the field is reached through this. and
		// CatalogItemsFragment.this below.
		ArrayAdapter<String> sortBy = new ArrayAdapter<>(getContext(), R.layout.item_spinner,
				context.getResources().getStringArray(R.array.catalog_sortBy));
		this.sortBy.setAdapter(sortBy);
		this.sortBy
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int index, long id) {

						// Position 0 sorts by "BarKod" and position 1 by "Nm". The spinner's first
						// automatic selection of position 0 does nothing, because sort already
						// starts as "BarKod".
						switch (CatalogItemsFragment.this.sortBy.getSelectedItemPosition()) {
							case 0:
								// Reloads only when the sort actually changes and no load is
								// running. If a load is running, the reload is skipped and sort is
								// left unchanged.
								if (sort.compareToIgnoreCase("BarKod") != 0
										&& !loadTask.isRunning()) {

									// No cancel is needed here, because this branch runs only when
									// the current task is not running.
									loadTask = new CatalogLoadTask(getContext(),
											itemsAdapter, null,
											CatalogItemsFragment.this);
									itemsAdapter.clear();
									loadTask.execute("BarKod", department, String
														.valueOf(category), archive ? "1"
														: "0",
														blockForProcurement ? "1"
														: "0",
														searchText,
														(balance_model.length() > 0 ? String
														.valueOf(balance_model_id)
														: ""), (customer_C
														.length() > 0 ? customer_C
														: ""));
									// Updated only after a reload has started, so a skipped
									// selection leaves the old sort in force for later loads.
									sort = "BarKod";

								}

								break;
							case 1:
								if (sort.compareToIgnoreCase("Nm") != 0
										&& !loadTask.isRunning()) {
									loadTask = new CatalogLoadTask(getContext(),
											itemsAdapter, null,
											CatalogItemsFragment.this);
									itemsAdapter.clear();
									loadTask.execute("Nm", department, String
														.valueOf(category), archive ? "1"
														: "0",
														blockForProcurement ? "1"
														: "0",
														searchText,
														(balance_model.length() > 0 ? String
														.valueOf(balance_model_id)
														: ""), (customer_C
														.length() > 0 ? customer_C
														: ""));
									sort = "Nm";

								}

								break;

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// LoadsListView
		limitBy.setOnClickListener(this);
		// Must exist before the first task below, which receives it.
		itemsAdapter = new CatalogItemsListAdapter(context, R.id.catalog_items_dialog_view, null, false);
		list.setAdapter(itemsAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(
					AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {

				// load the next page when the end of the list is reached
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {

					if (loadTask != null && !loadTask.isRunning()
							&& itemsAdapter.getCount() > 0) {
						CatalogItem item = itemsAdapter
								.getlastItem();

						if (item != null) {

							// The adapter reports whether more rows exist, so paging stops at the
							// end instead of asking for empty pages.
							if (itemsAdapter.hasMoreRows()) {

								loadTask = new CatalogLoadTask(
										context,
										itemsAdapter,
										null,
										CatalogItemsFragment.this);
								// The adapter is not cleared here, so loaded rows stay; the task
								// is handed the last item as its starting point.
								loadTask.setLastItem(item);
								loadTask.execute(sort, department,
										String.valueOf(category), archive ? "1"
												: "0",
										blockForProcurement ? "1" : "0",
										searchText,
										(balance_model.length() > 0 ?

										String.valueOf(balance_model_id) :

										""), (customer_C.length() > 0 ? customer_C
												: ""));

							}

						}
					}
				}

			}
		});

		// First load: with a stored customer only its code is passed as a single argument;
		// otherwise the task gets no arguments.
		loadTask = new CatalogLoadTask(context, itemsAdapter, null, CatalogItemsFragment.this);

		if (CatalogCustomerDataSource.getInstance().count() > 0) {

			CatalogCustomerEntity stored = CatalogCustomerDataSource.getInstance().loadAll().get(0);
			// Restored so later filtered loads keep sending the stored customer's code.
			customer_C = String.valueOf(stored.getCustomerC());
			customer_name = stored.getCustomerName();
			loadTask.execute(customer_C);

		} else {

			loadTask.execute();
		}

		// Created on the thread running onActivityCreated, so start_search runs on that thread
		// too.
		search_handler = new Handler();
		this.search.setOnQueryTextListener(this);

		// LoadsListview
		list.setOnItemClickListener(this);
		filter.setOnClickListener(this);

		checkCatalogCustomer();
	}

	/**
	 * Runs one second after the last text change or submit. It cancels the current load and
	 * reloads with all current filters.
	 */
	private Runnable start_search = new Runnable() {

		@Override
		public void run() {
			if (loadTask != null) loadTask.cancel(true);
			itemsAdapter.clear();
			loadTask = new CatalogLoadTask(context, itemsAdapter, null, CatalogItemsFragment.this);
			loadTask.execute(sort, (department), ""
					+ (category), archive ? "1" : "0",
					blockForProcurement ? "1" : "0", searchText,
					(balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : ""), (customer_C.length() > 0 ?

							customer_C : ""));

		}
	};

	/**
	 * After the item dialog closes, reloads with only the stored customer code, the same form as
	 * the first load, but only when a customer is stored.
	 */
	public CatalogItemsFragmentDialog.CatalogItemsFragmentDialogOnDismissListener onDismissItemsDialog = new CatalogItemsFragmentDialog.CatalogItemsFragmentDialogOnDismissListener() {

		@Override
		public void onDismiss() {

			if (CatalogCustomerDataSource.getInstance().count() > 0) {
				if (loadTask != null) loadTask.cancel(true);
				itemsAdapter.clear();
				loadTask = new CatalogLoadTask(context,
						itemsAdapter, null,
						CatalogItemsFragment.this);
				loadTask.execute(String.valueOf(CatalogCustomerDataSource.getInstance().loadAll()
						.get(0).getCustomerC()));

			}

		}
	};

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.catalogItemsFragmentBTNFilter:

			// Showing the funnel dialog fragment.
			CatalogFunnelFragmentDialog catalogFunnelFragmentDialog = CatalogFunnelFragmentDialog
					.newInstance(this, archive,
							blockForProcurement, balance_model,
							customer_name, balance_model_id);
			catalogFunnelFragmentDialog.setListener(onDismissListener);
			catalogFunnelFragmentDialog.show(masterActivity.getFragmentManager(), "catalogFunnelFragmentDialog");

			break;

		case R.id.catalogItemsFragmenListSwitch:
			// switchToGrid is static on the adapter class, so it is shared by every adapter
			// instance, not just this fragment's.
			CatalogItemsListAdapter.switchToGrid = false;
			list.setNumColumns(1);
			list.setVerticalSpacing(0);
			list.setHorizontalSpacing(0);

			break;

		case R.id.catalogItemsFragmentGridSwitch:
			CatalogItemsListAdapter.switchToGrid = true;
			list.setNumColumns(3);
			list.setVerticalSpacing(5);
			list.setHorizontalSpacing(5);
			break;

		case R.id.catalogItemsFragmentLaminatedBy:

			// This fragment is passed as the listener, so the selection comes back through
			// setCategory.
			DepartmentAndCategorySelectDialog dialog = new DepartmentAndCategorySelectDialog(
					getContext(), this, null);
			dialog.show();

			break;

		case R.id.fragmentCatalogItemsFloatBTNSearch:
			
			// The scan result is delivered to the current activity under request code 1, not to
			// this fragment; SetBarcodeValue is the public entry point for a scanned value.
			ComaxApplication.getInstance().setCameraFromDialog("catalogItemsDialog");
			Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
			ComaxApplication.getInstance().getCurrentActivity().startActivityForResult(intent, 1);

			break;
		}
	}

	public CatalogFunnelFragmentDialog.CatalogFunnelDismissListener onDismissListener = new CatalogFunnelFragmentDialog.CatalogFunnelDismissListener() {

		@Override
		public void onDismiss(CatalogFunnelFragmentDialog catalogFunnelFragmentDialog) {

			// A picked customer replaces the stored one; with no pick, checkIfCustomerExist hides
			// the sign and may reload unfiltered.
			Customer customer = catalogFunnelFragmentDialog.getSelectedCustomer();

			if (customer != null) {
				saveCustomer(customer);

			} else {

				checkIfCustomerExist();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{

		CatalogItem item = (CatalogItem) itemsAdapter.getItem(position);

		// Current filters for the item dialog. The customer code is not included, and a null
		// category is stored as a null value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", sort);
		map.put("archive", archive ? "1" : "0");
		map.put("procurement", blockForProcurement ? "1" : "0");
		map.put("department", department);
		map.put("category",
				(category != null ? category.toString() : null));
		map.put("search", this.searchText);
		map.put("balance_model_id", (balance_model.length() > 0 ? String.valueOf(balance_model_id)
				: ""));
		
		// The dialog gets showTable true only while a customer is stored.
		showTable = (CatalogCustomerDataSource.getInstance().count() > 0);
		
		CatalogItemsFragmentDialog dialog = CatalogItemsFragmentDialog
				.newInstance(item, map, showTable, this);

		dialog.setListener(onDismissItemsDialog);
		dialog.show(masterActivity.getFragmentManager(), "catalogItemsFragmentDialog");
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Compares trimmed text, so a whitespace-only edit does not restart the search. For
		// example "abc" to "abc " changes nothing and searchText stays "abc".
		if (this.searchText.trim().compareTo(newText.trim()) != 0) {

			this.searchText = newText;
			// Removing the pending run first debounces typing: each keystroke pushes the single
			// search to one second after the latest change.
			this.search_handler.removeCallbacks(start_search);
			this.search_handler.postDelayed(start_search, 1000);

		}

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// With no login or branch, the user is sent to LoginActivity and the host activity
		// (context) is finished, so no search is scheduled.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {

			Toast.makeText(context,
					R.string.error_sessionExpired, Toast.LENGTH_SHORT)
					.show();

			Intent login = new Intent(context, LoginActivity.class);

			context.startActivity(login);
			((Activity) context).finish();
			return false;

		}

		// Unlike text changes, a submit always reschedules the search, even when the text is the
		// same.
		this.searchText = query;
		this.search_handler.removeCallbacks(start_search);
		this.search_handler.postDelayed(start_search, 1000);

		return false;
	}

	//SetCategoryListener
	@Override
	public void setCategory(Department dep, Group group, SubGroup subGroup) {
		
		if (department != null
				&& dep != null
					&& department.equals(dep.getCode())
						&& category != null
							&& group != null
								&& category.equals(group))
			return;
		
		// A group without a department leaves the previous department in place; a cleared
		// department or group is cleared in its field below.
		if (dep != null) {
			// Department is stored as the code, while the label below uses the department name.
			department = dep.getCode();
		}
		if (group != null) {
			category = group.getCode();
		}
		
		// Both cleared: resets the button label and reloads with null department and category.
		if (dep == null && group == null) {
			limitBy.setText(context.getString(R.string.catalog_items_fragment_limitedByButton));
			department = null;
			category = null;
			if (loadTask != null) loadTask.cancel(true);
			itemsAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(),
					itemsAdapter, null, this);
			loadTask.execute(this.sort, null, null,
					archive ? "1" : "0",
					blockForProcurement ? "1" : "0",
					this.searchText,
					(balance_model.length() > 0 ? String
							.valueOf(balance_model_id)
							: ""), (customer_C.length() > 0 ?

							customer_C : ""));

		} else if (dep != null && group == null) {
			// Department only: the category is cleared so the load is limited to the whole
			// department.
			limitBy.setText(context.getString(R.string.catalog_items_fragment_limitedByButton)
					+ "(" + dep.getName() + ")");
			category = null;
			if (loadTask != null) loadTask.cancel(true);
			itemsAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(),
					itemsAdapter, null, this);
			loadTask.execute(this.sort, this.department, null,
					archive ? "1" : "0",
					blockForProcurement ? "1" : "0",
					this.searchText,
					(balance_model.length() > 0 ? String
							.valueOf(balance_model_id)
							: ""), (customer_C.length() > 0 ?

							customer_C : ""));
		} else if (dep != null && group != null) {

			// Department and group: the label shows both names and both codes are sent.
			limitBy.setText(context.getString(R.string.catalog_items_fragment_limitedByButton)
					+ "(" + dep.getName() + "/" + group.getName()
					+ ")");
			if (loadTask != null) loadTask.cancel(true);
			itemsAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(),
					itemsAdapter, null, this);
			loadTask.execute(this.sort, this.department,
					("" + this.category), archive ? "1" : "0",
					blockForProcurement ? "1" : "0",
					this.searchText,
					(balance_model.length() > 0 ? String
							.valueOf(balance_model_id)
							: ""), (customer_C.length() > 0 ?

							customer_C : ""));

		}
	}

	
	//************DialogParameters
	@Override
	public void setParameters(HashMap<String, ?> value) {

		// Logs the incoming balance model under the tag "atf"; the cast requires a String value.
		Log.w("atf", (String) value.get("balance_model"));
		
		// Reloads only if archive, procurements, balance_model or customer_name differ. A change
		// in balance_model_id or customer_c alone is ignored. The Boolean keys must be present,
		// because unboxing a missing value throws NullPointerException.
		if (archive != (Boolean) value.get("archive")
				|| blockForProcurement != (Boolean) value.get("procurements")
				|| !balance_model.equals(value.get("balance_model"))
				|| !customer_name.equals(value.get("customer_name"))

		) {

			archive = (Boolean) value.get("archive");

			blockForProcurement = (Boolean) value.get("procurements");
			balance_model = (String) value.get("balance_model");
			// Must hold a Long, since it is cast and unboxed into the primitive field.
			balance_model_id = (Long) value.get("balance_model_id");

			customer_C = (String) value.get("customer_c");
			customer_name = (String) value.get("customer_name");
			
			Log.w("atf", balance_model_id + "balance model id");
			if (loadTask != null) loadTask.cancel(true);
			itemsAdapter.clear();
			loadTask = new CatalogLoadTask(getContext(), itemsAdapter, null, this);
			loadTask.execute(this.sort,
					this.department, ("" + this.category),
					archive ? "1" : "0",
					blockForProcurement ? "1" : "0", searchText,
					(balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : ""), (customer_C.length() > 0 ?

							customer_C : ""));

			// The sign follows the stored customer record, not the customer_name just received.
			if (CatalogCustomerDataSource.getInstance().count() > 0) {

				showSign(true);

			} else {
				showSign(false);
			}
		}

	}

}
