/*
 * Shows one customer's contact details, a twelve-month graph comparing last year with this year,
 * and a panel of command rows that open tabs or dialogs for that customer. onCreate reads the
 * name, code and any saved customer from the arguments. onActivityCreated then either starts
 * CustomerLoadTask or fills the screen through generateCustomerDetails, which redraws cached
 * series or starts CustomerGraphLoadTask. JSON payloads passed to setGraphData feed the revenue
 * and payments tabs, which redraw as a line or bar chart according to the shared "lineGraph"
 * preference. onDestroy writes the customer, series and payloads back into the arguments bundle,
 * and OnMenuClickListener tracks the active command row and blocks prev and next while a dialog it
 * opened is showing.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.dialogs.OpenInvoicesDialog;
import com.talrilix.fragments.dialog_fragment.CardIndexFragmentDialog;
import com.talrilix.fragments.dialog_fragment.CustomerUpdateDialogFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.fragments.dialog_fragment.PriceListFragmentDialog;
import com.talrilix.objects.Customer;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.CustomerGraphLoadTask;
import com.talrilix.tasks.CustomerLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;
import com.talrilix.utils.ComaxLineGraphUtils;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.OnFragmentDismiss;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the customer screen and handles clicks from the graph-type buttons, the two graph tabs,
 * the cancel button, and prev and next; the command rows use OnMenuClickListener instead.
 */
