/*
 * Shows a list of shipping documents of one document type, filled page by page by
 * ShippingDocumentLoadTask into ShippingDocumentListAdapter and filtered by document number,
 * store, remarks and a date limit. Every filter change cancels the current task, clears the
 * adapter and starts a new task with all five filter values in a fixed order. Typing in a search
 * box is debounced through one shared Handler, and scrolling to the bottom of the list requests
 * the next page. Tapping a row opens the document in a new tab, and the floating button opens the
 * order details dialog. newInstance stores the arguments; createContent reads the title and
 * onActivityCreated reads the type and mode.
 */
package com.talrilix.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ShippingDocumentListAdapter;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.ShippingDocumentLoadTask;
import com.melnykov.fab.FloatingActionButton;

public class ShippingDocumentFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView list = null;
    private Button add = null;
    /**
     * The one current load. Filter changes cancel and replace it, and the scroll listener starts a
     * follow-up page only when it exists and is no longer running.
     */
    ShippingDocumentLoadTask shipping_document_load_task = null;
    ShippingDocumentListAdapter adapter = null;
    private SearchView searchByDoc = null, searchByStore = null, searchByRemarks = null;
    private LinearLayout dateLimitButton = null;
    TextView dateLimit = null;
    private Button close;
    private TextView sumTV = null;
    private FloatingActionButton addDoc;
    private LinearLayout oldTitle;
    private MasterActivity masterActivity;
    private String title;
    private short OrderMode;
    private Context context;

    /**
     * These start as empty strings, not null, because the search listeners call trim() on them
     * before comparing. Every load passes DocType, searchByDocQuery, date, searchByStoreQuery and
     * searchByRemarksQuery in that order.
     */
    String searchByDocQuery = "", searchByStoreQuery = "", searchByRemarksQuery = "", date = "";

    /**
     * The keys "docType", "title" and "mode" must match the getString and getShort calls in
     * createContent and onActivityCreated.
     */
    public static ShippingDocumentFragment newInstance(String docType, short mode, String title) {
        ShippingDocumentFragment fragment = new ShippingDocumentFragment();
        Bundle args = new Bundle();
        args.putString("docType", docType);
        args.putString("title", title);
        args.putShort("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_basic_invoice, container, false);

        masterActivity = (MasterActivity) getActivity();
        oldTitle = (LinearLayout) view.findViewById(R.id.DocTitle);
        oldTitle.setVisibility(View.GONE);
        addDoc = getOptionsFab();
        close = getCancel_btn();
        context = getContext();

        list = (ListView) view.findViewById(R.id.list);
        add = (Button) view.findViewById(R.id.appraisal_BTN_add);
        sumTV = (TextView) view.findViewById(R.id.sum);
        searchByDoc = (SearchView) view.findViewById(R.id.search_by_doc);
        searchByStore = (SearchView) view.findViewById(R.id.searchByStore);
        searchByRemarks = (SearchView) view.findViewById(R.id.searchByRemarks);
        dateLimitButton = (LinearLayout) view.findViewById(R.id.searchByDate);
        dateLimit = (TextView) view.findViewById(R.id.searchByDate_text);

        if(getArguments()!=null) {
            title = getArguments().getString("title");
        }

        //      search
        int searchPlateId = searchByDoc.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchByDoc.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Clear the plate background and the padding of the close icon and edit box
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeIcon = (ImageView)searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            closeIcon.setPadding(0, 0, 0, 0);
            EditText editText = (EditText) searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByStore.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchPlateView = searchByStore.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Clear the plate background and the padding of the close icon and edit box
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeIcon = (ImageView)searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            closeIcon.setPadding(0, 0, 0, 0);
            EditText editText = (EditText) searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchPlateView = searchByRemarks.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Clear the plate background and the padding of the close icon and edit box
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeIcon = (ImageView)searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            closeIcon.setPadding(0, 0, 0, 0);
            EditText editText = (EditText) searchPlateView.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setPadding(0, 0, 0, 0);
        }

        // Looks up the framework query text box of each SearchView and sets black text aligned to
        // the bottom.
        int txtId = searchByDoc.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView =(AutoCompleteTextView)searchByDoc.findViewById(txtId);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);
        txtId = searchByStore.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchTextView = (AutoCompleteTextView)searchByStore.findViewById(txtId);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);
        txtId = searchByRemarks.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchTextView = (AutoCompleteTextView)searchByRemarks.findViewById(txtId);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        // Each filter has its own listener holding this fragment. All of them end by starting a
        // fresh load with every current filter, so the filters always combine.
        searchByDoc.setOnQueryTextListener(new DocSearchListener(this));
        searchByStore.setOnQueryTextListener(new StoreSearchListener(this));
        searchByRemarks.setOnQueryTextListener(new RemarksSearchListener(this));
        dateLimit.addTextChangedListener(new DateLimitWatcher(this));
        dateLimitButton.setOnClickListener(this);
        addDoc.setOnClickListener(this);
        close.setOnClickListener(this);
        list.setOnItemClickListener(this);

        // Created here, before any listener can post to it. All three search listeners share this
        // Handler, so clearing it in one listener also drops a search still pending from another.
        searchHandler = new Handler();
        adapter = new ShippingDocumentListAdapter(getContext(), R.id.searchByDate_text, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen. For example, first visible row 15 with 5
                // rows visible and 20 in total gives 20 >= 20, which triggers a load.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // The isRunning check stops a second page request while one is still loading. The
                // count check keeps an empty list from asking for more.
                if (loadMore && shipping_document_load_task != null && !shipping_document_load_task.isRunning() && adapter.getCount() > 0) {
                    CustomerDocument document = adapter.getlastItem();

                    if (document != null && adapter.hasMoreRows()) {
                        // document is not null, and there are more rows to download
                        shipping_document_load_task = new ShippingDocumentLoadTask(getContext(), adapter, null, ShippingDocumentFragment.this);
                        // The new task gets the last loaded document together with the same filter
                        // values, so the next page matches the current search.
                        shipping_document_load_task.setLastItem(document);
                        shipping_document_load_task.execute(DocType, searchByDocQuery, date, searchByStoreQuery, searchByRemarksQuery);
                    }
                }
            }
        });

        return view;
    }

    Handler searchHandler = null;

    String DocType = null;

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        if(getArguments()!=null) {
            DocType = getArguments().getString("docType");
            OrderMode = getArguments().getShort("mode");
        }

        try {
            shipping_document_load_task  = new ShippingDocumentLoadTask(getContext(), adapter, null, this);
            // Only the type is passed on this first load. Later loads also pass the four filter
            // values.
            shipping_document_load_task.execute(DocType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchByDate:
                // The picker is given the dateLimit text view. Changes to that view's text are
                // what DateLimitWatcher reacts to, so picking a date reloads the list.
                DialogFragment picker = new DatePickerFragment(true);
                ((DatePickerFragment)picker).setContainer(dateLimit, (short) 1);
                picker.show(masterActivity.getFragmentManager() , "datePicker");
                break;
            case R.id.cancel_btn:
                masterActivity.onBackPressed();
                break;
            case R.id.options_fab:
                // OrderMode comes from the "mode" argument.
                DialogFragment orderDialog = OrderDetailsDialogFragment.newInstance("",OrderMode);
                orderDialog.show(masterActivity.getFragmentManager(), "orderDetailsDialogFragment");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        masterActivity.createTab(ExistingInvoiceDetailsFragment.newInstance(DocType, (CustomerDocument) adapter.getItem(position)),
                String.format("%.0f", ((CustomerDocument) adapter.getItem(position)).getDocument()), true,
                Integer.parseInt(String.format("%.0f", ((CustomerDocument) adapter.getItem(position)).getDocument())));
    }

    @Override
    protected final String getTitleText() {
        return title;
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.Pink);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.menu_text);
    }

    /**
     * Adds up getAmount over every item in the adapter's list and shows the total with
     * String.valueOf. Amounts 10.5 and 4.5 show "15.0", and an empty list shows "0.0". Nothing
     * happens before the view has been created.
     */
    public void showSum() {
        if( sumTV != null ) {
            Double sum = 0d;
            for(int i = 0; i < adapter.getList().size(); i ++) {
                sum += adapter.getList().get(i).getAmount();
            }

            sumTV.setText(String.valueOf(sum));
        }
    }

    /**
     * Reloads the list whenever the date text changes. The reload runs at once, without the
     * debounce the search boxes use.
     */
    static class DateLimitWatcher implements TextWatcher {
        private ShippingDocumentFragment fragment;

        DateLimitWatcher(ShippingDocumentFragment fragment) {
            this.fragment = fragment;
        }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Ignores changes that differ only in surrounding whitespace, so re-setting the
                // same date does not restart the load.
                if( fragment.date != null && fragment.date.trim().compareTo(s.toString().trim()) == 0 ) {
                    return;
                }

                fragment.date = s.toString();

                // Clears the adapter before the new task runs, so the results for the new date
                // replace the old rows.
                fragment.adapter.clear();

                if( fragment.shipping_document_load_task == null ) {
                    fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.dateLimit.getContext(), fragment.adapter, null, fragment);
                } else {
                    // Any running load is cancelled first, so it cannot keep filling the adapter
                    // after the new task starts.
                    fragment.shipping_document_load_task.cancel(true);
                    fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.dateLimit.getContext(), fragment.adapter, null, fragment);
                }
                fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

    /**
     * Filters by document number. Submitting searches after 10 ms, and typing waits 1000 ms of
     * quiet before searching.
     */
    static class DocSearchListener implements SearchView.OnQueryTextListener
        {
            /**
             * Runs on the Handler's thread after the delay. It cancels the running task, clears
             * the rows and starts a load with every current filter.
             */
            private Runnable startSearch = new Runnable() {
                @Override
                public void run() {
                    if (fragment.shipping_document_load_task != null) {
                        fragment.shipping_document_load_task.cancel(true);
                    }
                    fragment.adapter.clear();
                    fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.getContext(), fragment.adapter, null, fragment);
                    fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
                }
            };

            final ShippingDocumentFragment fragment;

            DocSearchListener(ShippingDocumentFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                fragment.searchByDocQuery = query;
                // Clears everything pending on the shared Handler, so a burst of keystrokes or a
                // submit leaves only the latest search scheduled.
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 10);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reschedules only when the trimmed text actually changed, so adding a trailing
                // space to "12" neither updates the query nor restarts the timer.
                if( fragment.searchByDocQuery.trim().compareTo(newText.trim()) != 0 ) {
                    fragment.searchByDocQuery = newText;
                    fragment.searchHandler.removeCallbacksAndMessages(null);
                    fragment.searchHandler.postDelayed(startSearch, 1000);
                }
                return false;
            }
        }

    /**
     * Filters by remarks with the same timing as the document search: 10 ms after a submit and
     * 1000 ms after the last keystroke.
     */
    static class RemarksSearchListener implements SearchView.OnQueryTextListener
        {
            private Runnable startSearch = new Runnable() {
                @Override
                public void run() {
                    if (fragment.shipping_document_load_task != null) {
                        fragment.shipping_document_load_task.cancel(true);
                    }
                    fragment.adapter.clear();
                    fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.getContext(), fragment.adapter, null, fragment);
                    fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
                }
            };

            final ShippingDocumentFragment fragment;
            RemarksSearchListener(ShippingDocumentFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                fragment.searchByRemarksQuery = query;
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 10);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Compares trimmed text, so whitespace-only edits do not trigger a reload.
                if( fragment.searchByRemarksQuery.trim().compareTo(newText.trim()) != 0 ) {
                    fragment.searchByRemarksQuery = newText;
                    fragment.searchHandler.removeCallbacksAndMessages(null);
                    fragment.searchHandler.postDelayed(startSearch, 1000);
                }
                return false;
            }
        }

    /**
     * Filters by store. Unlike the other two listeners, submitting reloads immediately instead of
     * going through the Handler, and typing waits 800 ms.
     */
    static class StoreSearchListener implements SearchView.OnQueryTextListener
        {
            private Runnable startSearch = new Runnable() {
                @Override
                public void run() {
                    // The delayed search is routed through onQueryTextSubmit, so typed and
                    // submitted store searches run the same code.
                    onQueryTextSubmit(fragment.searchByStoreQuery);
                }
            };

            final ShippingDocumentFragment fragment;

            StoreSearchListener(ShippingDocumentFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Drops any debounced search still pending, including one posted by another
                // listener, because this call performs the reload itself.
                fragment.searchHandler.removeCallbacksAndMessages(null);
                if (fragment.shipping_document_load_task != null) {
                    fragment.shipping_document_load_task.cancel(true);
                }
                fragment.adapter.clear();
                fragment.shipping_document_load_task = new ShippingDocumentLoadTask(fragment.getContext(), fragment.adapter, null, fragment);
                // The load reads searchByStoreQuery from the fragment. The query argument is never
                // stored here, so the stored value comes from the last text change.
                fragment.shipping_document_load_task.execute(fragment.DocType, fragment.searchByDocQuery, fragment.date, fragment.searchByStoreQuery, fragment.searchByRemarksQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a change in the trimmed text updates the stored query and restarts the 800
                // ms timer.
                if( fragment.searchByStoreQuery.trim().compareTo(newText.trim()) != 0 ) {
                    fragment.searchByStoreQuery = newText;
                    fragment.searchHandler.removeCallbacksAndMessages(null);
                    fragment.searchHandler.postDelayed(startSearch, 800);
                }
                return false;
            }
        }
}
