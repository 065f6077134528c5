/*
 * Shows a procurement dialog that asks a remote service for sales recommendations for a chosen
 * supplier or department and lists them in a paged RecyclerView. Picking a supplier opens a local
 * draft store and may offer to resume a saved draft, whose products are then merged into the next
 * server response. The submit button starts the encrypted request. Its callback fills the shared
 * response, the parameter arrays and the adapter, which the scroll listener and both search
 * runnables later read. Leaving with Back offers to save the current products as a draft or to
 * delete the draft.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.adapters.ProcurementAdapter;
import com.talrilix.api.TopTanServiceFactory;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.api.model.SalesRecommendationResponse;
import com.talrilix.database.DAO;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.ProcurementDAO.ProcurementDAO;
import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Department;
import com.talrilix.objects.QtyPrt;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.DepartmentLoadTaskProcurement;
import com.talrilix.tasks.SaveNewOrderprocurementTask;
import com.talrilix.tasks.ThareIsSaveProcurementTask;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.Encrypter;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ProcurementWindowDialog extends ComaxDialog {

    /**
     * Holds the option labels of whichever SpinnerDialog was opened last, so the sort dismiss
     * listener can build its description from the same array it showed.
     */
    String[] strings;
    TextView from_supplier, from_department, totalRows;
    Button submit;
    RecyclerView list;
    LinearLayoutManager mLayoutManager;
    TextView sort_by_description;
    private TextView lines, sort_by, options, days;
    private TextView hName, hId, hBalance, hMonthSale, hRecommendation, hSale, hWeekSale;
    int totalItemCount;
    int visibleItemCount;
    int pastVisiblesItems;
    SalesRecommendationResponse salesRecommendationResponse;
    Boolean save;

    private LinearLayout select_from_sup, select_from_dep, paramsView;
    private TextView params;
    EditText date;
    private String[] strings_heb_to_eng, strings_eng_to_heb;
    ProcurementAdapter adapter;
    private MainContentFragment fragment = null;
    ArrayList<QtyPrt> prtSum;
    /**
     * subSalesRecommendation is the slice currently handed to the adapter. subSalesRecommendation2
     * keeps a full copy of the table only when the response has more than 100 rows.
     */
    List<SalesRecommendation> subSalesRecommendation = null, subSalesRecommendation2 = null;
    WaitDialog loading;
    Supplier sup_object = null;
    Department department_object = null;
    String sup = null;
    /**
     * Filled from six ';'-separated server parameters in slots 0 to 5; each slot's element 0 is
     * shown in the header and date fields.
     */
    String[][] param = new String[7][];

    String dep = null;
    private String store = null;
    /**
     * End index, exclusive, of the rows already given to the adapter; 0 means the whole table fit
     * in one page and the scroll listener loads nothing more.
     */
    int iSubList = 0;
    Boolean flag2 = false;
    SearchView searchByCode = null, searchByName = null;

    /**
     * sort is the server sort code sent with each request; barcode and the two query strings are
     * sent too, and the query strings also drive local filtering.
     */
    String sort = "0", barcode = "", searchByNameQuery = "";
    String searchByCodeQuery = "";
    int pos = 0;

    /**
     * Shared by both search listeners; removing all pending callbacks before posting means a
     * keystroke in either box cancels a search still waiting from the other.
     */
    Handler searchHandler = null;
    private ProcurementWindowDialog dialog;
    private DepartmentLoadTaskProcurement departmentLoadTask = null;
    private DepartmentListAdapter departmentadapter = null;
    private ArrayList<Supplier> suppliers = new ArrayList<>();
    ArrayList<QtyPrt> sumPrt = null;
    private ArrayList<Department> departments = new ArrayList<>();

    boolean loadingg = true;

    /**
     * Opened only once a supplier is picked (setUpDAO), so the draft prompts and the draft save
     * and delete do nothing before that.
     */
    private DAO procurementDoc = null;
    private int contextualOrderId = 0;
    /**
     * Passed to DAOHelper to obtain the draft order id that is shared through
     * UniRequest.CurrentProcurementOrderId.
     */
    private short mode = NEW_PROC_ORDER;
    public static final short NEW_PROC_ORDER = 100;
    private boolean saveProcurementDoc;

    /**
     * Looks up views and listeners, styles the two search boxes and starts the department load
     * through onCreate. It then attaches the scroll listener that pages more rows in as the list
     * reaches its end.
     */
    public ProcurementWindowDialog(Context context, int theme) {
        super(context, theme);
        super.setLeftTopMargins(68, 17);
        dialog = this;
        from_supplier = (TextView) findViewById(R.id.select_from_sup);
        from_department = (TextView) findViewById(R.id.select_from_dep);
        days = (TextView) findViewById(R.id.days);
        totalRows = (TextView) findViewById(R.id.totalRows);
        sort_by = (TextView) findViewById(R.id.sort_by);
        options = (TextView) findViewById(R.id.options);

        hName = (TextView) findViewById(R.id.item_name);
        hId = (TextView) findViewById(R.id.item_id);
        hBalance = (TextView) findViewById(R.id.header_item_stock_balance);
        hMonthSale = (TextView) findViewById(R.id.header_item_month_sales);
        hRecommendation = (TextView) findViewById(R.id.header_item_recommendation);
        hSale = (TextView) findViewById(R.id.sale);
        hWeekSale = (TextView) findViewById(R.id.header_item_week_sales);
        sort_by_description = (TextView) findViewById(R.id.sort_by_description);

        select_from_sup = (LinearLayout) findViewById(R.id.group3);
        select_from_dep = (LinearLayout) findViewById(R.id.group2);
        submit = (Button) findViewById(R.id.submit);
        searchByCode = (SearchView) findViewById(R.id.searchByCode);
        searchByName = (SearchView) findViewById(R.id.searchByName);
        paramsView = (LinearLayout) findViewById(R.id.params);
        params = (TextView) findViewById(R.id.params_text);
        date = (EditText) findViewById(R.id.date);
        day_spk2 = (TextView) findViewById(R.id.day_spk2);
        list = (RecyclerView) findViewById(R.id.pdialog_recycler_view);
        // The date field stays hidden until the first successful response fills it and makes it
        // visible.
        date.setVisibility(View.GONE);
        select_from_sup.setOnClickListener(this);
        select_from_dep.setOnClickListener(this);
        hName.setOnClickListener(this);
        hWeekSale.setOnClickListener(this);
        hSale.setOnClickListener(this);
        hRecommendation.setOnClickListener(this);
        hBalance.setOnClickListener(this);
        hId.setOnClickListener(this);
        options.setOnClickListener(this);
        sort_by.setOnClickListener(this);
        hMonthSale.setOnClickListener(this);
        submit.setOnClickListener(this);
        date.setOnClickListener(this);
        days.setOnClickListener(this);


        // Two parallel arrays used by day(): an entry found at index i of the first is replaced by
        // index i of the second, so both must keep the same order.
        strings_heb_to_eng = getContext().getResources().getStringArray(R.array.days_heb_to_eng);
        strings_eng_to_heb = getContext().getResources().getStringArray(R.array.days_eng_to_heb);


        lines = (TextView) findViewById(R.id.lines);

        searchHandler = new Handler();
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(mLayoutManager);

        list.setScrollbarFadingEnabled(true);

        // The plate, close button and text ids are framework ids looked up by name. The plate
        // block is skipped when that lookup finds no view, but the text view lookup below has no
        // such check.
        int searchPlateId = searchByCode.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchByCode.findViewById(searchPlateId);
        if (searchPlate != null) {

            searchPlate.setBackgroundColor(0x00000000);
            int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn",
                    null, null);
            ImageView closeButtonImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closeButtonImage.setPadding(0, 0, 10, 0);

            //search src text
            int searchTextId = context.getResources().getIdentifier("android:id/search_src_text",
                    null, null);
            EditText searchTextView = (EditText) searchPlate.findViewById(searchTextId);
            searchTextView.setPadding(0, 10, 0, 0);
        }

        //get the text view
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchByCode.findViewById(searchByCode.getContext()
                .getResources().getIdentifier("android:id/search_src_text", null, null));
        //set the text color
        searchTextView.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        //set the gravity
        searchTextView.setGravity(Gravity.CENTER_VERTICAL);
        //set the text size
        searchTextView.setTextSize(15);

        // Typing in the code box only filters rows already loaded; the server-side code query is
        // sent on the next submit.
        searchByCode.setOnQueryTextListener(new OrderSearchListener());


        int searchPlateId2 = searchByName.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate2 = searchByName.findViewById(searchPlateId2);
        if (searchPlate2 != null) {

            searchPlate2.setBackgroundColor(0x00000000);
            int closeButtonId2 = context.getResources().getIdentifier("android:id/search_close_btn",
                    null, null);
            ImageView closeButtonImage2 = (ImageView) searchPlate2.findViewById(closeButtonId2);
            closeButtonImage2.setPadding(0, 0, 10, 0);

            //search src text
            int searchTextId2 = context.getResources().getIdentifier("android:id/search_src_text",
                    null, null);
            EditText searchTextView2 = (EditText) searchPlate2.findViewById(searchTextId2);
            searchTextView2.setPadding(0, 10, 0, 0);
        }

        //get the text view
        AutoCompleteTextView searchTextView2 = (AutoCompleteTextView) searchByName.findViewById(searchByName.getContext()
                .getResources().getIdentifier("android:id/search_src_text", null, null));
        //set the text color
        searchTextView2.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        //set the gravity
        searchTextView2.setGravity(Gravity.CENTER_VERTICAL);
        //set the text size
        searchTextView2.setTextSize(15);
        //setting search layout
        searchByName.setOnQueryTextListener(new OrderSearchNameListener());


        // Starts the department load here, so the department picker's adapter is being filled
        // while the user reads the dialog.
        onCreate();

        // Recommendation list action listener
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls page in more rows; any other scroll sets the adapter's
                // direction flag to 1, and the first downward scroll after that sets it to 2.
                if (dy > 0) //check for scroll down
                {


                    if (adapter.getUp() == 1) {
                        adapter.setUp(2);
                    }

                    // The list counts as scrolled to the end when the first visible position plus
                    // the visible count reaches the item count, e.g. 30 + 10 >= 40.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                    if (loadingg) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (iSubList != 0) {
                                if (iSubList < subSalesRecommendation2.size()) {
                                    // Clearing the previous subList view also removes its rows
                                    // from the backing table, so the table is refilled from the
                                    // full copy before the next window is cut.
                                    subSalesRecommendation.clear();
                                    salesRecommendationResponse.getTable().clear();
                                    salesRecommendationResponse.getTable().addAll(subSalesRecommendation2);

                                    // Windows are 100 rows wide. For 250 rows the pages are 0–100
                                    // at load, then 100–200, then 200–250; after that iSubList
                                    // equals 250 and further scrolls add nothing.
                                    if (iSubList + 100 < subSalesRecommendation2.size()) {
                                        subSalesRecommendation = salesRecommendationResponse.getTable().subList(iSubList, iSubList + 100);
                                        iSubList = iSubList + 100;
                                    } else {
                                        subSalesRecommendation = salesRecommendationResponse.getTable().subList(iSubList, subSalesRecommendation2.size());
                                        iSubList = subSalesRecommendation2.size();
                                    }


                                    // addItems appends the new window, so the adapter grows by at
                                    // most 100 rows per scroll that reaches the end.
                                    adapter.addItems(subSalesRecommendation);
                                }
                            }
                        }
                    }
                } else {

                    adapter.setUp(1);
                }

            }


        });


    }

    /**
     * Runs after the base Back handling. With a draft store open, it asks whether to keep the
     * order: yes saves the current products as the draft, and no deletes the draft and closes this
     * dialog.
     */
    private void checkAndSaveDraftOrderPromptDialog() {
        if (procurementDoc != null) {
            YesNoDialog dialog = new YesNoDialog(getContext(),
                    getContext().getString(R.string.prompt_exit),
                    getContext().getString(R.string.prompt_empty),
                    getContext().getString(R.string.prompt_exit_yes),
                    getContext().getString(R.string.prompt_exit_no)
            );
            dialog.show();

            /**
             * prompt save current doc as draft dialog
             */
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((YesNoDialog) dialog).isPossitive()) {
                        saveOrderAsDraft();
                    } else {
                        cleanDraftOrder();
                        ProcurementWindowDialog.this.dismiss();
                    }
                }
            });


        }
    }

    /**
     * Loads the stored draft with the current id and places its products in
     * UniRequest.procurementProducts, where the next response merges them in. A missing draft
     * leaves everything as it was, and a JSON error is only printed.
     */
    final void restoreOrderDetails() {
        ///  get order by id from database
        try {
            ProcurementOrderPOJO procOrder = procurementDoc.getProcOrder(contextualOrderId);
            if (procOrder == null) return;
            // apply products
            UniRequest.procurementProducts = procOrder.getProducts();
            // enable submit button
            submit.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the draft table, creating it on first use, and fixes the draft id for the current
     * mode. It then asks whether to resume a stored draft, or clears the shared product list when
     * there is none. Called each time a supplier is picked.
     */
    final void setUpDAO() {
        procurementDoc = new ProcurementDAO(context);
        procurementDoc.open();
        if (!procurementDoc.isTableExists()) {
            procurementDoc.create();
        }
        // obtains the proc order id for the current mode
        UniRequest.CurrentProcurementOrderId = contextualOrderId = DAOHelper.getContextualProcurementOrderId(mode);
        // Remembers whether a draft with this id already exists; the resume prompt is shown only
        // then.
        saveProcurementDoc = procurementDoc.exists(contextualOrderId);
        if (saveProcurementDoc) {
            YesNoDialog dialog = new YesNoDialog(getContext(),
                    getContext().getString(R.string.prompt_continue_draft),
                    getContext().getString(R.string.prompt_save_draft),
                    getContext().getString(R.string.prompt_draft_yes),
                    getContext().getString(R.string.prompt_draft_no)
            );
            dialog.show();

            /**
             * fill proc order fields if its draft and clean draft property
             */
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resuming restores the draft products and then presses submit, so the fresh
                    // request merges them into its result. Declining deletes the stored draft.
                    if (((YesNoDialog) dialog).isPossitive()) {
                        restoreOrderDetails();
                        submit.performClick();
                    } else {
                        cleanDraftOrder();
                    }
                }
            });


        } else {
            // Without a draft, products left over from an earlier order must not be merged into
            // this response.
            UniRequest.procurementProducts = null;
        }
    }

    /**
     * Sends the recommendation request with the current filters and fills the list in the
     * callback. Every call in this dialog passes true, so save is false. The wait dialog shown
     * here is dismissed in both onResponse and onFailure.
     */
    public void SalesRecommendationRequest(Boolean fresh) {


        save = !fresh;
        loading = new WaitDialog(context);
        loading.show();
        store = UniRequest.params.getStoreC();

        String lk = UniRequest.LkC;
        String swSql = UniRequest.SwSQL;
        String branchC = UniRequest.branch.getC();
        String userC = UniRequest.UserC;
        String daysStr = days.getText().toString();
        // The date is sent as entered; the date field holds the value filled by initTotal or
        // chosen in the date picker.
        String dateStr = date.getText().toString() != "" ? date.getText().toString() : null;
        String useRecomendation = "false";
        String supDate = "0";

        // Supplier, department and both query strings are sent as null when unset; the other
        // values are always encrypted and sent.
        String encSup = sup != null ? Encrypter.encrypt(sup) : null;

        String encDep = dep != null ? Encrypter.encrypt(dep) : null;

        String encCodeQuery = searchByCodeQuery != null && !searchByCodeQuery.equals("") ? Encrypter.encrypt(searchByCodeQuery) : null;

        String encNameQuery = searchByNameQuery != null && !searchByNameQuery.equals("") ? Encrypter.encrypt(searchByNameQuery) : null;

        TopTanServiceFactory.getInstance()
                .getSaleRecommendation(Encrypter.encrypt("table"),
                        Encrypter.encrypt(lk),
                        Encrypter.encrypt(swSql),
                        Encrypter.encrypt(branchC),
                        Encrypter.encrypt(userC),
                        encSup,
                        Encrypter.encrypt(barcode),
                        Encrypter.encrypt(store),
                        Encrypter.encrypt(sort),
                        Encrypter.encrypt(daysStr),
                        Encrypter.encrypt(dateStr),
                        Encrypter.encrypt(useRecomendation),
                        encDep,
                        encCodeQuery,
                        encNameQuery,
                        Encrypter.encrypt(supDate)).enqueue(new Callback<SalesRecommendationResponse>() {


            @Override
            public void onResponse(Call<SalesRecommendationResponse> call, Response<SalesRecommendationResponse> response) {
                // An HTTP error status comes with no body: it is shown as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Products from a resumed draft replace the server rows with the same code in
                // place, so their order quantities survive, and each one is also recorded in
                // sumPrt with its quantity, spk and code.
                List<SalesRecommendation> products = UniRequest.procurementProducts;
                salesRecommendationResponse = response.body();
                // Merge with previously stored order products
                if (products != null && products.size() > 0) {
                    sumPrt = new ArrayList<>();
                    Boolean flag = true;
                    // For each stored product the table is scanned by getC(); a match replaces
                    // that row at the same index and ends the scan by setting j past the end.
                    for (int i = 0; i < products.size(); i++) {
                        for (int j = 0; j < salesRecommendationResponse.getTable().size(); j++) {
                            if (products.get(i).getC().equals(salesRecommendationResponse.getTable().get(j).getC())) {
                                salesRecommendationResponse.getTable().remove(salesRecommendationResponse.getTable().get(j));
                                salesRecommendationResponse.getTable().add(j, products.get(i));
                                QtyPrt qty = new QtyPrt();
                                qty.setQty(products.get(i).getOrderTo());
                                qty.setSpkC(products.get(i).getSpk());
                                qty.setCode(products.get(i).getC().toString());
                                sumPrt.add(qty);
                                flag = true;
                                j = salesRecommendationResponse.getTable().size();
                            } else {
                                flag = false;
                            }
                        }
                        // A product whose scan ended on a row with a different code is appended to
                        // the end of the table, with its quantity recorded the same way.
                        if (!flag) {
                            salesRecommendationResponse.getTable().add(products.get(i));
                            QtyPrt qty = new QtyPrt();
                            qty.setQty(products.get(i).getOrderTo());
                            qty.setSpkC(products.get(i).getSpk());
                            qty.setCode(products.get(i).getC().toString());
                            sumPrt.add(qty);
                        }

                    }

                }

                // Each server parameter is a ';'-separated list, e.g. "a;b" becomes two elements;
                // a single value gives a one-element array.
                param[0] = salesRecommendationResponse.getParams().getItratDaysSpk1().split(";");
                param[1] = salesRecommendationResponse.getParams().getItratDaysSpkDay1().split(";");
                param[2] = salesRecommendationResponse.getParams().getItratDaysSpkDate1().split(";");
                param[3] = salesRecommendationResponse.getParams().getItratDaysSpkDay2().split(";");
                param[4] = salesRecommendationResponse.getParams().getItratDaysSpkDate2().split(";");
                param[5] = salesRecommendationResponse.getParams().getItratDaysSpk2().split(";");
                subSalesRecommendation = new ArrayList<>();
                subSalesRecommendation2 = new ArrayList<>();
                // For more than 100 rows only the first 100 go to the adapter, and a full copy is
                // kept for the scroll listener to page from. Otherwise the whole table is shown at
                // once and iSubList keeps its earlier value.
                if (salesRecommendationResponse.getTable().size() > 100) {
                    iSubList = 100;
                    subSalesRecommendation2.addAll(salesRecommendationResponse.getTable());
                    subSalesRecommendation = salesRecommendationResponse.getTable().subList(0, iSubList);
                } else {
                    subSalesRecommendation = salesRecommendationResponse.getTable();
                }

                // A one-element first parameter selects the totals header filled by initTotal,
                // with no parameters passed to the adapter. Otherwise the adapter gets the arrays
                // and the header shows the total row count.
                if (param[0].length == 1) {
                    totalRows.setVisibility(View.GONE);
                    adapter = new ProcurementAdapter(context, subSalesRecommendation, salesRecommendationResponse, sumPrt, save, null);
                    initTotal(param);
                } else {

                    totalRows.setVisibility(View.VISIBLE);
                    totalRows.setText(String.valueOf(salesRecommendationResponse.getTable().size())
                            + " \u00d7\u00a8\u00d7\u00a9\u00d7\u2022\u00d7\u017e\u00d7\u2022\u00d7\u00aa");
                    adapter = new ProcurementAdapter(context, subSalesRecommendation, salesRecommendationResponse, sumPrt, save, param);
                }

                // Setting a new adapter replaces all rows shown before, including pages added by
                // scrolling.
                list.setAdapter(adapter);
                loading.dismiss();
                submit.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);
                // After a non-empty result, focus moves from whichever search box held it to the
                // list and the keyboard is closed. Any exception from this is ignored.
                if (subSalesRecommendation.size() > 0) {
                    try {
                        SearchView searchView = null;
                        if (searchByCode.hasFocus()) {
                            searchView = searchByCode;
                        } else if (searchByName.hasFocus()) {
                            searchView = searchByName;
                        }
                        if (searchView != null) {
                            searchView.clearFocus();
                            list.requestFocus();
                            Utils.closeKeyboard(searchView);
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<SalesRecommendationResponse> call, @NonNull Throwable t) {
                // On failure the submit button comes back and the throwable's text is shown in an
                // alert under the list title.
                submit.setVisibility(View.VISIBLE);

                t.printStackTrace();
                loading.dismiss();
                new StringBuilder("Error:").append(t.toString());
                DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.proc_list_title), t.toString(), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

    }

    /**
     * Hides submit while the task runs with the current supplier and department codes, and marks
     * flag2.
     */
    public void ThereIsRecommendation() {
        submit.setVisibility(View.INVISIBLE);

        new ThareIsSaveProcurementTask(context, dialog)
                .execute(sup, dep);
        flag2 = true;
    }

    /**
     * Deletes the active draft and clears the shared product list, but only when the draft store
     * has been opened.
     */
    public void cleanDraftOrder() {
        // delete actual active draft proc order from local db and clear proc products from UniRequest
        if (procurementDoc != null) {
            procurementDoc.delete(contextualOrderId);
            UniRequest.procurementProducts = null;
        }
    }

    /**
     * When the app language is "en", the day names in param[1][0] and param[3][0] are mapped
     * through the two parallel arrays; a value found in neither is kept as is.
     */
    public void day() {


        if (UniRequest.Language.equals("en")) {
            for (int i = 0; i < strings_heb_to_eng.length; i++) {
                if (param[1][0].equals(strings_heb_to_eng[i])) {
                    param[1][0] = strings_eng_to_heb[i];
                }
            }

            for (int i = 0; i < strings_heb_to_eng.length; i++) {
                if (param[3][0].equals(strings_heb_to_eng[i])) {
                    param[3][0] = strings_eng_to_heb[i];
                }
            }

        }

    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public ArrayList<Supplier> getSuppliers() {
        return suppliers;
    }

    TextView day_spk2;

    /**
     * Fills the header from the first element of each parameter: the row count, the days field,
     * the summary text, the date field and the day span in parentheses.
     */
    public void initTotal(final String[][] param) {
        final String param_1;


        int lines_;
        lines_ = salesRecommendationResponse.getTable().size();
        lines.setText(String.valueOf(lines_) + " " + getContext().getResources().getString(R.string.proc_prod));
        days.setText(param[0][0]);

        paramsView.setVisibility(View.VISIBLE);
        day();

        // The summary text joins param[0][0] with the days label, then param[1][0] and param[2][0]
        // with no space between them, then param[3][0] after the to-date label.
        param_1 = getContext().getResources().getString(R.string.proc_params1) +
                " " + param[0][0] + " " + getContext().getResources().getString(R.string.days_s) +
                " , "
                + getContext().getResources().getString(R.string.proc_params2) + " " + param[1][0] + param[2][0] + " " +
                getContext().getResources().getString(R.string.to_date) + " " + param[3][0];
        params.setText(param_1);
        date.setText(param[4][0]);
        day_spk2.setText("(" + param[5][0] + " " + getContext().getResources().getString(R.string.days_s) + ")");

        // Recomputes the day span whenever the date text changes. Each call of initTotal adds one
        // more watcher to the same field.
        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both dates use dd/MM/yyyy. When a parse fails, the stack trace is printed and
                // that date keeps the current time from new Date().
                if (s.toString() != " ") {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Date date1 = new Date();
                    Date date2 = new Date();
                    String param2;
                    String param1;
                    long diff = 0;
                    param2 = param[2][0];
                    param1 = s.toString();
                    try {
                        date1 = formatter.parse(param2);
                        date2 = formatter.parse(param1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Whole days are the millisecond gap divided by 86400000; a date three days
                    // after param[2][0] gives 3 * 86400000 / 86400000 = 3. Integer division drops
                    // any part day.
                    diff = (date2.getTime() - date1.getTime()) / 86400000;
                    day_spk2.setText("(" + String.valueOf(diff) + getContext().getResources().getString(R.string.days_s) + ")");
                }

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The draft prompt comes after the base Back handling, so what happens to the draft is
        // decided in the prompt's dismiss listener.
        checkAndSaveDraftOrderPromptDialog();
    }

    /**
     * Dispatches on the clicked view's id and then always passes the click to the base dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The picker fragment is given the date field, so a picked date is written there and
            // triggers the day-span watcher.
            case R.id.date: {

                // Create new date picker fragment
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment) newFragment).setContainer(date, (short) 1);
                newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
            }
            break;

            case R.id.options:
            case R.id.sort_icon: {

                strings = getContext().getResources().getStringArray(R.array.proc_options);
                SpinnerDialog spinnerDialog = new SpinnerDialog(context,
                        strings,
                        R.layout.spinner_dialog);
                spinnerDialog.setTitle(R.string.choose);
                spinnerDialog.show();
                spinnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        pos = ((SpinnerDialog) dialog).getSelect();

                        // Options menu choice 1 opens the reception inventory dialog with the
                        // selected quantities, 2 shows the colour legend and 3 saves them as a new
                        // order. Other choices do nothing.
                        switch (pos) {
                            case 1: {
                                // Choices 1 and 3 both need an adapter whose selected-quantity
                                // list is non-null and non-empty; otherwise a no-item-selected
                                // message is shown.
                                if (adapter != null && adapter.getSumPrt() != null) {
                                    prtSum = adapter.getSumPrt();
                                    if (prtSum != null && prtSum.size() > 0) {

                                        ReceptionInventoryDialog d = new ReceptionInventoryDialog(getContext(), R.layout.reception_inventory_dialog, adapter.getSumPrt(),
                                                param[2], sup, adapter.getSpks(), adapter.getSpksName(),
                                                adapter.getSpksCode(), sup_object, ProcurementWindowDialog.this, null);
                                        d.setTitle(R.string.Inventory_in_reception);
                                        d.show();
                                    } else {
                                        new ExceptionDialog(getContext(), getContext().getString(R.string.no_item_selected), "").show();
                                    }
                                } else {
                                    new ExceptionDialog(getContext(), getContext().getString(R.string.no_item_selected), "").show();
                                }
                            }
                            break;
                            case 2: {

                                ColorsLegendDialog colorsLegendDialog2 = new ColorsLegendDialog(getContext());
                                colorsLegendDialog2.show();

                            }
                            break;
                            case 3: {
                                if (adapter != null && adapter.getSumPrt() != null) {
                                    sumPrt = adapter.getSumPrt();
                                    if (sumPrt != null && sumPrt.size() > 0) {
                                        new SaveNewOrderprocurementTask(getContext(), sumPrt, false, ProcurementWindowDialog.this, null)
                                                .execute(sup);
                                    } else
                                        new ExceptionDialog(getContext(), getContext().getString(R.string.no_item_selected), "").show();
                                } else
                                    new ExceptionDialog(getContext(), getContext().getString(R.string.no_item_selected), "").show();
                            }

                            break;
                        }

                    }
                });

            }

            break;
            // Picking a department sets dep from its code. Dismissing with no selection clears dep
            // and the label, which the submit check reads.
            case R.id.group2: {

                DepartmentSelectDialog departmentSelectDialog = new DepartmentSelectDialog(getContext(), departmentadapter);
                departmentSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        department_object = departmentSelectDialog.getSelected();
                        if (department_object != null) {
                            dep = department_object.getCode().toString();
                            from_department.setText(department_object.getName());
                            from_department.setBackgroundResource(R.drawable.button);
                        } else {
                            dep = null;
                            from_department.setText("");
                        }
                    }

                });
                departmentSelectDialog.show();


            }

            break;
            // Picking a supplier stores it as the application's current supplier and opens its
            // draft store through setUpDAO. Dismissing with no selection clears sup and the label
            // but leaves the store open.
            case R.id.group3: {
                SupplierSelectDialog supplierSelectDialog = new SupplierSelectDialog(getContext(), suppliers);
                supplierSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sup_object = supplierSelectDialog.getSelected();
                        if (sup_object != null) {
                            flag2 = false;
                            sup = sup_object.getCode().toString();
                            ComaxApplication.getInstance().setCurrentSupplier(sup_object);
                            from_supplier.setText(sup_object.getName());
                            from_supplier.setBackgroundResource(R.drawable.button);
                            setUpDAO();
                        } else {
                            sup = null;
                            from_supplier.setText("");
                        }

                    }
                });

                supplierSelectDialog.show();


            }

            break;

            // The sort menu index is turned into the server sort code: 0 to 3 pass through
            // unchanged, 4→5, 5→9, 6→12 and 7→13.
            case R.id.sort_by:
            case R.id.sort_by_icon: {

                strings = getContext().getResources().getStringArray(R.array.proc_sort_by);

                SpinnerDialog d = new SpinnerDialog(context, strings,
                        R.layout.spinner_dialog);

                d.show();
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The description uses the menu position, not the code. Choosing index 5,
                        // for example, sends sort "9" and shows strings[4]; index 0 is shown as
                        // strings[0] as well.
                        sort = String.valueOf(((SpinnerDialog) dialog).getSelect());

                        String s = sort;
                        if (sort.equals("4"))
                            sort = "5";
                        else if (sort.equals("5"))
                            sort = "9";
                        else if (sort.equals("6"))
                            sort = "12";
                        else if (sort.equals("7"))
                            sort = "13";
                        sort_by_description.setVisibility(View.VISIBLE);
                        sort_by_description.setTextSize(12);
                        if (s.equals("0"))
                            s = "1";
                        sort_by_description.setText("( " + strings[Integer.parseInt(s) - 1] + " )");

                    }
                });

            }

            break;
            // Requires a department or supplier label. If rows already have selected quantities,
            // the user must confirm before the list is cleared and reloaded; declining brings the
            // submit button back.
            case R.id.submit: {

                submit.setVisibility(View.INVISIBLE);

                if (from_department.getText().toString().equals("") && from_supplier.getText().toString().equals("")) {
                    submit.setVisibility(View.VISIBLE);
                    new ExceptionDialog(context, context.getString(R.string.proc_sup_dep), "").show();
                } else {
                    submit.setVisibility(View.INVISIBLE);
                    paramsView.setVisibility(View.INVISIBLE);
                    sumPrt = null;


                    submit.setVisibility(View.INVISIBLE);

                    if (adapter != null) {
                        prtSum = adapter.getSumPrt();
                        if (prtSum != null && prtSum.size() > 0) {
                            YesNoDialog dialog = new YesNoDialog(context, context.getString(R.string.proc_kft),
                                    "Alert!", context.getString(R.string.yes), context.getString(R.string.no));
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (((YesNoDialog) dialog).isPossitive()) {
                                        adapter.clear();
                                        adapter.notifyDataSetChanged();
                                        SalesRecommendationRequest(true);
                                    } else {
                                        submit.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            SalesRecommendationRequest(true);
                        }
                    } else {
                        // With no adapter yet, the first request is sent straight away.
                        SalesRecommendationRequest(true);
                    }
                }
                // Set on every submit click, including when the missing-selection message is
                // shown.
                flag2 = true;
            }
        }

        // Runs after every case, so the base dialog also sees each click.
        super.onClick(v);
    }

    /**
     * Creates the department adapter and starts the task that loads it, giving the task this
     * dialog.
     */
    public void onCreate() {


        departmentadapter = new DepartmentListAdapter(context,
                R.layout.spinnerrowsim2, null);
        departmentLoadTask = new DepartmentLoadTaskProcurement(context, departmentadapter, this, null);
        departmentLoadTask.execute();


    }

    public void setSuppliers(ArrayList<Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    /**
     * Filters the loaded table by the code box text, 800 ms after typing stops or 100 ms after a
     * changed submit. Only the latest pending search runs.
     */
    private class OrderSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                // Filtering needs a department or supplier code; without one the same message as
                // on submit is shown.
                if ((dep != null && !dep.equals("")) || (sup != null && !sup.equals("")))

                {
                    // Before the first recommendation is loaded there is nothing to filter.
                    if (adapter == null) return;

                    sumPrt = adapter.getSumPrt();
                    subSalesRecommendation = salesRecommendationResponse.getTable();
                    ArrayList<SalesRecommendation> searchResults = new ArrayList<>();
                    for (int i = 0; i < subSalesRecommendation.size(); i++) { //records loop

                        // The code is read as a number and rounded, so a value printed as "1234.0"
                        // becomes "1234" before the contains check.
                        String kod = String.valueOf(subSalesRecommendation.get(i).getKod());
                        double n = Double.parseDouble(kod);
                        long kodd = Math.round(n);
                        kod = String.valueOf(kodd);

                        // A row matches when its name or its rounded code contains the query; an
                        // empty query matches every row.
                        if (subSalesRecommendation.get(i).getNm().contains(searchByCodeQuery) || kod.contains(searchByCodeQuery)) {
                            searchResults.add(subSalesRecommendation.get(i));
                        }

                    }

                    // The filtered rows replace the adapter contents, while the full table stays
                    // in the response for later searches.
                    adapter.clear();

                    adapter.addItems(searchResults);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } else {
                    new ExceptionDialog(context, context.getString(R.string.proc_sup_dep), "").show();

                }

            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            // On clearing the box, a set barcode is reset first; only when the barcode is already
            // empty is the code query reset. Either way a search is scheduled.
            if (newText.equals("")) {
                if (barcode.trim().compareTo(newText.trim()) != 0) {
                    barcode = newText;
                } else {
                    searchByCodeQuery = newText;
                }
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        800);
            } else {
                searchByCodeQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        800);
            }
            // Returning false leaves the SearchView's own handling in place.
            return false;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // A submit equal to the current query is ignored; a different one clears the barcode
            // and searches after 100 ms.
            if (searchByCodeQuery.trim().compareTo(query.trim()) != 0) {
                if (!barcode.equals("")) {
                    barcode = "";
                }
                searchByCodeQuery = query;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        100);
            }
            return false;
        }
    }

    /**
     * Filters by the name box text in the same way as the code search, using searchByNameQuery.
     */
    private class OrderSearchNameListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                if ((dep != null && !dep.equals("")) || (sup != null && !sup.equals(""))) {
                    // Before the first response there is no adapter or table to filter.
                    if (adapter == null) return;
                    sumPrt = adapter.getSumPrt();
                    subSalesRecommendation = salesRecommendationResponse.getTable();
                    ArrayList<SalesRecommendation> searchResults = new ArrayList<>();
                    List<SalesRecommendation> copyCopy = new ArrayList<>();
                    for (int i = 0; i < subSalesRecommendation.size(); i++) { //records loop

                        String kod = String.valueOf(subSalesRecommendation.get(i).getKod());
                        double n = Double.parseDouble(kod);
                        long kodd = Math.round(n);
                        kod = String.valueOf(kodd);
                        // Matching is case-sensitive against the row name or the rounded code.
                        if (subSalesRecommendation.get(i).getNm().contains(searchByNameQuery) || kod.contains(searchByNameQuery)) {
                            searchResults.add(subSalesRecommendation.get(i));
                        }

                    }

                    adapter.clear();

                    adapter.addItems(searchResults);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } else {
                    new ExceptionDialog(ProcurementWindowDialog.this.context, ProcurementWindowDialog.this.context.getString(R.string.proc_sup_dep), "").show();

                }
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            // Both branches store the empty text, so clearing the box always resets the name query
            // and schedules a search that shows every row.
            if (newText.equals("")) {

                if (searchByNameQuery.trim().compareTo(newText.trim()) != 0)
                {
                    searchByNameQuery = newText;
                } else {
                    searchByNameQuery = newText;
                }
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        800);

            } else {
                searchByNameQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        800);
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit equal to the current query is ignored; a different one searches after 100
            // ms.
            if (searchByNameQuery.trim().compareTo(query.trim()) != 0) {

                searchByNameQuery = query;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(
                        startSearch,
                        100);
            }
            return false;
        }
    }


    /**
     * Writes the shared parameters, products and branch under the current draft id. Nothing is
     * saved before a supplier has opened the store, and a JSON error is only printed.
     */
    public void saveOrderAsDraft() {
        if (procurementDoc != null) {
            ProcurementOrderPOJO order = new ProcurementOrderPOJO();
            order.setId(contextualOrderId);
            order.setParameters(UniRequest.params);
            order.setProducts(UniRequest.procurementProducts);
            order.setBranc(UniRequest.branch);
            try {
                procurementDoc.add(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
