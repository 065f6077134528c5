/*
 * Collects the header of a new document (delivery date, one or two stores, customer, project,
 * remark, details, reference) and then opens the products tab. The mode comes from the arguments
 * in onCreate. In onActivityCreated it picks which DAO holds the draft, the title, which views
 * show and what UniRequest.mode becomes. Form state is shared through static UniRequest fields
 * (params, products, customer, CurrentOrderId, mode). saveOrderAsDraft writes those fields into
 * the DAO under contextualOrderId, and restoreOrderDetails reads them back. When a draft already
 * exists, the user can restore it and jump to products, or discard it and start from the default
 * store.
 */
package com.talrilix.fragments.dialog_fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.database.DAO;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.InventoryOrderDAO;
import com.talrilix.database.InvoiceDAO;
import com.talrilix.database.OrderDAO;
import com.talrilix.database.OrderPOJO;
import com.talrilix.database.RefundCertificateDAO;
import com.talrilix.database.ShippingDocDAO;
import com.talrilix.database.TaxInvoiceDAO;
import com.talrilix.dialogs.CustomerSelectInSalesDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.ProjectSelectDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.SupplyByPickItems;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Order;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Project;
import com.talrilix.objects.SelectedModelItem;
import com.talrilix.objects.Store;
import com.talrilix.tasks.DefaultStoreLoadTask;
import com.talrilix.tasks.Doc416LoadTask;
import com.talrilix.tasks.LogTracker;
import com.talrilix.tasks.RemarkCheckTask;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;

