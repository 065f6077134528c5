/*
 * Shows a full-screen list of customers with a search field and a close button, and hands the
 * tapped customer back through getCustomer(). onCreateView builds the views, then
 * onActivityCreated wires the list to an adapter and starts a first load with no query. Scrolling
 * to the end asks for the page after the adapter's last row. Typing or submitting a query waits
 * one second, then restarts the load on an empty adapter. customer_load_task tracks one load at a
 * time, and each new search cancels the previous one. A Listener set through setListener is told
 * when a customer is picked, just before the dialog closes.
 */
package com.talrilix.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomersSelectInServiceLoadTask;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

public class CustomersListDialog extends DialogFragment implements View
        .OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    public static CustomersListDialog newInstance() {
        CustomersListDialog frag = new CustomersListDialog();
        return frag;
    }

    private ListView list = null;
    private SearchView search = null;
    private FloatingActionButton closeFab;
    private TextView title;
    private Handler search_handler = null;
    /**
     * Customer picked in onItemClick; it stays null if the dialog is closed with the close button.
     */
    private Customer selected = null;
    /**
     * The load tracked for the list; each page or search replaces it, and paging only starts a new
     * page once this one has stopped running.
     */
    CustomersSelectInServiceLoadTask customer_load_task = null;
    CustomerListAdapter adapter = null;
    /**
     * Last query taken from the search field; it is sent with every paged and searched load, so
     * the next page continues the same filter.
     */
    String search_query = "";
    /**
     * These three values go to the load task after the query, in the order query, serialItem,
     * phoneNumber, openDate, for both paging and search.
     */
    String phoneNumber = "";
    String openDate = "";
    String serialItem = "";
    private Listener mListener;

    public interface Listener {
        void onDismissListener();
    }
    public Customer getCustomer() {
        return selected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        search_handler = new Handler();
        // Must run after onCreateView, which assigned list. The adapter starts with no data and is
        // filled only by the load tasks.
        adapter = new CustomerListAdapter(getContext(), R.layout.base_list_item, null);
        list.setAdapter(adapter);
        // Loads the next page once the end of the list is reached
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is visible, e.g. first 10, visible 5, total 15 gives 15
                // >= 15. It is also true for an empty list (0 + 0 >= 0), which the count check
                // below filters out.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (loadMore) {
                    // This unbraced if governs the whole if/else below, so a page is only
                    // requested when a tracked load exists and has finished; this stops a second
                    // request while one is in flight.
                    if (customer_load_task != null && !customer_load_task.isRunning())
                    if (adapter.getCount() <= 0) {
                        return;
                    } else {
                    Customer customer = adapter.getlastItem();
                    // The page continues after the adapter's last customer, and hasMoreRows stops
                    // the requests once the adapter reports no further rows.
                    if (customer != null && adapter.hasMoreRows()) {
                        customer_load_task = new CustomersSelectInServiceLoadTask(getContext(),
                                adapter);
                        customer_load_task.setLastItem(customer);
                        customer_load_task.execute(search_query, serialItem, phoneNumber, openDate);
                    }
                }
                }
            }
        });
        // First load, with no query arguments, so the list shows customers before anything is
        // typed.
        customer_load_task = new CustomersSelectInServiceLoadTask(getContext(), adapter);
        customer_load_task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back press and outside taps do not close the dialog; only the close button or picking a
        // customer does.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.Animations_CustomersListDialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_base_search_list, container, false);
        list = (ListView) view.findViewById(R.id.list);
        search = (SearchView) view.findViewById(R.id.search_view);
        closeFab = (FloatingActionButton) view.findViewById(R.id.dialog_close);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(getContext().getString(R.string.customers));
        // Hide the default underline of the search field
        int searchPlateId = search.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        closeFab.setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        // The selection is stored before the listener runs, so the listener can read it through
        // getCustomer().
        selected = (Customer) adapter.getItem(position);
        if(mListener!=null){
            mListener.onDismissListener();
        }
        dismiss();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Compares trimmed text, so adding or removing only surrounding spaces neither stores the
        // new text nor restarts the search; e.g. going from "ab" to "ab " does nothing.
        if (search_query.trim().compareTo(newText.trim()) != 0) {
            search_query = newText;
            // Removing the pending run before posting a new one debounces typing: only the last
            // change, followed by one second without another change, starts a load.
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting while not logged in or not on a branch sends the user to LoginActivity and
        // finishes the host activity instead of searching.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(getContext(), R.string.must_login, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            ((Activity) getContext()).finish();
            return false;
        }
        search_query = query;
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    private Runnable start_search = new Runnable() {
        public void run() {
            // Cancelling the old load and clearing the adapter before starting the new one keeps
            // rows from the previous query out of the new results.
            if (customer_load_task != null) customer_load_task.cancel(true);
            adapter.clear();
            customer_load_task = new CustomersSelectInServiceLoadTask(getContext(), adapter);
            customer_load_task.execute(search_query,serialItem,phoneNumber,openDate);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to the whole screen each time the fragment starts.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        if (search_handler != null) {
            // Without this, a search still waiting in the handler would run after the view is gone
            // and reload an adapter that is no longer shown.
            search_handler.removeCallbacks(start_search);
        }
        super.onDestroyView();
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }
}
