/*
 * Shows a product picker dialog whose rows are loaded page by page by ProductsLoadTask into a
 * ProductListRecyclerAdapter, while the chosen products collect in the shared UniRequest.products
 * list. Each control (search text, sort spinner, ascending/descending toggle, limit spinner,
 * supplier picker, linked-items toggle) updates a field. Unless a load is already running, it then
 * clears the adapter and starts a new task with a nine-element argument array built from those
 * fields. onShow builds the adapter, spinner listeners and the first products_load_task, so the
 * handlers that call isRunning() on that task rely on it having run. Submit drops zero-quantity
 * lines and hands the list to a SelectedProductsDialog, and onDismiss refreshes the totals and
 * reacts when a child dialog closes.
 */
package com.talrilix.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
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
import android.annotation.SuppressLint;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.adapters.SelectedProductsListAdapter;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.Product;
import com.talrilix.objects.SubGroup;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.ProductsLoadTask;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acting as its own show listener lets loading start only once the dialog is visible, and acting
 * as a dismiss listener lets it react when the selected-products or supplier dialogs close.
 * OnSetCategoryListener is how DepartmentAndCategorySelectDialog, which is given this dialog as
 * its listener, returns the chosen department, group and sub-group.
 */
public class ProductsDialog
        extends ComaxDialog
        implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        SearchView.OnQueryTextListener,
        OnSetCategoryListener,
        Serializable {

    /**
     * Lines for the on-screen log panel; nothing clears them, so each showLogInfo call adds to the
     * end and the panel shows the whole list through ArrayList.toString, e.g. "[line one, line
     * two]".
     */
    private ArrayList<String> logArr = new ArrayList<String>();
    LinearLayout logll ;
    private TextView logTV;
    private TextView closeTV;
    private int counter = 0;
    private ProductsDialog productsDialog;

    private Button submit = null;
    private Button listSwitch = null;
    private Button gridSwitch = null;
    /**
     * Filled by calculate(); the two pallet views are only made visible there when
     * InventoryShowUtil.Ipad_Mishtach is non-zero, and otherwise keep whatever visibility the
     * layout gives them.
     */
    private TextView total_quantity = null, total_money = null , total_pallet=null , total_pallet_static_field = null ;
    private TextView totalRowsTV = null;
    private TextView supplier = null;
    TextView textColumnBarcode = null;
    SearchView search = null;
    private GridView list = null;
    Spinner sort_by = null, limit_by = null;
    private LinearLayout supplierFilter = null;
    private LinearLayout listHeader = null;
    /**
     * Spinner position restored from the saved sort preference by generateSortValue; it stays 0
     * when nothing valid is stored.
     */
    private int sortByAdapterPosition = 0;

    /**
     * Supplier code chosen in OrderSuppliersSelectDialog, kept as a string and passed as the sixth
     * load argument; empty means no supplier has been picked.
     */
    String selectedSupplier = "";
    private TextView mNameTxt;
    private TextView mLastEntryTxt;

    ProductsLoadTask products_load_task = null;
    ProductListAdapter adapter = null;
    ProductListRecyclerAdapter listRecyclerAdapter;

    /**
     * "0" while the sort toggle is checked and "1" when it is unchecked, sent as the eighth load
     * argument.
     */
    String mIsSortDesc = "0";
    String sort = "";
    /**
     * "0" or "1", taken from the linked-items toggle position or from
     * UniRequest.params.getSwLinkedItems() when the dialog is shown.
     */
    String filter_byParam = "0";
    /**
     * True once the limit spinner has applied a time or category restriction; position 0 of that
     * spinner reloads only when this is true.
     */
    boolean limit = false;
    /**
     * Boxed so "no limit" can be null; String.valueOf turns a null here into the text "null" in
     * the load arguments, while department and time are passed as real nulls.
     */
    Long category = null;
    Long sub_category = null;
    String department = null;
    String time = null;
    String search_query = "";
    /**
     * Used to delay searches so that fast typing collapses into one load; it is created in the
     * constructor and runs start_search on the looper of that thread.
     */
    private Handler search_handler = null;
    /**
     * Points at the same list object as UniRequest.products, and the recycler adapter is given it
     * too, so quantities edited in the rows are seen here and by calculate().
     */
    public ArrayList<Product> selected = null;

    private OrderDetailsDialog parent = null;
    /**
     * When the dialog was opened from an existing SelectedProductsDialog, submit gives the list
     * back to it and closes, instead of opening a new one.
     */
    private SelectedProductsDialog selectedProductsDialog = null;
    /**
     * Set when a SelectedProductsDialog opened from here closes after its own submission;
     * isSubmited exposes it to whoever opened this dialog.
     */
    private boolean submited = false;

    RecyclerView itemsList;
    private Context context;
    /**
     * Passed on to the recycler adapter and to a new SelectedProductsDialog; the title chosen in
     * onShow depends on UniRequest.mode instead.
     */
    private Short mode;

    private MainActivity parentActivity;

    /**
     * Adds memory and list-size lines to the log panel. The percentage is (1 - total/max) * 100;
     * with 96 MB allocated out of a 256 MB maximum it reads 62.5%. It reads listRecyclerAdapter,
     * which exists only after onShow, and it is only called from the paging paths.
     */
    final void showLogInfo() {
            // Integer division of a long, so 5,767,168 free bytes print as 5 MB with the fraction
            // dropped.
            logArr.add("free memory, increase  after garbage collection and decrease as new objects are created.))! : "
                     +  Runtime.getRuntime().freeMemory()/(1024*1024)+" MB"+ System.getProperty("line.separator"));
            logArr.add("percentage! : "
                     + (1 - ((float)Runtime.getRuntime().totalMemory()
                     / (float)Runtime.getRuntime().maxMemory())) * 100
                     + "%" + System.getProperty("line.separator"));
            logArr.add("list size: "+listRecyclerAdapter.getList().size()
                    +System.getProperty("line.separator"));
            // Reads the runtime figures again rather than reusing the value above, and when 30% or
            // less of the maximum is left unallocated it only appends a text line.
            if ((1 - ((float)Runtime.getRuntime().totalMemory()
                / (float)Runtime.getRuntime().maxMemory())) * 100 <= 30) {
                logArr.add("clean list execute: true"+ System.getProperty("line.separator"));
                }
            logTV.setText(logArr.toString());

    }

    /**
     * Builds the views and wires listeners but starts no load; the list adapter, spinners and
     * first load are set up in onShow. The style argument is not read here.
     */
    ProductsDialog(Context context, int style, OrderDetailsDialog parent, SelectedProductsDialog selectedProductsDialog, Short mode) {

        // The base class is given the default layout, and the setContentView call below replaces
        // it with one of three layouts chosen from UniRequest flags.
        super(context , R.layout.layout_products_list);

        int productsList;
        // workWithModels takes priority; only without it is params checked, and the layout without
        // the alternative column is used when getSwShowRechesh() is 0, e.g. workWithModels false
        // and getSwShowRechesh() 0 gives layout_products_list_without_alternative_rechesh.
        if (UniRequest.workWithModels) {
            productsList = R.layout.layout_products_list_models;
        } else if (UniRequest.params != null && UniRequest.params.getSwShowRechesh() == 0) {
            productsList = R.layout.layout_products_list_without_alternative_rechesh;
        } else {
            productsList = R.layout.layout_products_list;
        }
        setContentView(productsList);
        this.context = context;

        // Only a MainActivity (the old screen) is told about this dialog; on the new screen it stays null.
        parentActivity = ComaxApplication.getInstance().getCurrentActivity() instanceof MainActivity ? (MainActivity) ComaxApplication.getInstance().getCurrentActivity() : null;


        // Anchors the dialog to the bottom-right corner with no offset.
        super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        super.setLeftTopMargins(0, 0);
        setTitle(getContext().getString(R.string.title_products) + " " + ComaxApplication.getInstance().getCustomerTitle());

        this.parent = parent;
        this.mode = mode;
        this.selectedProductsDialog = selectedProductsDialog;

        // The same typeface from the app assets is applied to the list, grid and sort toggle
        // buttons below.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        logll = (LinearLayout)findViewById(R.id.log_ll);
        logTV= (TextView)findViewById(R.id.log_textview);
        closeTV= (TextView)findViewById(R.id.log_close_textview);

            // The log panel starts hidden and only a long press on the scan button shows it.
            if (logll != null) logll.setVisibility(View.GONE);

        list = (GridView) findViewById(R.id.grid);
        itemsList = (RecyclerView) findViewById(R.id.list);
        total_quantity = (TextView) findViewById(R.id.total_quantity);
        total_pallet = (TextView) findViewById(R.id.total_pallet);
        total_pallet_static_field = (TextView) findViewById(R.id.total_pallet_static_field);
        totalRowsTV = (TextView) findViewById(R.id.total_rows_tv);
        total_money = (TextView) findViewById(R.id.total_money);
        supplier = (TextView) findViewById(R.id.supplier);
        textColumnBarcode = (TextView) findViewById(R.id.text_column_barcode);
        mNameTxt = (TextView) findViewById(R.id.txt_name);
        mLastEntryTxt = (TextView) findViewById(R.id.txt_last_entry);
        search = (SearchView) findViewById(R.id.search);
        frame_filter_by_all_linked = (FrameLayout) findViewById(R.id.frame_filter_by_all_linked);
        sort_by = (Spinner) findViewById(R.id.sort_by);
        limit_by = (Spinner) findViewById(R.id.limit_by);
        filterByButton = (Button) findViewById(R.id.filter_by_all_linked);
        supplierFilter = (LinearLayout) findViewById(R.id.supplier_filter);
        listHeader = (LinearLayout) findViewById(R.id.listHeader);
        submit = (Button) findViewById(R.id.submit);

        listSwitch = (Button) findViewById(R.id.listView);
        listSwitch.setTypeface(font);

        gridSwitch = (Button) findViewById(R.id.gridView);
        gridSwitch.setTypeface(font);

        mSortAscDescBtn = (ToggleButton) findViewById(R.id.btn_sort_asc_desc);
        mSortAscDescBtn.setTypeface(font);
        // Starting checked matches the initial mIsSortDesc of "0", because onClick maps the
        // checked state to "0".
        mSortAscDescBtn.setChecked(true);
        search.setFocusable(false);

        scanButton = (FloatingActionButton)findViewById(R.id.scan_button);


        itemsList.setHasFixedSize(true);

        if (parentActivity != null) {
            // Lets the old MainActivity screen know this dialog is open.
            parentActivity.checkDialog(this);
        }
        // Taps go to onClick, which opens the barcode camera; the long press below is used only to
        // show the log panel.
        scanButton.setOnClickListener(this);

        scanButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "log mode enabled" , Toast.LENGTH_SHORT).show();
                logll.setVisibility(View.VISIBLE);
                return true;
            }
        });
        if (closeTV != null){
            closeTV.setOnClickListener(this);
        }

        search.setOnQueryTextListener(this);

        // Looks up the platform's internal search plate view by resource name; when the lookup
        // finds nothing the null check skips the background change.
        int searchBackground = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchBackground);
        if (searchPlate != null)
        {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        // Loading is set up in onShow, so building the dialog without showing it never touches the
        // server.
        setOnShowListener(this);
        submit.setOnClickListener(this);
        supplierFilter.setOnClickListener(this);
        listSwitch.setOnClickListener(this);
        gridSwitch.setOnClickListener(this);
        mSortAscDescBtn.setOnClickListener(this);

        search_handler = new Handler();

        // Creating the shared list when it is missing means selected is never null; a list left
        // from an earlier dialog is reused until submit sets UniRequest.products back to null.
        if (UniRequest.products == null) {
            UniRequest.products = new ArrayList<Product>();
        }

        selected = UniRequest.products;

        // Products carried over from an earlier dialog get their totals straight away, before any
        // load.
        if (!selected.isEmpty()) {
            calculate();
        }
    }

    /**
     * Created in onShow; the filter_by_linked_container click case calls it, so that click needs
     * the dialog to have been shown.
     */
    private ButtonTitleAdapter mFilterButtonAdapter;

    /**
     * Gives every product with a null acz_dis the value "0" before the list leaves this dialog;
     * values already set are left alone.
     */
    private void checkDiscountPercent(ArrayList<Product> list){

        for (Product product : list) {
            if (product.getAcz_dis() == null){
                product.setAcz_dis("0");
            }
        }
    }

    /**
     * Called first in onShow so that the spinner selection and the first load both use the saved
     * sort.
     */
    private void generateSortValue() {
        try {
            // The preference holds a JSON map from spinner position to sort key, and the first key
            // is used. A missing preference, bad JSON or an empty map throws, so sort becomes
            // "BarKod" and sortByAdapterPosition keeps its current value.
            HashMap<Integer, String> sortValue = new Gson().fromJson(AppPref.getSort(), new TypeToken<HashMap<Integer, String>>(){}.getType());

            // With a stored map of {2: "Mhr"} this gives position 2 and sort "Mhr"; if the map
            // held several keys, the first one in HashMap iteration order would be used.
            sortByAdapterPosition = (Integer) sortValue.keySet().toArray()[0];
            sort = sortValue.get(sortByAdapterPosition);

        } catch (Exception e) {
            sort = "BarKod";
        }
    }

    /**
     * Posted by the search callbacks. It clears whichever adapter exists, stops any running load
     * and starts a new one. Unlike the spinner and toggle handlers it does not skip when a load is
     * running, so the newest query always gets a load. It calls isRunning() on products_load_task,
     * which onShow has already set.
     */
    Runnable start_search = new Runnable() {

        public void run() {

            if (listRecyclerAdapter != null) {
                listRecyclerAdapter.clear();
            } else {
                adapter.clear();
            }

            // cancel(true) is requested on the old task before the field is replaced, so its rows
            // are not mixed with the new query's.
            if (products_load_task.isRunning()) {
                products_load_task.cancel(true);
            }
            products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null , listRecyclerAdapter);
            // Every full reload uses this order: sort, department, category, time, search text,
            // supplier, linked filter, descending flag, sub-group. With sort "BarKod", no limits,
            // no supplier, filter "0" and query "milk" it is {"BarKod", null, "null", null,
            // "milk", "", "0", "0", "null"}.
            products_load_task.execute(
                    new String[]{
                            sort,
                            department,
                            String.valueOf(category),
                            time,
                            search_query,
                            selectedSupplier,
                            filter_byParam,
                            mIsSortDesc,
                            String.valueOf(sub_category)
                    }
            );
        }
    };

    private ToggleButton mSortAscDescBtn;
    private FloatingActionButton scanButton;
    private FrameLayout frame_filter_by_all_linked;
    private Button filterByButton;

    /**
     * Runs after ButtonTitleAdapter has moved to the next title. The position becomes
     * filter_byParam, and a reload starts only if no load is running; otherwise the new value
     * waits for the next reload. The reload uses a task subclass that switches the toggled button
     * off and on around the load.
     */
    private ButtonTitleAdapter.OnToggleButtonListener mFilterButtonTogleListener = new ButtonTitleAdapter.OnToggleButtonListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onToggleButton(ButtonTitleAdapter adapter, final View view, int currentPosition) {
            // Any position other than 0 or 1 leaves filter_byParam as it was.
            switch (currentPosition) {
                case 0:
                    filter_byParam = "0";
                    break;
                case 1:
                    filter_byParam = "1";
                    break;
            }

            if (!products_load_task.isRunning()) {
                products_load_task = new ProductsLoadTask(getContext(), ProductsDialog.this.adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter) {
                    @Override
                    protected final void finishLoading(String errorLogMsg) {
                        // The button is enabled again once this task reaches finishLoading, which
                        // blocks repeated toggles while the reload is running.
                        view.setEnabled(true);
                        super.finishLoading(errorLogMsg);
                    }

                    @Override
                    protected void onPreExecute() {
                        // Keep the filter button disabled while this load is running
                        view.setEnabled(false);
                        super.onPreExecute();
                    }
                };
                // Clearing before execute makes the new rows replace the old ones rather than
                // append to them.
                if (listRecyclerAdapter != null) {
                    listRecyclerAdapter.clear();
                } else {
                    ProductsDialog.this.adapter.clear();
                }
                products_load_task.execute(
                        new String[]{
                                sort,
                                department,
                                String.valueOf(category),
                                time,
                                search_query,
                                selectedSupplier,
                                filter_byParam,
                                mIsSortDesc,
                                String.valueOf(sub_category)
                        }
                );
            }
        }
    };

    /**
     * setQuery with submit true also fires onQueryTextSubmit, so a scanned code goes through the
     * login check and starts a search after 10 ms.
     */
    public void SetBarcodeValue(String code) {
        search.setQuery(code, true);
    }

    /**
     * Sums quantity, money and pallets over the selected products and counts lines with a positive
     * quantity. Pallets per line are quantity * capacity / divisor; with quantity 40, capacity
     * 20000 and the fallback divisor 1600000 that is 0.5, shown as "0.50". Any exception is
     * printed and the text views keep their earlier values, because they are only written after
     * the loops.
     */
    public void calculate() {
        try {

              Double Ipad_Machtach;
              Ipad_Machtach = InventoryShowUtil.Ipad_Mishtach;

              // The divisor is a boxed Double, so a null value throws while unboxing and the catch
              // below skips the whole update; zero is replaced by the fallback so the division
              // never divides by zero.
              if (Ipad_Machtach==0) {
                  Ipad_Machtach = 1600000d;
              }
              else {
                  // The pallet fields are shown only when a real divisor is configured.
                  total_pallet.setVisibility(View.VISIBLE);
                  total_pallet_static_field.setVisibility(View.VISIBLE);
              }

            double _quantity = 0;
            double _money = 0;
            double _pallets = 0;
            double quantity = 0;
            double money = 0;
            double pallets = 0;

            for (Product element : selected) {
                quantity = Utils.parseDouble(element.getQuantity().toString());
                money = Utils.parseDouble(element.getMoney());
                pallets = (quantity * Utils.parseDouble(element.getCapacity().toString())) / Ipad_Machtach;

                _quantity += quantity;
                _money += money;
                _pallets += pallets;
            }

            // Counts only lines with a positive quantity, e.g. quantities 2, 0 and 5 give 2.
            int quantityLines = 0;
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i).getQuantity() > 0) {
                    quantityLines++;

                }
            }

            // Java's formatter rounds half up, so a total of 7.5 prints as "8"; the decimal
            // separator follows the default locale.
            total_quantity.setText(String.format("%.0f", _quantity));
            total_money.setText(String.format("%.2f", _money));
            total_pallet.setText(String.format("%.2f", _pallets));

            // Shows "limit / used lines", e.g. "50 / 12"; with no limit configured the field
            // simply reads "0".
            if(UniRequest.MaxDocLinesStore!=null) {
                totalRowsTV.setText(UniRequest.MaxDocLinesStore + " / " + String.valueOf(quantityLines));
            }
            else {
                totalRowsTV.setText("0");
            }
            if (UniRequest.MaxDocLinesStore != null) {
                // Compares the limit with selected.size(), which includes zero-quantity lines, not
                // with quantityLines. With a limit of 50 and 50 lines of which 48 are positive,
                // the text reads "50 / 48" in red.
                if (selected.size() == UniRequest.MaxDocLinesStore) {
                    totalRowsTV.setTextColor(context.getResources().getColor(R.color.red));

                } else {
                    totalRowsTV.setTextColor(context.getResources().getColor(R.color.black));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private int visibleItemCount;
    /**
     * Reused by the scroll listener to decide when to fetch the next page.
     */
    int totalItemCount;
    int pastVisiblesItems;

    /**
     * Fetches the next page after the adapter's last row, but only when no load is running, the
     * adapter holds rows and reports more are available. It does the same as the scroll listener
     * except that it passes false where that passes true as the fifth task argument.
     */
    public void getItems(){
        if (this.products_load_task != null && !this.products_load_task.isRunning()) {
            showLogInfo();

            if (listRecyclerAdapter.getItemCount() > 0) {
                Product product = listRecyclerAdapter.getlastItem();

                if (product != null && listRecyclerAdapter.hasMoreRows()) {
                    products_load_task = new ProductsLoadTask(getContext(), ProductsDialog.this.adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                    products_load_task.setLastItem(product);
                    products_load_task.execute(
                            new String[]{
                                    sort,
                                    department,
                                    String.valueOf(category),
                                    time,
                                    search_query,
                                    selectedSupplier,
                                    filter_byParam,
                                    mIsSortDesc,
                                    String.valueOf(sub_category)
                            }
                    );
                }
            }

        }
    }

    /**
     * True only after a SelectedProductsDialog opened from here was submitted, which lets the
     * caller tell a finished order from a plain close.
     */
    public boolean isSubmited() {
        return submited;
    }

    /**
     * Every click also reaches super.onClick after the switch, so buttons handled by the base
     * dialog keep working alongside these cases.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit: {
                // Zero-quantity lines are removed first and the size is checked again, because the
                // removal can empty the list; if every quantity was 0, nothing opens.
                if (selected.size() > 0) {
                    modifySelected();
                }

                if (selected.size() > 0) {
                    checkDiscountPercent(selected);

                    // With no dialog to return to, a new SelectedProductsDialog is opened with the
                    // same list or grid choice, and its dismissal comes back to onDismiss.
                    // Otherwise the list is given back to the existing dialog and this one closes.
                    if (selectedProductsDialog == null) {
                        SelectedProductsListAdapter.switchToGrid = ProductListRecyclerAdapter.switchToGrid;
                        SelectedProductsDialog spd = new SelectedProductsDialog(getContext(), R.layout.layout_selected_products, selected, parent , this.mode , null, null);
                        spd.setOnDismissListener(this);
                        spd.show();
                    } else {
                        selectedProductsDialog.setSelectedProducts(selected);

                        this.dismiss();
                        // Clearing the shared reference makes the next ProductsDialog constructor
                        // start with a new empty list.
                        UniRequest.products = null;
                    }
                }
                break;
            }
            case R.id.supplier_filter: {
                // The chosen supplier is read in onDismiss, when this picker closes.
                OrderSuppliersSelectDialog ossd = new OrderSuppliersSelectDialog(getContext());
                ossd.setTitle(context.getString(R.string.select_supplier));
                ossd.setOnDismissListener(this);
                ossd.show();
                break;
            }
            case R.id.btn_sort_asc_desc: {
                // Checked sends "0" and unchecked sends "1". When a load is already running only
                // the flag changes, and the next reload uses it.
                if (((ToggleButton) view).isChecked()) {
                    mIsSortDesc = "0";
                    if (!products_load_task.isRunning()) {
                        products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                        if (listRecyclerAdapter != null) {
                            listRecyclerAdapter.clear();
                        } else {
                            adapter.clear();
                        }
                        products_load_task.execute(
                                new String[]{
                                        sort,
                                        department,
                                        String.valueOf(category),
                                        time,
                                        search_query,
                                        selectedSupplier,
                                        filter_byParam,
                                        mIsSortDesc,
                                        String.valueOf(sub_category)
                                }
                        );
                    }
                } else {
                    mIsSortDesc = "1";
                    if (!products_load_task.isRunning()) {
                        products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                        if (listRecyclerAdapter != null) {
                            listRecyclerAdapter.clear();
                        } else {
                            adapter.clear();
                        }
                        products_load_task.execute(
                                new String[]{
                                        sort,
                                        department,
                                        String.valueOf(category),
                                        time,
                                        search_query,
                                        selectedSupplier,
                                        filter_byParam,
                                        mIsSortDesc,
                                        String.valueOf(sub_category)
                                }
                        );
                    }
                }
                break;
            }
            case R.id.filter_by_linked_container: {
                // Advances the linked-items toggle as if its button had been tapped, but this path
                // does not check UniRequest.SwHasum_AllItems the way the button's own click
                // listener does.
                mFilterButtonAdapter.performToggleButtonClick();

                break;
            }

            case R.id.listView: {
                // The first argument picks a linear list, and the second stores the grid flag as
                // false so the header row shows.
                setRecyclerViewLayoutManager(true , false);
                break;
            }

            case R.id.gridView: {
                // Switches to the three-column grid and hides the list header.
                setRecyclerViewLayoutManager(false , true);

                break;
            }

            case R.id.scan_button:{

                // Each check is true when that detail dialog does not exist or is hidden, so the
                // camera opens only if none of the three is showing.
                Boolean returnScanFromSum = (ProductDetailsDialog.getInstance()==null) || (!ProductDetailsDialog.getInstance().isShowing());
                Boolean returnScanFromHistory = (SalesHistoryDialog.getInstance()==null) || (!SalesHistoryDialog.getInstance().isShowing());
                Boolean returnScanFromPricelHistory = (PriceHistoryDialog.getInstance()==null) || (!PriceHistoryDialog.getInstance().isShowing());
                if (returnScanFromSum && returnScanFromHistory && returnScanFromPricelHistory){
                    // Records "productsDialog" as the camera's origin in the application object,
                    // then starts BarcodeCaptureActivity for a result with request code 1 from the
                    // current activity.
                    ComaxApplication.getInstance().setCameraFromDialog("productsDialog");
                    Intent intent = new Intent(getContext(),BarcodeCaptureActivity.class );
                    ComaxApplication.getInstance().getCurrentActivity().startActivityForResult(intent, 1 );
                }
                break;
            }

            case R.id.log_close_textview:{
                // Hides the log panel only when it is showing, so the toast appears only when
                // something actually changed.
                if (logll.getVisibility()==View.VISIBLE){
                    logll.setVisibility(View.GONE);
                    Toast.makeText(context, "log mode disable" , Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onClick(view);
    }

    /**
     * Walks the list from the end so that removing a line never shifts a line still to be checked,
     * e.g. quantities [2, 0, 0, 3] lose their third and then second entry and become [2, 3].
     * Double.equals treats -0.0 as different from 0.0, so only exact positive zero is removed.
     */
    private void modifySelected() {

        for (int i = selected.size(); i > 0; i--) {
            if (selected.get(i - 1).getQuantity().equals(0d))
            {
                selected.remove(selected.get(i - 1));
            }
        }
    }

    /**
     * Receives the dismissals of the SelectedProductsDialog and OrderSuppliersSelectDialog opened
     * from here. The rows and totals are refreshed first because the child dialog may have changed
     * quantities.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listRecyclerAdapter != null) {
            listRecyclerAdapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

        calculate();

        if (dialog instanceof SelectedProductsDialog) {
            // A submitted child marks this dialog submitted and closes it too; a child closed
            // without submission leaves this dialog open with refreshed totals.
            if (((SelectedProductsDialog) dialog).isSubmited()) {
                setSubmited(true);
                this.dismiss();
            }
        } else if (dialog instanceof OrderSuppliersSelectDialog) {
            Supplier s = ((OrderSuppliersSelectDialog) dialog).getSelected();
            // A picker closed without a choice leaves the supplier and the rows as they were.
            if (s == null) {
                return;
            }
            // A null code counts as "", so with no supplier chosen yet, picking a supplier whose
            // code is null matches the current value and returns before the label changes.
            String code = s.getCode() == null ? "" : s.getCode().toString();

            if (selectedSupplier.trim().compareTo(code) == 0) {
                return;
            }

            selectedSupplier = code;
            String name = s.getName();
            supplier.setText(name);

            // Unlike the spinner and toggle handlers, this path cancels a running load and always
            // reloads, so the supplier change is never skipped.
            if (products_load_task != null) products_load_task.cancel(true);
            if (listRecyclerAdapter != null) {
                listRecyclerAdapter.clear();
            } else {
                adapter.clear();
            }
            products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
            // This reload passes the current sort and filter_byParam fields.
            products_load_task.execute(new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam , mIsSortDesc , String.valueOf(sub_category)});
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typed text waits a second before reloading; a cleared query reloads almost at once
        if (!query.equals("")) {

            // Text equal to the current query once trimmed, e.g. "milk " after "milk", starts
            // nothing; the untrimmed text is what gets stored and sent.
            if (search_query.trim().compareTo(query.trim()) == 0) {
                return false;
            }

            search_query = query;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);

        } else {
            // Clearing the box posts the search after 10 ms, which reloads the list without a text
            // filter.
            search_query = query;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 10);
        }
        return false;
    }

    /**
     * Without a login or a chosen branch, the user gets a toast and LoginActivity, and the current
     * activity is finished. Returning true in both paths tells SearchView that the query was
     * handled, so it takes no default action of its own.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(getContext(), R.string.message_choose_branch, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);

            ComaxApplication.getInstance().getCurrentActivity().finish();
            return true;
        }

        search_query = query;
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 10);

        return true;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Must run before the spinner selection and the first load below, which both read sort and
        // sortByAdapterPosition.
        generateSortValue();

        // Modes 2 and 4 to 10 each get their own title; any other mode keeps the title set in the
        // constructor.
        if (UniRequest.mode == 2) {
            setTitle(getContext().getString(R.string.title_order_products));
        } else if (UniRequest.mode == 7) {
            setTitle(getContext().getString(R.string.title_capacity_demand));
        } else if (UniRequest.mode == 4) {
            setTitle(getContext().getString(R.string.title_price_differences));
        } else if (UniRequest.mode == 5) {
            setTitle(getContext().getString(R.string.title_non_dynamic_inventory));
        } else if (UniRequest.mode == 6) {
            setTitle(getContext().getString(R.string.title_dynamic_inventory));
        } else if (UniRequest.mode == 8) {
            setTitle(getContext().getResources().getString(R.string.title_products_sale));
       } else if (UniRequest.mode == 10) {
            setTitle(getContext().getResources().getString(R.string.title_transfer));
       } else if (UniRequest.mode == 9) {
            setTitle(getContext().getString(R.string.title_own_use));
        }

        // Models mode hides the supplier picker and the linked-items toggle and relabels the
        // barcode column.
        if (UniRequest.workWithModels) {
            supplierFilter.setVisibility(View.INVISIBLE);
            frame_filter_by_all_linked.setVisibility(View.INVISIBLE);
            textColumnBarcode.setText(R.string.column_model_barcode);
        }

            Context sortContext = getContext();
            String[] sortValues;
            if (UniRequest.workWithModels) {
                sortValues = getContext().getResources().getStringArray(R.array.sort_by_values_models);
            } else {
                sortValues = getContext().getResources().getStringArray(R.array.sort_by_values);
            }
            ArrayAdapter<String> sort_adapter = new ArrayAdapter<String>(sortContext, R.layout.custom_spinner_layout, sortValues);
            sort_by.setAdapter(sort_adapter);
            // The selection is set before the listener is attached, and Spinner still reports its
            // selection after layout. Because sort already matches that position, the first
            // callback only saves the preference again and starts no load.
            sort_by.setSelection(sortByAdapterPosition);
            sort_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each position has a fixed sort key. A reload starts only when the key
                    // changes and no load is running, but sort and the saved preference change in
                    // every case. For example, going from "Nm" to position 0 reloads with "BarKod"
                    // and sets the barcode header.
                    switch (sort_by.getSelectedItemPosition()) {
                        case 0: {
                            if (sort.compareToIgnoreCase("BarKod") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"BarKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                                // Only positions 0 and 3 change the barcode column header; the
                                // other positions leave it as it was, including the models label.
                                textColumnBarcode.setText(R.string.hdr_barcode);
                            }
                            sort = "BarKod";
                            // Stores the key together with its position so generateSortValue can
                            // restore both the next time the dialog is shown.
                            AppPref.setSort(sort, 0);
                            break;
                        }
                        case 1: {
                            if (sort.compareToIgnoreCase("Nm") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"Nm", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "Nm";
                            AppPref.setSort(sort, 1);
                            break;
                        }
                        case 2: {
                            if (sort.compareToIgnoreCase("Mhr") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"Mhr", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "Mhr";
                            AppPref.setSort(sort, 2);
                            break;
                        }
                        case 3: {
                            if (sort.compareToIgnoreCase("C") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"C", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                                // Position 3 labels the column as a free barcode, since that sort
                                // key is "C".
                                textColumnBarcode.setText(R.string.hdr_free_barcode);
                            }
                            sort = "C";
                            AppPref.setSort(sort, 3);
                            break;
                        }
                        case 4: {
                            if (sort.compareToIgnoreCase("Balance") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"Balance", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "Balance";
                            AppPref.setSort(sort, 4);
                            break;
                        }
                        case 5: {
                            if (sort.compareToIgnoreCase("LastEntryDate") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"LastEntryDate", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "LastEntryDate";
                            AppPref.setSort(sort, 5);
                            break;
                        }
                        case 6: {
                            if (sort.compareToIgnoreCase("DepKod") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"DepKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "DepKod";
                            AppPref.setSort(sort, 6);
                            break;
                        }
                        case 7: {
                            if (sort.compareToIgnoreCase("GrpKod") != 0 && !products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(new String[]{"GrpKod", department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                            sort = "GrpKod";
                            AppPref.setSort(sort, 7);
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        // The limit spinner's entries; setCategory later replaces this adapter with an 11-entry
        // copy whose last entry names the chosen category.
        Context limitContext = getContext();

        String[] limit_values  = getContext().getResources().getStringArray(R.array.limit_values);

        ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(limitContext, R.layout.custom_spinner_layout, limit_values);

        Context supplierContext = getContext();
        String[] supplierLimitValues;
        // Reads UniRequest.params without a null check, so params must be set by the time the
        // dialog is shown.
        if (UniRequest.params.getSwLinkedItems() != null && UniRequest.params.getSwLinkedItems().equals("0")) {
            supplierLimitValues = getContext().getResources().getStringArray(R.array.sort_by_orders_without_linked_item);
        } else {
            supplierLimitValues = getContext().getResources().getStringArray(R.array.sort_by_orders_with_mishtrem);
        }
        ArrayAdapter<String> suppliers_limit_adapter = new ArrayAdapter<>(supplierContext, R.layout.custom_spinner_layout, supplierLimitValues);

        int filterPosition = 0;
        String[] filterTitles = getContext().getResources().getStringArray(R.array.sort_by_orders_without_linked_item);

        // A missing or "0" linked-items switch starts the toggle at its first title with filter
        // "0"; any other value starts at the second title with "1".
        if (UniRequest.params.getSwLinkedItems() == null || UniRequest.params.getSwLinkedItems().equals("0")) {
            filter_byParam = "0";
            filterPosition = 0;
        } else {
            filter_byParam = "1";
            filterPosition = 1;
        }
        // Sets the button title immediately and installs its click listener; the listener below
        // then receives every change.
        mFilterButtonAdapter = new ButtonTitleAdapter(filterByButton, filterPosition, filterTitles);
        mFilterButtonAdapter.setOnToggleButtonListener(mFilterButtonTogleListener);
        limit_by.setAdapter(limit_adapter);
        // Position 0 removes all limits, position 1 opens the department picker, and positions 2
        // to 9 apply a time limit. Position 10, which setCategory adds, matches no case, so
        // selecting it from code starts no second load.
        limit_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        // The first callback after setup arrives at position 0 with limit still
                        // false, so attaching the listener never starts a load by itself.
                        if (limit) {
                            limit = false;
                            category = null;
                            department = null;
                            sub_category = null;
                            time = null;
                            if (!products_load_task.isRunning()) {
                                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                                if (listRecyclerAdapter != null) {
                                    listRecyclerAdapter.clear();
                                } else {
                                    adapter.clear();
                                }
                                products_load_task.execute(
                                        new String[]{sort, department, String.valueOf(category), time, search_query, selectedSupplier, filter_byParam, mIsSortDesc, String.valueOf(sub_category)});
                            }
                        }

                        break;
                    }
                    case 1: {
                        // Clears the limits but does not reload; the reload happens in setCategory
                        // when the picker returns its choice. limit keeps its earlier value.
                        category = null;
                        department = null;
                        sub_category = null;


                        time = null;
                        DepartmentAndCategorySelectDialog dacsd = new DepartmentAndCategorySelectDialog(getContext(), ProductsDialog.this, null);
                        dacsd.show();
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9: {
                        // Positions 4 to 9 map to time codes "3", "4", "5", "10", "11" and "12".
                        // Positions 2 and 3 keep the previous time, e.g. after position 5 (time
                        // "4") choosing position 2 still sends "4". Department and category are
                        // not cleared here, so a category limit and a time limit can combine.
                        limit = true;

                        switch (position) {
                            case 4: {
                                time = "3";
                                break;
                            }
                            case 5: {
                                time = "4";
                                break;
                            }
                            case 6: {
                                time = "5";
                                break;
                            }
                            case 7: {
                                time = "10";
                                break;
                            }

                            case 8: {
                                time = "11";
                                break;
                            }

                            case 9: {
                                time = "12";
                                break;
                            }
                            case 10: {
                                time = null;
                                break;
                            }
                        }

                        if (!products_load_task.isRunning()) {
                            products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                            if (listRecyclerAdapter != null) {
                                listRecyclerAdapter.clear();
                            } else {
                                adapter.clear();
                            }
                            products_load_task.execute(
                                    new String[]{
                                            sort,
                                            department,
                                            String.valueOf(category),
                                            time,
                                            search_query,
                                            selectedSupplier,
                                            filter_byParam,
                                            mIsSortDesc,
                                            String.valueOf(sub_category)
                                    }
                            );
                        }
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter gets the shared selection list and this dialog, so quantity edits in the
        // rows land in selected and UniRequest.products.
        listRecyclerAdapter = new ProductListRecyclerAdapter(getContext(), null, selected , this , mode , null);
        listRecyclerAdapter.setHasStableIds(true);

        itemsList.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views ready so scrolling back does not rebind them.
        itemsList.setItemViewCacheSize(20);
        itemsList.setDrawingCacheEnabled(true);
        itemsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        itemsList.setLayoutManager(new LinearLayoutManager(context));
        itemsList.setAdapter(listRecyclerAdapter);

        // Restores the list or grid choice from the static flag; setRecyclerViewLayoutManager
        // replaces the linear manager set just above and attaches the adapter again.
        if (ProductListRecyclerAdapter.switchToGrid) {
            listHeader.setVisibility(View.GONE);
            setRecyclerViewLayoutManager(false , true);
        } else {
            listHeader.setVisibility(View.VISIBLE);
            setRecyclerViewLayoutManager(true , false);
        }

        // Only downward scrolls count. The keyboard is closed, and once the first visible row
        // reaches half the loaded count, the next page after the last row is requested. With 40
        // rows loaded, first visible position 20 triggers a load and 19 does not. The cast also
        // works in grid mode because GridLayoutManager extends LinearLayoutManager.
        itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    Utils.closeKeyboard(search);
                    totalItemCount = itemsList.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager)itemsList.getLayoutManager()).findFirstVisibleItemPosition();
                        final boolean isFirstVisibleTopOfItem = pastVisiblesItems >= totalItemCount/2;

                    if (isFirstVisibleTopOfItem) {
                        if (products_load_task != null && !products_load_task.isRunning()) {
                            showLogInfo();

                            if (listRecyclerAdapter.getItemCount() > 0) {
                                Product product = listRecyclerAdapter.getlastItem();

                                // A last row is needed as the paging anchor, and hasMoreRows going
                                // false stops further requests.
                                if (product != null && listRecyclerAdapter.hasMoreRows()) {
                                    products_load_task = new ProductsLoadTask(getContext(), ProductsDialog.this.adapter, UniRequest.params, ProductsDialog.this, true, null, listRecyclerAdapter);
                                    products_load_task.setLastItem(product);
                                    products_load_task.execute(
                                            new String[]{
                                                    sort,
                                                    department,
                                                    String.valueOf(category),
                                                    time,
                                                    search_query,
                                                    selectedSupplier,
                                                    filter_byParam,
                                                    mIsSortDesc,
                                                    String.valueOf(sub_category)
                                            }
                                    );
                                }
                            }
                        }

                    }
                }
            }
        });

        // The first load passes a null list adapter, true as the fifth argument and only seven
        // elements: sort, five nulls and the linked filter, e.g. {"Nm", null, null, null, null,
        // null, "1"}. No search text, supplier, descending flag or sub-group is sent, so each show
        // starts from the unfiltered list.
        products_load_task = new ProductsLoadTask(getContext(), null, UniRequest.params, ProductsDialog.this, true, null,listRecyclerAdapter);
        products_load_task.execute(new String[]{sort, null, null, null, null, null, filter_byParam});
    }



    /**
     * Non-null choices overwrite the stored codes and null ones leave earlier values, although
     * limit position 1 clears them before opening the picker. All nulls reset the spinner to
     * position 0. A department alone, or a department with a group, relabels the spinner and
     * reloads. A group without a department stores the code but starts no load.
     */
    @Override
    public void setCategory(Department department, Group category, SubGroup subCategory) {
        if (department != null) {
            this.department = department.getCode();
        }

        if (category != null) {
            this.category = category.getCode();
        }

        if(subCategory!= null)
            this.sub_category = subCategory.getCode();

        if (department == null && category == null && subCategory == null) {
            // Going back to position 0 reloads without limits only if limit was true; otherwise
            // nothing reloads.
            limit_by.setSelection(0, true);
            return;
        }
        if (department != null && category == null) {

            String[] values = new String[11];
            // Needs limit_values to hold at least 11 entries, or arraycopy throws. Entry 10 is
            // then replaced with a label such as "Limit by Categories (Dairy)".
            System.arraycopy(getContext().getResources().getStringArray(R.array.limit_values), 0, values, 0, 11);
            values[10] = "Limit by Categories (" + department.getName() + ")";

            ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(), R.layout.custom_spinner_layout, values);
            limit_by.setAdapter(limit_adapter);
            // Selecting position 10 fires the limit listener, but no case handles 10, so only the
            // load below runs.
            limit_by.setSelection(10, true);
            limit = true;
            if (!products_load_task.isRunning()) {
                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                if (listRecyclerAdapter != null) {
                    listRecyclerAdapter.clear();
                } else {
                    adapter.clear();
                }
                // Eight elements: category and time are null, and no sub-group is sent.
                products_load_task.execute(new String[]{sort, department.getCode(), null, null, search_query, selectedSupplier, filter_byParam, mIsSortDesc});
            }
            return;
        }

        if (department != null && category != null) {
            String[] values = new String[11];
            System.arraycopy(getContext().getResources().getStringArray(R.array.limit_values), 0, values, 0, 11);
            values[10] = "Limit by Categories (" + department.getName() + "/" + category.getName() + ")";

            ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(), R.layout.custom_spinner_layout, values);
            limit_by.setAdapter(limit_adapter);
            limit_by.setSelection(10, true);
            limit = true;
            if (!products_load_task.isRunning()) {
                products_load_task = new ProductsLoadTask(getContext(), adapter, UniRequest.params, ProductsDialog.this, false, null, listRecyclerAdapter);
                if (listRecyclerAdapter != null) {
                    listRecyclerAdapter.clear();
                } else {
                    adapter.clear();
                }
                // Here the linked-filter argument is null instead of filter_byParam. The sub-group
                // code is added as a ninth element only when one was chosen.
                if (subCategory != null)
                    products_load_task.execute(new String[]{sort, department.getCode(), String.valueOf(category.getCode()), null, search_query, selectedSupplier, null, mIsSortDesc , String.valueOf(subCategory.getCode())});
                else
                    products_load_task.execute(new String[]{sort, department.getCode(), String.valueOf(category.getCode()), null, search_query, selectedSupplier, null, mIsSortDesc });
            }
        }
    }

    /**
     * The first argument picks linear (true) or a three-column grid (false). The second is stored
     * in the static switchToGrid flag, which the header visibility, the onShow restore and submit
     * all read. Callers pass opposite values. The adapter is attached again so its rows are
     * rebuilt for the new layout.
     */
    public void setRecyclerViewLayoutManager(boolean b , boolean switchTo) {
        ProductListRecyclerAdapter.switchToGrid = switchTo;

        if (ProductListRecyclerAdapter.switchToGrid) {
            listHeader.setVisibility(View.GONE);
        } else {
            listHeader.setVisibility(View.VISIBLE);
        }

        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (itemsList.getLayoutManager() != null) {
            // The previous manager is a LinearLayoutManager or a GridLayoutManager, and the grid
            // one extends it, so the cast holds in both modes and the view keeps its position
            // across the switch.
            scrollPosition = ((LinearLayoutManager) itemsList.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();

        }

        if (b) {
            itemsList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            itemsList.setLayoutManager(new GridLayoutManager(context, 3));
        }

        itemsList.setAdapter(listRecyclerAdapter);
        itemsList.scrollToPosition(scrollPosition);

    }


    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    /**
     * Cycles a button's title through an array on each tap and tells a listener the new index.
     * With two titles, tapping at position 1 gives (1 + 1) % 2 = 0.
     */
    public static class ButtonTitleAdapter {
        private Button button;
        private String[] textDataSource;
        private int position;


        public ButtonTitleAdapter(Button button, int startPosition, String[] sourceText) {
            // A start index beyond the array falls back to 0; the array needs at least one title
            // for the first setText.
            if (startPosition >= sourceText.length) {
                startPosition = 0;
            }

            this.position = startPosition;
            this.textDataSource = sourceText;

            this.button = button;
            this.button.setText(sourceText[position]);

            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap toggles only when UniRequest.SwHasum_AllItems is set and is not 1. A
                    // value of 1 shows a warning toast instead, and null does nothing at all.
                    if (UniRequest.SwHasum_AllItems != null){
                        if(UniRequest.SwHasum_AllItems==1){
                            FancyToast.makeText(ComaxApplication.getInstance().getApplicationContext(),ComaxApplication.getInstance().getApplicationContext().getResources().getString(R.string.toast_sum_all_items_connot_change_mishtrem),
                                    Toast.LENGTH_SHORT, FancyToast.WARNING,false).show();
                        }
                        else {
                            performToggleButtonClick();
                        }
                    }
                }
            });

        }


        /**
         * Also called from the dialog's own onClick. The listener receives the position after it
         * has moved on and the title has changed.
         */
        public void performToggleButtonClick() {
            position = (position + 1) % textDataSource.length;
            button.setText(textDataSource[position]);

            if (toggleListener != null) {
                toggleListener.onToggleButton(this, button, position);
            }
        }

        private OnToggleButtonListener toggleListener;

        public void setOnToggleButtonListener(OnToggleButtonListener listener) {
            this.toggleListener = listener;
        }

        /**
         * Receives the adapter, the button and the new title index after each change.
         */
        public interface OnToggleButtonListener {
            void onToggleButton(ButtonTitleAdapter adapter, View v, int currentPosition);
        }
    }
}
