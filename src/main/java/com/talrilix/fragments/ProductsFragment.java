/*
 * Shows a product catalogue for building a document, loading pages of products through
 * ProductsLoadTask into a RecyclerView and letting the user sort, limit by time window or
 * department and category, filter by supplier and linked items, and search. Most reloads follow
 * one pattern: skip if a task is running, build a new task, clear the list adapter, then execute
 * with an argument array of sort, department, category, time, query, supplier, filter, descending
 * flag and sub-category, all read from fields that each control updates first. The chosen products
 * live in the shared list UniRequest.products, whose totals calculate() shows. createContent binds
 * the views, onActivityCreated wires the spinners and starts the first load, and scrolling past
 * half the list requests the next page.
 */
package com.talrilix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.OrderSuppliersSelectDialog;
import com.talrilix.dialogs.PriceHistoryDialog;
import com.talrilix.dialogs.ProductDetailsDialog;
import com.talrilix.dialogs.ProductsDialog.ButtonTitleAdapter;
import com.talrilix.dialogs.ProductsDialog.ButtonTitleAdapter.OnToggleButtonListener;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.Product;
import com.talrilix.objects.SubGroup;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.ProductsLoadTask;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles clicks for its own buttons, queries from the search box, and department and category
 * picks as an OnSetCategoryListener.
 */
public class ProductsFragment extends BaseFragment implements View.OnClickListener, SearchView.OnQueryTextListener, OnSetCategoryListener {
  /**
   * Holds a layout resource id chosen in createContent, not a View.
   */
  private int convertView;
  private Context context;
  private String title;
  private MasterActivity masterActivity;
  private FloatingActionButton scanButton;
  private Button cancel, submit;

  private TextView mNameTxt,mLastEntryTxt;

  private int visibleItemCount = 0;
  /**
   * Item count and first visible position, refreshed by the scroll listener on each downward
   * scroll to decide when to request the next page.
   */
  int totalItemCount = 0;
  int pastVisiblesItems = 0;
  private Button listSwitch = null;
  private Button gridSwitch = null;
  private TextView total_quantity = null;
  private TextView total_money = null;
  private TextView total_pallet = null;
  private TextView total_pallet_static_field = null;
  private TextView totalRowsTV = null;
  private TextView supplier = null;
  TextView textColumnBarcode = null;
  private SearchView search = null;
  private GridView list = null;
  Spinner sort_by = null;
  private Spinner limit_by = null;
  private LinearLayout supplierFilter = null;
  private LinearLayout listHeader = null;
  /**
   * Supplier code filter; empty means none, and onDismiss compares it trimmed against a newly
   * picked code to skip a duplicate reload.
   */
  String selectedSupplier = "";
  /**
   * The current or last load. Most handlers call isRunning() on it directly, so they expect the
   * first load in onActivityCreated to have set it; while it runs they skip their reload.
   */
  ProductsLoadTask products_load_task = null;
  /**
   * Cleared in place of listRecyclerAdapter only when that one is null.
   */
  ProductListAdapter adapter = null;
  RecyclerView itemsList;
  ProductListRecyclerAdapter listRecyclerAdapter;


  /**
   * "0" for ascending, "1" for descending, sent as the eighth load argument and kept in step with
   * mSortAscDescBtn.
   */
  String mIsSortDesc = "0";
  /**
   * Sort key sent first to every load; it starts as the key of sort spinner position 0, so the
   * spinner's initial selection does not trigger a reload.
   */
  String sort = "BarKod";
  /**
   * Linked-items filter, "0" or "1", set from the linked-items flag in onActivityCreated and later
   * by the filter toggle button.
   */
  String filter_byParam = "0";
  /**
   * True while a time window or department limit is active; only then does choosing limit entry 0
   * reset the limits and reload.
   */
  boolean limit = false;
  /**
   * Passed through String.valueOf, so a null category or sub-category reaches the load task as the
   * text "null".
   */
  Long category = null;
  Long sub_category = null;
  String department = null;
  private FrameLayout frame_filter_by_all_linked;
  private ButtonTitleAdapter mFilterButtonAdapter;
  private Button filterByButton;
  /**
   * Time window code sent as the fourth load argument; null means no window.
   */
  String time = null;
  String search_query = "";
  /**
   * Debounces searches: each query change removes any pending start_search before posting a new
   * one.
   */
  private Handler search_handler = null;
  /**
   * Same list object as UniRequest.products, also given to listRecyclerAdapter, so the totals and
   * the submitted selection read the live selection.
   */
  private ArrayList<Product> selected = null;
  private OrderDetailsDialog parent = null;
  private SelectedProductsDialog selectedProductsDialog = null;
  /**
   * Set when a SelectedProductsDialog is dismissed after submitting.
   */
  private boolean submited = false;
  private ToggleButton mSortAscDescBtn;
  private Short mode;
  private LinearLayout oldTitle;


