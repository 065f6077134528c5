package com.talrilix.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.fragments.dialog_fragment.ServiceTaskDetailsFragmentDialog;
import com.talrilix.fragments.dialog_fragment.ServiceTaskDetailsFragmentDialog.ServiceTaskDetailsFragmentDialogListener;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Attribute;
import com.talrilix.objects.Service;
import com.talrilix.objects.Status;
import com.talrilix.objects.Type;
import com.talrilix.tasks.ServiceAttributeLoadTask;
import com.talrilix.tasks.ServiceListLoadTask;
import com.talrilix.tasks.ServiceStatusLoadTask;
import com.talrilix.tasks.ServiceTypeLoadTask;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

/**
 * Service list screen. It loads services in pages as the user scrolls and filters them by status,
 * type, attribute, date and a debounced text search.
 */
public class ServiceListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Updateable {    // List Fragment

    private Context context;
    ServiceListAdapter adapter;
    private FloatingActionButton addService;
    private Button close;
    private MasterActivity masterActivity;
    private LinearLayout oldTitle;
    /**
     * List view
     */
    private ListView table = null;

    /**
     * Search view
     */
    private SearchView search = null;

    /**
     * The text value for sorting by 'status'
     */
    TextView sortByStatusText = null;

    /**
     * The status spinner
     */
    Spinner sortByStatus = null;

    /**
     * The text value for sorting by 'type'
     */
    TextView sortByTypeText = null;

    /**
     * The type spinner
     */
    Spinner sortByType = null;

    private TextView sortByidxnmText = null;

    private Spinner sortByidxnm = null;
    /**
     * The text value for sorting by 'attribute'
     */
    TextView sortByAttributeText = null;

    /**
     * The attribute spinner
     */
    Spinner sortByAttribute = null;

    /**
     * The text value for sorting by 'date'
     */
    TextView sortByDateService = null;


    /**
     * Add button
     */
    private Button add = null;

    /**
     * The object that allows you to load and show in a list view data
     */
    ServiceListLoadTask serviceListLoadTask = null;

    /**
     * Handler for the search actions
     */
    private Handler searchHandler = null;

    /**
     * The search string
     */
    String searchQuery = "";

    /**
     * The selected 'status' numbers sort
     */
    Long status = Long.valueOf(0);
    /**
     * The selected 'attribute' numbers sort
     */
    Long attribute = Long.valueOf(0);

    /**
     * Selected value for this filter. 0 means no filter.
     */
    private Long idxnm = Long.valueOf(0);
    /**
     * The selected 'type' numbers sort
     */
    Long type = Long.valueOf(0);

    /**
     * The selected 'date' numbers sort
     */
    String date = null;

