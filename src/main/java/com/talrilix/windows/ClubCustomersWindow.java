/*
 * Shows a searchable, paged list of club customers filtered by free text, city and group. Text
 * changes in the search field or the city field are debounced through a Handler: each change
 * removes the pending start_search and reposts it two seconds later. start_search then cancels any
 * running load, clears the adapter and starts a new ClubCustomersLoadTask with the current query,
 * city and group code. Scrolling to the end appends the next page after the last loaded item. The
 * group spinner is filled later by update() when GroupInCustomerWindow delivers its list.
 */
package com.talrilix.windows;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.ClubCustomerListAdapter;
import com.talrilix.dialogs.ClubCustomerUpdateDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Group;
import com.talrilix.tasks.ClubCustomersLoadTask;
import com.talrilix.tasks.GroupInCustomerWindow;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class ClubCustomersWindow extends ComaxBaseWindow implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Updateable {

    private SearchView search = null;
    private ListView list = null;
    private Button add = null;

    private Spinner group = null;
    private Spinner last = null;
    private EditText city = null;

    /**
     * Holds the groups in the same order as the group spinner, offset by one because position 0 is
     * the blank entry.
     */
    ArrayList<Group> groups = null;

    /**
     * search_query and city_query keep the raw text, but comparisons against new input trim both
     * sides, so only a change beyond surrounding whitespace reschedules the search.
     */
    String search_query = "";
    String city_query = "";

    /**
     * Null means no group filter; the load tasks then receive null as the third argument.
     */
    Group selectedGroup = null;

    protected ClubCustomerListAdapter listAdapter = null;
    protected ClubCustomersLoadTask loadTask = null;
    protected Handler handler = null;

    /**
     * Restarts the filtered search from the beginning; the old task is cancelled so its results
     * cannot mix into the cleared adapter.
     */
    Runnable start_search = new Runnable() {
        @Override
        public void run() {

            if (loadTask != null) loadTask.cancel(true);
            listAdapter.clear();
            loadTask = new ClubCustomersLoadTask(context, listAdapter);
            loadTask.execute(search_query, city_query, selectedGroup == null ? null : selectedGroup.getCode().toString());
        }
    };

    public ClubCustomersWindow(Context context, LinearLayout parent, MainContentFragment fragment, int resourceId) {

        super(context, parent, fragment, false);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        search = (SearchView) layout.findViewById(R.id.clubcustomers_search);

        // Make the search field's plate background transparent
        int searchPlateId = search.getContext()
                .getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // The plate id is resolved from the platform's resources at runtime; if no such view is
        // found, the background is left as is.
        View searchPlate = search.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        list = (ListView) layout.findViewById(R.id.clubcustomers_list);
        // Looked up on the window itself, which at this point holds only the base frame, because
        // the inflated layout is added only further down.
        add = (Button) super.findViewById(R.id.toolbar_button_add);
        group = (Spinner) layout.findViewById(R.id.clubcustomers_spinnerGroup);
        last = (Spinner) layout.findViewById(R.id.clubcustomers_lastCustomersSpinner);
        city = (EditText) layout.findViewById(R.id.clubcustomers_city);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        super.addContent(layout);

        onCreate();
    }

    private void onCreate() {

        // The recent-customers spinner gets a blank first entry. For lastCustomers [A, B] the
        // array is ["", A, B], since index i always goes to slot i + 1 whatever the loop
        // direction.
        String[] arraySpinner = new String[UniRequest.lastCustomers.size() + 1];
        arraySpinner[0] = "";

        for (int i = UniRequest.lastCustomers.size() - 1; i >= 0; i--) {
            arraySpinner[i + 1] = UniRequest.lastCustomers.get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_row, arraySpinner);

        last.setAdapter(adapter);

        // The selection listener is empty, so choosing a recent customer does not change the list.
        last.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        city.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Example: typing "Ha" and then "Hai" within two seconds removes the first posted
                // run and posts a new one, so only one search starts, two seconds after the last
                // change.
                if (city_query.trim().compareTo(s.toString().trim()) != 0) {
                    city_query = s.toString();
                    handler.removeCallbacks(start_search);
                    handler.postDelayed(start_search, 2000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        listAdapter = new ClubCustomerListAdapter(context, R.id.catalog_items_dialog_view, null);
        list.setAdapter(listAdapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Load the next page once the end of the list is visible
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                // A page is requested only when the previous task has finished and the adapter is
                // not empty, so repeated scroll events during a load do not start overlapping
                // tasks.
                if (loadMore && loadTask != null && !loadTask.isRunning() && listAdapter.getCount() > 0) {

                    ClubCustomer lastItem = listAdapter.getlastItem();

                    // Unlike start_search, this neither clears the adapter nor cancels a task; the
                    // new task gets the last loaded item so it continues after it with the same
                    // filters.
                    if (lastItem != null && listAdapter.hasMoreRows()) {
                        loadTask = new ClubCustomersLoadTask(context, listAdapter);
                        loadTask.setLastItem(lastItem);
                        loadTask.execute(search_query, city_query, selectedGroup == null ? null : selectedGroup.getCode().toString());
                    }
                }
            }
        });

        // The first load is started with no arguments, unlike the filtered searches, which pass
        // query, city and group.
        loadTask = new ClubCustomersLoadTask(context, listAdapter);
        loadTask.execute();

        // The handler must exist before any callback posts start_search; the query listener is
        // registered only after it.
        handler = new Handler();

        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);

        // This window is passed as the Updateable that receives the group list through update().
        new GroupInCustomerWindow(context, this).execute();
    }

    private void setContentView(int resourceId) {

        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        search = (SearchView) layout.findViewById(R.id.clubcustomers_search);

        int searchPlateId = search.getContext()
                .getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        list = (ListView) layout.findViewById(R.id.clubcustomers_list);
        add = (Button) super.findViewById(R.id.toolbar_button_add);
        group = (Spinner) layout.findViewById(R.id.clubcustomers_spinnerGroup);
        last = (Spinner) layout.findViewById(R.id.clubcustomers_lastCustomersSpinner);
        city = (EditText) layout.findViewById(R.id.clubcustomers_city);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        super.addContent(layout);

        onCreate();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.toolbar_button_add:

                // Mode 2 with no customer; when the dialog closes after a submit, the adapter is
                // refreshed.
                ClubCustomerUpdateDialog dialog = new ClubCustomerUpdateDialog(getContext(), R.layout.club_customer_update_dialog, (short) 2, null);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (((ClubCustomerUpdateDialog) dialog).isSubmited()) {
                            listAdapter.refresh();
                        }
                    }
                });

                dialog.show();
                break;

            default:

        }

        // Runs for every id after the switch, so the base frame still handles its close button.
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the same dialog in mode 1 for the tapped customer; no dismiss listener is attached
        // here.
        ClubCustomerUpdateDialog dialog = new ClubCustomerUpdateDialog(context, R.layout.club_customer_update_dialog, (short) 1, (ClubCustomer) listAdapter.getItem(position));
        dialog.show();
    }

    @Override
    public boolean onQueryTextChange(String query) {

        if (search_query.trim().compareTo(query.trim()) != 0) {
            search_query = query;
            handler.removeCallbacks(start_search);
            handler.postDelayed(start_search, 2000);
        }

        // Returning false leaves the default handling to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit stores the query unconditionally and reschedules the search when logged in on a branch.
        search_query = query;

        // Without a logged-in branch session the user is sent to LoginActivity and the hosting
        // activity is finished, which requires the window's context to be an Activity. The pending
        // search is removed so it cannot run after that.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {

            Toast.makeText(context, R.string.ask_for_reconnect, Toast.LENGTH_SHORT).show();

            Intent mainActivity = new Intent(context, LoginActivity.class);
            context.startActivity(mainActivity);
            ((Activity) context).finish();
            handler.removeCallbacks(start_search);
            return false;
        }

        handler.removeCallbacks(start_search);
        handler.postDelayed(start_search, 2000);

        return false;
    }

    @Override
    public void update(Object entity) {
        // Only a non-empty list whose first element is a Group fills the spinner. An empty list
        // throws on get(0), and the catch leaves the spinner unchanged, as it does for any other
        // failure while building it.
        if (entity instanceof ArrayList<?>) {

            try {

                ArrayList<?> list = (ArrayList<?>) entity;

                if (list.get(0) instanceof Group) {
                    groups = (ArrayList<Group>) entity;

                    String[] array = new String[groups.size() + 1];
                    array[0] = "";

                    for (int i = 0; i < groups.size(); i++) {
                        // Labels are built from getKod and getName, while the search filter passes
                        // getCode.
                        array[i + 1] = "(" + groups.get(i).getKod() + " - " + groups.get(i).getName() + ")";
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                            R.layout.spinner_row, array);

                    group.setAdapter(adapter);

                    group.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            // Position 0 clears the group filter and reloads only if a group had
                            // been set. Any other position p selects groups.get(p - 1); position
                            // 3, for example, gives the third group. The != test compares
                            // references, so picking the group already selected starts no reload.
                            if (position == 0) {

                                if (selectedGroup != null) {
                                    selectedGroup = null;
                                    if (loadTask != null) loadTask.cancel(true);
                                    listAdapter.clear();
                                    loadTask = new ClubCustomersLoadTask(context, listAdapter);
                                    loadTask.execute(search_query, city_query, selectedGroup != null ? selectedGroup.getCode().toString() : null);
                                }

                            } else if (selectedGroup != groups.get(position - 1)) {
                                selectedGroup = groups.get(position - 1);
                                if (loadTask != null) loadTask.cancel(true);
                                listAdapter.clear();
                                loadTask = new ClubCustomersLoadTask(context, listAdapter);
                                loadTask.execute(search_query, city_query, selectedGroup != null ? selectedGroup.getCode().toString() : null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

            } catch (Exception exception) {

            }
        }
    }

}
