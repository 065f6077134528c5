/*
 * Shows a filterable, paged list of services inside a dialog. When the dialog shows, it attaches a
 * ServiceListAdapter and starts an unfiltered list load. It also starts three lookup loads, each
 * given this dialog as its Updateable, and update() turns their lists into the status, type and
 * attribute spinners. The filter fields status, type, attribute, date and searchQuery are shared
 * state: each change cancels the running list task, clears the adapter and starts a new
 * ServiceListLoadTask with all five values, while scrolling to the end starts a follow-up task
 * from the last loaded item. Tapping a row or the add button opens ServiceTaskDetailsDialog over
 * the same adapter.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Service;
import com.talrilix.objects.Status;
import com.talrilix.objects.Type;
import com.talrilix.tasks.ServiceAttributeLoadTask;
import com.talrilix.tasks.ServiceListLoadTask;
import com.talrilix.tasks.ServiceStatusLoadTask;
import com.talrilix.tasks.ServiceTypeLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

/**
 * The dialog is its own listener for show, scroll, row-click and search-query events, and its text
 * labels send their clicks to onClick.
 */
public class ServiceListDialog extends ComaxDialog implements DialogInterface.OnShowListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Updateable {
    /**
     * Labels that show the current filter choice; clicking one opens the matching spinner, and
     * sortByDateService holds either a picked date or the all-dates string.
     */
    TextView sortByStatusText = null, sortByTypeText = null, sortByAttributeText = null,
             sortByDateService = null;
    Spinner sortByStatus = null, sortByType = null, sortByAttribute = null;
    private ListView table = null;
    private SearchView search = null;

    private Spinner sortByidxnm = null;
    private TextView sortByidxnmText = null;
    private Button add = null;

    /**
     * Created only in onShow, so it is null until the dialog has been shown once.
     */
    ServiceListAdapter adapter;
    /**
     * The most recent list load; a full reload cancels it before replacing it, while paging only
     * replaces it once it has stopped running.
     */
    ServiceListLoadTask serviceListLoadTask = null;

    /**
     * Debounces typed searches by holding at most one pending start_search post.
     */
    private Handler searchHandler = null;
    /**
     * Stored untrimmed, but compared trimmed in onQueryTextChange.
     */
    String searchQuery = "";

    /**
     * Filter codes passed to the load task as strings; 0 is what the "all" entry at spinner
     * position 0 sets, and status also uses -1 for the without-status entry.
     */
    Long status = 0L;
    Long attribute = 0L;
    private Long idxnm = 0L;
    Long type = 0L;
    /**
     * A null date is sent when the label shows the all-dates text.
     */
    String date = null;

    /**
     * Supplies the activity's FragmentManager for the date picker and is handed on to each details
     * dialog.
     */
    private MainContentFragment fragment = null;

    /**
     * Looks up the views, hooks up listeners and gates the add button; the list and lookup data
     * are not loaded until onShow.
     */
    public ServiceListDialog(Context context, MainContentFragment fragment)
    {
        super(context, R.layout.service_list_dialog);
        super.setLeftTopMargins(120,54);
        this.fragment = fragment;

        sortByStatusText = (TextView) this.findViewById(R.id.sort_by_status_text);
        sortByStatus = (Spinner) this.findViewById(R.id.sort_by_status);

        sortByTypeText = (TextView) this.findViewById(R.id.sort_by_type_text);
        sortByType = (Spinner) this.findViewById(R.id.sort_by_type);

        sortByAttributeText = (TextView) this.findViewById(R.id.sort_by_attribute_text);
        sortByAttribute = (Spinner) this.findViewById(R.id.sort_by_attribute);

        sortByDateService = (TextView) this.findViewById(R.id.sort_by_date_service);

        search = (SearchView) this.findViewById(R.id.search);

        table = (ListView) this.findViewById(R.id.table);

        add = (Button) this.findViewById(R.id.add);

        // Make the search field's plate background transparent
        int id = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // getIdentifier returns 0 when no resource has that name, so the plate may not be found;
        // the null check then skips the recolouring.
        View searchPlate = search.findViewById(id);

        if (searchPlate!=null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);

        searchHandler = new Handler();

        // All three labels, the date label and the add button share the onClick below.
        sortByStatusText.setOnClickListener(this);
        sortByAttributeText.setOnClickListener(this);
        sortByTypeText.setOnClickListener(this);

        sortByDateService.setOnClickListener(this);

        add.setOnClickListener(this);

        // Loading waits for onShow, so the adapter exists only once the dialog is on screen.
        this.setOnShowListener(this);
        search.setOnQueryTextListener(this);

        table.setOnItemClickListener(this);

        // Add stays enabled only when role equals 2 or the access entry [5][2] is true.
        if (UniRequest.role != 2 && !UniRequest.access[5][2])
            add.setEnabled(false);
    }