public class OrderDetailsDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Mode codes passed as the "type" argument of newInstance. onActivityCreated compares mode
     * against them and copies several of them into UniRequest.mode.
     */
    public static final short NEW_ORDER = 1;
    //1 = new order
    public static final short NEW_INVOICE = 2;
    //2 = new invoice
    public static final short NEW_ORDER_FROM_SALES = 3;
    //3 = new order from sales screen
    public static final short NEW_SHIPPING_DOCUMENT = 4;
    public static final short NEW_REFUND_CERTIFICATES = 5;
    public static final short NEW_PROPOSAL = 6;
    public static final short NEW_RETURN_INVOICE = 7;
    public static final short NEW_INVENTORY_ORDER = 8;
    public static final short NEW_TRANSFER_DOCUMENTS = 9;
    public static final short NEW_TAX_INVOICE = 10;

    /**
     * In the two supply modes the form is prefilled from the order field, the project and
     * from-store pickers get no click listener, and the models switch is hidden.
     */
    public static final short NEW_SUPPLY_ORDER_BY_SHIPPING = 11;
    public static final short NEW_SUPPLY_ORDER_BY_INVOICE = 12;
    private static final String T = "OrderDetailsDialog";
    public static boolean backPressed = true;
    public static Bitmap sign;
    /**
     * Static, so it is shared by every instance. It is cleared both when the form opens and after
     * the products dialog reports a submission.
     */
    public static ArrayList<SelectedModelItem> selectedModelItems = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static OrderDetailsDialogFragment instance;
    private Button cancel;
    Context context;
    private TextView delivery_date_options;
    private LinearLayout delivery_options_LL;
    EditText edtReference;
    MasterActivity master;
    private LinearLayout oldTitle;
    /**
     * Read only in the two supply modes, where its to-store name, customer code and remark prefill
     * the form. It must be non-null before onActivityCreated runs in those modes.
     */
    Order order;
    /**
     * True when the DAO already held a row for contextualOrderId. That blocks the automatic
     * default-store load in onActivityCreated until the user answers the restore prompt.
     */
    private boolean savedOrderLoaded;
    private String sdate;
    Button submit;
    private String title;
    private LinearLayout work_with_models_container;
    TextView delivery_date = null;
    TextView store = null;
    TextView from_store = null;
    EditText details = null;
    EditText remark = null;
    private Switch workWithModels = null;
    TextView project = null;
    private TextView customer_text = null;
    LinearLayout customer_frame = null;
    TextView customer = null;
    protected Store toStore = null;
    protected Store fromStore = null;
    Project projectObject = null;
    private MainContentFragment fragment = null;
    private OrderDetailsDialog parent = null;
    private boolean status = false;
    /**
     * Starts as NEW_ORDER and is replaced in onCreate from the arguments. NEW_ORDER_FROM_SALES is
     * rewritten to NEW_ORDER after the customer views are shown, so later checks and the store
     * pickers see NEW_ORDER.
     */
    short mode = NEW_ORDER;
    /**
     * Draft storage for the current mode. It stays null for modes without a DAO branch (transfer
     * documents and the two supply modes), which turns draft saving, deleting and prompting into
     * no-ops.
     */
    private DAO orders = null;
    /**
     * Row id of this mode's draft, taken from DAOHelper. The same id is used for exists, get,
     * delete and add.
     */
    private int contextualOrderId = 0;
    LinearLayout store_view = null;
    LinearLayout from_store_view = null;
    private boolean isBackPressedFlag = false;
    private OrderDetailsDialogFragmentDismissListener mListener = null;
    /**
     * Hides the keyboard for the clicked view and both text fields, then opens the store picker
     * with this fragment as its dismiss listener.
     */
    private View.OnClickListener mOnStoreClickListener = view -> {
        DialogUtils.hideKeyboard(getContext(), view);
        DialogUtils.hideKeyboard(getContext(), details);
        DialogUtils.hideKeyboard(getContext(), remark);
        StoreSelectDialogFragment dlg = new StoreSelectDialogFragment();
        dlg.setRequestParams(StoreSelectDialog.REQUEST_PARAMS_NO_FILTERS_NOT_PSOT);
        dlg.setMode(mode);
        dlg.setDefaultStoreLoadMode(StoreSelectDialogFragment.DEFAULT_STORE);
        dlg.setOnDismissListener(OrderDetailsDialogFragment.this);
        dlg.show(getChildFragmentManager(), "tag");
    };
    /**
     * Same picker as the store listener, but with the IS_PSOT request constant, and it hides the
     * keyboard only for the clicked view.
     */
    private View.OnClickListener mOnFromStoreClickListener = view -> {
        DialogUtils.hideKeyboard(getContext(), view);
        StoreSelectDialogFragment dlg = new StoreSelectDialogFragment();
        dlg.setMode(mode);
        dlg.setDefaultStoreLoadMode(StoreSelectDialogFragment.DEFAULT_STORE);
        dlg.setRequestParams(StoreSelectDialog.REQUEST_PARAMS_NO_FILTERS_IS_PSOT);
        dlg.setOnDismissListener(OrderDetailsDialogFragment.this);
        dlg.show(getChildFragmentManager(), "tag");
    };
    /**
     * Used instead of mOnStoreClickListener in NEW_INVENTORY_ORDER. It differs only in not hiding
     * the keyboard for the details and remark fields.
     */
    private View.OnClickListener mOnToStoreClickListener = view -> {
        DialogUtils.hideKeyboard(getContext(), view);
        StoreSelectDialogFragment dlg = new StoreSelectDialogFragment();
        dlg.setMode(mode);
        dlg.setDefaultStoreLoadMode(StoreSelectDialogFragment.DEFAULT_STORE);
        dlg.setRequestParams(StoreSelectDialog.REQUEST_PARAMS_NO_FILTERS_NOT_PSOT);
        dlg.setOnDismissListener(OrderDetailsDialogFragment.this);
        dlg.show(getChildFragmentManager(), "tag");
    };

    /**
     * Prompts only when a DAO exists and at least one tracked view has data. Yes saves the draft,
     * No deletes it, and Cancel leaves the stored row unchanged.
     */
    private void checkAndSaveDraftOrderPromptDialog() {
        if (orders != null) {
            if (hasFormData()) {
                DialogUtils.showConfirmationDialog(
                        null,
                        getContext().getString(R.string.order_details_dialog_you_have_a_draft_order),
                        getContext().getString(R.string.save_as_draft),
                        new BaseDialogFragment.DialogFragmentButtonEventListener() {
                            @Override
                            public void onButtonYesClick(DialogInterface dialog, int which) {
                                saveOrderAsDraft();
                            }

                            @Override
                            public void onButtonNoClick(DialogInterface dialog, int which) {
                                cleanDraftOrder();
                            }

                            @Override
                            public void onButtonCancelClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    }

    /**
     * Deletes the row stored under contextualOrderId. It does nothing when the mode has no DAO.
     */
    final void cleanDraftOrder() {
        if (orders != null)
            orders.delete(contextualOrderId);
    }

    /**
     * Resets the shared state the products screen works with: products, signature, selected models
     * and the current order id. UniRequest.params and UniRequest.customer are left as they are.
     */
    private void cleanGlobalRequestParam() {
        UniRequest.products = null;
        OrderDetailsDialog.sign = null;
        selectedModelItems.clear();
        UniRequest.CurrentOrderId = 0;
    }

    /**
     * Builds a zero-padded month/day/year string. For example, day 5 of the month whose Calendar
     * index is 2 gives j = 3 and "03/05/" followed by the year.
     */
    private String getCurrentDate() {
        Calendar localCalendar = Calendar.getInstance();
        int i = localCalendar.get(Calendar.DATE);
        int j = 1 + localCalendar.get(Calendar.MONTH);
        int k = localCalendar.get(Calendar.YEAR);
        String day = i < 10 ? "0" : "";
        String month = j < 10 ? "0" : "";
        return month + j + "/" + day + i + "/" + k;
    }

    /**
     * Swaps the first two slash-separated parts, so "a/b/c" becomes "b/a/c", turning "03/05/Y"
     * into "05/03/Y". With a null argument it swaps the delivery_date text instead. Empty text, or
     * a string with fewer than three parts (index out of bounds), yields "".
     */
    final String getDate(String parameters) {
        try {
            if (parameters != null) {
                String[] dateComponents = parameters.split("/");
                return dateComponents[1] + "/" + dateComponents[0] + "/" + dateComponents[2];
            } else if (!delivery_date.getText().toString().equals("")) {
                String[] dateComponents = delivery_date.getText().toString().split("/");
                return dateComponents[1] + "/" + dateComponents[0] + "/" + dateComponents[2];
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs only once both stores are known. The task receives today's date, the source store code
     * and the target store code; the parameters it loads become UniRequest.params, and any
     * project text is cleared when it finishes.
     */
    final void handleStoreSelection() {
        if (toStore != null && fromStore != null) {
            Doc416LoadTask asyncTask1 = new Doc416LoadTask(context, null, this, Short.parseShort("0"));
            asyncTask1.setCallback(new Doc416LoadTask.DoneHandler() {
                @Override
                public void onSuccessResult(OrderDetailParams result) {
                    // The document's parameters (source StoreC, target ToStoreC) are the ones it is written with.
                    UniRequest.params = result;
                    onFinish();
                }

                @Override
                public void onFinish() {
                    if (project != null) {
                        project.setText("");
                    }
                }
            });
            asyncTask1.execute(new String[]{getCurrentDate(), fromStore.getCode(), toStore.getCode()});
        }
    }

    /**
     * edtReference is not checked, so a form holding only a reference counts as empty. Each other
     * view is tested with Utils.hasViewData.
     */
    private boolean hasFormData() {
        return Utils.hasViewData(delivery_date) ||
                Utils.hasViewData(store) ||
                Utils.hasViewData(from_store) ||
                Utils.hasViewData(details) ||
                Utils.hasViewData(remark) ||
                Utils.hasViewData(project) ||
                Utils.hasViewData(customer);
    }

    /**
     * When params are missing, DefaultStoreLoadTask is started with today's date and the mode.
     * Otherwise the existing params go back through setParams, so the obligo check applies again.
     */
    final void loadDefaultStore() {
        if (UniRequest.params == null) {
            new DefaultStoreLoadTask(getContext(), null, null, this, mode).execute(getCurrentDate());
        } else {
            setParams(UniRequest.params);
        }
        // Each call to this method registers another watcher on delivery_date.
        delivery_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every date change saves the draft, but only after a customer has been set in
                // UniRequest.
                if (UniRequest.customer != null) {
                    saveOrderAsDraft();
                }
            }
        });
    }

    /**
     * The products tab is created with ProductsFragment's class hash code as its key, and then
     * this dialog closes.
     */
    final void moveToProductFragment() {
        master.createTab(new ProductsFragment(), getString(R.string.products), false, ProductsFragment.class.hashCode());
        dismiss();
    }

    /**
     * Stores the mode under "type", which onCreate reads back. The visible title is chosen later
     * from the mode in onActivityCreated.
     */
    public static OrderDetailsDialogFragment newInstance(String title, short mode) {
        OrderDetailsDialogFragment frag = new OrderDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putShort("type", mode);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Loads the draft row and spreads it over the shared state and the form. A missing row returns
     * before anything changes.
     */
    final void restoreOrderDetails() {
        try {
            final OrderPOJO load = orders.get(contextualOrderId);
            if (load == null) {
                return;
            }
            // Falls back to an empty OrderDetailParams so the getter calls below never run on null
            // params.
            UniRequest.params = load.getParameters() != null ? load.getParameters() : new OrderDetailParams();
            UniRequest.products = load.getProducts();
            UniRequest.customer = load.getCustomer();
            if (delivery_date != null) {
                if (UniRequest.params.getDateAsp() != null) {
                    delivery_date.setText(UniRequest.params.getDateAsp());
                    // The delivery-options row, hidden in createContentView, is shown only when
                    // the draft carries a date.
                    delivery_options_LL.setVisibility(View.VISIBLE);
                    delivery_date_options.setText(UniRequest.params.getDateAspMessage());
                }
            }
            if (customer != null) {
                // Passing true makes setSelectedCustomer call loadDefaultStore. Because params are
                // already set here, that goes through setParams rather than starting the load
                // task.
                setSelectedCustomer(load.getCustomer(), true);

            }
            if (remark != null) {
                if (UniRequest.params.getRemark() != null) {
                    remark.setText(UniRequest.params.getRemark());
                }
            }
            if (details != null) {
                if (UniRequest.params.getDetails() != null) {
                    details.setText(UniRequest.params.getDetails());
                }
            }
            if (project != null) {
                if (UniRequest.params.getProjectName() != null) {
                    project.setText(UniRequest.params.getProjectName());
                }
            }
            if (edtReference != null) {
                if (UniRequest.params.getReference() != null) {
                    edtReference.setText(UniRequest.params.getReference());
                }
            }
            // Inventory drafts keep two stores. Both Store objects are rebuilt from the saved
            // codes and names, and handleStoreSelection runs its task only when both codes were
            // present.
            if (mode == NEW_INVENTORY_ORDER) {
                if (UniRequest.params != null) {
                    if (from_store != null) {
                        if (UniRequest.params.getStoreNm() != null) {
                            from_store.setText(UniRequest.params.getStoreNm());
                        }
                    }
                    if (store != null) {
                        if (UniRequest.params.getToStoreNm() != null) {
                            store.setText(UniRequest.params.getToStoreNm());
                        }
                    }
                    if (UniRequest.params.getToStoreC() != null) {
                        toStore = new Store(UniRequest.params.getToStoreC(), null, UniRequest.params.getToStoreNm());

                    }
                    if (UniRequest.params.getStoreC() != null) {
                        fromStore = new Store(UniRequest.params.getStoreC(), null, UniRequest.params.getStoreNm());
                    }
                    handleStoreSelection();
                }
            } else {
                if (store != null) {
                    if (UniRequest.params.getStoreNm() != null) {
                        store.setText(UniRequest.params.getStoreNm());
                    }
                }
            }
            // On a JSONException this line is skipped, leaving the form partly filled and submit
            // in its previous state.
            submit.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the customer view is missing. A non-null customer fills the view and
     * UniRequest, enables the store field and resets the frame border that the project click may
     * have switched.
     */
    private void setSelectedCustomer(Customer customer, boolean loadDefaultStore) {
        if (this.customer != null) {
            if (customer != null) {
                this.customer.setText(customer.getName());
                UniRequest.customer = customer;
                store.setEnabled(true);
                customer_frame.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_border_drawable));
                // True loads the default store (or reapplies params). False only saves the draft.
                if (loadDefaultStore)
                    loadDefaultStore();
                else
                    saveOrderAsDraft();

            } else {
                // Clearing the customer also disables the store field until a customer is chosen
                // again.
                this.customer.setText("");
                UniRequest.customer = null;
                store.setEnabled(false);
                customer_frame.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_border_drawable));
            }
        }
    }

    private void setSubmitted(boolean status) {
        this.status = status;
    }

    /**
     * A non-empty remark other than the literal text "null" is shown in an alert, and the draft is
     * saved from the alert's callback. moveToProductFragment runs right after the alert is
     * requested, not when it closes.
     */
    final void showRemark(String title) {
        ProductListAdapter.switchToGrid = false;
        if (title != null && !title.equals("null") && title.length() > 0) {
            DialogUtils.showComaxAlertDialog(getContext().getString(R.string.remark),
                    title,
                    () -> {
                        saveOrderAsDraft();
                    });
        } else
            saveOrderAsDraft();
        moveToProductFragment();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Binds every form view. The old title row is always hidden because the base dialog
        // supplies the title.
        View view = inflater.inflate(R.layout.order_details_dialog, container, false);
        oldTitle = (LinearLayout) view.findViewById(R.id.title_old);
        oldTitle.setVisibility(View.GONE);
        context = getContext();
        master = (MasterActivity) getActivity();
        delivery_date = (TextView) view.findViewById(R.id.delivery_date);
        store = (TextView) view.findViewById(R.id.store);
        from_store = (TextView) view.findViewById(R.id.from_store);
        store_view = (LinearLayout) view.findViewById(R.id.store_view);
        from_store_view = (LinearLayout) view.findViewById(R.id.from_store_view);
        edtReference = (EditText) view.findViewById(R.id.edtReference);
        details = (EditText) view.findViewById(R.id.details);
        remark = (EditText) view.findViewById(R.id.remark);
        submit = (Button) view.findViewById(R.id.submit);
        workWithModels = (Switch) view.findViewById(R.id.work_with_models);
        customer_text = (TextView) view.findViewById(R.id.customer_text);
        customer_frame = (LinearLayout) view.findViewById(R.id.customer_frame);
        customer = (TextView) view.findViewById(R.id.customer);
        work_with_models_container = (LinearLayout) view.findViewById(R.id.work_with_models_container);
        project = (TextView) view.findViewById(R.id.project);
        delivery_options_LL = (LinearLayout) view.findViewById(R.id.delivery_options_LL);
        delivery_date_options = (TextView) view.findViewById(R.id.delivery_date_options);
        // Stays hidden until restoreOrderDetails finds a saved delivery date.
        if (delivery_options_LL != null) {
            delivery_options_LL.setVisibility(View.GONE);
        }

        // cancel and submit are replaced by the base dialog's own buttons, so the layout's submit
        // reference found above is overwritten.
        cancel = getCancel_btn();
        cancel.setOnClickListener(this);
        submit = getDone_btn();
        submit.setOnClickListener(doneButton -> {
            // The products need the document's parameters and its store, as in OrderDetailsDialog.
            if (UniRequest.params == null || TextUtils.isEmpty(store.getText())) {
                return;
            }
            if (mListener != null) {
                // The listener is told before the remark and the switch to the products tab.
                mListener.onDismiss();
            }
            showRemark(UniRequest.serverRemark);
        });
        new RemarkCheckTask(getContext()).execute();
        return view;
    }

    @Override
    protected final String getDialogTitle() {
        return title;
    }

    public String getDetails() {
        return details.getText().toString();
    }

    public String getRemark() {
        return remark.getText().toString();
    }

    public boolean isNavigateFromBack() {
        return isBackPressedFlag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Supply modes get no project picker and no models switch. All other modes open the
        // project picker through onClick.
        if (this.mode != OrderDetailsDialogFragment.NEW_SUPPLY_ORDER_BY_INVOICE && this.mode != OrderDetailsDialogFragment.NEW_SUPPLY_ORDER_BY_SHIPPING) {
            if (project != null) {
                project.setOnClickListener(this);
            }
        } else {
            if (project != null) {
                project.setOnClickListener(null);
            }
            work_with_models_container.setVisibility(View.GONE);
        }
        delivery_date.setOnClickListener(this);
        LogTracker.logMessage("SourceClass:" +
                this + " method:onShow UniRequest:" + UniRequest.uniRequestParamsAsString());
        System.out.println("selcetced custome is: " + UniRequest.customer);

        // Clears whatever a previous document left in the shared state before this mode's draft id
        // is chosen.
        UniRequest.products = null;
        OrderDetailsDialog.sign = null;
        selectedModelItems.clear();
        // The id depends on the mode, which here is still NEW_ORDER_FROM_SALES for sales orders,
        // before it is rewritten below.
        UniRequest.CurrentOrderId = DAOHelper.getContextualOrderId(mode);
        contextualOrderId = UniRequest.CurrentOrderId;
        // This check is separate from the chain below. None of that chain's branches match these
        // two modes, so the OrderDAO stays.
        if (mode == NEW_ORDER || mode == NEW_PROPOSAL) {
            orders = new OrderDAO(getContext());
        }
        if (mode == NEW_ORDER_FROM_SALES) {
            orders = new InvoiceDAO(getContext());
            // An order started from the sales screen always begins without a customer, so one must
            // be picked.
            UniRequest.customer = null;
        } else if (mode == NEW_INVOICE) {
            orders = new InvoiceDAO(getContext());
        } else if (mode == NEW_RETURN_INVOICE) {
            orders = new InvoiceDAO(getContext());
        } else if (mode == NEW_SHIPPING_DOCUMENT) {
            orders = new ShippingDocDAO(getContext());
        } else if (mode == NEW_REFUND_CERTIFICATES) {
            orders = new RefundCertificateDAO(context);
        } else if (NEW_INVENTORY_ORDER == mode) {
            orders = new InventoryOrderDAO(getContext());
        } else if (mode == NEW_TAX_INVOICE) {
            orders = new TaxInvoiceDAO(getContext());
        }
        // Opens the DAO, creates its table on first use, and only then checks for an existing
        // draft.
        if (orders != null) {
            orders.open();
            if (!orders.isTableExists()) {
                orders.create();
            }
            savedOrderLoaded = orders.exists(contextualOrderId);
            if (savedOrderLoaded) {

                // Yes restores the draft and goes straight to products. Cancel leaves the form
                // without a default store, because savedOrderLoaded blocks the load further down.
                DialogUtils.showConfirmationDialog(getContext().getString(R.string.load_order_details),
                        getContext().getString(R.string.do_you_wish_to_load_past_data),
                        getContext().getString(R.string.new_info),
                        new BaseDialogFragment.DialogFragmentButtonEventListener() {
                            @Override
                            public void onButtonYesClick(DialogInterface dialog, int which) {
                                UniRequest.products = null;
                                restoreOrderDetails();
                                moveToProductFragment();
                            }

                            @Override
                            public void onButtonNoClick(DialogInterface dialog, int which) {
                                // Deletes the draft and wipes the shared state, then starts the
                                // default store fresh and clears the customer.
                                cleanDraftOrder();
                                UniRequest.params = null;
                                UniRequest.products = null;
                                UniRequest.customer = null;
                                UniRequest.CurrentOrderId = 0;
                                loadDefaultStore();
                                setSelectedCustomer(null, false);
                                // setSelectedCustomer(null, ...) disabled the store field. Where
                                // the customer frame is hidden, no customer choice would ever
                                // enable it again, so it is enabled here.
                                if (customer_frame.getVisibility() != View.VISIBLE) {
                                    store.setEnabled(true);
                                }
                            }

                            @Override
                            public void onButtonCancelClick(DialogInterface dialog, int which) {

                            }
                        });
            }

        }
        // Shows the customer picker, then treats the document as a plain order. The title chain
        // below therefore falls into its last branch and sets UniRequest.mode to NEW_ORDER.
        if (mode == NEW_ORDER_FROM_SALES) {
            customer_text.setVisibility(View.VISIBLE);
            customer_frame.setVisibility(View.VISIBLE);
            customer.setOnClickListener(this);
            mode = NEW_ORDER;
        } else if (mode != NEW_INVENTORY_ORDER && !savedOrderLoaded
                && mode != NEW_SUPPLY_ORDER_BY_SHIPPING && mode != NEW_SUPPLY_ORDER_BY_INVOICE) {
            UniRequest.products = null;
            loadDefaultStore();
        }

        // Invoices, return invoices, shipping documents and refund certificates hide the
        // order-type row.
        if (mode == NEW_SHIPPING_DOCUMENT) {
            getView().findViewById(R.id.order_type_view).setVisibility(View.GONE);
            getView().findViewById(R.id.order_type_line).setVisibility(View.GONE);
            title = getString(R.string.new_shipping_doc);
            UniRequest.mode = NEW_SHIPPING_DOCUMENT;
        } else if (mode == NEW_INVOICE) {
            getView().findViewById(R.id.order_type_view).setVisibility(View.GONE);
            getView().findViewById(R.id.order_type_line).setVisibility(View.GONE);
            title = getString(R.string.new_invoice);
            UniRequest.mode = NEW_INVOICE;
        } else if (mode == NEW_RETURN_INVOICE) {
            getView().findViewById(R.id.order_type_view).setVisibility(View.GONE);
            getView().findViewById(R.id.order_type_line).setVisibility(View.GONE);
            title = getString(R.string.invoice_return);
            UniRequest.mode = NEW_RETURN_INVOICE;
        } else if (mode == NEW_REFUND_CERTIFICATES) {
            getView().findViewById(R.id.order_type_view).setVisibility(View.GONE);
            getView().findViewById(R.id.order_type_line).setVisibility(View.GONE);
            title = getString(R.string.new_zikui_mlay);
            UniRequest.mode = NEW_REFUND_CERTIFICATES;
        } else if (NEW_INVENTORY_ORDER == mode) {
            title = getString(R.string.create_inventory_order);
            UniRequest.mode = NEW_INVENTORY_ORDER;
        } else if (mode == NEW_PROPOSAL) {
            title = getString(R.string.new_proposal_q);
            UniRequest.mode = NEW_PROPOSAL;
        } else if (mode == NEW_TAX_INVOICE) {
            title = getResources().getString(R.string.tax_invoice);
            UniRequest.mode = NEW_TAX_INVOICE;
        } else if (mode == NEW_SUPPLY_ORDER_BY_SHIPPING) {
            title = getString(R.string.new_supply_order_by_shipping);
            // The customer view shows the order's customer code, not a name, and
            // UniRequest.customer is not set by this branch.
            delivery_date.setText(null);
            store.setText(order.getToStoreName());
            customer_text.setVisibility(View.VISIBLE);
            customer_frame.setVisibility(View.VISIBLE);
            customer.setText(order.getCustomeKod());
            remark.setText(order.getRemark());
            loadDefaultStore();
        } else if (mode == NEW_SUPPLY_ORDER_BY_INVOICE) {
            title = getString(R.string.new_supply_order_by_invoice);
            delivery_date.setText(null);
            store.setText(order.getToStoreName());
            customer_text.setVisibility(View.VISIBLE);
            customer_frame.setVisibility(View.VISIBLE);
            customer.setText(order.getCustomeKod());
            remark.setText(order.getRemark());
            loadDefaultStore();
        } else {
            UniRequest.mode = NEW_ORDER;
            title = getString(R.string.new_order);
        }
        setTitle(title);
        // The switch is restored from the default shared preferences and mirrored into
        // UniRequest.workWithModels. The change listener is attached only afterwards, so restoring
        // the state does not write it back.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        workWithModels.setChecked(preferences.getBoolean("workWithModels", false));
        UniRequest.workWithModels = preferences.getBoolean("workWithModels", false);
        // In supply modes neither store field gets a click listener, so both stay fixed to the
        // prefilled values.
        if (mode == NEW_SUPPLY_ORDER_BY_INVOICE || mode == NEW_SUPPLY_ORDER_BY_SHIPPING) {
            if (from_store != null) {
                from_store.setOnClickListener(null);
            }
        } else {
            if (from_store != null) {
                from_store.setOnClickListener(mOnFromStoreClickListener);
            }
            if (store != null) {
                store.setOnClickListener(mode == NEW_INVENTORY_ORDER ? mOnToStoreClickListener : mOnStoreClickListener);
            }
        }
        // Each toggle is persisted with apply, which writes asynchronously, and copied into
        // UniRequest.workWithModels straight away.
        workWithModels.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = preferences1.edit();
                ed.putBoolean("workWithModels", true);
                ed.apply();
                UniRequest.workWithModels = true;
            } else {
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = preferences1.edit();
                ed.putBoolean("workWithModels", false);
                ed.apply();
                UniRequest.workWithModels = false;
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Notifies the listener and then closes the dialog.
            case R.id.save:
                if (mListener != null) {
                    mListener.onDismiss();
                }
                dismiss();
                break;
            case R.id.customer:
                // The picker's result comes back through onDismiss, where this fragment is
                // registered as its listener.
                CustomerSelectInSalesDialog dialog = new CustomerSelectInSalesDialog(getContext());
                dialog.setOnDismissListener(this);
                dialog.show();
                break;
            case R.id.project:
                // The project can be picked once a customer is shown, or when the customer frame
                // is hidden and no customer is needed. Otherwise the frame is switched to the
                // alternative border drawable.
                customer_frame.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_border_drawable));
                if (customer.getText().length() > 0 || customer_frame.getVisibility() != View.VISIBLE) {
                    ProjectSelectDialog projectSelectDialog = new ProjectSelectDialog(getContext());
                    projectSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            switch (mode) {
                                case NEW_INVOICE:
                                    // Only invoices record the module flag reported by the project
                                    // dialog.
                                    UniRequest.isHashavshevetModule = dialog instanceof ProjectSelectDialog && (((ProjectSelectDialog) dialog)).isHashavshevetModule();
                                    break;
                            }

                            // The chosen project goes into UniRequest.params, as OrderDetailsDialog
                            // does, and is read back from there, so params must already be set.
                            if (UniRequest.params == null) {
                                return;
                            }
                            // With no new choice, the project name already stored in params is
                            // shown again.
                            Project chosen = ((ProjectSelectDialog) dialog).getSelected();
                            if (chosen != null) {
                                UniRequest.params.setProjectName(chosen.getDescription());
                                UniRequest.params.setProjectCode(chosen.getCode());
                            }
                            String projectName = UniRequest.params.getProjectName();
                            if (projectName != null) {
                                project.setText(projectName);
                            }
                        }
                    });
                    projectSelectDialog.show();
                } else {
                    customer_frame.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_border_drawable_r));
                }
                break;
            case R.id.delivery_date:
                // The picker writes into delivery_date. That text change fires the watcher from
                // loadDefaultStore, which saves the draft once a customer is set.
                DatePickerFragment date = new DatePickerFragment(false);
                date.setContainer(delivery_date, (short) 2);
                date.show(master.getFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title is used, and the stored mode replaces the default only when arguments
        // exist.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The mode newInstance stored; the panel's new order passes none and stays NEW_ORDER.
        if (getArguments() != null) {
            mode = getArguments().getShort("type", mode);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        new StringBuilder("onDismiss dialog:").append(this);
        // The customer picker saves the draft through setSelectedCustomer(false) and then
        // reapplies the default store for that customer.
        if (dialog instanceof CustomerSelectInSalesDialog) {
            Customer customer1 = ((CustomerSelectInSalesDialog) dialog).getSelected();
            if (customer1 != null) {
                setSelectedCustomer(customer1, false);
                loadDefaultStore();
            }
        } else if (dialog instanceof ProductsDialog) {
            // After the products dialog submits, the text fields are emptied, the draft row is
            // deleted and the shared order state is reset.
            if (((ProductsDialog) dialog).isSubmited()) {
                remark.setText("");
                details.setText("");
                Log.w("atf", " products is submited");
                cleanDraftOrder();
                cleanGlobalRequestParam();
            }
        } else if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
        // Checked separately from the chain above. A submitted pick-items dialog marks this form
        // as submitted and closes it.
        if (dialog instanceof SupplyByPickItems) {
            if (((SupplyByPickItems) dialog).isSubmitted()) {
                setSubmitted(true);
                dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Window window = getDialog().getWindow();
            Point point = new Point();
            Objects.requireNonNull(window).getWindowManager().getDefaultDisplay().getSize(point);
            // Sizes the window to 40% of the display width and 80% of its height; a 1920x1200
            // display gives 768x960. Any failure is only printed.
            window.setLayout(((int) (point.x * 0.4)), ((int) (point.y * 0.8)));
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a DAO. The text fields are copied into the shared params only when
     * params exist, so with null params the row is stored with null parameters.
     */
    public void saveOrderAsDraft() {
        if (orders != null) {
            OrderPOJO order = new OrderPOJO();
            order.setId(this.contextualOrderId);
            if (UniRequest.params != null) {
                if (details != null) {
                    UniRequest.params.setDetails(details.getText().toString());
                }
                if (remark != null) {
                    UniRequest.params.setRemark(remark.getText().toString());
                }
                if (edtReference != null) {
                    UniRequest.params.setReference(edtReference.getText().toString());
                }
                if (delivery_date != null)
                    UniRequest.params.setDateAsp(delivery_date.getText().toString());
            }
            order.setParameters(UniRequest.params);
            order.setProducts(UniRequest.products);
            order.setCustomer(UniRequest.customer);

            try {
                // The row is written under contextualOrderId, the same id that exists, get and
                // delete use. A JSONException is only printed, so the draft can be left unsaved
                // without the caller knowing.
                this.orders.add(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(OrderDetailsDialogFragmentDismissListener listener) {
        mListener = listener;
    }

    /**
     * Null params are ignored. A non-null obligo of zero or less shows its message whenever one is
     * set, and blocks the params only when isObligoSwBlockCustomer is true.
     */
    public void setParams(OrderDetailParams params) {
        if (params != null) {
            boolean setParams = true;
            // Example: obligo 0.0 with blocking on means the params are not stored and submit is
            // disabled. Obligo -50 with blocking off shows the message, stores the params and
            // enables submit. A null obligo always stores them.
            if (params.getObligo() != null && params.getObligo() <= 0.0) {
                setParams = !params.isObligoSwBlockCustomer();
                if (!TextUtils.isEmpty(params.getObligoMessageToDisplay())) {
                    Utils.showErrorDialog(getContext(),
                            getContext().getString(R.string.len),
                            params.getObligoMessageToDisplay());
                }
            }
            if (setParams) {
                UniRequest.params = params;
                store.setText(UniRequest.params.getStoreNm());
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
            }
        }
    }

    /**
     * Called when submit passes its checks and when the save button is pressed, in both cases
     * before the dialog moves on or closes.
     */
    public interface OrderDetailsDialogFragmentDismissListener {
        void onDismiss();
    }
}
