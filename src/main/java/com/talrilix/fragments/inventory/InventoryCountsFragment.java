/*
 * Shows a paged, scrollable list of inventory counts, with a date filter and a button that opens a
 * details dialog. createContent inflates the layout, stores the activity as context, then wires
 * views and listeners. onActivityCreated builds the adapter and starts the first load. Every later
 * load (a date change or scrolling to the end) replaces load_task with a new
 * InventoryCountsListLoadTask that fills the shared adapter. The field date carries the current
 * filter between the date watcher and the paging scroll listener.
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
import com.talrilix.adapters.InvetoryCountsListAdapter;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.InventoryCounts;
import com.talrilix.tasks.InventoryCountsListLoadTask;
import com.melnykov.fab.FloatingActionButton;

public class InventoryCountsFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so the value is shared by every instance of this fragment; onClick resets it to
     * false each time the details dialog is opened from the button.
     */
    public static boolean submited;

    private FloatingActionButton add = null;
    private LinearLayout oldTitle;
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
     * The one current load; it is replaced on each reload or page request, and the scroll listener
     * checks it to avoid starting a second load while one runs.
     */
    InventoryCountsListLoadTask load_task = null;
    InvetoryCountsListAdapter adapter = null;

    String searchByOrderQuery = "";
    String searchByFromStoreQuery = "";
    String searchByToStoreQuery = "";
    String searchByMoneyQuery = "";
    private String searchByShippingDocumentQuery = "";
    /**
     * Holds the filter already reordered month-first, or empty for no filter; an empty value is
     * sent to the task as null.
     */
    String date = "";
    private String sDate = "";
    private String status = "";

    private Handler searchHandler = null;

    private Context context;
    private MasterActivity masterActivity;
    private MainContentFragment fragment = null;

    /**
     * Must run before setUpControllers, which dereferences every view found here without null
     * checks.
     */
    private void initView(View view) {
        oldTitle = (LinearLayout) view.findViewById(R.id.top);
        table = (ListView) view.findViewById(R.id.table);
        searchByOrder = (SearchView) view.findViewById(R.id.searchBox);
        searchByFromStore = (SearchView) view.findViewById(R.id.searchByFromStore);
        searchByToStore = (SearchView) view.findViewById(R.id.searchByToStore);
        searchByMoney = (SearchView) view.findViewById(R.id.searchByMoney);
        dateLimitButton = (LinearLayout) view.findViewById(R.id.dateLimitButton);
        dateLimit = (TextView) view.findViewById(R.id.dateLimit);
        sDateLimit = (TextView) view.findViewById(R.id.sDateLimit);
        // The button comes from the base class rather than from this layout.
        add = getOptionsFab();
    }

    private void setUpControllers() {
        oldTitle.setVisibility(View.GONE);
        dateLimitButton.setOnClickListener(this);
        // A picked date (dd/MM/yyyy, sent swapped as MM/dd/yyyy, as the transfer documents do)
        // reloads the list filtered by it; an emptied date reloads it unfiltered.
        dateLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is only assigned in onActivityCreated, so this watcher depends on
                // that having run before the first date change.
                date = s.toString();
                if (date.length() > 0) {
                    // A non-empty text needs at least two slashes, or the index r[2] throws; the
                    // parts a/b/c become b/a/c.
                    String[] r = date.split("/");
                    date = r[1] + "/" + r[0] + "/" + r[2];
                }
                // Stops any load still in flight before the list is emptied, so its rows do not
                // land in the freshly cleared adapter.
                if (load_task != null) load_task.cancel(true);
                adapter.clear();
                load_task = new InventoryCountsListLoadTask(getContext(), adapter);
                load_task.execute(null, null, date.length() > 0 ? date : null, null, null, null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        add.setOnClickListener(this);
        table.setOnItemClickListener(this);

        // The search plate, close button and text field have no public ids, so each is looked up
        // by name; a missing plate skips the restyling for that box.
        int plate = searchByFromStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // Each of the four boxes gets the same treatment: a transparent plate and zero padding on
        // its close icon and text field.
        View searchPlate = searchByFromStore.findViewById(plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            int closeImageID = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchPlate.findViewById(closeImageID);
            closeIcon.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        int plate2 = searchByMoney.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate2 = searchByMoney.findViewById(plate2);
        if (searchPlate2 != null) {
            searchPlate2.setBackgroundColor(Color.TRANSPARENT);
            int closeImageID = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchPlate2.findViewById(closeImageID);
            closeIcon.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate2.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        int plate3 = searchByToStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate3 = searchByToStore.findViewById(plate3);
        if (searchPlate3 != null) {
            searchPlate3.setBackgroundColor(Color.TRANSPARENT);
            int closeImageID = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchPlate3.findViewById(closeImageID);
            closeIcon.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate3.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        int plate4 = searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate4 = searchByOrder.findViewById(plate4);
        if (searchPlate4 != null) {
            searchPlate4.setBackgroundColor(Color.TRANSPARENT);
            int closeImageID = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchPlate4.findViewById(closeImageID);
            closeIcon.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate4.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        // Unlike the plate blocks above, this lookup has no null guard, so each box must contain a
        // framework text field of type AutoCompleteTextView.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);
        AutoCompleteTextView searchTextView2 = (AutoCompleteTextView) searchByFromStore.findViewById(searchByFromStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView2.setTextColor(Color.BLACK);
        searchTextView2.setGravity(Gravity.BOTTOM);
        AutoCompleteTextView searchTextView3 = (AutoCompleteTextView) searchByToStore.findViewById(searchByToStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView3.setTextColor(Color.BLACK);
        searchTextView3.setGravity(Gravity.BOTTOM);
        AutoCompleteTextView searchTextView4 = (AutoCompleteTextView) searchByMoney.findViewById(searchByMoney.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView4.setTextColor(Color.BLACK);
        searchTextView4.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.inventory_counts_layout, container, false);
        // context must be set before setUpControllers, which reads its resources while restyling
        // the search boxes.
        context = getActivity();
        masterActivity = (MasterActivity) getActivity();
        initView(v);
        setUpControllers();
        return v;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.inventory_counts_title);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.grey);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no rows; the tasks fill it, and it tracks the last row and
        // whether more rows remain.
        adapter = new InvetoryCountsListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
        table.setAdapter(adapter);
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10, 5 visible, 15 in total gives 15 >= 15, so a page is
                // requested; an empty list also gives 0 >= 0, which the getCount check below
                // rejects.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // load the next page once the end of the list is visible
                if (loadMore) {
                    // onScroll fires repeatedly while the end is visible; requiring the previous
                    // task to have finished keeps a single page load running at a time.
                    if (load_task != null && !load_task.isRunning()) {
                        if (adapter.getCount() > 0) {
                            InventoryCounts lastItem = adapter.getlastItem();
                            if (null != lastItem) {
                                // Once the adapter reports no more rows, reaching the end stops
                                // requesting pages.
                                if (adapter.hasMoreRows()) {
                                    // The next page starts after the current last row and carries
                                    // the date filter in the task's date place (the third of its
                                    // six). The first load passes no filters.
                                    load_task = new InventoryCountsListLoadTask(getContext(), adapter);
                                    load_task.setLastItem(lastItem);
                                    load_task.execute(null, null, date.length() > 0 ? date : null, null, null, null);
                                }
                            }
                        }
                    }
                }
            }
        });

        load_task = new InventoryCountsListLoadTask(getContext(), adapter);
        // Runs without parameters, so the date filter is not applied here even if date were
        // already set.
        load_task.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.options_fab:
                submited = false;
                // The empty string and the short code are passed as they stand; the dialog is
                // shown on the activity's fragment manager.
                OrderDetailsDialogFragment calc = OrderDetailsDialogFragment.newInstance("", (short) 8);
                calc.show(masterActivity.getFragmentManager(), "orderDetailsDialogFragment");
                break;
            case R.id.dateLimitButton:
                DialogFragment datePicker = new DatePickerFragment(true);
                ((DatePickerFragment) datePicker).setContainer(dateLimit, (short) 1);
                datePicker.show(masterActivity.getFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Row taps reach here through the listener set in setUpControllers, but the body is empty, so
     * selecting a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
