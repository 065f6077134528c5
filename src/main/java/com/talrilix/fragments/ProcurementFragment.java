/*
 * Runs a procurement screen: the user picks a supplier or department, requests sales
 * recommendations from a remote service and sees them in a paged list. An order can be kept as a
 * local draft. Choosing a supplier opens the draft store through setUpDAO and offers to restore a
 * saved draft. The draft's products go into UniRequest.procurementProducts, and then the same
 * request as the submit button runs. SalesRecommendationRequest sends the encrypted filters; its
 * callback merges saved products into the returned table, splits the response parameters and shows
 * rows 100 at a time, and the scroll listener appends further windows. The two search listeners
 * share searchHandler and read dep, sup, the queries and adapter directly to filter the loaded
 * table locally.
 */
package com.talrilix.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.adapters.ProcurementAdapter;
import com.talrilix.api.TopTanServiceFactory;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.api.model.SalesRecommendationResponse;
import com.talrilix.database.DAO;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.ProcurementDAO.ProcurementDAO;
import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;
import com.talrilix.dialogs.ColorsLegendDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.DepartmentSelectDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.dialogs.ReceptionInventoryDialog;
import com.talrilix.dialogs.SpinnerDialog;
import com.talrilix.dialogs.SupplierSelectDialog;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.dialogs.YesNoDialog;
import com.talrilix.fragments.dialog_fragment.ProcurementStoreSelectDialogFragment;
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

/**
 * Acts as the click listener for its own views: setUpControllers registers it on the selectors,
 * header columns, options, sort, submit, date and days views, and onClick dispatches by view id.
 */
