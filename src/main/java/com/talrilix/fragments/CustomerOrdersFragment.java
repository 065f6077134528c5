/*
 * Shows a searchable, pageable list of customer orders and reloads it whenever a filter changes.
 * Each filter handler stores its value in a field, cancels the running CustomerOrdersLoadTask,
 * clears the adapter and starts a new task. The handlers cover the text searches, the order and
 * supply dates, the status, the branch and the open/closed checkbox. Every task gets the same
 * ten-value parameter array, so those fields are the state that every load reads. Text searches
 * are debounced through one shared Handler, and scrolling to the end starts a follow-on task that
 * keeps the rows already shown. Tapping a row opens that order in a new tab of the host activity.
 */
package com.talrilix.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CustomerOrdersListAdapter;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.StatusSelectDialog;
import com.talrilix.fragments.dialog_fragment.StoreSelectFragment;
import com.talrilix.objects.Order;
import com.talrilix.objects.Status;
import com.talrilix.objects.Store;
import com.talrilix.tasks.CustomerOrdersLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three listener interfaces itself, so one instance handles dialog dismissals,
 * clicks on filter bars and buttons, and row taps; each handler dispatches by view id or by dialog
 * type.
 */
public class CustomerOrdersFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host activity, cast in createContent; used to leave the screen on cancel and to open order
     * tabs.
     */
    private MasterActivity master;

    /**
     * Static, so its value is shared by every instance of this fragment; onClick resets it to
     * false each time the new-order dialog is opened.
     */
    public static boolean submited;

    private TextView check_box_description_TV;

    private ArrayList<Order> orders;

    private Button add = null;

    private Button close = null;

    private ListView table = null;

    private SearchView searchByOrder = null;

    private SearchView searchByCustomer = null;

    private SearchView searchByName = null;

    private SearchView searchByMoney = null;

    private SearchView searchByShipDoc = null;

    private SearchView searchByDocument = null;

    private LinearLayout dateLimitButton = null;

    private LinearLayout sDateLimitButton = null;

    private LinearLayout statusLimitButton = null;

    private LinearLayout branchBarSelect = null;

    /**
     * Labels showing the chosen filter values; dateLimit and sDateLimit also carry TextWatchers,
     * so any write to their text can start a reload.
     */
    TextView dateLimit = null;

    private TextView sDateLimit = null;

    private TextView statusLimit = null;

    private TextView branchLimit = null;

    /**
     * Most recent load task, replaced by every filter change and by paging; it stays null until
     * the first filter change, and paging waits for it.
     */
    CustomerOrdersLoadTask orders_load_task = null;

    CustomerOrdersListAdapter adapter = null;

    /**
     * Filter values sent with every load; they start as empty strings because the listeners call
     * trim() on them before comparing.
     */
    String searchByOrderQuery = "";

    String searchByCustomerQuery = "";

    String searchByNameQuery = "";

    String searchByMoneyQuery = "";

    String searchByDocumentrQuery = "";

    String date = "";

    String sDate = "";

    String status = "";

    /**
     * Branch code; null until a store is picked, and sent as null in the ninth parameter slot
     * until then.
     */
    String store = null;

    /**
     * One Handler shared by every search listener; each change removes all pending callbacks on
     * it, so at most one debounced search waits at a time.
     */
    Handler searchHandler = null;

    private LinearLayout oldHeader;

    private CheckBox open_orders_CB;

    private TextView totalTV;

    private MainContentFragment fragment = null;

    /**
     * Builds the view, wires every filter control to this fragment or to an inner listener, and
     * sets up paging; it starts no load, so the list stays empty until a filter changes.
     */
    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_select_close_orders_new, parent, false);

        table = (ListView) root.findViewById(R.id.table_table_main);

        oldHeader = (LinearLayout) root.findViewById(R.id.select_orders_title_bar);

        // The older title row in the layout is kept but hidden.
        oldHeader.setVisibility(View.GONE);

        searchByOrder = (SearchView) root.findViewById(R.id.select_customer_order_by_order_SEARCH);

        searchByCustomer = (SearchView) root.findViewById(R.id.select_customer_order_by_customer_SEARCH);

        searchByName = (SearchView) root.findViewById(R.id.select_customer_order_by_name_SEARCH);

        searchByMoney = (SearchView) root.findViewById(R.id.select_customer_order_by_money_SEARCH);

        searchByShipDoc = (SearchView) root.findViewById(R.id.select_customer_order_by_shid_doc_SEARCH);

        searchByDocument = (SearchView) root.findViewById(R.id.select_customer_order_by_document_SEARCH);

        dateLimitButton = (LinearLayout) root.findViewById(R.id.select_customer_order_by_date_LAY);

        sDateLimitButton = (LinearLayout) root.findViewById(R.id.select_customer_order_by_s_date_LAY);

        statusLimitButton = (LinearLayout) root.findViewById(R.id.select_customer_order_by_status_LAY);

        branchBarSelect = (LinearLayout) root.findViewById(R.id.select_customer_order_by_branch_LAY);

        dateLimit = (TextView) root.findViewById(R.id.select_customer_order_by_date_LABEL);

        sDateLimit = (TextView) root.findViewById(R.id.select_customer_order_by_s_date_LABEL);

        statusLimit = (TextView) root.findViewById(R.id.select_customer_order_by_status_LABEL);

        branchLimit = (TextView) root.findViewById(R.id.select_customer_order_by_branch_LABEL);

        totalTV = (TextView) root.findViewById(R.id.select_customer_order_by_total_VALUE);

        // The description label, checkbox and cancel button come from inherited getters rather
        // than this layout, which is why their ids in onClick differ from the layout's ids.
        check_box_description_TV = getTextView();
        open_orders_CB = getCB();

        // Starts checked, matching openOrderStatus's initial value of 1.
        open_orders_CB.setVisibility(View.VISIBLE);
        open_orders_CB.setChecked(true);
        open_orders_CB.setOnClickListener(this);

        close = getCancel_btn();

        close.setOnClickListener(this);
        check_box_description_TV.setVisibility(View.VISIBLE);

        // Throws ClassCastException if the hosting activity is of another type.
        master = (MasterActivity) getActivity();

        add = (Button) root.findViewById(R.id.select_customer_order_line_item_add_BUTTON);

        // Strip the background and inner padding of each search field's plate
        int plateId = searchByCustomer.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        // The plate id is resolved by name at run time from the framework's resources; when no
        // such view is found the styling block is skipped.
        View searchPlate = searchByCustomer.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }

        // The same plate styling repeats for the money, document, shipping-document, name and
        // order fields in turn.
        plateId = searchByMoney.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchPlate = searchByMoney.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }

        plateId = searchByDocument.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchPlate = searchByDocument.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }


        plateId = searchByShipDoc.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchPlate = searchByShipDoc.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }

        plateId = searchByName.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchPlate = searchByName.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }

        plateId = searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchPlate = searchByOrder.findViewById(plateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int searchImgId = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            EditText txt = (EditText) searchPlate.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            txt.setPadding(0, 0, 0, 0);
        }

        // SearchView's text field is an AutoCompleteTextView; each of the six fields gets black
        // text aligned to the bottom.
        AutoCompleteTextView txt = (AutoCompleteTextView) searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        txt = (AutoCompleteTextView) searchByCustomer.findViewById(searchByCustomer.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        txt = (AutoCompleteTextView) searchByDocument.findViewById(searchByDocument.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        txt = (AutoCompleteTextView) searchByName.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        txt = (AutoCompleteTextView) searchByMoney.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        txt = (AutoCompleteTextView) searchByShipDoc.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.BOTTOM);

        // Each text search has its own listener class with its own delay, and all of them post to
        // the shared searchHandler.
        searchByOrder.setOnQueryTextListener(new OrderSearchListener());
        searchByCustomer.setOnQueryTextListener(new CustomerCodeSearchListener());
        searchByName.setOnQueryTextListener(new CustomerNameSearchListener());
        searchByMoney.setOnQueryTextListener(new MoneySearchListener());
        searchByDocument.setOnQueryTextListener(new DocumentSearchListener());
        // The dates are watched on their labels, so any change to a label's text reaches these
        // watchers, including the clearing each watcher does to the other label.
        dateLimit.addTextChangedListener(new DateLimitWatcher());
        sDateLimit.addTextChangedListener(new SupplyDateLimitWatcher());
        dateLimitButton.setOnClickListener(this);
        sDateLimitButton.setOnClickListener(this);
        statusLimitButton.setOnClickListener(this);
        branchBarSelect.setOnClickListener(this);
        add.setOnClickListener(this);
        table.setOnItemClickListener(this);

        // Created on the thread running createContent, which is the main thread, so debounced
        // searches run there and can touch the adapter.
        searchHandler = new Handler();

        adapter = new CustomerOrdersListAdapter(getContext(), R.layout.list_line_item_order, null, null);
        table.setAdapter(adapter);

        // Paging: when the last row comes into view, a new task fetches the rows that follow the
        // adapter's last order.
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                // For example, a first visible row of 40 with 10 visible and 50 in total gives 50
                // >= 50 and triggers; an empty list gives 0 >= 0 and also triggers, so the count
                // check below is what stops it.
                if (loadMore) {

                    // Requires an earlier task that is no longer running, so scroll events during
                    // a load start nothing.
                    if (CustomerOrdersFragment.this.orders_load_task != null && !CustomerOrdersFragment.this.orders_load_task.isRunning() && CustomerOrdersFragment.this.adapter.getCount() > 0) {
                        Order last = CustomerOrdersFragment.this.adapter.getlastItem();
                        // The adapter's hasMoreRows decides whether another page is requested;
                        // when it is false, reaching the end does nothing.
                        if (last != null && CustomerOrdersFragment.this.adapter.hasMoreRows()) {
                            // Unlike filter reloads, this passes false as the last argument and
                            // does not clear the adapter, so the rows already shown stay.
                            CustomerOrdersFragment.this.orders_load_task = new CustomerOrdersLoadTask(getContext(), CustomerOrdersFragment.this.adapter, CustomerOrdersFragment.this, null, false);

                            // The task gets the adapter's last order and the same ten filter
                            // values, so the next page matches the current filters.
                            CustomerOrdersFragment.this.orders_load_task.setLastItem(last);

                            CustomerOrdersFragment.this.orders_load_task.execute(new String[]{CustomerOrdersFragment.this.searchByOrderQuery, CustomerOrdersFragment.this.date, CustomerOrdersFragment.this.sDate, CustomerOrdersFragment.this.searchByCustomerQuery, CustomerOrdersFragment.this.searchByNameQuery, CustomerOrdersFragment.this.status, CustomerOrdersFragment.this.searchByMoneyQuery, String.valueOf(CustomerOrdersFragment.this.openOrderStatus), CustomerOrdersFragment.this.store, CustomerOrdersFragment.this.searchByDocumentrQuery});
                        }
                    }
                }
            }
        });

        // Sets the checkbox description once at creation; onClick updates it on each toggle.
        if (open_orders_CB.isChecked()) {
            check_box_description_TV.setText("( " + getContext().getResources().getString(R.string.openOrders) + " )");
        } else {
            check_box_description_TV.setText("( " + getContext().getResources().getString(R.string.closedOrders) + " )");
        }
        return root;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.customerOrdersSelectTitle);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.title_bar_order_select);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.line_bar_order_select);
    }

    /**
     * Removes any pending debounced search so that none runs after the view is gone.
     */
    @Override
    public void onDestroyView() {
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    /**
     * Dispatches on the clicked view's id: the two date bars, the status bar, the add button, the
     * branch bar, the cancel button and the open-orders checkbox; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.select_customer_order_by_date_LAY: {
                // The picker is given the order-date label, and DateLimitWatcher reloads when that
                // label's text changes; both pickers use the tag "datePicker".
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment) (newFragment)).setContainer(dateLimit, (short) 1);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
                break;
            }
            case R.id.select_customer_order_by_s_date_LAY: {
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment) (newFragment)).setContainer(sDateLimit, (short) 1);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
                break;
            }


            // The chosen status is read in onDismiss, which this fragment receives as the dismiss
            // listener.
            case R.id.select_customer_order_by_status_LAY: {
                StatusSelectDialog dialog = new StatusSelectDialog(getContext());
                dialog.setOnDismissListener(this);
                dialog.show();
                break;

            }

            case R.id.select_customer_order_line_item_add_BUTTON: {

                // Reset before the dialog opens; this dialog's dismissal also reaches onDismiss,
                // which acts only on the status dialog.
                submited = false;
                OrderDetailsDialog dialog = new OrderDetailsDialog(getContext(), R.layout.dialog_window_order_parameters, fragment, (short) 3, null);
                dialog.setOnDismissListener(this);
                dialog.show();

                break;
            }

            case R.id.select_customer_order_by_branch_LAY: {

                // The store choice is not passed through onDismiss; the fragment's own listener
                // calls onDismissStoreSelectFragment, which reads the selection.
                StoreSelectFragment frag = new StoreSelectFragment();
                frag.setListener(new StoreSelectFragment.StoreSelectFragmentDismissListener() {

                    @Override
                    public void onDismiss() {
                        onDismissStoreSelectFragment();
                    }
                });
                frag.show(getFragmentManager(), "storeSelectFragment");
                break;
            }

            case R.id.cancel_btn: {
                master.onBackPressed();
                break;
            }
            // Toggling flips openOrderStatus between 1 and 0 and always reloads through
            // loadOrders.
            case R.id.base_fragment_open_orders_CB: {
                if (open_orders_CB.isChecked()) {
                    check_box_description_TV.setText("( " + getContext().getResources().getString(R.string.openOrders) + " )");
                    openOrderStatus = 1;
                } else {
                    check_box_description_TV.setText("( " + getContext().getResources().getString(R.string.closedOrders) + " )");
                    openOrderStatus = 0;
                }
                loadOrders();
                break;
            }

        }

    }

    /**
     * Only status dialog dismissals act. A null selection leaves the filters unchanged, and a
     * status whose code is null becomes the empty string.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof StatusSelectDialog) {
            Status selected = ((StatusSelectDialog) dialog).getSelected();
            if (selected == null) {
                return;
            }
            String newStatus = selected.getCode() == null ? "" : selected.getCode().toString();
            // Choosing the status already in use returns here without a reload; for example,
            // stored "3" and newly chosen "3" stop here.
            if (status.trim().compareTo(newStatus) == 0) {
                return;
            }
            status = newStatus;


            statusLimit.setText(selected.getName());
            // Cancel, then clear, then start a fresh task: the same sequence as the other reload
            // paths.
            if (CustomerOrdersFragment.this.orders_load_task != null) CustomerOrdersFragment.this.orders_load_task.cancel(true);
            adapter.clear();

            CustomerOrdersFragment.this.orders_load_task = new CustomerOrdersLoadTask(getContext(), CustomerOrdersFragment.this.adapter, CustomerOrdersFragment.this, null, true);
            CustomerOrdersFragment.this.orders_load_task.execute(new String[]{CustomerOrdersFragment.this.searchByOrderQuery, CustomerOrdersFragment.this.date, CustomerOrdersFragment.this.sDate, CustomerOrdersFragment.this.searchByCustomerQuery, CustomerOrdersFragment.this.searchByNameQuery, CustomerOrdersFragment.this.status, CustomerOrdersFragment.this.searchByMoneyQuery, String.valueOf(CustomerOrdersFragment.this.openOrderStatus), CustomerOrdersFragment.this.store, CustomerOrdersFragment.this.searchByDocumentrQuery});
        }
    }


    /**
     * 1 for open orders and 0 for closed; it is sent as "1" or "0" in the eighth parameter slot.
     */
    int openOrderStatus = 1;

    /**
     * Opens the tapped order in a new tab. The order number is formatted with no decimals, so
     * 1234.0 becomes "1234" and 1234.6 rounds to "1235". That string is the tab title, and parsed
     * by Integer.valueOf it is also the tab's integer key; a number outside int range makes the
     * parse throw.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        master.createTab(ExistingOrderDetailsFragment.newInstance(616, openOrderStatus, (Order) adapter.getItem(position)), (String.format("%.0f", ((Order) adapter.getItem(position)).getOrder())), true, Integer.valueOf(String.format("%.0f", ((Order) adapter.getItem(position)).getOrder())));
    }

    /**
     * Shared reload used by the checkbox; the search listeners, date watchers, status handler and
     * store handler repeat the same steps inline.
     */
    private void loadOrders() {
        if (orders_load_task != null) {
            orders_load_task.cancel(true);
        }
        adapter.clear();
        orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, this, null, true);
        // Slot order: order query, order date, supply date, customer code, customer name, status,
        // money, open flag, store, document. Every call site builds this same order, so a new
        // filter must go in the same slot everywhere.
        orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
    }

    /**
     * Adds getMoney() of every order as a double and shows the raw sum. For example, 10.5 and 4.5
     * show "15.0", an empty list shows "0.0", and an order with null money throws
     * NullPointerException.
     */
    public void showTotal(List<Order> orders) {
        Double m = 0d;
        for (int i = 0; i < orders.size(); i++) {
            m += orders.get(i).getMoney().doubleValue();
        }

        totalTV.setText(String.valueOf(m));
    }

    /**
     * Order-number search; the load starts 5 seconds after the last change in any search field.
     */
    private class OrderSearchListener implements SearchView.OnQueryTextListener {

        /**
         * One runnable per listener, built once and reused for each post.
         */
        private Runnable startSearch = new Runnable() {
            public void run() {
                if (orders_load_task != null) orders_load_task.cancel(true);
                adapter.clear();
                orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
                orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            // Values that are equal after trimming are ignored, so adding a trailing space neither
            // updates the stored query nor starts a search.
            if (searchByOrderQuery.trim().compareTo(newText.trim()) == 0) {
                return false;
            }
            searchByOrderQuery = newText;
            // Removes every pending callback on the shared handler, not only this listener's.
            // Typing here therefore drops a search still waiting from another field, but that
            // field's value is kept and goes into this search.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 5 * 1000);
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }
    }

    /**
     * Customer-name search, with an 800 ms delay and otherwise the same steps as the order search.
     */
    private class CustomerNameSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                if (orders_load_task != null) orders_load_task.cancel(true);
                adapter.clear();
                orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
                orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchByNameQuery.trim().compareTo(newText.trim()) == 0) {
                return false;
            }
            searchByNameQuery = newText;
            searchHandler.removeCallbacksAndMessages(null);
            // For example, typing "An" and then "Ann" 300 ms apart removes the first post, so one
            // search runs 800 ms after the second key.
            searchHandler.postDelayed(startSearch, 800);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }
    }

    /**
     * Customer-code search with a 1000 ms delay.
     */
    private class CustomerCodeSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                if (orders_load_task != null) orders_load_task.cancel(true);
                adapter.clear();
                orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
                orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchByCustomerQuery.trim().compareTo(newText.trim()) == 0) {
                return false;
            }
            searchByCustomerQuery = newText;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 1000);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }
    }

    /**
     * Money search with an 800 ms delay; the text is sent exactly as typed, without parsing.
     */
    private class MoneySearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                if (orders_load_task != null) orders_load_task.cancel(true);
                adapter.clear();
                orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
                orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchByMoneyQuery.trim().compareTo(newText.trim()) == 0) {
                return false;
            }
            searchByMoneyQuery = newText;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 800);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }
    }

    /**
     * Document search with a 5 second delay; its value fills the last parameter slot.
     */
    private class DocumentSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            public void run() {
                if (orders_load_task != null) orders_load_task.cancel(true);
                adapter.clear();
                orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
                orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
            }
        };

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchByDocumentrQuery.trim().compareTo(newText.trim()) == 0) {
                return false;
            }
            searchByDocumentrQuery = newText;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 5 * 1000);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }
    }

    /**
     * Reacts to changes in the order-date label's text.
     */
    private class DateLimitWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The date and supply-date filters exclude each other, so choosing an order date
            // clears the supply date.
            String picked = s.toString();
            // An empty label skips the swap and sends an empty date, which removes the order-date
            // filter.
            if (picked.length() > 0) {

                // Swap the first two date parts before querying
                String[] arr = picked.split("/");
                // The label must hold three slash-separated parts, and A/B/C becomes B/A/C; with
                // fewer parts the indexing into arr throws.
                picked = arr[1] + "/" + arr[0] + "/" + arr[2];
                Log.w("atf", picked);
            }
            // An unchanged date returns here, which also ends the nested call that
            // SupplyDateLimitWatcher sets off when it clears this label.
            if (date != null && date.trim().compareTo(picked.trim()) == 0) {
                return;
            }
            // sDate is emptied before its label is cleared. The setText call fires
            // SupplyDateLimitWatcher with an empty value, which then matches sDate and returns
            // without clearing date or starting a second load.
            sDate = "";
            sDateLimit.setText("");
            date = picked;

            adapter.clear();
            if (orders_load_task == null) {
                orders_load_task = new CustomerOrdersLoadTask(dateLimit.getContext(), adapter, CustomerOrdersFragment.this, null, true);
            } else {
                // A load that is still running is cancelled before the new one starts, as the
                // other filters do.
                orders_load_task.cancel(true);
                orders_load_task = new CustomerOrdersLoadTask(dateLimit.getContext(), adapter, CustomerOrdersFragment.this, null, true);
            }
            orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
        }
    }

    /**
     * The supply-date counterpart of DateLimitWatcher: same swap, with the order date cleared
     * instead.
     */
    private class SupplyDateLimitWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String picked = s.toString();

            if (picked.length() > 0) {
                // Swap the first two date parts before querying
                String[] arr = picked.split("/");
                // Same three-part requirement: A/B/C becomes B/A/C.
                picked = arr[1] + "/" + arr[0] + "/" + arr[2];
            }
            if (sDate != null && sDate.trim().compareTo(picked.trim()) == 0) {
                return;
            }
            // date is emptied before dateLimit is cleared, so the DateLimitWatcher call that
            // setText triggers sees no change and returns.
            date = "";
            dateLimit.setText("");

            sDate = picked;

            if (orders_load_task != null) orders_load_task.cancel(true);
            adapter.clear();
            orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
            orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
        }
    }

    /**
     * Reads the selection from StoreSelectFragment's static instance, and nothing changes when no
     * store is selected. Unlike the status path there is no same-value check, so picking the
     * current branch again still reloads.
     */
    final void onDismissStoreSelectFragment() {
        Store selected = StoreSelectFragment.getInstance().getSelected();
        if (selected != null) {
            store = selected.getCode();
            branchLimit.setText(selected.getName());
            if (orders_load_task != null) orders_load_task.cancel(true);
            adapter.clear();
            orders_load_task = new CustomerOrdersLoadTask(getContext(), adapter, CustomerOrdersFragment.this, null, true);
            CustomerOrdersFragment.this.orders_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status, searchByMoneyQuery, String.valueOf(openOrderStatus), store, searchByDocumentrQuery});
        }
    }
}
