/*
 * Shows a searchable, sortable list of catalog items with balances, loaded page by page through
 * CatalogItemsBalanceLoadTask into a CatalogItemsBalanceListAdapter. Most loads pass nine strings
 * built from the fragment's fields: sort key, department code, category, archive and procurement
 * flags, query text, balance model id, descending flag and, when branch status is on, the store
 * code from UniRequest.params. The spinner, the asc/desc toggle, search typing and the category,
 * filter and store dialogs change those fields, clear the list and start a fresh load. Scrolling
 * to the end adds the next page. Only one task is tracked in loadTask, and each trigger either
 * cancels it or waits until it is idle. An optional filter map from newInstance presets the
 * archive, procurement and balance-model values and is re-applied through setParameters.
 */
package com.talrilix.fragments.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CatalogItemsBalanceListAdapter;
import com.talrilix.dialogs.CatalogFunnelDialog;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.dialogs.StoreSelectDialogDetailsItems;
import com.talrilix.fragments.BaseFragment;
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

public class CatalogItemBalanceFragment extends BaseFragment implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener,
        SearchView.OnQueryTextListener, DialogParametersReciver, OnSetCategoryListener

{

    /**
     * Host activity, set in createContent and null until then; used for assets, strings, dialogs
     * and starting the login screen.
     */
    Context                             context;

    private MasterActivity              masterActivity;
    private LinearLayout                oldTitle;
    private SearchView                           search                 = null;
    private ListView                             list                   = null;
    Spinner                      sortBy                 = null;
    private TextView                             limitBy                = null;
    TextView                            sortByStore            = null;
    private View                                 filter                 = null;
    /**
     * Created in onShow. Every load task writes into this adapter, and paging reads its last item
     * and hasMoreRows.
     */
    protected CatalogItemsBalanceListAdapter     listAdapter            = null;
    /**
     * The single tracked load. A new task replaces the reference, so isRunning checks only see the
     * latest one.
     */
    protected com.talrilix.tasks.CatalogItemsBalanceLoadTask loadTask               = null;
    /**
     * Store picked in the store dialog; null until one is chosen.
     */
    protected Store                              selectedStore          = null;
    private ToggleButton mSortAscDescBtn;
    /**
     * Descending flag sent as the eighth load argument: "0" while the toggle is checked, "1" when
     * not. The toggle starts checked, which matches this default.
     */
    String mIsSortDesc = "0";

    /**
     * Server sort key. Spinner positions 0, 1 and 2 map to "BarKod", "Nm" and "Balance". Because
     * it starts at "BarKod", a selection callback for the first entry does not start a second
     * load.
     */
    String                              sort                   = "BarKod";

    /**
     * Department and category codes that limit the list, set by setCategory; null means no limit
     * at that level.
     */
    Long                                category               = null;
    String                              department             = null;

    /**
     * Sent as "1" or "0". Copied from the filter map keys "archive" and "procurements".
     */
    boolean                             archive                = false;
    boolean                             blockForProcurement    = false;

    protected String                            query                  = "";
    
    /**
     * Balance model name from the filters. balance_model_id is sent only when this is non-empty,
     * so a model with id 7 sends "7", and no model sends an empty argument.
     */
    String                              balance_model          = "";
    long                                balance_model_id;
    private String                      customer_C             = "";
    /**
     * Main-thread handler that delays start_search. It is created in onShow, so it is null if the
     * view never got that far.
     */
    private Handler                             search_handler         = null;

    /**
     * Filter presets given to newInstance. When null, the first load runs with no arguments and a
     * search submit stores the query itself.
     */
    HashMap<String, Object>             filters                = null;

    /**
     * Builds the fragment with the filter presets; the map is kept by reference.
     */
    public static CatalogItemBalanceFragment newInstance(HashMap<String, Object> filters) {
        CatalogItemBalanceFragment f = new CatalogItemBalanceFragment();
        f.setFilters(filters);
        return f;
    }
    
    private void setFilters(HashMap<String, Object> filters) {
    	this.filters = filters;
    }

    /**
     * Binds the view fields from the inflated layout. This must run before setUpControllers and
     * onShow, which use them.
     */
    private void initView(View view) {
        oldTitle = (LinearLayout) view.findViewById(R.id.oldTitle);
        search = (SearchView) view.findViewById(R.id.search);
        list = (ListView) view.findViewById(R.id.list);
        sortBy = (Spinner) view.findViewById(R.id.sortBy);
        limitBy = (TextView) view.findViewById(R.id.limitBy);
        sortByStore = (TextView) view.findViewById(R.id.sortByStore);

        mSortAscDescBtn = (ToggleButton)view.findViewById(R.id.sortByAscDesc);

        filter = view.findViewById(R.id.filter);
    }

    /**
     * Needs context already set, because the icon font is read from its assets.
     */
    private void setUpControllers() {
        oldTitle.setVisibility(View.GONE);

        Typeface fontFabricate = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        mSortAscDescBtn.setTypeface(fontFabricate);
        mSortAscDescBtn.setChecked(true);
        mSortAscDescBtn.setOnClickListener(this);
    }
    
    /**
     * Debounced search posted on search_handler. It cancels any load, empties the list and reloads
     * with the current fields, including the latest query. Callers remove pending posts first, so
     * only the last scheduled run fires.
     */
    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();
            loadTask = new CatalogItemsBalanceLoadTask(context, listAdapter);
            loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                    (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
        }
    };

    /**
     * Captures the activity as context before initView and setUpControllers, which need it. Then
     * it makes the platform SearchView's plate transparent.
     */
    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_catalog_items, container, false);

        masterActivity = (MasterActivity) getActivity();
        context = this.getActivity();

        initView(rootView);
        setUpControllers();

        // The plate id is looked up by name in the platform resources. The lookup may find
        // nothing, hence the null check below.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        // No dialog shows this fragment, so its set-up in onShow runs once the content exists.
        onShow(null);

        return rootView;
    }

    /**
     * The title text and the two colors below come from resources for the base fragment's header.
     */
    @Override
    protected final String getTitleText() {

        return getString(R.string.items_list);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.comax_big_title2_color);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.comax_big_title_line_color2);
    }

    /**
     * Reloads from the first page after a store choice, with the same argument layout as
     * start_search. The store code is now included because the store dialog turns branch status on
     * first.
     */
    public void loadItemsByChoosenStore() {
        if (loadTask != null) loadTask.cancel(true);
        listAdapter.clear();
        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
        loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
    }


    
    
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Removes any pending debounced search, so start_search cannot run after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (search_handler != null)
            search_handler.removeCallbacks(start_search);
        super.onDestroyView();
    }

    /**
     * The list adapter, every listener and the first load are created here, at the end of
     * createContent. So listAdapter stays null until this runs, and start_search, loadItemsByChoosenStore and
     * setParameters depend on it.
     */
    @Override
    public void onShow(DialogInterface dialog) {


        // Spinner entries come from a string array, and their order must match the positions 0, 1
        // and 2 in the switch below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.comax_big_spinner_list_item_layout, context.getResources()
                .getStringArray(R.array.sort_by_order_calculation_array));

        sortBy.setAdapter(adapter);
        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (sortBy.getSelectedItemPosition()) {
                case 0:
                    // The list reloads only when the key actually changes and no load is running.
                    // When the reload is skipped the key is not recorded either, so picking the
                    // same entry again later reloads.
                    if (sort.compareToIgnoreCase("BarKod") != 0 && (loadTask == null || !loadTask.isRunning())) {
                        // With presets, the key is stored first so that any reload started by
                        // setParameters already uses it. setParameters reloads only when the
                        // filter values differ from the fields.
                        if (filters != null) {
                            sort = "BarKod";
                            setParameters(filters);
                        }

                        // The key is passed literally instead of reading sort, because without
                        // presets sort is only updated after the task starts.
                        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
                        listAdapter.clear();
                        loadTask.execute(new String[] { "BarKod", department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
                        sort = "BarKod";
                    }

                    break;

                case 1:
                    // Same pattern as position 0, with the name key "Nm".
                    if (sort.compareToIgnoreCase("Nm") != 0 && (loadTask == null || !loadTask.isRunning())) {
                        if (filters != null) {
                            sort = "Nm";
                            setParameters(filters);
                        }

                        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
                        listAdapter.clear();
                        loadTask.execute(new String[] { "Nm", department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
                        sort = "Nm";
                    }

                    break;

                    case 2:
                        // Same pattern, with the "Balance" key.
                        if (sort.compareToIgnoreCase("Balance") != 0 && (loadTask == null || !loadTask.isRunning())) {
                            if (filters != null) {
                                sort = "Balance";
                                setParameters(filters);
                            }

                            loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
                            listAdapter.clear();
                            loadTask.execute(new String[] { "Balance", department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                    (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
                            sort = "Balance";
                        }

                        break;



                default:
                    break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        limitBy.setOnClickListener(this);
        sortByStore.setOnClickListener(this);

        // The adapter starts with no data; loads fill it.
        listAdapter = new CatalogItemsBalanceListAdapter(context, R.layout.comax_tab_textview, null);
        list.setAdapter(listAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging. When the last row is on screen and no load is running, the next page is
                // requested. For example, first visible 40 plus 10 visible reaches a total of 50.
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    if (loadTask != null)
                        if (!loadTask.isRunning())
                            if (listAdapter.getCount() > 0) {
                                CatalogItem li = listAdapter.getlastItem();

                                // Paging stops when the adapter has no last item or reports no
                                // more rows.
                                if (li != null && listAdapter.hasMoreRows()) {
                                    // Re-syncs archive, procurement and balance model from the
                                    // presets when they differ, without a full reload, so the next
                                    // page is requested with the preset filters.
                                    if (filters != null) {
                                        if (!(archive == (Boolean) filters.get("archive") && blockForProcurement == (Boolean) filters.get("procurements")
                                                && balance_model.equals(filters.get("balance_model")))) {
                                            archive = (Boolean) filters.get("archive");
                                            blockForProcurement = (Boolean) filters.get("procurements");

                                            balance_model = (String) filters.get("balance_model");
                                            balance_model_id = (Long) filters.get("balance_model_id");
                                        }
                                    }

                                    // The store code is read below only with branch status on.
                                    // Creating empty params first keeps that read off a null
                                    // reference.
                                    if (UniRequest.params == null)
                                        UniRequest.params = new OrderDetailParams();
                                    // Unlike other loads, the existing rows are kept, and the task
                                    // is told the last item to continue from.
                                    loadTask = new CatalogItemsBalanceLoadTask(context, listAdapter);
                                    loadTask.setLastItem(li);
                                    loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                            (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });

                                }
                            }
            }
        });

        // Without presets the first load runs with no arguments. With presets it goes through
        // setParameters instead.
        if (filters == null) {
            loadTask = new CatalogItemsBalanceLoadTask(context, listAdapter);
            loadTask.execute();
        } else {
            setParameters(filters);
        }

        // Created only here. onShow runs from createContent, before the user can type.
        search_handler = new Handler();

        search.setOnQueryTextListener(this);

        filter.setOnClickListener(this);
    }

    /**
     * Each control opens its dialog with this fragment or a local listener as the callback, or
     * flips the sort direction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.limitBy:
                (new DepartmentAndCategorySelectDialog(getContext(), null, this)).show();
                break;

            // The filter dialog gets the current archive, procurement and balance model values,
            // and this fragment as its DialogParametersReciver.
            case R.id.filter:
                (new CatalogFunnelDialog(getContext(), this, archive, blockForProcurement, balance_model, balance_model_id, null)).show();
                break;

            case R.id.sortByStore:
                final StoreSelectDialogDetailsItems items = new StoreSelectDialogDetailsItems(context);
                items.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // getSelected is null when nothing was chosen. In that case the label,
                        // params and list stay as they were.
                        selectedStore = items.getSelected();

                        if (selectedStore != null) {
                            // leading right-to-left mark for the store name
                            sortByStore.setText("\u200f" + selectedStore.getName());

                            // Params are created on first use so the store code and name can be
                            // kept for later loads.
                            if (UniRequest.params == null)
                                UniRequest.params = new OrderDetailParams();

                            UniRequest.params.setStoreC(selectedStore.getCode());
                            UniRequest.params.setStoreNm(selectedStore.getName());

                            // With branch status on, every later load sends this store code as its
                            // ninth argument.
                            ComaxApplication.getInstance().setBranchStatus(true);
                            loadItemsByChoosenStore();
                        }
                    }
                });
                items.show();

                break;

            case R.id.sortByAscDesc:
                // Checked stores "0", unchecked "1". The flag is stored even while a load runs,
                // but the reload is skipped then and the next load picks it up.
                if (((ToggleButton) v).isChecked()){
                    mIsSortDesc = "0";
                    if (loadTask == null || !loadTask.isRunning()) {
                        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
                        listAdapter.clear();
                        loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
                    }
                } else {
                    mIsSortDesc = "1";
                    if (loadTask == null || !loadTask.isRunning()) {
                        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
                        listAdapter.clear();
                        loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
                    }

                }
                break;
        }

    }

    /**
     * Reschedules the search 5 s after the last change that differs once trimmed, so typing "ab"
     * then "abc" within 5 s gives one load with "abc". Whitespace-only edits are ignored, but the
     * stored query keeps untrimmed text. Returning false leaves the SearchView's default handling
     * in place.
     */
    @Override
    public boolean onQueryTextChange(String arg0) {
        if (query.trim().compareTo(arg0.trim()) != 0) {
            query = arg0;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 5000);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
    	
    	// Without a login or a branch, the user is sent to LoginActivity and the host activity
    	// closes. The cast requires the context to be an Activity.
    	if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
    		Toast.makeText(context, R.string.login_succed, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(context, LoginActivity.class);
		    context.startActivity(intent);
		    ((Activity)context).finish();
		    return false;
    	}
    	
    	// With presets, submit re-applies them and does not store the text. Loads use the query
    	// kept by onQueryTextChange.
    	if (filters != null) {
    		setParameters(filters);
    		return false;
    	}
    	
        query = arg0;

        // Without presets the search runs after 1 s, replacing any pending 5 s run.
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    /**
     * Applies a department/group choice: stores the codes, puts the chosen names in the label and
     * reloads from the first page.
     */
    @Override
    public void setCategory(Department department, Group group, SubGroup subGroup) {

        if (this.department != null && department != null && this.department.equals(department.getCode())
                && this.category != null && group != null && this.category.equals(group))
            return;

        // Only non-null arguments overwrite the stored codes. When both are null the stored codes
        // are cleared below, and the load below passes nulls.
        if (department != null)
            this.department = department.getCode();
        if (group != null)
            this.category = group.getCode();

        // A group without a department matches none of the branches below: its code is stored, but
        // no reload starts and the label stays unchanged.
        if (department == null && group == null) {
            this.department = null;
            this.category = null;
            limitBy.setText(this.context.getString(R.string.by_category));

            // With presets the reload is left to setParameters, which reloads only when the filter
            // values differ from the fields.
            if (filters != null) {
                setParameters(filters);
                return;
            }

            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();

            loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
            loadTask.execute(new String[] { sort, null, null, (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                    (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
        } else if (department != null && group == null) {
            // Department only: the category argument is sent as null, even if an earlier group
            // code is still held in category.
            limitBy.setText(this.context.getString(R.string.by_category) + "(" + department.getName() + ")");

            if (filters != null) {
                setParameters(filters);
                return;
            }

            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();

            loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
            loadTask.execute(new String[] { sort, this.department, null, (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                    (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });

        } else if (department != null && group != null) {
            // Both given: the load sends the department code and the group code just stored in
            // category.
            limitBy.setText(this.context.getString(R.string.by_category) + "(" + department.getName() + "/" + group.getName() + ")");

            if (filters != null) {
                setParameters(filters);
                return;
            }

            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();

            loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);

            loadTask.execute(new String[] { sort, this.department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                    (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });
        }
    }

    /**
     * Applies a filter map from newInstance or the filter dialog. "archive" and "procurements"
     * must hold Booleans and "balance_model_id" a Long, because they are unboxed; a missing value
     * throws NullPointerException.
     */
    @Override
    public void setParameters(HashMap<String, ?> reciver_filters) {

        Log.w("atf", (String) reciver_filters.get("balance_model"));

        // Reloads only when archive, procurement or the balance model name changes; a new id or
        // customer code alone is ignored. For example, fields false/false/"" against a map with
        // archive true reload with "1" as the fourth argument.
        if (archive == (Boolean) reciver_filters.get("archive") && blockForProcurement == (Boolean) reciver_filters.get("procurements")
                && balance_model.equals(reciver_filters.get("balance_model")))
            return;

        archive = (Boolean) reciver_filters.get("archive");
        blockForProcurement = (Boolean) reciver_filters.get("procurements");

        balance_model = (String) reciver_filters.get("balance_model");
        balance_model_id = (Long) reciver_filters.get("balance_model_id");
        customer_C = (String) reciver_filters.get("customer_c");

        Log.w("atf", balance_model_id + "" + "  balance model id");

        // Starts over from the first page: any running load is cancelled and the list emptied
        // before the new task runs.
        if (loadTask != null) loadTask.cancel(true);
        listAdapter.clear();
        loadTask = new CatalogItemsBalanceLoadTask(getContext(), listAdapter);
        loadTask.execute(new String[] { sort, department, String.valueOf(category), (archive) ? "1" : "0", (blockForProcurement) ? "1" : "0", query,
                (balance_model.length() > 0) ? String.valueOf(balance_model_id) : "", mIsSortDesc, (ComaxApplication.getInstance().getBranchStatus()) ? UniRequest.params.getStoreC() : "" });

    }

}