    /**
     * Each label opens its spinner's dropdown, the date label opens a picker, and add opens an
     * empty details dialog; every click then also reaches super.onClick.
     */
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.sort_by_status_text:
                sortByStatus.performClick();
                break;

            case R.id.sort_by_attribute_text:
                sortByAttribute.performClick();
                break;

            case R.id.sort_by_type_text:
                sortByType.performClick();
                break;

            case R.id.sort_by_date_service:

                // The date label is handed to the picker as its container; the reload itself is
                // done by the label's TextWatcher from onShow, not here.
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment)newFragment).setContainer(sortByDateService, (short) 1);
                // Syncs date with the label before the picker opens: the all-dates text maps to
                // null, and any other text is kept as is.
                date = sortByDateService.getText().toString().equals(getContext().getString(R.string.all_dates)) ? null : sortByDateService.getText().toString();
                newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");

                break;

            case R.id.add:
                // Mode 1 with no service; the adapter is passed so the new dialog can work with
                // the same list.
                ServiceTaskDetailsDialog serviceTaskDetailsDialog = new ServiceTaskDetailsDialog(getContext(),(short) 1,adapter,fragment);
                serviceTaskDetailsDialog.show();
                break;
        }
        
        super.onClick(view);
    }

    /**
     * Position i indexes the adapter directly, so the tapped row's Service opens in mode 2.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ServiceTaskDetailsDialog serviceTaskDetailsDialog = new ServiceTaskDetailsDialog(getContext(),(short) 2, adapter,(Service)adapter.getItem(i),fragment);
        serviceTaskDetailsDialog.show();
    }

    /**
     * Only a change in trimmed text counts: "abc" to "abc " does nothing. Otherwise the pending
     * search is dropped and a new one is posted 1000 ms later, so typing "a", "ab", "abc" within a
     * second runs a single search for "abc".
     */
    public boolean onQueryTextChange(String query) {
        if (this.searchQuery.trim().compareTo(query.trim()) != 0) {
            this.searchQuery = query;
            searchHandler.removeCallbacks(start_search);
            searchHandler.postDelayed(start_search, 1000);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    /**
     * Without a login and a branch, the user is sent to LoginActivity and the current activity is
     * finished instead of searching.
     */
    public boolean onQueryTextSubmit(String query) {
        if (!UniRequest.isLogged()|| !UniRequest.isOnBranch()){
            Toast.makeText(getContext(),R.string.login_required,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(),LoginActivity.class);
            getContext().startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            return false;
        }

        this.searchQuery = query;
        searchHandler.removeCallbacks(start_search);
        // A submit replaces any pending typed search and runs almost at once, after 10 ms.
        searchHandler.postDelayed(start_search, 10);

        return false;
    }

    /**
     * Full reload: stops the previous load, empties the list and queries again with every current
     * filter plus searchQuery.
     */
    private Runnable start_search = new Runnable() {
        public void run() {
            if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
            adapter.clear();
            serviceListLoadTask = new ServiceListLoadTask(getContext(),adapter);
            serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
        }
    };

    /**
     * i is the first visible row, i1 the visible count and i2 the total; with i=20, i1=10 and
     * i2=30, 30 >= 30 so the last row is visible and the next page is requested.
     */
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        boolean load = i + i1 >= i2;

        if (load){
            // Requires a finished previous task and at least one row, so paging never overlaps a
            // load or starts before the first results arrive.
            if (serviceListLoadTask!=null && !serviceListLoadTask.isRunning() && adapter.getCount()>0)
            {
                Service lastServiceTask = adapter.getlastItem();

                if (lastServiceTask!=null && adapter.hasMoreRows())
                {
                    // The adapter is not cleared here; setLastItem passes the last loaded Service
                    // to the new task, which uses the same five filter values.
                    serviceListLoadTask = new ServiceListLoadTask(getContext(),adapter);
                    serviceListLoadTask.setLastItem(lastServiceTask);
                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                }
            }
        }
    }

    /**
     * Scroll state is ignored; paging depends only on the positions in onScroll.
     */
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Runs each time the dialog is shown: it builds a fresh adapter, sets up paging and starts all
     * loads.
     */
    public void onShow(DialogInterface dialogInterface) {
        adapter = new ServiceListAdapter(getContext(),null,R.id.service_list_dialog_view);
        table.setAdapter(adapter);
        table.setOnScrollListener(this);

        serviceListLoadTask = new ServiceListLoadTask(getContext(),adapter);
        // No arguments: the first load uses no filter values, unlike every later reload.
        serviceListLoadTask.execute();

        // These three tasks are given this dialog, and update() below turns each list they deliver
        // into a filter spinner.
        new ServiceStatusLoadTask(getContext(),this).execute();
        new ServiceTypeLoadTask(getContext(),this).execute();
        new ServiceAttributeLoadTask(getContext(),this).execute();

        sortByDateService.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A new, non-empty date reloads the list from that date on; the all-dates label
                // (put back when the text is cleared, entering this watcher again) reloads all.
                if (!s.toString().equals(date) && !s.toString().isEmpty()) {
                    // Maps the all-dates text back to null before reloading, so the label text and
                    // date stay in step.
                    date = s.toString().equals(getContext().getString(R.string.all_dates)) ? null : s.toString();
                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                    adapter.clear();
                    serviceListLoadTask = new ServiceListLoadTask(getContext(), adapter);
                    serviceListLoadTask.execute(status.toString(), attribute.toString(), type.toString(), date, searchQuery);
                }
                else if (!s.toString().equals(date) && s.toString().isEmpty()) {
                    // Cleared text puts the all-dates label back, which runs this watcher again
                    // and takes the first branch.
                    sortByDateService.setText(getContext().getString(R.string.all_dates));
                }
            }
        });
    }

    /**
     * Chooses the spinner by the class of the first element: Status, then Type, and any other
     * class is treated as attributes. An empty list or a non-list value changes nothing. Each list
     * is also stored in a static UniRequest field, which the listeners index by spinner position.
     */
    public void update(Object data) {
        if (data instanceof ArrayList)
        {
            ArrayList arrayList = (ArrayList) data;

            if (arrayList.size()>0)
            {
                if (arrayList.get(0) instanceof Status)
                {
                    UniRequest.statuses = arrayList;

                    // Two fixed entries come first: with 3 statuses the array holds [all, without
                    // status, s0, s1, s2], and position 4 maps to statuses.get(2).
                    String statuses[] = new String[arrayList.size()+2];
                    statuses[0] = getContext().getString(R.string.all);
                    statuses[1] = getContext().getString(R.string.without_status);

                    for (int i = 0; i < UniRequest.statuses.size(); i++)
                        statuses[i+2] = UniRequest.statuses.get(i).getName();

                    // This local adapter hides the list adapter field, which is why the listeners
                    // write ServiceListDialog.this.adapter.
                    ArrayAdapter adapter = new ArrayAdapter(getContext(),R.layout.spinner,statuses);

                    sortByStatus.setAdapter(adapter);
                    // A Spinner reports its first selection, position 0, once laid out; since
                    // status is still 0 then, the guard below keeps this from adding a reload.
                    sortByStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Same value as i, read back from the spinner.
                            int pos = sortByStatus.getSelectedItemPosition();

                            if (pos == 0)
                            {
                                if (status!=0)
                                {
                                    status = 0L;
                                    sortByStatusText.setText(getContext().getString(R.string.if_sve));
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                            else if (pos == 1) {
                                // -1 is the code sent for services without a status.
                                if (status != -1L)
                                {
                                    status = -1L;
                                    sortByStatusText.setText(getContext().getString(R.string.without_status));
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                            else
                            {
                                // Subtracts the two fixed entries to index the stored status list;
                                // the reload runs only when the code actually changes.
                                if (status!=UniRequest.statuses.get(pos-2).getC())
                                {
                                    status = UniRequest.statuses.get(pos-2).getC();
                                    sortByStatusText.setText(UniRequest.statuses.get(pos-2).getName());
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                else if (arrayList.get(0) instanceof Type)
                {
                    UniRequest.types = arrayList;

                    // Only one fixed "all" entry, so type positions map to list index pos-1.
                    String types[] = new String[arrayList.size()+1];
                    types[0] = getContext().getString(R.string.all);

                    for (int i = 0; i < UniRequest.types.size(); i++)
                        types[i+1] = UniRequest.types.get(i).getName();

                    ArrayAdapter adapter = new ArrayAdapter(getContext(),R.layout.spinner,types);

                    sortByType.setAdapter(adapter);
                    sortByType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int pos = sortByType.getSelectedItemPosition();

                            if (pos == 0)
                            {
                                if (type!=0)
                                {
                                    type = 0L;
                                    sortByTypeText.setText(getContext().getString(R.string.service_type_all));
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                            else
                            {
                                // Position 3 maps to types.get(2); as with statuses, a reload
                                // happens only when the code changes.
                                if (type!=UniRequest.types.get(pos-1).getC())
                                {
                                    type = UniRequest.types.get(pos-1).getC();
                                    sortByTypeText.setText(UniRequest.types.get(pos-1).getName());
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                else
                {
                    UniRequest.attributes = arrayList;

                    // Same one-entry layout as types, so position p maps to attributes.get(p-1).
                    String attributes[] = new String[arrayList.size()+1];
                    attributes[0] = getContext().getString(R.string.all);

                    for (int i = 0; i < UniRequest.attributes.size(); i++)
                        attributes[i+1] = UniRequest.attributes.get(i).getName();

                    ArrayAdapter adapter = new ArrayAdapter(getContext(),R.layout.spinner,attributes);

                    sortByAttribute.setAdapter(adapter);
                    sortByAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int pos = sortByAttribute.getSelectedItemPosition();

                            if (pos == 0)
                            {
                                if (attribute!=0)
                                {
                                    attribute = 0L;
                                    // The "any" text marks no attribute filter, matching code 0.
                                    sortByAttributeText.setText(getContext().getString(R.string.any));
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                            else
                            {
                                // Attributes are compared by getCode, while statuses and types use
                                // getC.
                                if (attribute!=UniRequest.attributes.get(pos-1).getCode())
                                {
                                    attribute = UniRequest.attributes.get(pos-1).getCode();
                                    sortByAttributeText.setText(UniRequest.attributes.get(pos-1).getName());
                                    if (serviceListLoadTask != null) serviceListLoadTask.cancel(true);
                                    ServiceListDialog.this.adapter.clear();
                                    serviceListLoadTask = new ServiceListLoadTask(getContext(),ServiceListDialog.this.adapter);
                                    serviceListLoadTask.execute(status.toString(),attribute.toString(),type.toString(),date,searchQuery);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            }
        }
    }
}
