/*
 * Shows a searchable, paged list of inventory orders and reloads it whenever a filter changes.
 * Five text filters, a creation date, a supply date and a status are held as strings on the
 * fragment. Every reload cancels the current InventoryOrdersListLoadTask, clears the adapter and
 * starts a new task with all eight filters in one fixed order. Text filters wait for a pause in
 * typing through one shared Handler, while date and status changes reload at once. Scrolling to
 * the bottom fetches the next page after the adapter's last row, and tapping a row opens its
 * details.
 */
package com.talrilix.fragments.inventory;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.InventoryOrdersListAdapter;
import com.talrilix.dialogs.ExistingInventoryDetailsDialog;
import com.talrilix.dialogs.StatusSelectDialog;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.Inventory;
import com.talrilix.objects.Status;
import com.talrilix.tasks.InventoryOrdersListLoadTask;
import com.melnykov.fab.FloatingActionButton;

/**
 * Acts as the click listener for the filter buttons and the floating button, as the dismiss
 * listener for the status dialog, and as the row click listener for the list.
 */
public class InventoryOrdersFragment extends BaseFragment implements DialogInterface.OnDismissListener,
                                                                     View.OnClickListener,
                                                                     AdapterView.OnItemClickListener{
    /**
     * Static, so one value is shared by every instance of this fragment; it is reset to false just
     * before the new-order dialog opens.
     */
    public static boolean submited = false;

    // VIEW
    private LinearLayout oldTitle;
    private FloatingActionButton add = null;
    private ListView      table      = null;
    private SearchView    searchByOrder = null, searchByFromStore = null, searchByToStore = null, searchByMoney = null, searchByShippingDocument = null;
    private LinearLayout  dateLimitButton = null, sDateLimitButton = null, statusLimitButton = null;
    /**
     * Package-private and watched by DateLimitWatcher, so any text written into this label,
     * including by the date picker, triggers a reload.
     */
    TextView    dateLimit     = null;
    private TextView    sDateLimit = null, statusLimit = null;

    private Context context;

    /**
     * The one load in flight. Every reload cancels it before replacing it, so results from an
     * older filter set do not keep arriving in the cleared adapter.
     */
    InventoryOrdersListLoadTask load_task = null;
    /**
     * Created in onActivityCreated, after the views exist, and shared with every load task, which
     * fill it with rows.
     */
    InventoryOrdersListAdapter  adapter   = null;

    // search stuff
    String searchByOrderQuery = "", searchByFromStoreQuery = "", searchByToStoreQuery = "", searchByMoneyQuery = "", searchByShippingDocumentQuery = "", date = "", sDate = "", status = "";
    /**
     * Shared by all five search listeners. Clearing it from any one listener also drops a search
     * still pending from another field, so only the latest edit leads to a reload.
     */
    Handler searchHandler = null;

    private MasterActivity masterActivity;

    /**
     * Only looks up views. The listeners are attached later in setUpControllers, which needs every
     * field set here to be non-null.
     */
    private void initView(View view) {
        oldTitle      = view.findViewById(R.id.header);

        table         = view.findViewById(R.id.table);
        searchByOrder = view.findViewById(R.id.SearchByOrder);
        searchByFromStore = view.findViewById(R.id.SearchByFromStore);
        searchByToStore = view.findViewById(R.id.SearchByToStore);
        searchByMoney = view.findViewById(R.id.SearchByCost);
        searchByShippingDocument = view.findViewById(R.id.SearchByShipingDocument);
        dateLimitButton  = view.findViewById(R.id.creationDateLinearLayout);
        sDateLimitButton = view.findViewById(R.id.supplyDateLinearLayout);
        statusLimitButton= view.findViewById(R.id.statusLinearLayout);
        dateLimit    = view.findViewById(R.id.creationDateTextView);
        sDateLimit = view.findViewById(R.id.supplyDateTextView);
        statusLimit = view.findViewById(R.id.statusTextView);

        // The add button is not part of this layout; it comes from the base fragment, so its click
        // arrives here with the id options_fab.
        add  = getOptionsFab();
    }

    /**
     * Wires every filter control to its listener, then restyles the built-in parts of each
     * SearchView. It uses context, so createContent must set context before calling it.
     */
    private void setUpControllers() {
        oldTitle.setVisibility(View.GONE);

        searchByOrder.setOnQueryTextListener(new OrderSearchListener());
        searchByFromStore.setOnQueryTextListener(new CustomerCodeSearchListener());
        searchByToStore.setOnQueryTextListener(new CustomerNameSearchListener());
        searchByMoney.setOnQueryTextListener(new MoneySearchListener());
        searchByShippingDocument.setOnQueryTextListener(new OnShipingDocumentSearchListener());
        dateLimit.addTextChangedListener(new DateLimitWatcher());
        sDateLimit.addTextChangedListener(new SupplyDateLimitWatcher());
        dateLimitButton.setOnClickListener(this);
        sDateLimitButton.setOnClickListener(this);
        statusLimitButton.setOnClickListener(this);

        add.setOnClickListener(this);

        table.setOnItemClickListener(this);

        // The SearchView's inner plate, close button and text field are found by their framework
        // names through getIdentifier, because their ids are not exposed as constants. When the
        // plate is not found, that view's restyling is skipped.
        int searchPlateId = searchByFromStore.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchByFromStore.findViewById(searchPlateId);

        // Inside the plate, the background is made transparent and the close icon and text field
        // lose their padding. The same block is repeated for each of the five search views.
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closebtnImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closebtnImage.setPadding(0, 0, 0, 0);
            EditText editText = (EditText)
                searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByMoney.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByMoney.findViewById(searchPlateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closebtnImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closebtnImage.setPadding(0, 0, 0, 0);
            EditText editText = (EditText)
                searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByToStore.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByToStore.findViewById(searchPlateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closebtnImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closebtnImage.setPadding(0, 0, 0, 0);
            EditText editText = (EditText)
                searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByOrder.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByOrder.findViewById(searchPlateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closebtnImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closebtnImage.setPadding(0, 0, 0, 0);
            EditText editText = (EditText)
                searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByShippingDocument.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByShippingDocument.findViewById(searchPlateId);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeButtonId = context.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closebtnImage = (ImageView) searchPlate.findViewById(closeButtonId);
            closebtnImage.setPadding(0, 0, 0, 0);
            EditText editText = (EditText)
                searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        // Each search view's text field then gets black text and bottom gravity. Unlike the plate
        // blocks, these lookups have no null check.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        searchTextView = (AutoCompleteTextView) searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        searchTextView = (AutoCompleteTextView) searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        searchTextView = (AutoCompleteTextView) searchByShippingDocument.findViewById(searchByShippingDocument.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        searchTextView = (AutoCompleteTextView) searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);
    }

    /**
     * Inflates the layout and keeps the activity both as a Context and as a MasterActivity, whose
     * fragment manager shows the dialogs. The order matters: context is set before
     * setUpControllers reads it.
     */
    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_inventory_orders, container, false);
        context = getActivity();
        masterActivity = (MasterActivity) getActivity();
        initView(view);
        setUpControllers();
        // Created after the listeners are attached. They only use it when text changes, which
        // happens after the view has been returned.
        searchHandler = new Handler();
        return view;
    }

    @Override
    protected final String getTitleText() { return getString (R.string.inventory_orders); }

    @Override
    protected final int    getTitleColor(){ return getResources().getColor(R.color.text_primary); }

    @Override
    protected final int    getLineColor() { return getResources().getColor(R.color.text_primary_dark); }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);
        // Starts empty. The first load below fills it, and each later reload clears it before
        // filling it again.
        adapter = new InventoryOrdersListAdapter(getContext(), R.id.inventory_orders_list_item, null);
        table.setAdapter(adapter);
        table.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // True once the last row is on screen. For example, first 10, visible 8 and total
                // 18 gives 18 >= 18, so the next page is requested.
                boolean found = (first + visible >= total);
                // A new page is fetched only when the current task reports it is not running and
                // the list already has rows. This stops one scroll from starting several page
                // loads at once, and stops paging before the first page has arrived.
                if (found && load_task != null && !load_task.isRunning() && adapter.getCount() > 0) {
                    Inventory last_list_item = adapter.getlastItem();
                    if (last_list_item != null && adapter.hasMoreRows()) {
                        load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                        // The new task gets the last loaded row as its starting point, along with
                        // the same eight filters in the same order as every other call, so the
                        // next page continues the current result set.
                        load_task.setLastItem(last_list_item);
                        load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
                    }
                }
            }
        });
        // The first load is started with no filter arguments. Every later load passes all eight
        // filters.
        load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
        load_task.execute();
    }

    @Override
    public void onClick(View view) {
        DialogFragment newFragment;
        switch (view.getId()) {
            case R.id.options_fab:
                // Clears the shared flag before the new-order dialog opens. The string and short
                // arguments go to OrderDetailsDialogFragment unchanged.
                submited = false;
                OrderDetailsDialogFragment fragment = OrderDetailsDialogFragment.newInstance("", (short)8);
                fragment.setListener(new OrderDetailsDialogFragment.OrderDetailsDialogFragmentDismissListener(){

                    @Override
                    public void onDismiss() {
                        // When the dialog closes, the running load is cancelled before the reload
                        // so its rows do not mix into the cleared list.
                        if (load_task != null) load_task.cancel(true);
                        // After the new-order dialog closes, the list is reloaded with the filters
                        // still stored from the search fields.
                        adapter.clear();
                        load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                        load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
                    }
                });
                fragment.show(masterActivity.getFragmentManager(), "orderDetailsDialogFragment");
                break;
            case R.id.creationDateLinearLayout:
                // The picker is given the label itself as its container. The chosen value reaches
                // the filters only through the label's text watcher.
                newFragment = new DatePickerFragment(true);
                ((DatePickerFragment)newFragment).setContainer(dateLimit, (short)1);
                newFragment.show(masterActivity.getFragmentManager(), "datePicker");
                break;
            case R.id.supplyDateLinearLayout:
                // The supply-date picker targets sDateLimit, whose text watcher is
                // SupplyDateLimitWatcher.
                newFragment = new DatePickerFragment(true);
                ((DatePickerFragment)newFragment).setContainer(sDateLimit, (short)1);
                newFragment.show(masterActivity.getFragmentManager(), "datePicker");
                break;
            case R.id.statusLinearLayout:
                // The status dialog reports its choice only when it closes, through onDismiss
                // below.
                StatusSelectDialog dialog = new StatusSelectDialog(getContext());
                dialog.setOnDismissListener(this);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Only a StatusSelectDialog is handled. Any other dialog that reports here is ignored.
        if (dialogInterface instanceof StatusSelectDialog) {
            Status st = ((StatusSelectDialog)dialogInterface).getSelected();
            if (st == null) return;

            // A status with a null code is stored as an empty string.
            String code = (st.getCode() == null) ? "" : st.getCode().toString();
            // Selecting the status that is already applied does nothing: there is no reload and
            // the label is not updated. For example, a stored "" and a status with a null code
            // compare equal, so the method returns here.
            if (status.trim().compareTo(code) == 0) return;
            status = code;
            statusLimit.setText(st.getName());
            // The code is stored and the label updated before the reload, so the new task receives
            // the new status.
            if (load_task != null) load_task.cancel(true);
            adapter.clear();
            load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
            load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
        }
    }

    /**
     * Each of the five search listeners keeps its own field's text and reloads after a pause in
     * typing. They differ only in the field they write and in the delay.
     */
    class OrderSearchListener implements SearchView.OnQueryTextListener {

        /**
         * Cancels and replaces the running load with all current filters. It reads the fields when
         * it runs, not when it was posted, so it picks up edits made in the meantime.
         */
        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behavior;
            // searching is driven only by text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Compares trimmed text, so adding or removing only spaces neither stores the new text
            // nor schedules a search.
            if (searchByOrderQuery.trim().compareTo(newText.trim()) != 0) {
                searchByOrderQuery = newText;
                // A debounce: each change removes anything pending and posts the search again.
                // Typing "a" then "ab" within 800 ms leads to one load, for "ab", 800 ms after the
                // last key.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 800);
            }
            return false;
        }
    }

    class CustomerCodeSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Writes the from-store filter.
            if (searchByFromStoreQuery.trim().compareTo(newText.trim()) != 0) {
                searchByFromStoreQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                // This field waits 1000 ms after the last change; the other search fields wait 800
                // ms.
                searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }

    class CustomerNameSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Writes the to-store filter.
            if (searchByToStoreQuery.trim().compareTo(newText.trim()) != 0) {
                searchByToStoreQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 800);
            }
            return false;
        }
    }

    class MoneySearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Writes the money filter, stored as the raw text typed.
            if (searchByMoneyQuery.trim().compareTo(newText.trim()) != 0) {
                searchByMoneyQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 800);
            }
            return false;
        }
    }

    class OnShipingDocumentSearchListener implements SearchView.OnQueryTextListener {

        private Runnable startSearch = new Runnable() {
            @Override
            public void run() {
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
                load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Writes the shipping-document filter.
            if (searchByShippingDocumentQuery.trim().compareTo(newText.trim()) != 0) {
                searchByShippingDocumentQuery = newText;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 800);
            }
            return false;
        }
    }

    /**
     * Turns the creation-date label's text into the date filter and reloads at once, with no
     * debounce.
     */
    class DateLimitWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Choosing a creation date clears the supply-date filter, so at most one of the two
            // date filters is applied. Only the stored value is cleared; the supply-date label
            // keeps its text.
            sDate = "";
            // Text equal to the stored value after trimming causes no reload. The stored date has
            // already been reordered, so this comparison usually differs from the label text.
            if (date != null && date.trim().compareTo(s.toString().trim()) == 0) return;
            date = s.toString();
            if (date.length() > 0) {
                // Swaps the first two slash-separated parts. For example, "1/2/3" becomes "2/1/3".
                // Empty text skips the swap and is sent as an empty filter.
                String[] parts = s.toString().split("/");
                date = parts[1] + "/" + parts[0]  + "/" + parts[2];
                Log.w("atf", date);
            }
            // The list is cleared and a new task made in both branches. The else branch also
            // cancels the old task first.
            adapter.clear();
            if (load_task == null) {
                load_task = new InventoryOrdersListLoadTask(dateLimit.getContext(), adapter);
            } else {
                load_task.cancel(true);
                load_task = new InventoryOrdersListLoadTask(dateLimit.getContext(), adapter);
            }
            load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
        }

        @Override
        public void afterTextChanged(Editable s) {}

    }

    /**
     * Mirrors DateLimitWatcher for the supply date: it clears the creation-date filter and stores
     * the reordered supply date.
     */
    class SupplyDateLimitWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The duplicate check runs before date is cleared, so unchanged text leaves the
            // creation-date filter as it was.
            if (sDate != null && sDate.trim().compareTo(s.toString().trim()) == 0) return;
            date = "";
            sDate = s.toString();
            if (sDate.length() > 0) {
                String[] parts = s.toString().split("/");
                // Same swap as the creation date: "1/2/3" becomes "2/1/3".
                sDate = parts[1] + "/" + parts[0]  + "/" + parts[2];
            }
            if (load_task != null) load_task.cancel(true);
            adapter.clear();
            load_task = new InventoryOrdersListLoadTask(getContext(), adapter);
            load_task.execute(searchByOrderQuery, date, sDate, searchByFromStoreQuery, searchByToStoreQuery, status, searchByMoneyQuery, searchByShippingDocumentQuery);
        }

        @Override
        public void afterTextChanged(Editable s) {}

    }

    /**
     * Opens the details dialog for the tapped row. The position indexes the adapter directly, so
     * it relies on the list having no header rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExistingInventoryDetailsDialog dlg = new ExistingInventoryDetailsDialog(getContext(), R.layout.existing_inventory_details_dialog, (Inventory) adapter.getItem(position), 416);
        dlg.show();
    }
}
