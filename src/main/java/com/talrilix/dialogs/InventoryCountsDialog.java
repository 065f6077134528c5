/*
 * Shows inventory counts in a paged list that can be filtered by a picked date, in a dialog that
 * lets touches outside it reach the windows behind. The constructor finds the views, restyles the
 * four search fields and puts a text watcher on the date label. onShow then creates the adapter,
 * starts the first unfiltered load and adds a scroll listener that fetches further pages. The date
 * watcher and the scroll listener share the `date` filter and `load_task`, so later pages keep the
 * current filter. The watcher uses the adapter, so it needs onShow to have run first. The add
 * button opens an order-details dialog whose dismissal comes back to this dialog's onDismiss.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.InvetoryCountsListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.InventoryCounts;
import com.talrilix.tasks.InventoryCountsListLoadTask;

public class InventoryCountsDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so every instance shares it; it is set back to false each time the add button opens
     * the order-details dialog.
     */
    public static boolean submited = false;

    private Button add = null;
    private ListView table = null;
    private SearchView searchByOrder = null;
    private SearchView searchByFromStore = null;
    private SearchView searchByToStore = null;
    private SearchView searchByMoney = null;
    private SearchView searchByShippingDocument = null;
    private LinearLayout dateLimitButton = null;
    private LinearLayout sDateLimitButton = null;
    private LinearLayout statusLimitButton = null;
    private TextView dateLimit = null;
    private TextView sDateLimit = null;
    private TextView statusLimit = null;

    /**
     * The latest list load; it is replaced for each reload or page and cancelled when the date
     * filter changes.
     */
    InventoryCountsListLoadTask load_task = null;
    /**
     * Null until onShow creates it, and a new one is made on every show.
     */
    InvetoryCountsListAdapter adapter = null;
    String searchByOrderQuery = "";
    String searchByFromStoreQuery = "";
    String searchByToStoreQuery = "";
    String searchByMoneyQuery = "";
    private String searchByShippingDocumentQuery = "";
    /**
     * Date filter in month/day/year order, or empty for no filter; the scroll listener reads it so
     * that later pages keep the filter.
     */
    String date = "";
    private String sDate = "";
    private String status = "";
    private Handler searchHandler = null;
    private MainContentFragment fragment = null;

    public InventoryCountsDialog(Context context, MainContentFragment fragment) {
        super(context, R.layout.inventory_counts_dialog);
        this.fragment = fragment;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        setLeftTopMargins(68, 17);

        table = (ListView) findViewById(R.id.dialog_purchase_table);

        searchByOrder = (SearchView) findViewById(R.id.search_order);
        searchByFromStore = (SearchView) findViewById(R.id.search_store_from);
        searchByToStore = (SearchView) findViewById(R.id.search_store_to);
        searchByMoney = (SearchView) findViewById(R.id.search_money);
        dateLimitButton = (LinearLayout) findViewById(R.id.datePickerDialog);
        dateLimit = (TextView) findViewById(R.id.calendar);

        sDateLimit = (TextView) findViewById(R.id.sdate_calendar);

        // Strip the default background and padding from the search fields
        View searchPlate = searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        // getIdentifier returns 0 when the name is unknown, and findViewById then yields null, so
        // the restyling is skipped rather than failing.
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(0x00000000);
            ((ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
            ((EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
        }
        searchPlate = searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(0x00000000);
            ((ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
            ((EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
        }
        searchPlate = searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(0x00000000);
            ((ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
            ((EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
        }
        searchPlate = searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(0x00000000);
            ((ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null))).setPadding(0, 0, 0, 0);
            ((EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null))).setPadding(0, 0, 0, 0);
        }
        // Each of the four search texts gets black text aligned to the bottom of its field.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(Color.BLACK);
        searchText.setGravity(Gravity.BOTTOM);
        searchText = (AutoCompleteTextView) searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(Color.BLACK);
        searchText.setGravity(Gravity.BOTTOM);
        searchText = (AutoCompleteTextView) searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(Color.BLACK);
        searchText.setGravity(Gravity.BOTTOM);
        searchText = (AutoCompleteTextView) searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(Color.BLACK);
        searchText.setGravity(Gravity.BOTTOM);

        // The date button opens the date picker (see onClick).
        dateLimitButton.setOnClickListener(this);
        // A picked date (dd/MM/yyyy, sent swapped as MM/dd/yyyy, as the transfer documents do)
        // reloads the list filtered by it; an emptied date reloads it unfiltered.
        dateLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                date = s.toString();
                if (date.length() > 0) {
                    // A non-empty date must split on "/" into at least three parts, day, month and
                    // year; they are put back together as month/day/year.
                    String[] r = date.split("/");
                    date = r[1] + "/" + r[0] + "/" + r[2];
                }
                // Cancelling the old load before clearing makes the filtered list start from an
                // empty adapter.
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryCountsListLoadTask(getContext(), adapter);
                // No last item is set, so this load starts at the first page; an empty date is
                // passed as null, which gives an unfiltered list.
                load_task.execute(null, null, date.length() > 0 ? date : null, null, null, null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The adapter and the first load are set up only when the dialog is shown.
        setOnShowListener(this);

        add = (Button) findViewById(R.id.add_3);
        add.setOnClickListener(this);
        // Item clicks are handled by a no-op, so tapping a row does nothing.
        table.setOnItemClickListener(this);
    }

    /**
     * Registered as the order-details dialog's dismiss listener; it is empty, so closing that
     * dialog does not reload this list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        adapter = new InvetoryCountsListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
        table.setAdapter(adapter);
        // Load the next page when the list is scrolled to its end
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The visible window has reached the end; with first 10, visible 5 and total 15,
                // 10 + 5 >= 15 is true. An empty list gives 0 + 0 >= 0, which is why the count
                // guard below is needed.
                boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
                // Requiring the previous load to be finished stops the repeated onScroll calls
                // from starting several loads of the same page.
                if (lastItem && load_task != null && !load_task.isRunning() && adapter.getCount() > 0) {
                    InventoryCounts item = adapter.getlastItem();
                    // Paging stops once the adapter reports no more rows; the last item tells the
                    // new task where to continue.
                    if (item != null && adapter.hasMoreRows()) {
                        load_task = new InventoryCountsListLoadTask(getContext(), adapter);
                        load_task.setLastItem(item);
                        // The task reads count lines, page, date, remark, time and store name,
                        // in that order; only the date filter is set here.
                        load_task.execute(null, null, date.length() > 0 ? date : null, null, null, null);
                    }
                }
            }
        });
        // The first load runs with no arguments, so it gets the first page without a filter.
        load_task = new InventoryCountsListLoadTask(getContext(), adapter);
        load_task.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.datePickerDialog:
                // Shown through the current activity's fragment manager, because a Dialog has none
                // of its own.
                DatePickerFragment fragment = new DatePickerFragment(true);
                fragment.setContainer(dateLimit, (short) 1);
                fragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;
            case R.id.add_3:
                // The flag is cleared before the order-details dialog opens.
                submited=false;
                OrderDetailsDialog dialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_3, this.fragment, (short) 8, null);
                dialog.setOnDismissListener(this);
                dialog.show();
                break;
        }

        // The base class's click handling runs after the local cases, for every click.
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
