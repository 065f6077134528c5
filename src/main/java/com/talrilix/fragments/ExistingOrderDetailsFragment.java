/*
 * Shows one existing order: its header and money totals, a line-item list, and actions to edit,
 * supply, print or email it. onCreate reads the doc type, the open status and the order from the
 * arguments. createContent, which runs after it, fills the header and starts
 * ExistingOrderDetailsLoadTask to fill the adapter. Editing starts DefaultStoreLoadTask with this
 * fragment. setParams then decides whether editing is allowed, stores the params in UniRequest and
 * opens SelectedProductsFragment with the adapter's products. Supplying needs open status 1. The
 * SupplyByDialog choice is read in onDismiss, which opens OrderDetailsDialog. Emailing chains
 * InfoForPrintTask into SendMailLoadTask.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ProductsInOrderListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.SupplyByDialog;
import com.talrilix.objects.Order;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.PrintDocument;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.DefaultStoreLoadTask;
import com.talrilix.tasks.ExistingOrderDetailsLoadTask;
import com.talrilix.tasks.InfoForPrintTask;
import com.talrilix.tasks.SendMailLoadTask;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.melnykov.fab.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Listens to its own buttons and to the dismissal of the supply dialog.
 */
public class ExistingOrderDetailsFragment extends BaseFragment implements View.OnClickListener,
        InfoForPrintTask.InfoForPrintTaskCallBack, DialogInterface.OnDismissListener {

    private static Integer SUPPLY_BY_SHIPPING_ORDER = 0;
    private static Integer SUPPLY_BY_INVOICE = 1;
    /**
     * Set by the InfoForPrintTask callback in callInfoForPrint before any email is sent.
     */
    PrintDocument printDocuments;
    private ListView list = null;
    private TextView order_code = null;
    private Context context;
    private TextView customerField = null;
    private TextView orderFrom = null;
    private TextView total = null;
    private TextView money = null;
    private Button edit_order = null;
    private Button supply_order = null;
    private ExistingOrderDetailsLoadTask order_load_task = null;
    private ProductsInOrderListAdapter adapter = null;
    private Order order = null;
    /**
     * Falls back to 0 when the argument is missing. It is also passed as a string to the print and
     * email tasks.
     */
    private int docType;
    private MasterActivity master;
    private boolean status = false;
    private SupplyByDialog supplyByDialog;
    /**
     * Only the value 1 enables the supply path in onClick.
     */
    private Integer orderOpenStatus;
    private LinearLayout oldTitle;
    private Button close;
    private Button mSendEmailBtn;
    private FloatingActionButton print_order;

    public ExistingOrderDetailsFragment() {
    }

    public static ExistingOrderDetailsFragment newInstance(int docType, Integer orderOpenStatus, Order order) {
        ExistingOrderDetailsFragment fragment = new ExistingOrderDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("docType", docType);
        args.putInt("openOrderStatus", orderOpenStatus);
        args.putSerializable("order", order);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected final View createContent(final LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.fragment_existing_order_details, container, false);
        print_order = getPrintFab();
        list = (ListView) fragmentView.findViewById(R.id.list);
        order_code = (TextView) fragmentView.findViewById(R.id.order_code);
        customerField = (TextView) fragmentView.findViewById(R.id.customer);
        oldTitle = (LinearLayout) fragmentView.findViewById(R.id.layout_title_old);
        oldTitle.setVisibility(View.GONE);
        context = this.getContext();
        orderFrom = (TextView) fragmentView.findViewById(R.id.order_from);
        total = (TextView) fragmentView.findViewById(R.id.total);
        money = (TextView) fragmentView.findViewById(R.id.money);
        edit_order = (Button) fragmentView.findViewById(R.id.btn_edit_order);
        // The supply button may be absent, so it is null-checked. The other buttons from the base
        // class are not.
        supply_order = getSupply_order();
        mSendEmailBtn = getBtn_send_email();
        close = getCancel_btn();
        if (supply_order != null) {
            supply_order.setOnClickListener(this);
        }
        master = (MasterActivity) getActivity();
        edit_order.setOnClickListener(this);
        close.setOnClickListener(this);
        mSendEmailBtn.setOnClickListener(this);
        print_order.setOnClickListener(this);

        // Only doc type 612 swaps the customer label text.
        if (docType == 612) {
            customerField.setText(getContext().getResources().getString(R.string.customer_name));
        }
        // order must already be set by onCreate. A missing "order" argument throws
        // NullPointerException here.
        order_code.setText(order.getName());
        orderFrom.setText(String.format("%.0f", order.getOrder()) + " " + context.getString(R.string.from_date) + " " + order.getDate());
        total.setText(String.format("%.0f", order.getQuantity()));
        // A negative money value shows in red and anything else in gray. Quantity uses black
        // instead of gray for the non-negative case.
        if (Double.compare(order.getMoney(), 0) < 0) {
            money.setTextColor(Color.RED);
        } else {
            money.setTextColor(Color.parseColor("#555555"));
        }
        if (Double.compare(order.getQuantity(), 0) < 0) {
            total.setTextColor(Color.RED);
        } else {
            total.setTextColor(Color.BLACK);
        }
        // Two decimals in the default locale, so 10.5 shows as "10.50".
        money.setText(String.format("%.2f", order.getMoney()));

        adapter = new ProductsInOrderListAdapter(getContext(), R.id.row_existing_order_details, null);
        list.setAdapter(adapter);

        // Items load asynchronously, keyed by the order code with no decimals.
        order_load_task = new ExistingOrderDetailsLoadTask(getContext(), adapter);
        order_load_task.execute(String.format("%.0f", order.getCode()));


        return fragmentView;
    }

    @Override
    protected final String getTitleText() {
        // Formatter rounds half-up, so order 2.5 yields "… 3" in the title.
        return getString(R.string.title_existing_order_details) + " " + String.format("%.0f", order.getOrder());
    }

    @Override
    protected final int getTitleColor() {
        Resources resources = this.getResources();
        return resources.getColor(R.color.title_order);
    }

    @Override
    protected final int getLineColor() {
        Resources resources = this.getResources();
        return resources.getColor(R.color.title_order_line);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to be built through newInstance.
        docType = getArguments().getInt("docType", 0);
        // newInstance unboxes orderOpenStatus, so passing a null Integer there throws before this
        // point.
        orderOpenStatus = getArguments().getInt("openOrderStatus", 0);
        order = (Order) getArguments().getSerializable("order");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_order:
                loadDefaultStore();
                break;
            case R.id.base_fragment_supply_order:
                // The Integer is unboxed for the comparison. Any value other than 1 only shows the
                // disabled-supply message.
                if (orderOpenStatus != 1) {
                    new ExceptionDialog(context, context.getResources().getString(R.string.attention),
                            context.getResources().getString(R.string.order_supply_disabled_message)).show();
                } else {
                    supplyByDialog = new SupplyByDialog(context);
                    // This fragment listens for the dismissal so onDismiss can read the chosen
                    // supply mode.
                    supplyByDialog.setOnDismissListener(this);
                    supplyByDialog.show();
                }
                break;
            case R.id.cancel_btn:
                master.onBackPressed();
                break;
            case R.id.print_fab:
                // Printing is gated on API 19 and a working printer, and each failure gets its own
                // message dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (MiniPrinterFunctions.CheckPrinterStatus(context)) {
                        new PrintYesNoDialog(context, String.valueOf(order.getOrder().intValue()), docType + "", false, true, order.getDate(), null).show();
                    } else {
                        new ExceptionDialog(context, context.getString(R.string.order_print_printer_not_work_message), context.getString(R.string.dialog_cancel_attention)).show();
                    }
                } else {
                    new ExceptionDialog(context, context.getString(R.string.order_print_chip_problem_message), context.getString(R.string.dialog_cancel_attention)).show();
                }
                break;
            case R.id.send_email_btn:
                callInfoForPrint();
                break;
        }
    }

    /**
     * Uses an inline callback instead of this class's onPrindDocument. The email goes out only
     * when a document comes back.
     */
    private void callInfoForPrint() {
        InfoForPrintTask infoForPrintTask = new InfoForPrintTask(context, new InfoForPrintTask.InfoForPrintTaskCallBack() {
            @Override
            public void onPrindDocument(PrintDocument printDocument) {
                System.out.print(printDocument);
                ExistingOrderDetailsFragment.this.printDocuments = printDocument;

                if (ExistingOrderDetailsFragment.this.printDocuments != null) {
                    sendEmail();
                }
            }
        });
        // DecimalFormat("#") rounds half-even, so 2.5 becomes "2" and 3.5 becomes "4".
        DecimalFormat format = new DecimalFormat("#");
        String date="";
        // Takes the third "/" field of the order date. Fewer fields throw an uncaught
        // ArrayIndexOutOfBoundsException.
        String[] params = order.getDate().split("/");
        date = params[2];
        infoForPrintTask.execute(format.format(order.getOrder()),docType+"",date);
    }

    final void sendEmail() {
        SendMailLoadTask sendMailLoadTask = new SendMailLoadTask(context);
        // Arguments, in order: order number, order code, customer Kod and doc type.
        sendMailLoadTask.execute(String.format("%.0f", order.getOrder()),
                String.format("%.0f", order.getCode()),
                String.valueOf(UniRequest.customer.getKod()),
                String.valueOf(docType));
    }

    public void loadDefaultStore() {
        // Hands the task this fragment, the short value 1 and today's date from getCurrentDate.
        DefaultStoreLoadTask defaultStoreLoadTask = new DefaultStoreLoadTask(context,
                null,
                null,this, Short.valueOf("1"));
        defaultStoreLoadTask.execute(getCurrentDate());
    }

    // Today's date as MM/dd/yyyy
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to "03". The day is
        // padded the same way.
        int month = c.get(Calendar.MONTH) + 1;
        String strMonth = month < 10 ? "0" + month + "" : month + "";
        int year = c.get(Calendar.YEAR);
        String strDay = day < 10 ? "0" + day + "" : day + "";
        return strMonth + "/" + strDay + "/" + year + "";
    }

    /**
     * Editing is blocked only when Obligo is non-null, at most 0, and the block flag is set. The
     * obligo message is shown whenever it is non-empty, even if editing stays allowed. When
     * editing proceeds, the params go into UniRequest and may get the saved store.
     */
    public void setParams(OrderDetailParams params) {
        boolean showOrderEdit = true;
        if (params != null) {
            if (params.getObligo() != null) {
                if (params.getObligo() <= 0) {
                    showOrderEdit = !params.isObligoSwBlockCustomer();
                    if (!TextUtils.isEmpty(params.getObligoMessageToDisplay())) {
                        Utils.showErrorDialog(getContext(), getContext().getString(R.string.obligo_dialog_title),
                                params.getObligoMessageToDisplay());
                    }
                }
            }
            if (showOrderEdit) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                String storeName = prefs.getString("prefStoreName", null);
                String storeId = prefs.getString("prefStoreId", null);
                String companyId = prefs.getString("prefCompanyId", null);
                // The params are stored globally first, so the setters below change that same
                // shared object.
                UniRequest.params = params;

                if (storeName != null || storeId != null || companyId != null) {
                    // A store saved under another branch, or with no saved company, is ignored.
                    if (companyId != null && companyId.equals(UniRequest.branch.getC())) {
                        // The inner check alone decides. A matching company id with no saved store
                        // still sets null store values.
                        UniRequest.params.setStoreC(storeId);
                        UniRequest.params.setStoreNm(storeName);
                    }
                }
            }
        }
        // Runs unless editing is blocked, including for null params.
        if (showOrderEdit) {
            executeNextDialog();
        }
    }

    private void executeNextDialog() {
        // Passes whatever products the adapter holds at this moment, along with the global
        // UniRequest.mode.
        SelectedProductsFragment fragment = SelectedProductsFragment.newInstance(adapter.getList(), UniRequest.mode);
        master.showAndAddFragmentToStack(fragment);
    }

    @Override
    public void onPrindDocument(PrintDocument printDocument) {
        System.out.print(printDocument);
    }

    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogInterface instanceof SupplyByDialog) {
            // A null supply status means the dialog closed without a choice, so nothing opens.
            if (supplyByDialog.getSupplyStatus() != null) {
                // The product list is placed on the application singleton before the dialog opens.
                ComaxApplication.getInstance().setList(adapter.getList());
                OrderDetailsDialog rfd;
                // Status 0 opens the dialog with code 11. Any other non-null status uses 12.
                if (supplyByDialog.getSupplyStatus() == 0) {
                    rfd = new OrderDetailsDialog(getContext(), R.layout.dialog_report_form, null,
                            (short) 11, order);
                    rfd.show();
                } else {
                    rfd = new OrderDetailsDialog(getContext(), R.layout.dialog_report_form, null,
                            (short) 12, order);
                    rfd.show();
                }
            }
        }
    }
}
