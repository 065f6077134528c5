/*
 * A dialog that lists catalog items with their balances and reloads them whenever the sort key,
 * sort direction, search text, department and category, store or funnel filters change. Every load
 * cancels or replaces the CatalogItemsBalanceLoadTask held in loadTask and sends the same nine
 * arguments in the same order. The arguments come from the fields shared by all handlers and from
 * the static UniRequest.params. Scrolling to the end starts a task that continues after the
 * adapter's last item instead of clearing the list. onShow creates listAdapter, the first task and
 * search_handler, so the load and search paths assume the dialog has been shown.
 */
package com.talrilix.dialogs;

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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CatalogItemsBalanceListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.CatalogItemsBalanceLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.HashMap;

/**
 * Handles its own clicks, search queries, show events, category picks and funnel parameters,
 * keeping one current load task for all of them.
 */
public class CatalogItemsBalanceDialog extends ComaxDialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
		SearchView.OnQueryTextListener,
		DialogParametersReciver, OnSetCategoryListener {
	/**
	 * Search field of catalog
	 */
	private SearchView search = null;

	/**
	 * List of items on the screen
	 */
	private ListView list = null;

	/**
	 * Spinner to sort items in the list by
	 */
	Spinner sortBy = null;
	/**
	 * Button to open depertment and category selection
	 */
	private TextView limitBy = null;
	/**
	 * Shows the chosen store name. A click opens the store picker.
	 */
	TextView sortByStore = null;

	/**
	 * A click opens the funnel dialog with the current archive, procurement and balance model
	 * values.
	 */
	private View filter = null;

	/**
	 * Created in onShow, not in the constructor. Every load clears it or appends to it.
	 */
	protected CatalogItemsBalanceListAdapter listAdapter = null;
	/**
	 * The latest task started. It is kept so later actions can cancel it or check isRunning before
	 * starting another.
	 */
	protected CatalogItemsBalanceLoadTask loadTask = null;
	protected Store selectedStore = null;
	/**
	 * Checked means ascending, which matches mIsSortDesc "0".
	 */
	private ToggleButton mSortAscDescBtn;
	/**
	 * Sent as the eighth load argument: "0" for ascending, "1" for descending.
	 */
	String mIsSortDesc = "0";
	/**
	 * One of "BarKod", "Nm" or "Balance", matching sort spinner positions 0, 1 and 2.
	 */
	String sort = "BarKod";
	// filters
	/**
	 * Selected Category
	 */
	Long category = null;
	/**
	 * Selected Department
	 */
	String department = null;
	/**
	 * Sent as "1" or "0", like blockForProcurement below.
	 */
	boolean archive = false;
	boolean blockForProcurement = false;
	/**
	 * Sent untrimmed as the sixth argument.
	 */
	protected String searchText = "";
	/**
	 * When this is non-empty, balance_model_id is sent. When it is empty, an empty string is sent
	 * in its place.
	 */
	String balance_model = "";
	long balance_model_id;
	private String customer_C = "";
	/**
	 * Created in onShow. Both query callbacks post start_search to it.
	 */
	private Handler search_handler = null;
	/**
	 * The constructor's parameter map. When non-null, several handlers re-apply it through
	 * setParameters before loading.
	 */
	HashMap<String, Object> filters = null;

	/**
	 * Catalog items dialog constructor
	 * 
	 * @param context
	 * @param parametrs
	 */
	public CatalogItemsBalanceDialog(final Context context,
			final MainContentFragment sourceFr,
			HashMap<String, Object> parametrs) {
		// Only looks up views and styles them here. Listeners that need the adapter are attached
		// in onShow.
		super(context, R.layout.dialog_catalog_items_balance);
		filters = parametrs;
		super.setLeftTopMargins(327, 12);
		search = (SearchView) findViewById(R.id.catalog_items__searchbar);
		list = (ListView) findViewById(R.id.catalog_items_list);
		sortBy = (Spinner) findViewById(R.id.catalog_items__spinner_sort_by);
		limitBy = (TextView) findViewById(R.id.catalog_items_limit_by);
		sortByStore = (TextView) findViewById(R.id.catalog_items_limit_by_Store);
		filter = findViewById(R.id.filter_image);
		// The toggle shows glyphs from this icon font asset.
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fontawesome-webfont.ttf");
		mSortAscDescBtn = (ToggleButton) findViewById(R.id.catalog_items__btn_SortASCDESC);
		mSortAscDescBtn.setTypeface(font);
		// Starts in the ascending state to match the initial mIsSortDesc.
		mSortAscDescBtn.setChecked(true);
		setTitle(getContext().getString(R.string.label_catalog_balance_items));
		setOnShowListener(this);
		setOnDismissListener(this);
		// The toggle's clicks go to onClick below.
		mSortAscDescBtn.setOnClickListener(this);
		// Looks up the platform's search_plate view by name. If the id is not found, findViewById
		// yields null and the background is left alone.
		int searchPlateId = search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(searchPlateId);
		if (searchPlate != null) {

			searchPlate.setBackgroundColor(Color.TRANSPARENT);

		}
	}

	/**
	 * Called after a store is picked. Cancels any running load, clears the list and reloads with
	 * the current state.
	 */
	public void loadItemsByChoosenStore() {
		if (loadTask != null) loadTask.cancel(true);
		listAdapter.clear();
		loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
		// Argument order: sort, department, category, archive, procurement, search text, model id
		// or "", direction, store code or "". With no category, String.valueOf sends the text
		// "null". The store code is sent only while branch status is true.
		loadTask.execute(sort, department, String.valueOf(category),
				archive ? "1" : "0", blockForProcurement ? "1" : "0",
				searchText,
				balance_model.length() > 0 ? String.valueOf(balance_model_id)
						: "",
				mIsSortDesc,
				ComaxApplication.getInstance().getBranchStatus() ? UniRequest.params
						.getStoreC() : "");

	}

	/**
	 * Every case falls through to super.onClick after its own handling.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_image:
			// Passes this dialog, which implements DialogParametersReciver, along with the current
			// filter values.
			new CatalogFunnelDialog(getContext(), this, archive,
					blockForProcurement, balance_model, balance_model_id,
					null).show();
			break;

		case R.id.catalog_items_limit_by:
			// Passes this dialog, which implements OnSetCategoryListener.
			new DepartmentAndCategorySelectDialog(getContext(), this, null)
					.show();
			break;
		case R.id.catalog_items__btn_SortASCDESC:
			// Checked sets ascending ("0") and unchecked sets descending ("1"). The direction is
			// stored even when a load is running, but then no reload starts. The next load picks
			// it up.
			boolean state = ((ToggleButton) v).isChecked();
			if (state) {
				mIsSortDesc = "0";
				if (!loadTask.isRunning()) {
					loadTask = new CatalogItemsBalanceLoadTask(getContext(),
							listAdapter);
					listAdapter.clear();
					loadTask.execute(sort, department, String.valueOf(category),
							archive ? "1" : "0", blockForProcurement ? "1"
									: "0", searchText,
							balance_model.length() > 0 ? String
									.valueOf(balance_model_id) : "",
							mIsSortDesc, ComaxApplication.getInstance()
									.getBranchStatus() ? UniRequest.params
									.getStoreC() : "");
				}
			} else if (!state) {
				mIsSortDesc = "1";
				if (!loadTask.isRunning()) {
					loadTask = new CatalogItemsBalanceLoadTask(getContext(),
							listAdapter);
					listAdapter.clear();
					loadTask.execute(sort, department, String.valueOf(category),
							archive ? "1" : "0", blockForProcurement ? "1"
									: "0", searchText,
							balance_model.length() > 0 ? String
									.valueOf(balance_model_id) : "",
							mIsSortDesc, ComaxApplication.getInstance()
									.getBranchStatus() ? UniRequest.params
									.getStoreC() : "");
				}
			}

			break;
		// The store is read only when the picker is dismissed.
		case R.id.catalog_items_limit_by_Store:
			final StoreSelectDialogDetailsItems items = new StoreSelectDialogDetailsItems(
					context);
			items.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A null selection leaves the store, the label and the list unchanged.
					selectedStore = items.getSelected();
					if (selectedStore != null) {
						// The leading right-to-left mark makes the name lay out right-to-left.
						sortByStore.setText("\u200f" + selectedStore.getName());
						// Creates the shared params if needed so the store code can be stored.
						// Every load reads it from there.
						if (UniRequest.params == null) {
							UniRequest.params = new OrderDetailParams();
						}
						UniRequest.params.setStoreC(selectedStore.getCode());
						UniRequest.params.setStoreNm(selectedStore.getName());
						// From now on every load sends this store code as its last argument.
						ComaxApplication.getInstance().setBranchStatus(true);
						loadItemsByChoosenStore();
					}
				}
			});
			items.show();
			break;

		}
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}

	/**
	 * Only a change in trimmed text restarts the timer. Each change pushes the search back to 5000
	 * ms after the last keystroke, and a change in whitespace alone is ignored.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (searchText.trim().compareTo(newText.trim()) != 0) {
			searchText = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 5000);

		}
		// Returning false lets the SearchView keep its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The login screen is started and the current activity finished.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			// Shows a toast, opens the login screen and finishes the current activity before any
			// search is posted.
			Toast.makeText(context, R.string.message_error_please_relogin_1,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		// With filters, submit only re-applies them and does not store the query. setParameters
		// returns early when the filter values are unchanged, so this may start no load.
		if (filters != null) {
			setParameters(filters);
			return false;
		}
		// Without filters, the submitted query loads after 1000 ms, cancelling any pending typed
		// search.
		searchText = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);

		return false;
	}
	/**
	 * Task to be started with delay
	 */
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			// Runs on the thread that created search_handler in onShow. Cancels the old load,
			// clears the list and loads from the first row.
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogItemsBalanceLoadTask(context, listAdapter);
			loadTask.execute(sort, department, String.valueOf(category),
					archive ? "1" : "0",
					blockForProcurement ? "1" : "0", searchText,
					balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : "", mIsSortDesc,
					ComaxApplication.getInstance().getBranchStatus() ? UniRequest.params
							.getStoreC() : "");
		}
	};

	@Override
	public void onShow(DialogInterface dialog) {
		// Spinner entries come from R.array.sort_by, and their positions map to the keys in the
		// switch below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.textview_spinner_default,
				context.getResources().getStringArray(R.array.sort_by));
		sortBy.setAdapter(adapter);

		sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/**
			 * Sets new load task to be started
			 * <p>
			 * 0 - sort by barcode <br>
			 * 1 - sort by name <br>
			 * 2 - sort by balance <br>
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The key and the load are updated only when the key changes and no load is
				// running, so a change made while a load runs is neither kept nor loaded.
				switch (sortBy.getSelectedItemPosition()) {
				// The key is set before setParameters so any load it starts uses the new key.
				// Re-selecting the current key starts nothing.
				case 0: {
					if (sort.compareToIgnoreCase("BarKod") != 0
							&& !loadTask.isRunning()) {
						if (filters != null) {
							sort = "BarKod";
							setParameters(filters);
						}

						loadTask = new CatalogItemsBalanceLoadTask(
								getContext(), listAdapter);
						listAdapter.clear();
						loadTask.execute("BarKod", department,
								String.valueOf(category), archive ? "1" : "0",
								blockForProcurement ? "1" : "0", searchText,
								balance_model.length() > 0 ? String
										.valueOf(balance_model_id) : "",
								mIsSortDesc, ComaxApplication.getInstance()
										.getBranchStatus() ? UniRequest.params
										.getStoreC() : "");
						sort = "BarKod";
					}
					break;
				}

				// Same steps as position 0, with the key "Nm".
				case 1: {
					if (sort.compareToIgnoreCase("Nm") != 0
							&& !loadTask.isRunning()) {
						if (filters != null) {
							sort = "Nm";
							setParameters(filters);
						}

						loadTask = new CatalogItemsBalanceLoadTask(
								getContext(), listAdapter);
						listAdapter.clear();
						loadTask.execute("Nm", department,
								String.valueOf(category), archive ? "1" : "0",
								blockForProcurement ? "1" : "0", searchText,
								balance_model.length() > 0 ? String
										.valueOf(balance_model_id) : "",
								mIsSortDesc, ComaxApplication.getInstance()
										.getBranchStatus() ? UniRequest.params
										.getStoreC() : "");
						sort = "Nm";
					}
					break;
				}
				// Same steps as position 0, with the key "Balance".
				case 2: {
					if (sort.compareToIgnoreCase("Balance") != 0
							&& !loadTask.isRunning()) {
						if (filters != null) {
							sort = "Balance";
							setParameters(filters);
						}
						loadTask = new CatalogItemsBalanceLoadTask(
								getContext(), listAdapter);
						listAdapter.clear();
						loadTask.execute("Balance", department,
								String.valueOf(category), archive ? "1" : "0",
								blockForProcurement ? "1" : "0", searchText,
								balance_model.length() > 0 ? String
										.valueOf(balance_model_id) : "",
								mIsSortDesc, ComaxApplication.getInstance()
										.getBranchStatus() ? UniRequest.params
										.getStoreC() : "");
						sort = "Balance";
					}
					break;
				}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		limitBy.setOnClickListener(this);
		sortByStore.setOnClickListener(this);
		// The adapter exists only from here on, which is why the load paths require the dialog to
		// have been shown.
		listAdapter = new CatalogItemsBalanceListAdapter(this.context,
				R.layout.catalog_items_balance_item, null);
		list.setAdapter(listAdapter);
		// get scroll position and download more items when the end of the list is reached
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is visible. For example, first 10, visible 8 and total 18
				// gives 18 >= 18.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && loadTask != null && !loadTask.isRunning()
						&& listAdapter.getCount() > 0) {
					// The last loaded item is handed to the task so it continues after that item.
					// The list is not cleared, so new rows are appended.
					CatalogItem item = listAdapter.getlastItem();
					if (item != null && listAdapter.hasMoreRows()) {

						// Makes sure the shared params exist before the argument list may read the
						// store code.
						if (UniRequest.params == null) {
							UniRequest.params = new OrderDetailParams();
						}
						loadTask = new CatalogItemsBalanceLoadTask(context,
								listAdapter);
						loadTask.setLastItem(item);
						loadTask.execute(sort, department,
								String.valueOf(category), archive ? "1" : "0",
								blockForProcurement ? "1" : "0", searchText,
								balance_model.length() > 0 ? String
										.valueOf(balance_model_id) : "",
								mIsSortDesc, ComaxApplication.getInstance()
										.getBranchStatus() ? UniRequest.params
										.getStoreC() : "");
					}
				}
			}
		});
		// With filters the first load goes through setParameters. Without them, or when
		// setParameters starts no load, the task runs with no arguments.
		CatalogItemsBalanceLoadTask previousTask = loadTask;
		if (filters != null) {
			setParameters(filters);
		}
		// setParameters replaces loadTask only when it started a load, so an unchanged reference
		// means a load is still needed.
		if (loadTask == previousTask) {
			loadTask = new CatalogItemsBalanceLoadTask(context, listAdapter);
			loadTask.execute();
		}
		search_handler = new Handler();
		// Attached only after search_handler exists, because both query callbacks post to it.
		search.setOnQueryTextListener(this);
		filter.setOnClickListener(this);
	}

	@Override
	public void setCategory(Department department, Group category,
			SubGroup subCategory) {

		// Returns early only when both the department code and the category code are non-null and
		// equal to the stored ones. Re-picking a department with no category always reloads.
		if (this.department != null && department != null
				&& this.department.equals(department.getCode()))
			if (this.category != null && category != null
					&& this.category.equals(category.getCode()))
				return;
		// A null category clears the stored category. A null department clears the stored
		// department only when the category is null too. A category without a department updates
		// the code but starts no load.
		if (department != null)
			this.department = department.getCode();
		this.category = category != null ? category.getCode() : null;
		// Kept to tell whether setParameters started a load. If it did, that load stands and this
		// method returns.
		CatalogItemsBalanceLoadTask previousTask = loadTask;
		if (department == null && category == null) {
			this.department = null;
			// The label drops any department and category suffix.
			limitBy.setText(context.getString(R.string.label_categories));
			if (filters != null) {
				setParameters(filters);
				if (loadTask != previousTask)
					return;
			}
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
			// Sends null for both filters, matching the cleared stored codes.
			loadTask.execute(sort, null, null, archive ? "1"
					: "0", blockForProcurement ? "1" : "0",
					searchText, balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : "", mIsSortDesc,
					ComaxApplication
							.getInstance().getBranchStatus() ? UniRequest.params
							.getStoreC() : "");
		} else if (department != null && category == null) {
			// Gives a label such as "Categories(Dept)". Null is sent as the category.
			limitBy.setText(context.getString(R.string.label_categories) + "("
					+ department.getName() + ")");
			if (filters != null) {
				setParameters(filters);
				if (loadTask != previousTask)
					return;
			}
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
			loadTask.execute(sort, this.department, null, archive ? "1"
					: "0", blockForProcurement ? "1" : "0",
					searchText, balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : "", mIsSortDesc,
					ComaxApplication
							.getInstance().getBranchStatus() ? UniRequest.params
							.getStoreC() : "");

		} else if (department != null && category != null) {
			// Gives a label such as "Categories(Dept/Group)". The category code is sent as text.
			limitBy.setText(context.getString(R.string.label_categories) + "("
					+ department.getName() + "/" + category.getName() + ")");
			if (filters != null) {
				setParameters(filters);
				if (loadTask != previousTask)
					return;
			}
			if (loadTask != null) loadTask.cancel(true);
			listAdapter.clear();
			loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
			loadTask.execute(sort, this.department, String.valueOf(this.category), archive ? "1" : "0",
					blockForProcurement ? "1" : "0",
					searchText, balance_model.length() > 0 ? String
							.valueOf(balance_model_id) : "", mIsSortDesc,
							ComaxApplication.getInstance().getBranchStatus() ? UniRequest.params
							.getStoreC() : "");
		}
	}

	/**
	 * Reads the keys archive and procurements as Boolean, balance_model as String,
	 * balance_model_id as Long and customer_c. Unboxing fails if archive, procurements or
	 * balance_model_id is missing.
	 */
	@Override
	public void setParameters(HashMap<String, ?> params) {
		Log.w("atf", (String) params.get("balance_model"));
		// Returns early when archive, procurements and balance_model are unchanged. A change only
		// in balance_model_id or customer_c starts no reload.
		if (archive == (Boolean) params.get("archive")
				&& blockForProcurement == (Boolean) params.get("procurements")
				&& balance_model.equals(params.get("balance_model")))
			return;
		archive = (Boolean) params.get("archive");
		blockForProcurement = (Boolean) params.get("procurements");
		balance_model = (String) params.get("balance_model");
		balance_model_id = ((Long) params.get("balance_model_id"));
		customer_C = (String) params.get("customer_c");
		Log.w("atf", balance_model_id + "  balance model id");
		// Cancels any running load, clears the list and reloads from the first row with the new
		// filters.
		if (loadTask != null) loadTask.cancel(true);
		listAdapter.clear();
		loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
		loadTask.execute(sort, department,
				String.valueOf(category), archive ? "1" : "0",
				blockForProcurement ? "1" : "0", searchText,
				balance_model.length() > 0 ? String.valueOf(balance_model_id)
						: "", mIsSortDesc,
				ComaxApplication.getInstance().getBranchStatus() ? UniRequest.params
						.getStoreC() : "");
	}
}