    /**
     * Start searching runnable
     */
    private Runnable start_search = new Runnable() {
        @Override
        public void run() {

            if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
            // The list is cleared first so a new search replaces the rows instead of being
            // appended to them.
            adapter.clear();


            serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
            // The argument order is status, attribute, type, date, query. Filters at 0 mean no
            // filter on that field.
            serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
        }
    };

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_service_list, container, false);
        masterActivity = (MasterActivity) getActivity();
        oldTitle = (LinearLayout) v.findViewById(R.id.toolbar);
        oldTitle.setVisibility(View.GONE);
        addService = getOptionsFab();
        close = getCancel_btn();
        context = getContext();
        final View sv;
        int searchPlateId;

        // UI references
        sortByStatusText = (TextView) v.findViewById(R.id.status_sort_title);
        sortByStatus = (Spinner) v.findViewById(R.id.status_sort_spinner);
        sortByTypeText = (TextView) v.findViewById(R.id.type_sort_title);
        sortByType = (Spinner) v.findViewById(R.id.type_sort_spinner);
        sortByAttributeText = (TextView) v.findViewById(R.id.attribut_sort_title);
        sortByAttribute = (Spinner) v.findViewById(R.id.attribut_sort_spinner);
        sortByDateService = (TextView) v.findViewById(R.id.date_sort_title);
        search = (SearchView) v.findViewById(R.id.search_service_form);
        table = (ListView) v.findViewById(R.id.serviceList);
        add = (Button) v.findViewById(R.id.addService);

        // Remove the background of the searchView plate
        searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate",
                null, null);
        // The plate id is looked up by name. The lookup may find no view, hence the null check
        // before clearing its background.
        sv = search.findViewById(searchPlateId);
        if (null != sv) {
            // Fully transparent, which removes the plate underline and background.
            sv.setBackgroundColor(0x00000000);
        }

        // Created on the UI thread, so the posted search runs there too and may touch the adapter.
        searchHandler = new Handler();

        //Sort text view
        sortByStatusText.setOnClickListener(this);
        sortByAttributeText.setOnClickListener(this);
        sortByTypeText.setOnClickListener(this);
        sortByDateService.setOnClickListener(this);

        // Click listener
        add.setOnClickListener(this); // Add task button
        close.setOnClickListener(this); // Close button
        addService.setOnClickListener(this);

        search.setOnQueryTextListener(this);

        // Item listener
        table.setOnItemClickListener(this);


        // Only role 2 or users with the matching access can add a service

        if (!(UniRequest.role==2) && !UniRequest.access[5][2]) {
            // The plain add button is disabled here; onClick refuses the floating add button.
            add.setEnabled(false);
        }
        return v;
    }

    /**
     * Return String to use for the title
     *
     * @return The title to use
     */
    @Override
    final protected String getTitleText() {
        return getString(R.string.service_tap1_text);
    }

    /**
     * Return color to use for the title
     *
     * @return The title color to use
     */
    @Override
    final protected int getTitleColor() {
        return getResources().getColor(R.color.service_tap1_bg);
    }

    /**
     * Return color to use for the bottom line
     *
     * @return The line color to use
     */
    @Override
    final protected int getLineColor() {
        return getResources().getColor(R.color.service_tap1_line);
    }

    /**
     * Activity Created
     *
     * @param savedInstanceState The saved instance
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after createContent has built the list view it is attached
        // to.
        adapter = new ServiceListAdapter(getContext(), null,
                R.layout.layout_service_list_item);
        table.setAdapter(adapter); // Add the adapter
        table.setOnScrollListener(this); // Add the scroll event

        // Browse the services
        serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
        // The first load runs without arguments, i.e. the unfiltered list.
        serviceListLoadTask.execute();

        //Browse the status
        new ServiceStatusLoadTask(getContext(), this).execute();

        //Browse the type
        new ServiceTypeLoadTask(getContext(), this).execute();

        //Browse the attribute
        new ServiceAttributeLoadTask(getContext(), this).execute();

        sortByDateService.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Only reloads when the date text differs from the value recorded just before the
                // picker opened: from the picked date on, or all dates for the placeholder title.
                if (!s.toString().equals(date) && !s.toString().isEmpty()) {
                    date = s.toString().equals(getContext().getString(R.string.date_title)) ? null : s.toString();
                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                    adapter.clear();
                    serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                    serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                } else if (!s.toString().equals(date) && s.toString().isEmpty()) {
                    // Cleared text is replaced by the placeholder title so the label never shows
                    // empty.
                    sortByDateService.setText(getContext().getString(R.string.date_title));
                }
            }
        });
    }

    /**
     * On click event
     *
     * @param view The view that was clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Close hands navigation to the activity's back handling.
                masterActivity.onBackPressed();
                break;



            case R.id.options_fab:
                if (!(UniRequest.role==2) && !UniRequest.access[5][2]) {
                    break;
                }
                // Mode 1 with no service, paired with the new-service title.
                final ServiceTaskDetailsFragmentDialog dialog = ServiceTaskDetailsFragmentDialog.newInstance((short) 1, null, this.getString(R.string.service_dialog_new_title));
                dialog.setListener(new ServiceTaskDetailsFragmentDialogListener() {
                    //Override the onDismiss function
                    @Override
                    public void onDismiss() {
                        // Reload the data if submit
                        if (dialog.isSubmitted()) {
                            // The list is refreshed only when the dialog was submitted. Cancelling
                            // leaves it as is.
                            adapter.refresh();
                        }
                    }
                });
                dialog.show(this.getFragmentManager(), "serviceTaskDetailsFragmentDialog");

                break;

            case R.id.status_sort_title:
                // The title label opens its spinner, so tapping the text works like tapping the
                // spinner.
                sortByStatus.performClick();
                break;

            case R.id.attribut_sort_title:
                sortByAttribute.performClick();
                break;

            case R.id.type_sort_title:
                sortByType.performClick();
                break;

            case R.id.date_sort_title:
                final DialogFragment dateFragment = new DatePickerFragment(true);
                ((DatePickerFragment) dateFragment).setContainer(this.sortByDateService, (short) 1);
                // The current text is recorded before the picker can change it. The text watcher
                // compares against this value to detect a real change.
                date = sortByDateService.getText().toString().equals(getContext().getString(R.string.date_title)) ? null : sortByDateService.getText().toString();
                dateFragment.show(masterActivity.getFragmentManager(), "datePicker");
                break;
        }
    }

    /**
     * Click on an item in the list view
     *
     * @param parent   The list view
     * @param view     The clicked item view
     * @param position The position of the clicked item
     * @param id       The row ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Call the service task dialog to open it in view mode
        final ServiceTaskDetailsFragmentDialog dialog = ServiceTaskDetailsFragmentDialog.newInstance((short) 2, (Service) adapter.getItem(position), this.getString(R.string.service_dialog_open_title));
        dialog.show(this.getFragmentManager(), "serviceTaskDetailsFragmentDialog");
    }


    /**
     * When the text search is changed
     *
     * @param query The new query text
     * @return Always false
     */
    @Override
    public boolean onQueryTextChange(String query) {

        // Only a change that survives trimming restarts the search, so typing spaces does not
        // trigger a reload. The untrimmed text is what is stored and sent.
        if (searchQuery.trim().compareTo(query.trim()) != 0) {
            searchQuery = query;

            // start or re-start search callback
            searchHandler.removeCallbacks(start_search);
            // Each keystroke cancels the pending search and schedules it again. The load therefore
            // runs once, 1000 ms after the last change.
            searchHandler.postDelayed(start_search, 1000);
        }

        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    /**
     * The search query is submitted
     *
     * @param query The query
     * @return Always false
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a login or a branch, the user is sent to the login screen and this activity is
        // finished.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(getContext(), R.string.toast_need_connection_2, Toast.LENGTH_SHORT).show();
            final Intent intent = new Intent(getContext(), LoginActivity.class);
            this.getContext().startActivity(intent);
            ((Activity) getContext()).finish();
            return false;
        }
        searchQuery = query;

        // start or re-start search callback
        searchHandler.removeCallbacks(start_search);
        // A submit cancels any pending debounced search and runs almost at once.
        searchHandler.postDelayed(start_search, 10);
        return false;
    }

    /**
     * Not used
     *
     * @param view        The AbsListView of which the scroll state changed
     * @param scrollState The new scroll state
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * When scroll in the pagination is made take necessary actions
     *
     * @param view             The list view
     * @param firstVisibleItem The first visibile item when scroll is made
     * @param visibleItemCount The visible item
     * @param totalItemCount   The total item
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging triggers once the last visible row reaches the end of the list, e.g. first 10 +
        // visible 8 >= total 18. The guards allow only one load at a time and never page an empty
        // list.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && serviceListLoadTask != null && !serviceListLoadTask.isRunning() && adapter.getCount() > 0) {
            // The last loaded service is the cursor the next page continues from. Paging stops
            // once the adapter reports no more rows.
            Service serve = adapter.getlastItem();
            if (null != serve && adapter.hasMoreRows()) {
                serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                serviceListLoadTask.setLastItem(serve);
                // A page request carries the same filters as the current list, so appended rows
                // match what is already shown.
                serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
            }
        }
    }

    @Override
    public void update(final Object data) {
        // An empty or non-list result is ignored, so the spinners keep their previous entries.
        if ((data instanceof ArrayList) && ((ArrayList)data).size() > 0) {
            int i;
            // The kind of list is decided by its first element only. A list whose first element is
            // neither a Status nor a Type, including a null one, is taken as attributes.
            if (null != ((ArrayList)data).get(0) && ((ArrayList) data).get(0) instanceof Status) {

                UniRequest.statuses = (ArrayList<Status>) data;

                // The status spinner has two fixed leading entries ('select' and 'empty'). Each
                // loaded status therefore sits at index + 2, e.g. three statuses give an array of
                // 5.
                String[] tmpS = new String[UniRequest.statuses.size() + 2];
                tmpS[0] = getContext().getString(R.string.select_dropdown);
                tmpS[1] = getContext().getString(R.string.status_empty);
                for (i = 0; i < UniRequest.statuses.size(); i++) {
                    tmpS[i + 2] = UniRequest.statuses.get(i).getName();
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                        getContext(), R.layout.support_simple_spinner_dropdown_item, tmpS);
                sortByStatus.setAdapter(spinnerArrayAdapter);

                // When the selection in the spiner for status are changed
                sortByStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    /**
                     * On selected
                     *
                     * @param arg0     The parent
                     * @param arg1     The views
                     * @param position The position of the selected item
                     * @param id       The ID
                     */
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                        // Index 0 clears the filter (0), index 1 filters on an empty status (-1),
                        // and index n >= 2 maps to statuses[n - 2].
                        int sel = sortByStatus.getSelectedItemPosition();
                        if (sel == 0) {
                            // Setting the adapter makes the spinner report position 0. This early
                            // return keeps that initial selection from clearing the list and
                            // reloading it for no reason.
                            if (status.longValue() == 0L) {
                                return;
                            }
                            status = Long.valueOf(0);
                            sortByStatusText.setText(getContext().getString(R.string.status_title));
                            if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                            adapter.clear();
                            // Reload the 'searchList'

                            serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                            serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                        } else if (sel == 1) {
                            if (status.longValue() == -1L) {
                                return;
                            }
                            status = Long.valueOf(-1);
                            sortByStatusText.setText(getContext().getString(R.string.status_empty));
                            if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                            adapter.clear();
                            // Reload the 'searchList'

                            serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                            serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                        } else {
                            // Only a change of filter value clears the list and reloads it.
                            // Re-selecting the current status does nothing.
                            if (status != UniRequest.statuses.get(sel - 2).getC()) {
                                status = UniRequest.statuses.get(sel - 2).getC();
                                sortByStatusText.setText(UniRequest.statuses.get(sel - 2).getName());
                                if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                adapter.clear();
                                // Reload the 'searchList'

                                serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                                serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                            }
                        }
                    }

                    /**
                     * When the item is deselected
                     *
                     * @param arg0 The parent
                     */
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }  else {
                if (null != ((ArrayList)data).get(0) && ((ArrayList) data).get(0) instanceof Type) {
                    UniRequest.types = (ArrayList<Type>) data;
                    // Types have a single leading 'select' entry, so type n sits at spinner index
                    // n + 1.
                    String[] tmpS = new String[UniRequest.types.size() + 1];
                    tmpS[0] = getContext().getString(R.string.select_dropdown);
                    for (i = 0; i < UniRequest.types.size(); i++) {
                        tmpS[i + 1] = UniRequest.types.get(i).getName();
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                            getContext(), R.layout.support_simple_spinner_dropdown_item, tmpS);
                    sortByType.setAdapter(spinnerArrayAdapter);

                    // When the selection in the spiner for type are changed
                    sortByType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        /**
                         * On selected
                         *
                         * @param arg0     The parent
                         * @param arg1     The views
                         * @param position The position of the selected item
                         * @param id       The ID
                         */
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                            // Index 0 clears the type filter (0). Any other index maps to
                            // types[sel - 1].
                            int sel = sortByType.getSelectedItemPosition();
                            if (sel == 0) {
                                // Avoids a reload when the spinner reports its initial position 0
                                // while the filter is already cleared.
                                if (type.longValue() == 0L) {
                                    return;
                                }
                                type = Long.valueOf(0);
                                sortByTypeText.setText(getContext().getString(R.string.all_types));
                                if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                adapter.clear();
                                // Reload the 'searchList'

                                serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                                serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                            } else {
                                if (type != UniRequest.types.get(sel - 1).getC()) {
                                    type = UniRequest.types.get(sel - 1).getC();
                                    sortByTypeText.setText(UniRequest.types.get(sel - 1).getName());
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    adapter.clear();
                                    // Reload the 'searchList'

                                    serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                                    serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                                }
                            }
                        }

                        /**
                         * When the item is deselected
                         *
                         * @param arg0 The parent
                         */
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                } else {
                    UniRequest.attributes = (ArrayList<Attribute>) data;
                    // Attributes follow the same layout as types: one leading 'select' entry, then
                    // attribute n at index n + 1.
                    String[] tmpS = new String[UniRequest.attributes.size() + 1];
                    tmpS[0] = getContext().getString(R.string.select_dropdown);
                    for (i = 0; i < UniRequest.attributes.size(); i++) {
                        tmpS[i + 1] = UniRequest.attributes.get(i).getName();
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                            getContext(), R.layout.support_simple_spinner_dropdown_item, tmpS);
                    sortByAttribute.setAdapter(spinnerArrayAdapter);

                    // When the selection in the spiner for attribute are changed
                    sortByAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        /**
                         * On selected
                         *
                         * @param arg0     The parent
                         * @param arg1     The views
                         * @param position The position of the selected item
                         * @param id       The ID
                         */
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                            // Index 0 clears the attribute filter (0). Any other index maps to
                            // attributes[sel - 1], using its code rather than its position.
                            int sel = sortByAttribute.getSelectedItemPosition();
                            if (sel == 0) {
                                // Avoids a reload when the spinner reports its initial position 0
                                // while the filter is already cleared.
                                if (attribute.longValue() == 0L) {
                                    return;
                                }
                                attribute = Long.valueOf(0);
                                sortByAttributeText.setText(getContext().getString(R.string.attribute_title));
                                if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                adapter.clear();
                                // Reload the 'searchList'

                                serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                                serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                            } else {
                                if (attribute != UniRequest.attributes.get(sel - 1).getCode()) {
                                    attribute = UniRequest.attributes.get(sel - 1).getCode();
                                    sortByAttributeText.setText(UniRequest.attributes.get(sel - 1).getName());
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    adapter.clear();
                                    // Reload the 'searchList'

                                    serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                                    serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                                }
                            }
                        }

                        /**
                         * When the item is deselected
                         *
                         * @param arg0 The parent
                         */
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
        }
    }
}