  /**
   * Gives every product with a null discount string the value "0" in place and leaves set values
   * untouched, before the list is handed to SelectedProductsFragment.
   */
  private void checkDiscountPercent(ArrayList<Product> entities) {
    for (Product entity:entities) {
      String discountPercentStr = entity.getAcz_dis();
      if(discountPercentStr == null) {
        entity.setAcz_dis("0");
      }
    }
  }
  private int counter=0;
  /**
   * Callers pass opposite values: true,false for a list and false,true for a three-column grid.
   * swToGrid is stored in a static field of ProductListRecyclerAdapter, so the choice outlives
   * this fragment and is reapplied in onActivityCreated.
   */
  private void setRecyclerViewLayoutManager(boolean should_use_list,boolean swToGrid) {
     ProductListRecyclerAdapter.switchToGrid=swToGrid;
    if(swToGrid==true){
      listHeader.setVisibility(View.GONE);
    }else{
      listHeader.setVisibility(View.VISIBLE);
    }


    int scrollPosition = 0;
    // Keeps the user near the same item across the switch; the cast works for both managers set
    // here, since GridLayoutManager extends LinearLayoutManager.
    if (itemsList.getLayoutManager() != null) {
      scrollPosition = ((LinearLayoutManager) itemsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    RecyclerView.LayoutManager mLayoutManager =
            (should_use_list) ? new LinearLayoutManager(context) : new GridLayoutManager(context, 3);
    itemsList.setLayoutManager(mLayoutManager);
    itemsList.setAdapter(listRecyclerAdapter);
    itemsList.scrollToPosition(scrollPosition);
  }

  /**
   * Submitting the query routes through onQueryTextSubmit, so a scanned value loads after the same
   * 10 ms delay as a submitted search.
   */
  public void SetBarcodeValue (String barcodeValue){
    search.setQuery(barcodeValue, true);
  }

  /**
   * Uses the model layout when working with models; otherwise it uses the layout without a balance
   * column only when params exist and getSwShowRechesh() returns 0. It then binds views and
   * listeners and sets the title by document mode; loading starts later in onActivityCreated.
   */
  @Override
  protected final View createContent(LayoutInflater inflater, ViewGroup parent) {

    if (UniRequest.workWithModels)
      this.convertView = R.layout.products_fragment_2;
    else {
      if (UniRequest.params != null && UniRequest.params.getSwShowRechesh() == 0)
        this.convertView = R.layout.products_fragment_without_balance;
      else
        this.convertView = R.layout.products_fragment;
    }

    View view = inflater.inflate(this.convertView, parent, false);
    oldTitle = (LinearLayout) view.findViewById(R.id.title);
    oldTitle.setVisibility(View.GONE);
    // Cancel and done buttons come from the base fragment; of the two, only submit gets this
    // fragment as click listener here.
    cancel = getCancel_btn();
    submit = getDone_btn();

    this.masterActivity = (MasterActivity) getActivity();
    this.context = this.getContext();
    title = this.getContext().getString(R.string.title_categories);
    // Typeface applied below to the list and grid switches and to the sort toggle.
    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

    this.list = view.findViewById(R.id.products_list);
    total_quantity = view.findViewById(R.id.total_quantity);
    this.total_pallet = view.findViewById(R.id.total_palette);
    this.total_pallet_static_field = view.findViewById(R.id.total_palettes_static_field);
    this.totalRowsTV = view.findViewById(R.id.totalRows);
    this.total_money = view.findViewById(R.id.total_money);
    supplier = view.findViewById(R.id.supplier);
    textColumnBarcode = view.findViewById(R.id.textColumnBarcode);
    this.mNameTxt = view.findViewById(R.id.nameField);
    this.mLastEntryTxt = view.findViewById(R.id.lastEntryField);
    search = view.findViewById(R.id.products_search);
    frame_filter_by_all_linked = view.findViewById(R.id.frame_filter_by_all_linked);
    itemsList = view.findViewById(R.id.rvItems);
    sort_by = view.findViewById(R.id.sort_by);
    limit_by = view.findViewById(R.id.time);
    filterByButton = view.findViewById(R.id.filter_by_button);
    supplierFilter = view.findViewById(R.id.supplier_filter);
    listHeader = view.findViewById(R.id.lltListHeader);
    listSwitch = view.findViewById(R.id.btnSwitchList);
    listSwitch.setTypeface(tf);
    gridSwitch = view.findViewById(R.id.btnSwitchGrid);
    gridSwitch.setTypeface(tf);
    mSortAscDescBtn = view.findViewById(R.id.tglBtnSortAscDesc);
    mSortAscDescBtn.setTypeface(tf);
    // Starts in step with mIsSortDesc "0".
    mSortAscDescBtn.setChecked(true); // its true when ASC

    this.search.setFocusable(false);
    scanButton = view.findViewById(R.id.scan);
    scanButton.setOnClickListener(this);
    this.search.setOnQueryTextListener(this);
    // Looks up the platform's inner search plate by resource name; it can be missing, hence the
    // null check before clearing its background.
    int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
    View searchPlate = search.findViewById(searchPlateId);
    if(searchPlate!=null) {
      searchPlate.setBackgroundColor(Color.TRANSPARENT);
    }
    this.submit.setOnClickListener(this);
    this.supplierFilter.setOnClickListener(this);

    this.listSwitch.setOnClickListener(this);
    this.gridSwitch.setOnClickListener(this);
    this.mSortAscDescBtn.setOnClickListener(this);

    search_handler = new Handler();

    // Creates the shared selection list on first use; totals are computed here only when it
    // already holds products.
    if(UniRequest.products==null)
      UniRequest.products = new ArrayList<>();
    selected =  UniRequest.products;
    if (!selected.isEmpty())
      this.calculate();

    // Picks the document title by UniRequest.mode; modes other than 2, 4, 5, 6, 7 and 8 keep the
    // categories title.
    if (UniRequest.mode == 2)
      title = getContext().getString(R.string.doc_invoice);
    else if (UniRequest.mode == 7)
      title = getContext().getString(R.string.doc_return_invoice);
    else if (UniRequest.mode == 4)
      title = getContext().getString(R.string.doc_shipping_document);
    else if (UniRequest.mode == 5)
      title = getContext().getString(R.string.doc_refund_certificate);
    else if (UniRequest.mode == 6)
      title = getContext().getString(R.string.doc_proposal);
    else if (UniRequest.mode == 8)
      title = getContext().getResources().getString(R.string.doc_inventory_order);

    return view;
  }
  @Override
  protected final String getTitleText() {
    return title;
  }

  @Override
  protected final int getTitleColor() {
    return getResources().getColor(R.color.default_Order_title);
  }

  @Override
  protected final int getLineColor() {
    return getResources().getColor(R.color.default_Order_line);
  }
  /**
   * Sums quantity and money over the selected products and estimates pallets per product as
   * quantity / (capacity / 100 × Ipad_Mishtach). Example: quantity 50, capacity 200 and a value of
   * 25 give 50 / (2 × 25) = 1 pallet.
   */
  public void calculate() {
    double total_quantity_value = 0, total_money_value = 0;
    double money = 0 ,quantity = 0, capacity = 0, palette = 0;
    Double pppPercent = InventoryShowUtil.Ipad_Mishtach;

    // A zero value hides both pallet fields.
    if(pppPercent == 0){
      this.total_pallet.setVisibility(View.GONE);
      this.total_pallet_static_field.setVisibility(View.GONE);
      
    }else{
      this.total_pallet.setVisibility(View.VISIBLE);
      this.total_pallet_static_field.setVisibility(View.VISIBLE);
    }


    for (Product item : this.selected) {
      quantity = Utils.parseDouble(item.getQuantity().toString());
      money = Utils.parseDouble(item.getMoney());
      capacity = Utils.parseDouble(item.getCapacity().toString());

      if (pppPercent != null)
        palette += (quantity / ((capacity / 100) * pppPercent));

      total_quantity_value += quantity;
      total_money_value += money;
    }

    // Quantity is shown without decimals, money and pallets with two.
    this.total_quantity.setText(String.format("%.0f", total_quantity_value));
    this.total_money.setText(String.format("%.2f", total_money_value));
    this.total_pallet.setText(String.format("%.2f", palette));
     // Shows "maximum / count" when a line maximum is set, for example "100 / 12", and otherwise
     // just "0".
     String totalRowText = UniRequest.MaxDocLinesStore == null ? "0" : UniRequest.MaxDocLinesStore +" / "+ String.valueOf(selected.size());
    this.totalRowsTV.setText(totalRowText);
    if(UniRequest.MaxDocLinesStore != null) {
      // The warning colour applies only when the count equals the maximum exactly.
      if (selected.size() == UniRequest.MaxDocLinesStore) {
        totalRowsTV.setTextColor(context.getResources().getColor(R.color.memo_color_max_rows));
      } else {
        totalRowsTV.setTextColor(context.getResources().getColor(R.color.memo_color_start));
      }
    }
  }

  public boolean isSubmited() {
    return submited;
  }

  /**
   * Sets up the sort and limit spinners, the filter toggle, and the recycler with its paging
   * listener, then starts the first load last so every handler is already in place.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Model mode hides the supplier and linked-items filters and relabels the barcode column.
    if (UniRequest.workWithModels) {
      this.supplierFilter.setVisibility(View.INVISIBLE);
      this.frame_filter_by_all_linked.setVisibility(View.INVISIBLE);
      this.textColumnBarcode.setText(R.string.string_model);
    }


    String[] array_sort_by = null;
    if (UniRequest.workWithModels)

      array_sort_by = this.getContext().getResources().getStringArray(R.array.sort_by_array2);
    else
      array_sort_by = this.getContext().getResources().getStringArray(R.array.sort_by_array);

    ArrayAdapter<String> sort_by_adapter = new ArrayAdapter<>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, array_sort_by);
    this.sort_by.setAdapter(sort_by_adapter);
    this.sort_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions map in order to BarKod, Nm, Mhr, C, Balance, LastEntryDate, DepKod and GrpKod.
        // Each case reloads only when the key differs, ignoring case, and no task runs, but sort
        // is updated either way, so a key picked during a load is applied by the next reload.
        switch (sort_by.getSelectedItemPosition()) {
          // barcode sort
          case 0:
            if (sort.compareToIgnoreCase("BarKod") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              // Load arguments in order: sort, department, category, time, query, supplier,
              // filter, descending flag, sub-category.
              products_load_task.execute(new String[]{"BarKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
              // Only positions 0 and 3 change the barcode column label; the others keep whichever
              // label was last set.
              textColumnBarcode.setText(R.string.barcode);
            }
            sort = "BarKod";
            break;
          // name sort
          case 1:
            if (sort.compareToIgnoreCase("Nm") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{"Nm", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
            }
            sort = "Nm";
            break;
          case 2:
            if (sort.compareToIgnoreCase("Mhr") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{"Mhr", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
            }
            sort = "Mhr";
            break;
          case 3:
            if (sort.compareToIgnoreCase("C") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{"C", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
              textColumnBarcode.setText(R.string.first_barcode);
            }
            sort = "C";
            break;
          // balance sort
          case 4:
            if (sort.compareToIgnoreCase("Balance") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{"Balance", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
            }
            sort = "Balance";
            break;
          case 5:
            if (sort.compareToIgnoreCase("LastEntryDate") != 0 && !products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{"LastEntryDate", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
            }
            sort = "LastEntryDate";
            break;
            case 6:
                if (sort.compareToIgnoreCase("DepKod") != 0 && !products_load_task.isRunning()) {
                    products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
                    if(listRecyclerAdapter != null)
                        listRecyclerAdapter.clear();
                    else
                        adapter.clear();
                    products_load_task.execute(new String[]{"DepKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
                }
                sort = "DepKod";
                break;
            case 7:
                if (sort.compareToIgnoreCase("GrpKod") != 0 && !products_load_task.isRunning()) {
                    products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
                    if(listRecyclerAdapter != null)
                        listRecyclerAdapter.clear();
                    else
                        adapter.clear();
                    products_load_task.execute(new String[]{"GrpKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
                }
                sort = "GrpKod";
                break;
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    String[] array_limit_by = this.getContext().getResources().getStringArray(R.array.limit_by_array);
    ArrayAdapter<String> limit_by_adapter = new ArrayAdapter<>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, array_limit_by);

    // The linked-items flag "1" selects the master options array.
    String[] array_filter_by = this.getContext().getResources().getStringArray((UniRequest.params.getSwLinkedItems() != null && UniRequest.params.getSwLinkedItems().equals("1") ? R.array.filter_by_all_linked_option_array_master : R.array.filter_by_all_linked_option_array));
    ArrayAdapter<String> filter_by_adapter = new ArrayAdapter<>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, array_filter_by);
    
    // The toggle's titles always come from the master array, whatever the flag.
    String[] filterButtonTitles = this.getContext().getResources().getStringArray((R.array.filter_by_all_linked_option_array_master));
    int position = 0;
    // A flag that is set but not "1" starts the toggle on title 1 with filter "1"; a null flag or
    // "1" starts on title 0 with filter "0".
    if (UniRequest.params.getSwLinkedItems() != null && !UniRequest.params.getSwLinkedItems().equals("1")){
        filter_byParam = "1";
        position = 1;
    }else{
        filter_byParam = "0";
        position = 0;
    }
    
    // Shows the starting title and routes later toggles to mFilterButtonTogleListener.
    mFilterButtonAdapter = new ButtonTitleAdapter(filterByButton, position, filterButtonTitles);
    mFilterButtonAdapter.setOnToggleButtonListener(mFilterButtonTogleListener);

    this.limit_by.setAdapter(limit_by_adapter);
    // 0 clears every limit, 1 clears them and opens the department dialog, 2 to 9 pick a time
    // window, except 7 while a department is set, which is the category entry from setCategory.
    this.limit_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0:
            // Skips the reload while no limit is active, so the spinner's initial selection of 0
            // loads nothing extra.
            if (limit) {
              limit = false;
              category = null;
              department = null;
              sub_category = null;
              time = null;
              if (!products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
              }
            }
            break;
          case 1:
            category = null;
            department = null;
            sub_category = null;
            time = null;
            // The dialog reports the pick through setCategory, which this fragment implements.
            DepartmentAndCategorySelectDialog departments_and_categories_select_dialog = new DepartmentAndCategorySelectDialog(getContext(), null, ProductsFragment.this);
            departments_and_categories_select_dialog.show();
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
            if (position == 7 && department != null)
              break;
            limit = true;
            // Positions 2 to 6 map to codes "1" to "5" through position - 1, for example 4 gives
            // "3"; positions 7, 8 and 9 map to "10", "11" and "12".
            switch (position) {
              case 7:
                time = "10";
                break;
              case 8:
                time = "11";
                break;
              case 9:
                time = "12";
                break;
              default:
                time = (position - 1) + "";
                break;
            }
            // Department and category are not cleared, so a time window combines with an earlier
            // department pick; these loads send null in the filter slot.
            if (!products_load_task.isRunning()) {
              products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
              if(listRecyclerAdapter != null)
                  listRecyclerAdapter.clear();
              else
                  adapter.clear();
              products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, null,mIsSortDesc, String.valueOf(sub_category)});
            }
            break;
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Built over the shared selection list and current mode; the layout manager set next is
    // replaced at once by setRecyclerViewLayoutManager, which applies the stored list or grid
    // choice.
    listRecyclerAdapter = new ProductListRecyclerAdapter(this.getContext(), null, selected, null, UniRequest.mode, this);
    itemsList.setLayoutManager(new LinearLayoutManager(this.context));
    itemsList.setAdapter(listRecyclerAdapter);
    if(ProductListRecyclerAdapter.switchToGrid==true){
      listHeader.setVisibility(View.GONE);
      setRecyclerViewLayoutManager(false,true);
    }else{
      listHeader.setVisibility(View.VISIBLE);
      setRecyclerViewLayoutManager(true,false);
    }
    itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Paging: once the first visible position reaches half the loaded count, for example
        // position 20 of 40, the next page is requested if no task runs and the adapter reports
        // more rows.
        if (dy > 0) //check for scroll down
        {
          totalItemCount = itemsList.getLayoutManager().getItemCount();
          pastVisiblesItems = ((LinearLayoutManager) itemsList.getLayoutManager()).findFirstVisibleItemPosition();

          if (pastVisiblesItems >= totalItemCount / 2) {
            if (products_load_task != null && !products_load_task.isRunning() && listRecyclerAdapter.getItemCount() > 0) {
              Product baseModel = listRecyclerAdapter.getlastItem();
              if(baseModel != null) {
                if(listRecyclerAdapter.hasMoreRows()) {
                  // Unlike full reloads, the adapter is not cleared, the boolean argument is false
                  // and the task is given the last loaded item to continue from.
                  products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, false, ProductsFragment.this, listRecyclerAdapter);
                  products_load_task.setLastItem(baseModel);
                  products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
                }
              }
            }
          }
        }
      }
    });

    // First load, started after every listener is in place; built with a null adapter, with the
    // sort and filter only.
    products_load_task = new ProductsLoadTask(getContext(), null, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
    products_load_task.execute(new String[]{sort, null, null, null, null, null, filter_byParam});
  }

  /**
   * Dispatches clicks by view id; sort-order changes reload with the current filters, and submit
   * opens the selection screen.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.products_fragment_view:
        // Calls performToggleButtonClick directly, which skips the SwHasum_AllItems check made on
        // button taps.
        mFilterButtonAdapter.performToggleButtonClick();
        break;
      case R.id.btnSwitchGrid:
        ProductListRecyclerAdapter.switchToGrid=true;
        setRecyclerViewLayoutManager(false,true);
        break;
      case R.id.btnSwitchList:
        ProductListRecyclerAdapter.switchToGrid=false;
        setRecyclerViewLayoutManager(true,false);
        break;
      case R.id.tglBtnSortAscDesc:
        // The toggle has already flipped when the click arrives, so checked means ascending ("0")
        // and unchecked descending ("1"); while a task runs, the flag changes but no reload
        // starts.
        if(((ToggleButton)view).isChecked()==true) {
          // acsending
          mIsSortDesc="0";

          if (!products_load_task.isRunning()) {
            products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true,
                    ProductsFragment.this, listRecyclerAdapter);
            if(listRecyclerAdapter != null)
                listRecyclerAdapter.clear();
            else
                adapter.clear();
            products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
          }
        }else{
          // desending
          mIsSortDesc="1";

          if (!products_load_task.isRunning()) {
            products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true,
                    ProductsFragment.this, listRecyclerAdapter);
            if(listRecyclerAdapter != null)
                listRecyclerAdapter.clear();
            else
                adapter.clear();
            products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
          }
        }

        break;
      case R.id.cancel_btn:
        masterActivity.onBackPressed();
        break;
      case R.id.scan:
        // The scanner opens only when none of the product details, sales history and price history
        // dialogs is showing; once one flag is false, every later flag is false too.
        boolean productKeyboard = true;
        if (ProductDetailsDialog.getInstance() != null) {
          if (ProductDetailsDialog.getInstance().isShowing()) {
            productKeyboard = false;
          }
        }

        boolean salesKeyboard;
        if (!productKeyboard) {
          salesKeyboard = false;
        } else if (SalesHistoryDialog.getInstance() == null) {
          salesKeyboard = true;
        } else {
          salesKeyboard = SalesHistoryDialog.getInstance().isShowing() ? false : true;
        }

        boolean priceHistoryKeyboard;
        if (!salesKeyboard) {
          priceHistoryKeyboard = false;
        } else if (PriceHistoryDialog.getInstance() == null) {
          priceHistoryKeyboard = true;
        } else {
          priceHistoryKeyboard = PriceHistoryDialog.getInstance().isShowing() ? false : true;
        }
        if (priceHistoryKeyboard) {
          // Records that the camera was opened from here and starts the scanner on the current
          // activity with request code 1, so the result reaches that activity.
          com.talrilix.ComaxApplication.getInstance().setCameraFromDialog("productsDialog");
          Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
          com.talrilix.ComaxApplication.getInstance().getCurrentActivity().startActivityForResult(intent, 1);
        }

        break;
      case R.id.supplier_filter:
        OrderSuppliersSelectDialog orderSuppliersSelectDialog = new OrderSuppliersSelectDialog(getContext());
        orderSuppliersSelectDialog.setTitle(this.context.getString(R.string.title_select_supplier));
        // The dismiss callback runs onDismiss, which applies the picked supplier.
        orderSuppliersSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ProductsFragment.this.onDismiss(dialog);
          }
        });
        orderSuppliersSelectDialog.show();
        break;
      case R.id.base_fragment_done_btn:
      case R.id.submit_btn:
        // products fragment
        if (selected.size() > 0) {
          // Runs only for a non-empty selection; discounts are normalised and the same list goes
          // to SelectedProductsFragment, which is pushed on the back stack.
          checkDiscountPercent(selected);
          SelectedProductsFragment mSelectedProductFragment = SelectedProductsFragment.newInstance(null, selected, UniRequest.mode, null);
          masterActivity.showAndAddFragmentToStack(mSelectedProductFragment);
        }
        break;
    }
  }

  /**
   * Always refreshes the list and totals first. A submitted SelectedProductsDialog marks this
   * fragment submitted; a supplier pick reloads unless it is null or has the same code as the
   * current filter.
   */
  public void onDismiss(DialogInterface dialog_interface) {
    this.listRecyclerAdapter.notifyDataSetChanged();
    this.calculate();

    if (dialog_interface instanceof SelectedProductsDialog) {
      if (((SelectedProductsDialog) dialog_interface).isSubmited()) {

        this.setSubmited(true);

        return;
      }

    } else if (dialog_interface instanceof OrderSuppliersSelectDialog) {
      // This local shadows the selected field.
      Supplier selected = ((OrderSuppliersSelectDialog) dialog_interface).getSelected();
      if (selected == null)
        return;

      String supplierCodeStr = "";
      if(selected.getCode() != null) {
        supplierCodeStr = selected.getCode().toString();
      }

      // A supplier without a code yields "", which matches the initial empty filter, so no reload
      // happens.
      if (this.selectedSupplier.trim().compareTo(supplierCodeStr) == 0)
        return;

      this.selectedSupplier = supplierCodeStr;
      String supplierName = selected.getName();
      this.supplier.setText(supplierName);
      // Cancels a running load instead of skipping, so a supplier change always reloads; this task
      // is built with null in place of adapter.
      if (products_load_task != null) products_load_task.cancel(true);
      listRecyclerAdapter.clear();
      products_load_task = new ProductsLoadTask(getContext(), null, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
      products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
    }
  }

  /**
   * A non-empty query whose trimmed text differs restarts a 5000 ms wait before searching; text
   * that differs only by surrounding spaces, such as "ab" then "ab ", changes nothing. Clearing
   * the query schedules the search after 500 ms. Returning false keeps the SearchView's default
   * handling.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    if (!query.equals("")) {

        if (this.search_query.trim().compareTo(query.trim()) == 0)
          return false;

        this.search_query = query;
        this.search_handler.removeCallbacks(this.start_search);
        this.search_handler.postDelayed(this.start_search, 5000);
        return false;
    }
    else{
    this.search_query = query;
    this.search_handler.removeCallbacks(this.start_search);
    this.search_handler.postDelayed(this.start_search, 500);
    return false;

}}
  /**
   * Reads search_query and the other filter fields when it runs, so only the last scheduled query
   * loads; any running task is cancelled first.
   */
  private Runnable start_search = new Runnable() {
    public void run() {

      if (products_load_task != null) products_load_task.cancel(true);
      if(listRecyclerAdapter != null)
          listRecyclerAdapter.clear();
      else
          adapter.clear();
      products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true,
              ProductsFragment.this,listRecyclerAdapter);
      products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
    }
  };

  /**
   * Without login or branch the login screen opens and the hosting activity is finished, and
   * nothing is scheduled. getContext() is cast to Activity here.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
      Toast.makeText(this.getContext(), R.string.string_please_log_to_the_application, Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(this.getContext(), LoginActivity.class);
      this.getContext().startActivity(intent);
      ((Activity) this.getContext()).finish();
      return false;
    }
    this.search_query = query;
    this.search_handler.removeCallbacks(this.start_search);
    // The 10 ms post replaces any pending 5000 ms wait from onQueryTextChange.
    this.search_handler.postDelayed(this.start_search, 10);
    return false;
  }

  /**
   * Stores codes only for non-null arguments, so a null argument keeps the earlier value. All null
   * resets through limit entry 0; department alone, or department with category, rebuilds the
   * limit spinner and reloads. A category without a department updates the fields but loads
   * nothing.
   */
  @Override
  public void setCategory(Department department, Group category, SubGroup subCategory) {

    if (department != null)
      this.department = department.getCode();

    if (category != null)
      this.category = category.getCode();

    if (subCategory != null)
      this.sub_category = subCategory.getCode();

    if (department == null && category == null && subCategory == null) {
      // Fires the limit spinner's case 0, which resets and reloads only if a limit was active.
      this.limit_by.setSelection(0, true);
    } else if (department != null && category == null) {
      String[] array_limit_by = this.getContext().getResources().getStringArray(R.array.limit_by_array);
      // The limit list is cut or padded to eight entries, and the last is replaced with a label
      // naming the selection.
      array_limit_by = Arrays.copyOf(array_limit_by, 8);
      array_limit_by[7] = "Limit by Categories (" + department.getName() + ")";
      ArrayAdapter<String> limit_by_adapter = new ArrayAdapter<>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, array_limit_by);
      this.limit_by.setAdapter(limit_by_adapter);
      // Entry 7 with a department set is ignored by the limit listener, so the load below is the
      // only one.
      this.limit_by.setSelection(7, true);
      limit = true;
      if (!products_load_task.isRunning()) {
        products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
        listRecyclerAdapter.clear();
        // Eight arguments: no sub-category, and category and time are null.
        products_load_task.execute(new String[]{sort, department.getCode(), null, null, search_query, selectedSupplier, filter_byParam,mIsSortDesc});
      }
    } else if (department != null && category != null) {
      String[] array_limit_by = this.getContext().getResources().getStringArray(R.array.limit_by_array);
      array_limit_by = Arrays.copyOf(array_limit_by, 8);
      array_limit_by[7] = "Limit by Categories (" + department.getName() + "/" + category.getName() + ")";
      ArrayAdapter<String> limit_by_adapter = new ArrayAdapter<>(this.getContext(), R.layout.support_simple_spinner_dropdown_item, array_limit_by);
      this.limit_by.setAdapter(limit_by_adapter);
      this.limit_by.setSelection(7, true);
      limit = true;
      if (!this.products_load_task.isRunning()) {
        this.products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, null, true, ProductsFragment.this, listRecyclerAdapter);
        listRecyclerAdapter.clear();
        // The sub-category argument is sent only when one was picked; the filter slot is null in
        // both calls.
        if (subCategory != null)
          this.products_load_task.execute(new String[]{sort, department.getCode(), String.valueOf(category.getCode()), null, search_query, selectedSupplier, null, mIsSortDesc, String.valueOf(subCategory.getCode())});
        else
          this.products_load_task.execute(new String[]{sort, department.getCode(), String.valueOf(category.getCode()), null, search_query, selectedSupplier, null, mIsSortDesc});

      }
    }
  }