public class CustomerDetailsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Both are read from the "title" and "code" arguments in onCreate; customerName is the screen
     * title and, with customerCode, the input for CustomerLoadTask.
     */
    private String customerName;
    private String customerCode;

    /**
     * These four detail views start hidden in createContent and become visible only when
     * setDetails fills them.
     */
    private TextView mobile = null;
    private TextView telephone = null;
    private TextView address = null;
    private TextView group = null;

    /**
     * Package-private so OnMenuClickListener can toggle their clickability while a command row is
     * active.
     */
    Button prev = null;
    Button next = null;

    /**
     * Index into adapter of the customer on screen; prev and next move it by one within 0 to
     * adapter.getCount() - 1.
     */
    int position;
    /**
     * Set by setCustomer or restored from the "customer" argument in onCreate; when still null in
     * onActivityCreated, the customer is loaded by task instead.
     */
    Customer customer = null;
    private Button cancel;
    /**
     * Cached from getContext in createContent and used for every preference lookup, so those
     * lookups need createContent to have run first.
     */
    private Context context;
    private TextView graphTitle = null;
    private CamomileSpinner spinner_customer_details;
    private CamomileSpinner spinner_graph;
    private LinearLayout oldTitle;

    private ImageButton lineGraph = null;
    private ImageButton barGraph = null;

    private LinearLayout graph_layout;
    private LinearLayout graph_layout_img;

    private LinearLayout revenue_tab = null;
    private LinearLayout payments_tab = null;
    private TextView revenue_text_view = null;
    private TextView payments_text_view = null;

    MasterActivity masterActivity;

    LinearLayout graphContainer = null;

    private TableRow meetings = null;
    private TableRow shipping_docs = null;
    private TableRow refund_certificates = null;
    private TableRow invoices = null;
    private TableRow tax_invoices = null;
    private TableRow return_invoices = null;
    private TableRow proposal = null;
    private TableRow new_order = null;
    private TableRow new_invoice = null;
    private TableRow new_return_invoice = null;
    private TableRow existing_orders = null;
    private TableRow price_list = null;
    private TableRow aging_debts = null;
    private TableRow open_invoices = null;
    private TableRow card_index = null;
    private TableRow update = null;
    private TableRow service = null;

    CustomerListAdapter adapter = null;

    private MainContentFragment fragment = null;

    /**
     * Each newInstance call replaces this field with a new bundle, so it holds the arguments of
     * the fragment created last.
     */
    private static Bundle args;

    /**
     * Graph heading text; set through setStringResultName and copied into graphTitle only on the
     * next updateLineGraph or updateBarGraph call.
     */
    private String string_result_name;
    /**
     * The two twelve-month series currently drawn, with prev for last year and this for the
     * current one; the graph-type buttons redraw from them and onDestroy saves them.
     */
    private double[] for_prev = null;
    private double[] for_this = null;
    /**
     * Raw JSON payloads behind the revenue tab (data2) and the payments tab (data3), stored by
     * setGraphData or restored from the arguments.
     */
    private String data2;
    private String data3;

    /**
     * Walks the tree depth first and sets every descendant's enabled state; vg itself is left
     * unchanged, which is why callers also call setEnabled on the row.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Builds the view, binds every widget, wires the listeners, and applies access rights and the
     * graph-visibility switch; the detail fields are filled later by setDetails.
     */
    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {

        // The layout is inflated unattached, because the base fragment places the returned view
        // itself.
        View view = inflater.inflate(R.layout.content_control_panel_layout, container, false);
        // The cancel button comes from the base fragment, and the host activity is cast to
        // MasterActivity, which the command rows need for createTab.
        context = getContext();
        cancel = getCancel_btn();
        masterActivity = (MasterActivity) getActivity();

        prev = (Button) view.findViewById(R.id.prev);
        next = (Button) view.findViewById(R.id.next);
        mobile = (TextView)view.findViewById(R.id.customer_details_mobile);
        graphTitle = (TextView)view.findViewById(R.id.graph_title);

        telephone = (TextView)view.findViewById(R.id.customer_details_phone);
        address = (TextView)view.findViewById(R.id.customer_details_address);
        group = (TextView)view.findViewById(R.id.customer_details_group);

        spinner_customer_details = (CamomileSpinner) view.findViewById(R.id.spinner_customer_details);
        spinner_graph = (CamomileSpinner) view.findViewById(R.id.spinner_graph);

        oldTitle = (LinearLayout) view.findViewById(R.id.old_title);

        lineGraph = (ImageButton) view.findViewById(R.id.graph_line);
        barGraph = (ImageButton) view.findViewById(R.id.graph_bars);

        graph_layout = (LinearLayout) view.findViewById(R.id.graph_layout);
        graph_layout_img = (LinearLayout) view.findViewById(R.id.graph_layout_img);

        revenue_tab = (LinearLayout) view.findViewById(R.id.revenue_tab);
        revenue_text_view = (TextView) view.findViewById(R.id.revenue_text_view);
        payments_tab = (LinearLayout) view.findViewById(R.id.payments_tab);
        payments_text_view = (TextView) view.findViewById(R.id.payments_text_view);

        // Both spinners and the old title start hidden; this method never shows them again.
        oldTitle.setVisibility(View.GONE);
        spinner_customer_details.setVisibility(View.GONE);
        spinner_graph.setVisibility(View.GONE);

        // The revenue tab starts as the selected tab: activated with white text, while payments is
        // inactive with dark grey text, matching the revenue title set before the first cached
        // redraw.
        revenue_tab.setActivated(true);
        revenue_text_view.setTextColor(Color.WHITE);
        payments_tab.setActivated(false);
        payments_text_view.setTextColor(Color.DKGRAY);

        graphContainer = (LinearLayout) view.findViewById(R.id.graphLayout);

        // Prev and next are always shown; moving past either end is answered with a toast in
        // onClick.
        prev.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        // Each row id maps to one command, and OnMenuClickListener's switch keys on the same ids,
        // so renaming an id must be done in both places.
        meetings = (TableRow) view.findViewById(R.id.command_panel_row_0_0);
        shipping_docs = (TableRow) view.findViewById(R.id.command_panel_row_1_2);
        refund_certificates = (TableRow) view.findViewById(R.id.command_panel_row_2_2);
        invoices = (TableRow) view.findViewById(R.id.command_panel_row_0_2);
        tax_invoices = (TableRow) view.findViewById(R.id.command_panel_row_1_0);
        return_invoices = (TableRow) view.findViewById(R.id.command_panel_row_2_0);
        proposal = (TableRow) view.findViewById(R.id.command_panel_row_2_1);
        new_order = (TableRow) view.findViewById(R.id.command_panel_row_0_1);
        new_invoice = (TableRow) view.findViewById(R.id.command_panel_row_1_1);
        new_return_invoice = (TableRow) view.findViewById(R.id.command_panel_row_3_0);
        existing_orders = (TableRow) view.findViewById(R.id.command_panel_row_0_3);
        price_list = (TableRow) view.findViewById(R.id.command_panel_row_2_3);
        aging_debts = (TableRow) view.findViewById(R.id.command_panel_row_0_4);
        open_invoices = (TableRow) view.findViewById(R.id.command_panel_row_3_3);
        card_index = (TableRow) view.findViewById(R.id.command_panel_row_1_4);
        update = (TableRow) view.findViewById(R.id.command_panel_row_3_1);
        service = (TableRow) view.findViewById(R.id.command_panel_row_1_3);

        // The graph-type buttons and cancel route to this fragment's onClick; the revenue and
        // payments tabs are wired later.
        lineGraph.setOnClickListener(this);
        barGraph.setOnClickListener(this);

        cancel.setOnClickListener(this);
        // The tabs stay inert until graph payloads are known; generateCustomerDetails or
        // setGraphData attaches this fragment as their listener.
        revenue_tab.setOnClickListener(null);
        payments_tab.setOnClickListener(null);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        // One shared listener instance serves all seventeen rows, because it must remember which
        // row was clicked last.
        OnMenuClickListener onMenuClickListener = new OnMenuClickListener(this);

        meetings.setOnClickListener(onMenuClickListener);
        shipping_docs.setOnClickListener(onMenuClickListener);
        refund_certificates.setOnClickListener(onMenuClickListener);
        invoices.setOnClickListener(onMenuClickListener);
        tax_invoices.setOnClickListener(onMenuClickListener);
        return_invoices.setOnClickListener(onMenuClickListener);
        proposal.setOnClickListener(onMenuClickListener);
        new_order.setOnClickListener(onMenuClickListener);
        new_invoice.setOnClickListener(onMenuClickListener);
        new_return_invoice.setOnClickListener(onMenuClickListener);
        existing_orders.setOnClickListener(onMenuClickListener);
        price_list.setOnClickListener(onMenuClickListener);
        aging_debts.setOnClickListener(onMenuClickListener);
        open_invoices.setOnClickListener(onMenuClickListener);
        card_index.setOnClickListener(onMenuClickListener);
        update.setOnClickListener(onMenuClickListener);
        service.setOnClickListener(onMenuClickListener);

        // Hidden until setDetails runs, so no blank fields show while the customer loads.
        mobile.setVisibility(View.GONE);
        telephone.setVisibility(View.GONE);
        address.setVisibility(View.GONE);
        group.setVisibility(View.GONE);

        // Disable the menu rows the current user has no access to
        if(UniRequest.role != 2) {
            // Each check reads one slot of UniRequest.access, with row 1 for most commands and
            // slot [5][0] for service; a false slot disables the row and every view inside it.
            // Role 2 skips every check, so all rows stay enabled.
            if (!UniRequest.access[1][1]) {
                meetings.setEnabled(false);
                disableEnableControls(false, (ViewGroup) meetings);
            }
            if (!UniRequest.access[1][2]) {
                new_order.setEnabled(false);
                disableEnableControls(false, (ViewGroup) new_order);
            }
            if (!UniRequest.access[1][3]) {
                new_invoice.setEnabled(false);
                disableEnableControls(false, (ViewGroup) new_invoice);
            }
            if (!UniRequest.access[1][4]) {
                existing_orders.setEnabled(false);
                disableEnableControls(false, (ViewGroup) existing_orders);
            }
            if (!UniRequest.access[1][5]) {
                price_list.setEnabled(false);
                disableEnableControls(false, (ViewGroup) price_list);
            }
            if (!UniRequest.access[1][6]) {
                aging_debts.setEnabled(false);
                disableEnableControls(false, (ViewGroup) aging_debts);
            }
            if (!UniRequest.access[1][7]) {
                open_invoices.setEnabled(false);
                disableEnableControls(false, (ViewGroup) open_invoices);
            }
            if (!UniRequest.access[1][8]) {
                card_index.setEnabled(false);
                disableEnableControls(false, (ViewGroup) card_index);
            }
            if (!UniRequest.access[1][9]) {
                update.setEnabled(false);
                disableEnableControls(false, (ViewGroup) update);
            }
            if (!UniRequest.access[1][10]) {
                proposal.setEnabled(false);
                disableEnableControls(false, (ViewGroup) proposal);
            }
            if (!UniRequest.access[1][11]) {
                refund_certificates.setEnabled(false);
                disableEnableControls(false, (ViewGroup) refund_certificates);
            }
            if (!UniRequest.access[1][12]) {
                shipping_docs.setEnabled(false);
                disableEnableControls(false, (ViewGroup) shipping_docs);
            }
            if (!UniRequest.access[1][13]) {
                return_invoices.setEnabled(false);
                disableEnableControls(false, (ViewGroup) return_invoices);
            }
            if (!UniRequest.access[1][14]) {
                invoices.setEnabled(false);
                disableEnableControls(false, (ViewGroup) invoices);
            }
            if (!UniRequest.access[1][15]) {
                new_return_invoice.setEnabled(false);
                disableEnableControls(false, (ViewGroup) new_return_invoice);
            }
            // The service row is the only one checked against access row 5 instead of row 1.
            if (!UniRequest.access[5][0]) {
                service.setEnabled(false);
                disableEnableControls(false, (ViewGroup) service);
            }
        }

        // Darkens the button background while the finger is down and clears it on release or
        // cancel. Returning false leaves the event unconsumed, so the normal click still reaches
        // onClick.
        lineGraph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // A partly transparent black filter drawn over the existing background
                        // with SRC_ATOP, so only the drawable's own pixels are tinted.
                        view.getBackground().setColorFilter(Color.parseColor("#66000000"), PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        view.getBackground().clearColorFilter();
                        break;
                    }

                    // Any other action, such as a move, returns at once without redrawing.
                    default: {
                        return false;
                    }
                }
                // Redraw so the changed color filter shows right away.
                view.invalidate();
                return false;
            }
        });
        // Same press highlight as the line-graph button.
        barGraph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        view.getBackground().setColorFilter(Color.parseColor("#66000000"), PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        view.getBackground().clearColorFilter();
                        break;
                    }

                    default: {
                        return false;
                    }
                }
                view.invalidate();
                return false;
            }
        });

        // When PriceUtils.isShowGraph is true the chart area is swapped for graph_layout_img;
        // proceedToGraphLoadTask also skips loading in that case.
        if(PriceUtils.isShowGraph) {
            graph_layout.setVisibility(View.GONE);
            graph_layout_img.setVisibility(View.VISIBLE);
        }
        else {
            graph_layout.setVisibility(View.VISIBLE);
            graph_layout_img.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The bundle is also kept in a static field.
     */
    public static CustomerDetailsFragment newInstance(String name,String code) {

        // Both values travel only through the arguments bundle, which onCreate reads back.
        CustomerDetailsFragment fragment = new CustomerDetailsFragment();
        args = new Bundle();
        args.putString("title", name);
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerDetailsFragment() {
    }

    /**
     * Must be called before onActivityCreated to skip the load task; a customer set later is used
     * only by prev, next and the open invoices dialog.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Shows the four detail fields, applies the document-type rule to two command rows, and
     * highlights the graph-type icon saved in preferences; the name parameter is not shown by this
     * method.
     */
    public void setDetails(String name, String pelefon, String tel, String address, String groupNm) {
        // Only here do the detail views become visible again after createContent hid them.
        this.mobile.setVisibility(View.VISIBLE);
        this.telephone.setVisibility(View.VISIBLE);
        this.address.setVisibility(View.VISIBLE);
        this.group.setVisibility(View.VISIBLE);

        // The pelefon value goes into the mobile view and tel into the telephone view.
        this.mobile.setText(pelefon);
        this.telephone.setText(tel);
        this.address.setText(address);
        this.group.setText(groupNm);

        // Document type 1 disables and greys the shipping documents row, and type 2 does the same
        // to the invoices row. Both rows first return to the state the user's access gives them.
        shipping_docs.setEnabled(UniRequest.role == 2 || UniRequest.access[1][12]);
        // Clearing the background removes a grey fill left by an earlier customer's document type,
        // so moving with prev and next does not carry it over.
        shipping_docs.setBackgroundDrawable(null);
        invoices.setEnabled(UniRequest.role == 2 || UniRequest.access[1][14]);
        invoices.setBackgroundDrawable(null);
        // The document type is read from UniRequest.customer, not from this fragment's customer
        // field.
        int type = UniRequest.customer.getSwDocType();
        if (type == 1) {
            shipping_docs.setEnabled(false);
            shipping_docs.setBackgroundColor(Color.parseColor("#dbdbdb"));
        } else if (type == 2) {
            invoices.setEnabled(false);
            invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
        }
        // With no saved preference the bar chart is the default, so the bar icon is orange and the
        // line icon grey.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lineGraph", false)) {
            barGraph.setBackgroundResource(R.drawable.bars_gray);
            lineGraph.setBackgroundResource(R.drawable.linegraph_orange);
        } else {
            barGraph.setBackgroundResource(R.drawable.bars_orange);
            lineGraph.setBackgroundResource(R.drawable.linegraph_gray);
        }
    }

    /**
     * Title shown by the base fragment; it is the "title" argument given to newInstance.
     */
    @Override
    protected final String getTitleText() {
        return customerName;
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.color_50);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.color_51);
    }

    /**
     * Runs after onCreate, so a customer restored from the arguments there takes the direct path
     * without a network load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(customer == null)
            executeCustomerTask();
        else
            generateCustomerDetails(customer);

    }

    /**
     * Builds the display name and location from the customer, fills the details, and then shows
     * the graph from cached series or starts loading it.
     */
    private void generateCustomerDetails(Customer customer) {

        String cutomerName;
        // Hebrew names put the code first, as "(kod) name"; other names put it last, so name
        // "Acme" and kod "17" give "Acme (17)".
        if(MiniPrinterFunctions.isHebrew(customer.getName()))
            cutomerName = "("+customer.getKod()+") "+customer.getName();
        else
            cutomerName = customer.getName()+" ("+customer.getKod()+")";

        // A comma is added only when the address is non-blank and the city non-empty: address "A"
        // and city "B" give "A,B", while address "A" with an empty city gives "A".
        String location = (customer.getAddress().equals(" ")||customer.getAddress().length()<=0)||(customer.getCity().length()<=0) ? customer.getAddress() + customer.getCity() : customer.getAddress()+"," + customer.getCity();

        setDetails(cutomerName, customer.getPelefon(), customer.getTel(),location, customer.getGroupNm());

        // The "for_prev" key is only filled by onDestroy, so a non-null array here means cached
        // series exist. They are redrawn as the graph type of the saved preference. Without the
        // key, proceedToGraphLoadTask fetches the data instead.
        if (getArguments().getDoubleArray("for_prev") != null) {
            // Cached series are always titled as revenue, matching the revenue tab selected by
            // createContent.
            setStringResultName(R.string.CUSTOMER_REVENUE);
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lineGraph", false))
                updateLineGraph(getArguments().getDoubleArray("for_prev"), getArguments().getDoubleArray("for_this"));
            else
                updateBarGraph(getArguments().getDoubleArray("for_prev"), getArguments().getDoubleArray("for_this"));

            // On this path the revenue and payments tabs get click listeners only when a cached
            // payload is present; after a load setGraphData attaches them. Until then they stay
            // inert, because createContent registers null listeners for them.
            if (getArguments().getString("data2") != null) {

                // Copying the payloads back into the fields lets the tabs parse them and lets a
                // later onDestroy save them again.
                String data2 = getArguments().getString("data2");
                String data3 = getArguments().getString("data3");

                this.data2 = data2;
                this.data3 = data3;

                revenue_tab.setOnClickListener(this);
                payments_tab.setOnClickListener(this);
            }
        } else {
            // Runs only when no cached series exist; it needs customer to be non-null because it
            // reads its code.
            proceedToGraphLoadTask();
        }
    }

    /**
     * Runs after the view is gone, so it touches only the arguments bundle and not any widgets.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The customer, the current graph series and both raw graph payloads are written into the
        // arguments bundle after teardown. onCreate and generateCustomerDetails read these keys back,
        // so a later instance built on the same bundle can redraw without loading again. The
        // bundle is the one this fragment was created with.
        getArguments().putSerializable("customer",customer);
        getArguments().putDoubleArray("for_prev",for_prev);
        getArguments().putDoubleArray("for_this",for_this);
        getArguments().putString("data2",data2);
        getArguments().putString("data3",data3);


    }

    /**
     * The task receives this fragment along with the code, the name and the literal "item".
     */
    private void executeCustomerTask() {
        new CustomerLoadTask(getContext(),null,this).execute(customerCode,customerName,"item");
    }

    /**
     * Reads the arguments before any view exists; the "customer" key is present only if onDestroy
     * of an earlier fragment on this bundle saved one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These arguments come from newInstance; a fragment built without them gets null title and
        // code.
        customerName = getArguments().getString("title");
        customerCode = getArguments().getString("code");
        // A customer set through setCustomer before onCreate takes precedence over a saved one.
        if(customer==null)
            if(getArguments().getSerializable("customer")!=null) {
                customer = (Customer) getArguments().getSerializable("customer");
            }
    }

    /**
     * Dispatches by view id for the graph-type buttons, the two tabs, back, prev and next.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The icon state and the preference change even with no data; the redraw happens only
            // when both series exist.
            case R.id.graph_line:

                lineGraph.setBackgroundResource(R.drawable.linegraph_orange);
                barGraph.setBackgroundResource(R.drawable.bars_gray);

                // Redraws the series already on screen, so switching type keeps the current tab's
                // data.
                if (for_prev != null && for_this != null)
                    updateLineGraph(for_prev, for_this);

                // commit writes the preference at once, so the next tab click reads the new chart
                // type.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("lineGraph", true);
                editor.commit();
                break;

            // Mirror of the line case, saving false so the bar chart becomes the default again.
            case R.id.graph_bars:
                barGraph.setBackgroundResource(R.drawable.bars_orange);
                lineGraph.setBackgroundResource(R.drawable.linegraph_gray);

                if (for_prev != null && for_this != null)
                    updateBarGraph(for_prev, for_this);

                SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor1.putBoolean("lineGraph", false);
                editor1.commit();

                break;

            // Marks revenue as selected, titles the graph, and redraws from data2 in the saved
            // chart type; with data2 null only the tab styling and title change.
            case R.id.revenue_tab:
                revenue_tab.setActivated(true);
                revenue_text_view.setTextColor(Color.WHITE);
                payments_tab.setActivated(false);
                payments_text_view.setTextColor(Color.DKGRAY);
                setStringResultName(R.string.CUSTOMER_REVENUE);
                // A malformed payload or a missing key throws JSONException and shows a
                // connection-error dialog, leaving the previous graph on screen.
                try {
                    if (data2 != null) {
                        // Only the first row of the "Table" array is used.
                        JSONObject json = new JSONObject(data2).getJSONArray("Table").getJSONObject(0);

                        double[] revenue_for_prev = new double[12];
                        double[] revenue_for_this = new double[12];

                        // Keys Scm1_1 to Scm1_12 fill last year and Scm2_1 to Scm2_12 fill this
                        // year; Math.round makes each value whole, so 1234.6 becomes 1235.
                        for (int i = 0; i < 12; i++) {
                            revenue_for_prev[i] = Math.round(json.getDouble("Scm1_" + (i + 1)));
                            revenue_for_this[i] = Math.round(json.getDouble("Scm2_" + (i + 1)));
                        }

                        // The saved chart type decides the renderer, defaulting to bars.
                        boolean b = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lineGraph", false);
                        if (b)
                            updateLineGraph(revenue_for_prev, revenue_for_this);
                        else
                            updateBarGraph(revenue_for_prev, revenue_for_this);
                    }
                } catch (JSONException e) {
                    // The dismiss listener does nothing; the dialog is only a notice.
                    DialogUtils.showComaxAlertDialog(getString(R.string.error), getString(R.string.connection_error), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {

                        public void onDismiss() {

                        }
                    });
                }
                break;

            // Same steps as the revenue tab, but it reads data3 and titles the graph with the
            // performings string.
            case R.id.payments_tab:
                payments_tab.setActivated(true);
                payments_text_view.setTextColor(Color.WHITE);
                revenue_tab.setActivated(false);
                revenue_text_view.setTextColor(Color.DKGRAY);
                setStringResultName(R.string.CUSTOMER_PERFORMINGS);
                try {
                    // Month i of last year comes from Scm1_(i+1) and of this year from Scm2_(i+1),
                    // rounded as for revenue.
                    if (data3 != null) {
                        JSONObject json = new JSONObject(data3).getJSONArray("Table").getJSONObject(0);

                        double[] revenue_for_prev = new double[12];
                        double[] revenue_for_this = new double[12];

                        for (int i = 0; i < 12; i++) {
                            revenue_for_prev[i] = Math.round(json.getDouble("Scm1_" + (i + 1)));
                            revenue_for_this[i] = Math.round(json.getDouble("Scm2_" + (i + 1)));
                        }

                        boolean b = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lineGraph", false);
                        if (b)
                            updateLineGraph(revenue_for_prev, revenue_for_this);
                        else
                            updateBarGraph(revenue_for_prev, revenue_for_this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showComaxAlertDialog(getString(R.string.error), getString(R.string.connection_error), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {

                        public void onDismiss() {

                        }
                    });
                }

                break;

            // The cancel button reached through getCancel_btn carries the back_btn id, so cancel
            // closes the screen through the activity's back handling.
            case R.id.back_btn:
                masterActivity.onBackPressed();
                break;

            // Moves to the adjacent customer in adapter and reloads it by task; the new customer's
            // data is not drawn here.
            case R.id.prev:

                // At index 0 there is nothing before, so a toast is shown and position is
                // unchanged.
                if (position > 0) {
                    position--;
                    customer = (Customer) adapter.getItem(position);
                    new CustomerLoadTask(getContext(),null,this).execute(customer.getCode(),customer.getName(),"item");
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_prev), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.next:

                // The last valid index is getCount() - 1; with 5 customers, next works up to
                // position 4 and then shows the toast.
                if (position < adapter.getCount() - 1) {
                    position++;
                    customer = (Customer) adapter.getItem(position);
                    new CustomerLoadTask(getContext(),null,this).execute(customer.getCode(),customer.getName(),"item");
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_next), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Needs the fragment attached, because getContext resolves the string.
     */
    public void setStringResultName(int resId) {
        this.string_result_name = getContext().getString(resId);
    }

    /**
     * Stores both payloads and only now gives the tabs click listeners; before this, or before
     * generateCustomerDetails restores cached payloads, tab clicks do nothing.
     */
    public void setGraphData(String data2, String data3) {
        this.data2 = data2;
        this.data3 = data3;
        revenue_tab.setOnClickListener(this);
        payments_tab.setOnClickListener(this);
    }

    /**
     * Draws the two series as smoothed lines in graphContainer; both arrays need at least twelve
     * entries because the range loop reads indices 0 to 11.
     */
    public void updateLineGraph(double[] revenue_for_prev, double[] revenue_for_this) {

        // Storing the arrays makes them the source for the graph-type buttons and for onDestroy.
        this.for_prev = revenue_for_prev;
        this.for_this = revenue_for_this;

        // Clearing first keeps exactly one chart in the container after every redraw.
        graphContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        // Legend titles are last year and the current year from the device clock, so a year Y
        // gives "Y-1" and "Y".
        String[] titles = new String[]{String.valueOf(calendar.get(Calendar.YEAR)-1), String.valueOf(calendar.get(Calendar.YEAR))};
        List<double[]> values = new ArrayList<>();
        values.add(revenue_for_prev);
        values.add(revenue_for_this);

        // The first color goes to last year's series and the second to this year's, following the
        // order of values.
        int[] colors = new int[]{Color.parseColor("#5fac5e"), Color.parseColor("#d6ab16")};
        int axescolor = Color.parseColor("#eeeeee");

        XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(colors, axescolor);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Both bounds start at 0, so the range always includes zero even when all values are
        // positive.
        double xMin = 0;
        double xMax = 0;

        // Takes the smallest and largest of all 24 values across the two series.
        for (int i = 0; i < 12; i++) {
            if (revenue_for_prev[i] < xMin)
                xMin = revenue_for_prev[i];
            if (revenue_for_this[i] < xMin)
                xMin = revenue_for_this[i];

            if (revenue_for_prev[i] > xMax)
                xMax = revenue_for_prev[i];
            if (revenue_for_this[i] > xMax)
                xMax = revenue_for_this[i];
        }
        // Applies the title last set by setStringResultName.
        graphTitle.setText(string_result_name);
        // 0.5 and 12.5 leave half a step on each side of the month labels placed at 1 to 12. The
        // last pair widens the found bounds by an eighth: a maximum of 800 gives 900, a minimum of
        // -80 gives -90, and a minimum of 0 stays 0.
        ComaxLineGraphUtils.setChartSettings(renderer, null,
                getContext().getString(R.string.monthly), getContext().getString(R.string.revenues),
                0.5, 12.5, xMin + xMin / 8, xMax + xMax / 8, Color.BLACK, Color.BLACK);

        // Zero numeric X labels leaves only the month text labels added below.
        renderer.setXLabels(0);
        renderer.setYLabels(1);

        // Month names are placed at positions 1 to 12, matching the twelve data points.
        renderer.addXTextLabel(1, getContext().getString(R.string.jan));
        renderer.addXTextLabel(2, getContext().getString(R.string.feb));
        renderer.addXTextLabel(3, getContext().getString(R.string.mar));
        renderer.addXTextLabel(4, getContext().getString(R.string.apr));
        renderer.addXTextLabel(5, getContext().getString(R.string.may));
        renderer.addXTextLabel(6, getContext().getString(R.string.jun));
        renderer.addXTextLabel(7, getContext().getString(R.string.jul));
        renderer.addXTextLabel(8, getContext().getString(R.string.aug));
        renderer.addXTextLabel(9, getContext().getString(R.string.sep));
        renderer.addXTextLabel(10, getContext().getString(R.string.oct));
        renderer.addXTextLabel(11, getContext().getString(R.string.nov));
        renderer.addXTextLabel(12, getContext().getString(R.string.dec));
        // Pan and zoom are off, so the chart stays fixed on the chosen range.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        // Line charts get thick lines and value labels on every point.
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) { //Change settings for each series
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setLineWidth(5);
            seriesRenderer.setDisplayChartValues(true);
        }

        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);

        // 0.2f sets how strongly the cubic line chart smooths the curve between points.
        GraphicalView chartView = ChartFactory.getCubeLineChartView(getContext(), ComaxLineGraphUtils.buildLineDataset(titles, values), renderer, 0.2f);
        graphContainer.addView(chartView);
    }

    /**
     * Same steps as updateLineGraph but drawn as grouped bars; it also stores the arrays, so the
     * graph-type buttons can switch back.
     */
    public void updateBarGraph(double[] revenue_for_prev, double[] revenue_for_this) {

        // These become the series the graph-type buttons redraw and onDestroy saves.
        this.for_prev = revenue_for_prev;
        this.for_this = revenue_for_this;

        graphContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        String[] titles = new String[]{String.valueOf(calendar.get(Calendar.YEAR)-1), String.valueOf(calendar.get(Calendar.YEAR))};
        List<double[]> values = new ArrayList<>();
        values.add(revenue_for_prev);
        values.add(revenue_for_this);

        int[] colors = new int[]{Color.parseColor("#5fac5e"), Color.parseColor("#d6ab16")};
        int axescolor = Color.parseColor("#eeeeee");

        // Colors and the axis color match the line chart, so switching type keeps each year's
        // color.
        XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(colors, axescolor);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Same range rule as the line chart: start at 0, take the extremes of all 24 values, and
        // widen by an eighth.
        double xMin = 0;
        double xMax = 0;

        for (int i = 0; i < 12; i++) {
            if (revenue_for_prev[i] < xMin)
                xMin = revenue_for_prev[i];
            if (revenue_for_this[i] < xMin)
                xMin = revenue_for_this[i];

            if (revenue_for_prev[i] > xMax)
                xMax = revenue_for_prev[i];
            if (revenue_for_this[i] > xMax)
                xMax = revenue_for_this[i];
        }
        // Uses the title set by the latest setStringResultName call.
        graphTitle.setText(string_result_name);
        ComaxBarGraphUtils.setChartSettings(renderer, null,
                getContext().getString(R.string.monthly), getContext().getString(R.string.revenues),
                0.5, 12.5, xMin + xMin / 8, xMax + xMax / 8, Color.BLACK, Color.BLACK);

        renderer.setXLabels(0);
        renderer.setYLabels(1);

        renderer.addXTextLabel(1, getContext().getString(R.string.jan));
        renderer.addXTextLabel(2, getContext().getString(R.string.feb));
        renderer.addXTextLabel(3, getContext().getString(R.string.mar));
        renderer.addXTextLabel(4, getContext().getString(R.string.apr));
        renderer.addXTextLabel(5, getContext().getString(R.string.may));
        renderer.addXTextLabel(6, getContext().getString(R.string.jun));
        renderer.addXTextLabel(7, getContext().getString(R.string.jul));
        renderer.addXTextLabel(8, getContext().getString(R.string.aug));
        renderer.addXTextLabel(9, getContext().getString(R.string.sep));
        renderer.addXTextLabel(10, getContext().getString(R.string.oct));
        renderer.addXTextLabel(11, getContext().getString(R.string.nov));
        renderer.addXTextLabel(12, getContext().getString(R.string.dec));
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        // Bars show their values but keep the renderer's default widths, unlike the line chart.
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) { //Change settings for each series
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setDisplayChartValues(true);
        }

        renderer.setGridColor(Color.parseColor("#AA000000"));
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);

        // DEFAULT draws the two series' bars side by side for each month.
        GraphicalView chartView = ChartFactory.getBarChartView(getContext(), ComaxBarGraphUtils.buildBarDataset(titles, values), renderer, BarChart.Type.DEFAULT);
        graphContainer.addView(chartView);
    }

    /**
     * Starts the graph load for the current customer, passing this fragment to the task.
     */
    public void proceedToGraphLoadTask() {
        // Skipped when PriceUtils.isShowGraph is true, the same flag that hides the chart area in
        // createContent.
        if(!PriceUtils.isShowGraph)
            new CustomerGraphLoadTask(context,null,this).execute(customer.getCode());
    }

    /**
     * Tracks which command row is active and runs its action. Rows that open a tab reset
     * themselves at once, while rows that open a dialog stay active and unclickable until the
     * dialog's dismiss callback calls onClick(null).
     */
    public class OnMenuClickListener implements DialogInterface.OnDismissListener  , View.OnClickListener, OnFragmentDismiss {

        /**
         * The fragment whose prev and next buttons, host activity and customer the rows use.
         */
        private CustomerDetailsFragment owner;
        /**
         * The row from the previous click; onClick restores it before marking the new one, and
         * onClick(null) clears it.
         */
        private View last;

        protected OnMenuClickListener(CustomerDetailsFragment owner) {
            this.owner = owner;
            last = null;
        }

        /**
         * Shared by every dialog dismiss callback; a null click restores the last row and makes
         * prev and next clickable again.
         */
        @Override
        public void onDialogDismiss() {
            onClick(null);
        }

        /**
         * With a row, marks it active and runs its command; with null, only restores the previous
         * row. It always ends by storing v as last.
         */
        @Override
        public void onClick(View v) {
            // While a row is active, prev and next cannot switch the customer underneath it.
            if(v!=null) {
                v.setActivated(true);
                v.setClickable(false);
                owner.prev.setClickable(false);
                owner.next.setClickable(false);
            }
            // Restores the earlier row; if last is this same row, this briefly reactivates it,
            // which is why the next block marks v active again.
            if(last!=null) {
                last.setActivated(false);
                last.setClickable(true);
                owner.prev.setClickable(true);
                owner.next.setClickable(true);
            }
            // Marking v again after the restore keeps the clicked row active even when it equals
            // last.
            if(v != null) {
                v.setActivated(true);
                v.setClickable(false);
            }
            // A click on a row runs its action, also when it is the row stored in last.
            if(v!=null) {
                // Each case keys on the row id bound in createContent.
                switch (v.getId()) {
                    // Opens the meetings tab and then calls onDialogDismiss at once, which
                    // restores the earlier row and makes prev and next clickable; last is set to
                    // this row at the end.
                    case R.id.command_panel_row_0_0:
                        owner.masterActivity.createTab(new MeetingsFragment(),
                                owner.getString(R.string.meeting),
                                false,
                                MeetingsFragment.class.hashCode());
                        // Runs before last is updated, so it resets the previously clicked row,
                        // not this one.
                        onDialogDismiss();
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    // The document rows each open a ShippingDocumentFragment tab with their own
                    // code and type, using the tab id given as the last argument, and then reset
                    // the row right away.
                    case R.id.command_panel_row_1_2:
                        owner.masterActivity.createTab(ShippingDocumentFragment.newInstance("670",(short)4,
                                        owner.getString(R.string.shipping_doc)),
                                owner.getString(R.string.shipping_doc),
                                false, 670);
                        // Tab rows reset at once because nothing reports when the tab closes.
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    case R.id.command_panel_row_2_2:
                        owner.masterActivity.createTab(ShippingDocumentFragment.newInstance("671",(short)5,
                                        owner.getString(R.string.refund_certificate)),
                                owner.getString(R.string.refund_certificate),
                                false, 671);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    case R.id.command_panel_row_0_2:
                        owner.masterActivity.createTab(ShippingDocumentFragment.newInstance("650",(short)2,
                                        owner.getString(R.string.invoice)),
                                owner.getString(R.string.invoice),
                                false, 650);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    case R.id.command_panel_row_1_0:
                        owner.masterActivity.createTab(ShippingDocumentFragment.newInstance("652",(short)10,
                                        owner.getString(R.string.tax_invoices)),
                                owner.getString(R.string.tax_invoices),
                                false, 652);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    case R.id.command_panel_row_2_0:
                        owner.masterActivity.createTab(ShippingDocumentFragment.newInstance("651",(short)7,
                                        owner.getString(R.string.return_invoices)),
                                owner.getString(R.string.return_invoices),
                                false, 651);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    // Opens the proposal list as an ExistingOrdersFragment with the
                    // existing_orders_dialog layout.
                    case R.id.command_panel_row_2_1: {
                        owner.masterActivity.createTab(ExistingOrdersFragment.newInstance(612,
                                        0,
                                        R.layout.existing_orders_dialog,
                                        owner.getString(R.string.proposal)),
                                owner.getString(R.string.proposal),
                                false, 612);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    }
                    // The three order dialogs stay modal over the row; their dismiss listener
                    // calls onDialogDismiss to release it.
                    case R.id.command_panel_row_0_1:
                        OrderDetailsDialogFragment fragment = new OrderDetailsDialogFragment();
                        fragment.setListener(new OrderDetailsDialogFragment.OrderDetailsDialogFragmentDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDialogDismiss();
                            }
                        });
                        // All three order dialogs use the same fragment tag.
                        fragment.show(owner.getFragmentManager(), "orderDetailsDialogFragment");
                        break;
                    case R.id.command_panel_row_1_1:
                        OrderDetailsDialogFragment fragment1 = OrderDetailsDialogFragment.newInstance("", (short) 2);
                        fragment1.setListener(new OrderDetailsDialogFragment.OrderDetailsDialogFragmentDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDialogDismiss();
                            }
                        });
                        fragment1.show(owner.getFragmentManager(), "orderDetailsDialogFragment");
                        break;
                    case R.id.command_panel_row_3_0:
                        OrderDetailsDialogFragment fragment2 = OrderDetailsDialogFragment.newInstance("", (short) 7);
                        fragment2.setListener(new OrderDetailsDialogFragment.OrderDetailsDialogFragmentDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDialogDismiss();
                            }
                        });
                        fragment2.show(owner.getFragmentManager(), "orderDetailsDialogFragment");
                        break;
                    case R.id.command_panel_row_0_3:
                        owner.masterActivity.createTab(ExistingOrdersFragment.newInstance(616,
                                        1,
                                        0,
                                        owner.getString(R.string.existing_orders)),
                                owner.getString(R.string.existing_orders),
                                false, 616);
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    // The price list and card index dialogs are shown through the activity's
                    // fragment manager, while the order and update dialogs use the fragment's own.
                    case R.id.command_panel_row_2_3:
                        PriceListFragmentDialog dialog = new PriceListFragmentDialog();
                        dialog.setListener(new PriceListFragmentDialog.PriceListFragmentDialogDismissListener() {
                            @Override
                            public void onDismissDialog() {
                                onDialogDismiss();
                            }
                        });
                        dialog.show(owner.masterActivity.getFragmentManager(), "priceListFragmentDialog");
                        break;
                    case R.id.command_panel_row_0_4:
                        owner.masterActivity.createTab(new AgingDebtsFragment(),
                                owner.getString(R.string.aging_debts),
                                false, AgingDebtsFragment.class.hashCode());
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    // The open invoices dialog gets the fragment's current customer and reports
                    // dismissal to this listener's onDismiss, which also makes the graph visible.
                    case R.id.command_panel_row_3_3:
                        OpenInvoicesDialog dialog1 = new OpenInvoicesDialog(owner.getContext(), R.layout.open_invoices_dialog);
                        dialog1.setSelectedCustomer(owner.customer);
                        // This listener is registered directly as the platform dismiss listener,
                        // so onDismiss(DialogInterface) runs when the dialog closes.
                        dialog1.setOnDismissListener(this);
                        dialog1.show();
                        break;
                    // Released through its own dismiss listener, like the other dialog rows.
                    case R.id.command_panel_row_1_4: {
                        CardIndexFragmentDialog dialog2 = new CardIndexFragmentDialog();
                        dialog2.setListener(new CardIndexFragmentDialog.CardIndexFragmentDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDialogDismiss();
                            }
                        });
                        dialog2.show(owner.masterActivity.getFragmentManager(), "cardIndexFragmentDialog");
                        break;
                    }
                    // Opens the update dialog fragment; its dismiss callback releases the row as
                    // the others do.
                    case R.id.command_panel_row_3_1:
                        CustomerUpdateDialogFragment fragment3 = CustomerUpdateDialogFragment.newInstance(owner.getString(R.string.update), (short) 1);
                        fragment3.setListener(new CustomerUpdateDialogFragment.CustomerUpdateDialogFragmentDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDialogDismiss();
                            }
                        });
                        fragment3.show(owner.getFragmentManager(), "customerUpdateDialogFragment");
                        break;
                    case R.id.command_panel_row_1_3:
                        owner.masterActivity.createTab(new ServiceListFragment(),
                                owner.getString(R.string.service_list),
                                false, ServiceListFragment.class.hashCode());
                        v.setActivated(false);
                        v.setClickable(true);
                        break;
                    // Ids not listed leave the row active and unclickable until the next click
                    // restores it.
                    default:
                        break;
                }
            }
            // Stored for every call, so after onClick(null) last becomes null.
            last = v;
        }

        /**
         * Runs for platform dialogs that use this listener: it releases the active row, shows the
         * graph container, and refreshes the customer list only after a submitted update.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Releases the active row and re-enables prev and next before any other step.
            onClick(null);
            // Makes the graph container visible again after the dialog closes.
            owner.graphContainer.setVisibility(View.VISIBLE);

            // Only a CustomerUpdateDialog whose isSubmited reports true triggers adapter.refresh;
            // any other dialog, such as the open invoices dialog, only releases the row.
            if (dialog instanceof CustomerUpdateDialog) {

                if (((CustomerUpdateDialog) dialog).isSubmited()) {
                    owner.adapter.refresh();
                }
            }
        }
    }
}