public class ProcurementFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Default value of mode, handed to DAOHelper to pick which stored draft id this screen uses.
     */
    public static final short NEW_PROC_ORDER = 100;

    /** body layout */
    private LinearLayout select_from_sup
            , select_from_dep
            , paramsView;
    TextView from_supplier
            , from_department
            , totalRows
            , sort_by_description;
    private TextView sort_by
            , options
            , params;
    EditText date;
    TextView day_spk2;
    RecyclerView list;
    private TextView lines;
    private LinearLayout parent_ction_buttons_layout;
    private LinearLayout oldTitle;

    /** header view */
    Button submit;
    private TextView hName
            , hId
            , hBalance
            , hMonthSale
            , hRecommendation
            , hSale
            , hWeekSale
            , days;
    SearchView searchByCode;
    SearchView searchByName;

    private MainContentFragment fragment = null;
    /**
     * Rows handed to the adapter: either the whole table or a subList window of it, so it shares
     * storage with the response table.
     */
    List<SalesRecommendation> subSalesRecommendation = null;
    /**
     * Full copy of the table, filled only when a response has more than 100 rows; paging refills
     * the table from it.
     */
    List<SalesRecommendation> subSalesRecommendation2 = null;
    Supplier sup_object = null;
    Department department_object = null;
    /**
     * Selected supplier code as text, null when none. It is sent to the server and, together with
     * dep, required by both search filters.
     */
    String sup = null;
    /**
     * Holds the ';'-split parameter strings of the last response; onResponse fills slots 0 to 5.
     */
    String[][] param = new String[7][];
    String dep = null;
    private String store = null;
    /**
     * Passed to each new adapter; the request sets it to the negation of its skip argument.
     */
    Boolean save;
    ProcurementAdapter adapter;
    SalesRecommendationResponse salesRecommendationResponse;
    /**
     * End index of the rows already shown. It is set to 100 only for responses above 100 rows, and
     * the scroll listener pages only while it is non-zero.
     */
    int iSubList = 0;
    Boolean flag2 = false;
    String sort = "0";
    int pos = 0;
    /**
     * Both start empty. barcode is sent with every request, and the code listener resets it when
     * the box is cleared or a new query is submitted.
     */
    String searchByCodeQuery = "", barcode = "";
    String searchByNameQuery = "";
    /**
     * Shared by both search listeners for debouncing. It is created in setUpControllers, which
     * createContent runs before those listeners are attached.
     */
    Handler searchHandler = null;
    private DepartmentLoadTaskProcurement departmentLoadTask = null;
    private DepartmentListAdapter departmentadapter = null;
    private ArrayList<Supplier> suppliers = new ArrayList<>();
    private ArrayList<Department> departments = new ArrayList<>();
    ArrayList<QtyPrt> prtSum;
    /**
     * Codes and quantities of saved products merged into the last response, later replaced by the
     * adapter's current list; the submit button resets it to null.
     */
    ArrayList<QtyPrt> sumPrt = null;
    boolean loadingg = true;
    Context context;
    LinearLayoutManager mLayoutManager;
    String[] strings;
    WaitDialog loading;
    /**
     * Scroll counters refreshed on each downward scroll to detect that the list's end is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private MasterActivity masterActivity;
    private String[] strings_heb_to_eng;
    private String[] strings_eng_to_heb;
    private ProcurementWindowDialog dialog;
    /**
     * True when a draft with contextualOrderId existed the last time setUpDAO ran.
     */
    private boolean saveProcurementDoc;
    private DAO procurementDoc = null;
    /**
     * Draft id for the current mode, also published to UniRequest.CurrentProcurementOrderId.
     */
    private int contextualOrderId = 0;
    private short mode = NEW_PROC_ORDER;

    @Override
    protected final View createContent(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.procurement_layout, container, false);
        this.context = getActivity();
        this.masterActivity = ((MasterActivity) getActivity());

        // Views must be bound before setUpControllers wires them, and searchHandler must exist
        // before the search listeners are attached below.
        initView(view);
        setUpControllers();

        fixSearchView(context, searchByCode);
        setupSearchView();

        fixSearchView(context, searchByName);
        setupSearchViews();

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down moves an adapter state of 1 to 2 and then checks paging; any
                // other dy sets the state back to 1.
                if (dy > 0) {
                    if (adapter.getUp() == 1) {
                        adapter.setUp(2);

                    }

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loadingg) {


                        // True when the last visible row is at or past the adapter's item count.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            // load the next page of 100 rows when the end of the list is reached
                            if (iSubList != 0) {
                                // Worked example with 250 rows: the first page showed rows 0 to 99
                                // with iSubList 100. Reaching the end appends 100 to 199 (iSubList
                                // 200), then 200 to 249 (iSubList 250); after that this test fails
                                // and nothing more loads.
                                if (iSubList < subSalesRecommendation2.size()) {
                                    // subSalesRecommendation is a subList view of the table, so
                                    // clearing it and the table leaves only the full copy. The
                                    // table is refilled from that copy and a new window is cut,
                                    // because a view taken before a structural change cannot be
                                    // relied on afterwards.
                                    subSalesRecommendation.clear();
                                    salesRecommendationResponse.getTable().clear();
                                    salesRecommendationResponse.getTable().addAll(subSalesRecommendation2);
                                    if (iSubList + 100 < subSalesRecommendation2.size()) {
                                        subSalesRecommendation = salesRecommendationResponse.getTable().subList(iSubList, iSubList + 100);
                                        iSubList += 100;
                                    } else {
                                        subSalesRecommendation = salesRecommendationResponse.getTable().subList(iSubList, subSalesRecommendation2.size());
                                        iSubList = subSalesRecommendation2.size();
                                    }
                                    // Appends only the new window; rows already in the adapter
                                    // stay.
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
        return view;
    }

    private void initView(View rootView) {
        this.from_supplier = ((TextView) rootView.findViewById(R.id.from_supplier));
        this.oldTitle = ((LinearLayout) rootView.findViewById(R.id.oldTitle));
        this.from_department = ((TextView) rootView.findViewById(R.id.from_department));
        this.days = ((TextView) rootView.findViewById(R.id.days));
        this.totalRows = ((TextView) rootView.findViewById(R.id.totalRows));
        this.sort_by = ((TextView) rootView.findViewById(R.id.sort_by));
        this.options = ((TextView) rootView.findViewById(R.id.options));
        this.hName = ((TextView) rootView.findViewById(R.id.name));
        this.hId = ((TextView) rootView.findViewById(R.id.id));
        this.hBalance = ((TextView) rootView.findViewById(R.id.balance));
        this.hMonthSale = ((TextView) rootView.findViewById(R.id.monthSale));
        this.hRecommendation = ((TextView) rootView.findViewById(R.id.recommendation));
        this.hSale = ((TextView) rootView.findViewById(R.id.sale));
        this.hWeekSale = ((TextView) rootView.findViewById(R.id.weekSale));
        this.sort_by_description = ((TextView) rootView.findViewById(R.id.sort_by_decription));
        this.select_from_sup = ((LinearLayout) rootView.findViewById(R.id.select_from_sup));
        this.select_from_dep = ((LinearLayout) rootView.findViewById(R.id.select_from_dep));
        this.submit = ((Button) rootView.findViewById(R.id.sales));
        this.searchByCode = ((SearchView) rootView.findViewById(R.id.searchByCode));
        this.searchByName = ((SearchView) rootView.findViewById(R.id.searchByName));
        this.paramsView = ((LinearLayout) rootView.findViewById(R.id.choose_period));
        this.params = ((TextView) rootView.findViewById(R.id.params));
        this.date = ((EditText) rootView.findViewById(R.id.date));
        this.day_spk2 = ((TextView) rootView.findViewById(R.id.day_spk2));
        this.list = ((RecyclerView) rootView.findViewById(R.id.orderList));
        this.lines = ((TextView) rootView.findViewById(R.id.lines));
    }

    private void setUpControllers() {
        // The action buttons, date field and old title start hidden; onResponse shows the date
        // field again.
        this.getAction_buttons_layout_lin().setVisibility(View.GONE);
        date.setVisibility(View.GONE);
        oldTitle.setVisibility(View.GONE);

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

        // Two parallel arrays; day() relies on entries at the same index belonging together.
        strings_heb_to_eng = getContext().getResources().getStringArray(R.array.strings_heb_to_eng);
        strings_eng_to_heb = getContext().getResources().getStringArray(R.array.strings_eng_to_heb);

        searchHandler = new Handler();

        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(mLayoutManager);
        list.setScrollbarFadingEnabled(true);
    }

    /**
     * Offers to keep the current order as a draft, only once a supplier choice has opened the
     * draft store; declining deletes the stored draft instead.
     */
    private void checkAndSaveDraftOrderPromptDialog() {
        if (procurementDoc != null) {
            DialogUtils.showConfirmationDialog(getContext().getString(R.string.attention_title),
                    getContext().getString(R.string.save_procurement_draft_prompt),
                    getContext().getString(R.string.save_draft_button),
                    new ConfirmationAlertDialog.Listener() {
                @Override
                public void onNegativeActionSelected() {
                    cleanDraftOrder();
                }

                @Override
                public void onPositiveActionSelected() {
                    saveOrderAsDraft();
                }
            });
        }
    }

    /**
     * Runs each time a supplier is chosen: opens the draft store, creates its table if missing and
     * resolves the draft id for the current mode.
     */
    final void setUpDAO() {
        procurementDoc = new ProcurementDAO(context);
        procurementDoc.open();
        if (!procurementDoc.isTableExists()) {
            procurementDoc.create();
        }

        contextualOrderId = DAOHelper.getContextualProcurementOrderId(mode);
        UniRequest.CurrentProcurementOrderId = contextualOrderId;

        saveProcurementDoc = procurementDoc.exists(contextualOrderId);

        // When a draft with that id exists the user chooses. Restore loads its products and clicks
        // submit, so they are merged into a fresh response; decline deletes the draft. Without a
        // draft, products left from earlier are dropped.
        if(saveProcurementDoc) {
            DialogUtils.showConfirmationDialog(getContext().getString(R.string.restore_last_order),
                    getContext().getString(R.string.text_restore_last_order),
                    getContext().getString(R.string.text_restore),
                    new ConfirmationAlertDialog.Listener() {
                @Override
                public void onNegativeActionSelected() {
                    cleanDraftOrder();
                }

                @Override
                public void onPositiveActionSelected() {
                    restoreOrderDetails();
                    submit.performClick();
                }
            });
        } else {
            UniRequest.procurementProducts = null;
        }
    }

    final void restoreOrderDetails() {
        ProcurementOrderPOJO savedOrder;
        try {
            // A null record leaves UniRequest.procurementProducts unchanged, and a JSON error is
            // only printed. In both cases the caller still clicks submit afterwards.
            savedOrder = procurementDoc.getProcOrder(contextualOrderId);
            if(savedOrder == null) {
                return;
            }
            // These products are merged into the next response in onResponse.
            UniRequest.procurementProducts = savedOrder.getProducts();
            submit.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a wait dialog and sends the filters asynchronously; the callback builds a new adapter.
     * The submit button passes true, so save is false on that path.
     */
    public void SalesRecommendationRequest(Boolean skip) {
        save = !skip;

        loading = new WaitDialog(context);
        loading.show();
        store = UniRequest.params.getStoreC();

        String accessibleToken = UniRequest.LkC;
        String swSql = UniRequest.SwSQL;
        String arrangen = "table";
        String branch = UniRequest.branch.getC();
        String sam = UniRequest.UserC;
        String datess = null;
        if (date.getText().toString() != "")
            datess = date.getText().toString();

        // Every argument is encrypted. sup, dep and the two queries are sent as null when unset or
        // empty, while barcode is sent even when empty.
        TopTanServiceFactory.getInstance().getSaleRecommendation(
                Encrypter.encrypt(arrangen),
                Encrypter.encrypt(accessibleToken),
                Encrypter.encrypt(swSql),
                Encrypter.encrypt(branch),
                Encrypter.encrypt(sam),
                sup != null ? Encrypter.encrypt(sup) : null,
                Encrypter.encrypt(barcode),
                Encrypter.encrypt(store),
                Encrypter.encrypt(sort),
                Encrypter.encrypt(days.getText().toString()),
                Encrypter.encrypt(datess),
                Encrypter.encrypt("false"),
                dep != null ? Encrypter.encrypt(dep) : null,
                searchByCodeQuery != null && !searchByCodeQuery.equals("") ? Encrypter.encrypt(searchByCodeQuery) : null,
                searchByNameQuery != null && !searchByNameQuery.equals("") ? Encrypter.encrypt(searchByNameQuery) : null
                , Encrypter.encrypt("0")).enqueue(new Callback<SalesRecommendationResponse>() {

            @Override
            public void onFailure(@NonNull Call<SalesRecommendationResponse> call, @NonNull Throwable t) {
                // Restores the submit button hidden before the request, so the user can try again.
                submit.setVisibility(View.VISIBLE);

                t.printStackTrace();
                loading.dismiss();
                new StringBuilder("Error:").append(t.toString());
                DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.fail), t.toString(), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
            }

            @Override
            public void onResponse(Call<SalesRecommendationResponse> call, Response<SalesRecommendationResponse> response) {
                // An HTTP error status comes with no body: it is shown as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Holds whether the last compared row matched. A match stops the scan with it
                // true, so false after the scan means the saved product was not found.
                Boolean flag = true;

                // If presistence order exits
                List<SalesRecommendation> persistOrdertList = UniRequest.procurementProducts;

                salesRecommendationResponse = response.body();

                // Each saved product replaces the table row with an equal getC() at the same
                // position, or is appended when none matches, and each gets a QtyPrt entry.
                // Example: table [A, B, C] and saved [B2, D], with B2 matching B, give [A, B2, C,
                // D] and two QtyPrt entries.
                if (persistOrdertList != null && persistOrdertList.size() > 0) {

                    sumPrt = new ArrayList<>();
                    for (int i = 0; i < persistOrdertList.size(); i++) {
                        for (int j = 0; j < salesRecommendationResponse.getTable().size(); j++) {
                            if (persistOrdertList.get(i).getC().equals(salesRecommendationResponse.getTable().get(j).getC())) {

                                salesRecommendationResponse.getTable().remove(salesRecommendationResponse.getTable().get(j));
                                salesRecommendationResponse.getTable().add(j, persistOrdertList.get(i));

                                QtyPrt q = new QtyPrt();
                                q.setQty(persistOrdertList.get(i).getOrderTo());
                                q.setSpkC(persistOrdertList.get(i).getSpk());
                                q.setCode(persistOrdertList.get(i).getC().toString());
                                sumPrt.add(q);

                                // Setting j to the size ends the inner loop right after the
                                // replacement, so only the first matching row is replaced.
                                j = salesRecommendationResponse.getTable().size();
                                flag = true;
                            } else {
                                flag = false;
                            }
                        }

                        if (!flag) {
                            salesRecommendationResponse.getTable().add(persistOrdertList.get(i));
                            QtyPrt q = new QtyPrt();
                            q.setQty(persistOrdertList.get(i).getOrderTo());
                            q.setSpkC(persistOrdertList.get(i).getSpk());
                            q.setCode(persistOrdertList.get(i).getC().toString());
                            sumPrt.add(q);
                        }
                    }
                }

                // Each parameter string holds ';'-separated values. initTotal reads element 0 of
                // each slot, while the adapter may receive the whole arrays.
                param[0] = salesRecommendationResponse.getParams().getItratDaysSpk1().split(";");
                param[1] = salesRecommendationResponse.getParams().getItratDaysSpkDay1().split(";");

                param[2] = salesRecommendationResponse.getParams().getItratDaysSpkDate1().split(";");
                param[3] = salesRecommendationResponse.getParams().getItratDaysSpkDay2().split(";");
                param[4] = salesRecommendationResponse.getParams().getItratDaysSpkDate2().split(";");
                param[5] = salesRecommendationResponse.getParams().getItratDaysSpk2().split(";");

                subSalesRecommendation = new ArrayList<SalesRecommendation>();
                subSalesRecommendation2 = new ArrayList<SalesRecommendation>();

                // Above 100 rows, a full copy is kept and the first 100 are shown, with the scroll
                // listener adding the rest; otherwise the table itself is shown.
                if (salesRecommendationResponse.getTable().size() > 100) {
                    iSubList = 100;
                    subSalesRecommendation2.addAll(salesRecommendationResponse.getTable());
                    subSalesRecommendation = salesRecommendationResponse.getTable().subList(0, iSubList);
                } else {
                    subSalesRecommendation = salesRecommendationResponse.getTable();
                }
                // A single value in slot 0 fills the summary panel through initTotal and gives the
                // adapter no parameters. Several values hide the row total, show the row count
                // with a fixed label, and pass the arrays to the adapter.
                if (param[0].length == 1) {
                    totalRows.setVisibility(View.GONE);
                    adapter = new ProcurementAdapter(context, subSalesRecommendation,
                            salesRecommendationResponse, sumPrt, save,
                            null);
                    initTotal(param);
                } else {
                    totalRows.setVisibility(View.VISIBLE);
                    totalRows.setText(String.valueOf(salesRecommendationResponse.getTable().size())
                            + " \u00d7\u00a8\u00d7\u00a9\u00d7\u2022\u00d7\u017e\u00d7\u2022\u00d7\u00aa");
                    adapter = new ProcurementAdapter(context, subSalesRecommendation,
                            salesRecommendationResponse, sumPrt, save,
                            param);
                }
                // A new adapter is built on every response, so the search listeners and paging
                // always use the newest one.
                list.setAdapter(adapter);

                loading.dismiss();
                submit.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);

                // Once rows arrive, focus leaves whichever search box had it, the list takes focus
                // and the keyboard closes; any exception here is ignored.
                if (subSalesRecommendation.size() > 0) {
                    try {
                        View view = null;
                        if (searchByCode.hasFocus()) {
                            view = searchByCode;
                        } else if (searchByName.hasFocus()) {
                            view = searchByName;
                        }

                        if (view != null) {
                            view.clearFocus();
                            list.requestFocus();
                            Utils.closeKeyboard(view);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Hides submit and starts the saved-order task with sup and dep, either of which may be null.
     */
    public void ThereIsRecommendation() {
        submit.setVisibility(View.INVISIBLE);
        new ThareIsSaveProcurementTask(context, dialog).execute(
                new String[]{
                        sup, dep
                });
        flag2 = true;
    }

    private void fixSearchView(Context context, SearchView searchView) {
        // Looks up platform SearchView child ids by name. If the search plate is not found nothing
        // changes, but once it is found, its close button and text field are used without null
        // checks.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closeButtonImage.setPadding(0, 0, 10, 0);
            int searchTextId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchText = (EditText) searchPlate.findViewById(searchTextId);
            searchText.setPadding(0, 10, 0, 0);
        }
    }

    private void setupSearchViews() {
        // Styles the name box text and attaches its listener; the byte argument picks the
        // listener's package-visible constructor.
        int id = searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) searchByName.findViewById(id);
        textView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(15);
        searchByName.setOnQueryTextListener(new ProcurementFragment$OrderSearchNameListener(this, (byte) 0));
    }

    private void setupSearchView() {
        // Same styling as the name box, applied to the code box, with the code listener attached.
        int id = searchByCode.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) searchByCode.findViewById(id);
        textView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(15);

        searchByCode.setOnQueryTextListener(new ProcurementFragment$OrderSearchListener(this, (byte) 0));
    }


    /**
     * Acts only once setUpDAO has opened the store. It drops both the stored draft and the
     * in-memory products, so the next response has nothing to merge.
     */
    public void cleanDraftOrder() {
        if (procurementDoc != null) {
            procurementDoc.delete(contextualOrderId);
            UniRequest.procurementProducts = null;
        }
    }

    /**
     * In English mode, param[1][0] and param[3][0] are replaced by the strings_eng_to_heb entry at
     * the index where they equal a strings_heb_to_eng entry; values with no equal entry stay as
     * they are.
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
        return this.departments;
    }

    public ArrayList<Supplier> getSuppliers() {
        return this.suppliers;
    }

    /**
     * Fills the summary panel from element 0 of each parameter array: days from slot 0, the text
     * from slots 0 to 3, the date from slot 4 and the day count from slot 5.
     */
    public void initTotal(String[][] param) {

        int s = salesRecommendationResponse.getTable().size();
        lines.setText(String.valueOf(s) + " " + getContext().getResources().getString(R.string.lines));

        days.setText(param[0][0]);

        paramsView.setVisibility(View.VISIBLE);
        // Must run before the text below is built, because that text uses param[1][0] and
        // param[3][0].
        day();
        params.setText(getContext().getResources().getString(R.string.stock_from) + " "
                + param[0][0] + " " + getContext().getResources().getString(R.string.day)
                + " , " + getContext().getResources().getString(R.string.recommendation)
                + " " + param[1][0] + param[2][0] + " " + getContext().getResources().getString(R.string.keys) + " " + param[3][0]);
        date.setText(param[4][0]);
        day_spk2.setText("(" + param[5][0] + " " + getContext().getResources().getString(R.string.day) + ")");

        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != " ") {
                    // Days between the response date in slot 2 and the typed date, both read as
                    // dd/MM/yyyy. The millisecond gap is divided by 86,400,000 and truncated, e.g.
                    // the 1st to the 15th of one month gives 14 and the reverse gives -14. A date
                    // that fails to parse stays at the current time and the error is only printed.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date1 = new Date();
                    Date date2 = new Date();
                    String dates1 = param[2][0];
                    String dates2 = s.toString();
                    try {
                        date1 = sdf.parse(dates1);
                        date2 = sdf.parse(dates2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long diff = date2.getTime() - date1.getTime();
                    long d = diff / (24 * 60 * 60 * 1000);
                    day_spk2.setText("(" + String.valueOf(d) + getContext().getResources().getString(R.string.day) + ")");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids without a case of their own end at default and do nothing.
        switch (view.getId()) {

            default:
                break;

            case R.id.sort_by_arrow:
                strings = getContext().getResources().getStringArray(R.array.sort);
                SpinnerDialog dialog1 = new SpinnerDialog(context, strings, R.layout.spinner_layout);
                dialog1.show();
                dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The choice is remapped before sending: 4 becomes 5, 5 becomes 9, 6
                        // becomes 12 and 7 becomes 13, while other values are sent as chosen. The
                        // label uses the unmapped choice minus one, with 0 treated as 1, e.g.
                        // choosing 5 sends "9" and shows strings[4].
                        sort = String.valueOf(((SpinnerDialog) dialogInterface).getSelect());
                        String h = sort;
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
                        if (h.equals("0"))
                            h = "1";
                        sort_by_description.setText("( " + strings[Integer.parseInt(h) - 1] + " )");
                    }
                });
                ;
                break;
            case R.id.sort_by:
                strings = getContext().getResources().getStringArray(R.array.sort);
                SpinnerDialog dialog2 = new SpinnerDialog(context, strings, R.layout.spinner_layout);
                dialog2.show();
                dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Same remapping and label as the sort arrow case.
                        sort = String.valueOf(((SpinnerDialog) dialogInterface).getSelect());
                        String h = sort;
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
                        if (h.equals("0"))
                            h = "1";
                        sort_by_description.setText("( " + strings[Integer.parseInt(h) - 1] + " )");
                    }
                });
                break;
            // Falls through, so close_menu opens the same options menu.
            case R.id.close_menu:
                ;
            case R.id.options:
                strings = getContext().getResources().getStringArray(R.array.options);
                SpinnerDialog dialog = new SpinnerDialog(context, strings, R.layout.spinner_layout);
                dialog.setTitle(R.string.options);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        pos = ((SpinnerDialog) dialogInterface).getSelect();
                        // 1 opens the order summary dialog, 2 the colour legend, and 3 saves the
                        // order through SaveNewOrderprocurementTask with sup. Options 1 and 3 need
                        // a non-empty sumPrt from the adapter, otherwise a no-products message
                        // appears; other positions do nothing.
                        switch (pos) {
                            case 1:
                                if (adapter != null && adapter.getSumPrt() != null) {
                                    prtSum = adapter.getSumPrt();
                                    if (prtSum != null && prtSum.size() > 0.) {
                                        ReceptionInventoryDialog dialog4;
                                        dialog4 = new ReceptionInventoryDialog(getContext(), R.layout.fragment_reception_inventory, adapter.getSumPrt(), param[2], sup, adapter.getSpks(), adapter.getSpksName(), adapter.getSpksCode(), sup_object, null, ProcurementFragment.this);
                                        dialog4.setTitle(R.string.order_sum);
                                        dialog4.show();
                                    } else
                                        new ExceptionDialog(getContext(), getContext().getString(R.string.products_not_selected), "").show();
                                } else
                                    new ExceptionDialog(getContext(), getContext().getString(R.string.products_not_selected), "").show();
                                break;
                            case 2:final ColorsLegendDialog ld = new ColorsLegendDialog(getContext());
                                ld.show();
                                break;
                            case 3:
                                if (adapter != null && adapter.getSumPrt() != null) {
                                    sumPrt = adapter.getSumPrt();
                                    if (sumPrt != null && sumPrt.size() > 0.) {
                                        new SaveNewOrderprocurementTask(getContext(), sumPrt, false, null, ProcurementFragment.this).execute(new String[]{sup});
                                    } else
                                        new ExceptionDialog(getContext(), getContext().getString(R.string.products_not_selected), "").show();
                                } else
                                    new ExceptionDialog(getContext(), getContext().getString(R.string.products_not_selected), "").show();
                                break;
                        }
                    }
                });
                break;
            case R.id.sales:
                submit.setVisibility(View.INVISIBLE);
                // A request needs a department or supplier label; without one, submit is shown
                // again with a message.
                if (!(from_department.getText().toString().equals("")) || !(from_supplier.getText().toString().equals(""))) {

                    submit.setVisibility(View.INVISIBLE);
                    paramsView.setVisibility(View.INVISIBLE);
                    // Reset so that only saved products merged in onResponse fill it for the new
                    // adapter.
                    sumPrt = null;
                    submit.setVisibility(View.INVISIBLE);

                    if (adapter != null) {
                        prtSum = adapter.getSumPrt();
                        // Selected quantities would be lost, so a confirm dialog comes first. Yes
                        // clears the adapter and sends the request; no brings submit back.
                        if (prtSum != null && prtSum.size() > 0.) {
                            final YesNoDialog dialogp = new YesNoDialog(context, context.getString(R.string.lost_updates), "Alert!", context.getString(R.string.yes), context.getString(R.string.no));
                            dialogp.show();
                            dialogp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (((YesNoDialog) dialogInterface).isPossitive()) {
                                        adapter.clear();
                                        adapter.notifyDataSetChanged();
                                        SalesRecommendationRequest(true);
                                    } else
                                        submit.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            SalesRecommendationRequest(true);
                        }
                    } else {
                        SalesRecommendationRequest(true);
                    }
                } else {
                    submit.setVisibility(View.VISIBLE);
                    new ExceptionDialog(context, context.getString(R.string.select_sup_or_depp), "").show();
                }
                // Set after every click on submit, even when no request is sent.
                flag2 = true;
                break;
            case R.id.select_from_dep:
                final DepartmentSelectDialog dialog3 = new DepartmentSelectDialog(getContext(), departmentadapter);
                dialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A null selection clears dep and the department label.
                        ProcurementFragment.this.department_object = dialog3.getSelected();
                        if (department_object != null) {
                            ProcurementFragment.this.dep = department_object.getCode().toString();
                            ProcurementFragment.this.from_department.setText(department_object.getName());
                            from_department.setBackgroundResource(R.drawable.txt);

                        } else {
                            ProcurementFragment.this.dep = null;
                            ProcurementFragment.this.from_department.setText("");
                        }
                    }
                });
                dialog3.show();
                break;
            case R.id.select_from_sup:
                final SupplierSelectDialog dialog5 = new SupplierSelectDialog(getContext(), suppliers);
                dialog5.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A chosen supplier is published to the application object and triggers
                        // setUpDAO, which may offer to restore a draft; a null selection clears
                        // sup and the label.
                        ProcurementFragment.this.sup_object = dialog5.getSelected();
                        if (ProcurementFragment.this.sup_object != null) {
                            flag2 = false;
                            ProcurementFragment.this.sup = ProcurementFragment.this.sup_object.getCode().toString();
                            ComaxApplication.getInstance().setCurrentSupplier(sup_object);
                            ProcurementFragment.this.from_supplier.setText(ProcurementFragment.this.sup_object.getName());
                            from_supplier.setBackgroundResource(R.drawable.txt);
                            setUpDAO();
                        } else {
                            ProcurementFragment.this.sup = null;
                            ProcurementFragment.this.from_supplier.setText("");
                        }

                    }
                });
                dialog5.show();
                break;
            case R.id.date:
                // The picker is bound to the date field through setContainer.
                DialogFragment datePicker = new DatePickerFragment(true);
                ((DatePickerFragment) datePicker).setContainer(date, (short) 1);
                datePicker.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    protected final String getTitleText() {
        return getContext().getString(R.string.procurement);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.yellow);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.yellow_light);
    }

    /**
     * Runs on every start: reloads departments in the background and shows the store selection
     * dialog again.
     */
    @Override
    public void onStart() {
        super.onStart();

        departmentadapter = new DepartmentListAdapter(getContext(), R.layout.department_list_item_with_radio_btn, null);
        departmentLoadTask = new DepartmentLoadTaskProcurement(getContext(), departmentadapter, null, this);
        departmentLoadTask.execute();

        ProcurementStoreSelectDialogFragment dialogFragment = new ProcurementStoreSelectDialogFragment();
        dialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ProcurementStoreSelectDialogFragment");

    }


    /**
     * Replaces the whole list that the supplier selection dialog receives, rather than adding to
     * it.
     */
    public void setSuppliers(ArrayList<Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    /**
     * Stores the draft under contextualOrderId from shared request state: parameters, products and
     * branch. It acts only when the store is open, and JSON errors are only printed.
     */
    public void saveOrderAsDraft() {
        if(procurementDoc != null) {
            ProcurementOrderPOJO p = new ProcurementOrderPOJO();
            p.setId(contextualOrderId);
            p.setParameters(UniRequest.params);
            p.setProducts(UniRequest.procurementProducts);
            p.setBranc(UniRequest.branch);
            try {
                procurementDoc.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