  public void setSubmited(boolean submited) {
    this.submited = submited;
  }

  /**
   * Removes a pending search so it does not run after the view is gone.
   */
  @Override
  public void onDestroyView() {
    if (search_handler != null)
      search_handler.removeCallbacks(start_search);
    super.onDestroyView();
  }

  /**
   * Maps toggle positions 0 and 1 to filter "0" and "1"; other positions keep the current filter.
   * When a task is already running, the new filter is only stored for the next reload.
   */
  private OnToggleButtonListener mFilterButtonTogleListener = new OnToggleButtonListener() {
    
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onToggleButton(ButtonTitleAdapter adapter, final View view, int position) {
      switch (position){
        case 0:
          filter_byParam = "0";
          break;
        case 1:
          filter_byParam = "1";
          break;
      }
      if (!products_load_task .isRunning()) {
        // Subclassed so the toggle button is disabled from onPreExecute until finishLoading, and
        // onPostExecute hands the result straight to finishLoading.
        products_load_task = new ProductsLoadTask(getContext(), ProductsFragment.this.adapter, UniRequest.params, null, true,
                ProductsFragment.this, listRecyclerAdapter) {
          @Override
          protected final void finishLoading(String json) {
            view.setEnabled(true);
            super.finishLoading(json);
          }

          @Override
          protected void onPostExecute(Object o) {
            finishLoading((String) o);
          }

          @Override
          protected void onPreExecute() {
            view.setEnabled(false);
            super.onPreExecute();
          }
        };
        if(listRecyclerAdapter != null)
            listRecyclerAdapter.clear();
        else
            ProductsFragment.this.adapter.clear();
        products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam,mIsSortDesc, String.valueOf(sub_category)});
      }
    }
  };
}
