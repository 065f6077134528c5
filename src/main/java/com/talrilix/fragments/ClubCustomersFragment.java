/*
 * Shows a searchable, paged list of club customers filtered by a text query, a city and a group,
 * and opens an edit dialog to add or view a customer. A change to any of these filters cancels the
 * running ClubCustomersLoadTask, clears the adapter and starts a new task with all three filters.
 * Text and city edits are debounced by posting the shared start_search runnable on a Handler,
 * while a group change reloads at once. Scrolling to the end of the list starts another task from
 * the adapter's last item to append rows. Group choices arrive through update(), the Updateable
 * callback passed to GroupInCustomerWindow, which fills the group spinner.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ClubCustomerListAdapter;
import com.talrilix.dialogs.ClubCustomerUpdateDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Group;
import com.talrilix.tasks.ClubCustomersLoadTask;
import com.talrilix.tasks.GroupInCustomerWindow;
import com.talrilix.utils.UniRequest;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

public class ClubCustomersFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Updateable {

    private SearchView search=null;
    private ListView list=null;
    private Button add=null;
    private Spinner group=null, last=null;
    private EditText city=null;
    private MasterActivity master;

    ArrayList<Group> groups=null;

    Context context;

    String search_query="", city_query="";
    Group selectedGroup=null;

    protected ClubCustomerListAdapter customerAdapter=null;
    protected ClubCustomersLoadTask loadTask=null;

    protected Handler handler=null;

    private void iniControllers() {

        // The platform search plate has no public id constant, so it is looked up by resource
        // name, and the null check leaves the view unstyled if it cannot be found.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = search.findViewById(searchPlateId);

        if (searchPlateView!=null)
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.brown);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.club_customers_title);
    }

    private void initView(View view) {
        search=(SearchView)view.findViewById(R.id.club_customers_searchview);
        list=(ListView)view.findViewById(R.id.club_customers_listview);
        add=(Button)view.findViewById(R.id.add_club_customer);
        group=(Spinner)view.findViewById(R.id.club_group_spinner);
        last=(Spinner)view.findViewById(R.id.club_customers_last_spinner);
        city=(EditText)view.findViewById(R.id.club_customers_city);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {

        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.club_customers_content, container, false);
        // The scroll listener, the dialogs and start_search all read context, so it must be set
        // before any of them can run.
        context=getContext();
        this.master=(MasterActivity)getActivity();
        initView(rootView);
        iniControllers();

        // One extra slot keeps position 0 blank, and customers fill positions 1 to n. The loop
        // runs backwards, but index i goes to i+1, so the order matches lastCustomers: with two
        // customers it gives ["", name0, name1]. The selection listener is empty, so choosing a
        // name starts no load.
        String names[]=new String[UniRequest.lastCustomers.size()+1];
        names[0]="";

        for(int i=UniRequest.lastCustomers.size()-1;i>=0;i--)
            names[i+1]=UniRequest.lastCustomers.get(i).getName();

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(),R.layout.spinner_list_item,names);
        last.setAdapter(adapter);
        last.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed texts are compared so that whitespace-only edits do not restart the
                // search. A real change keeps the untrimmed text and moves start_search to 800 ms
                // later, so only the last edit in a burst fires. handler is assigned further down
                // in createContent, before the view is returned.
                if(city_query.trim().compareTo(s.toString().trim())!=0) {

                    city_query=s.toString();
                    handler.removeCallbacks(start_search);
                    handler.postDelayed(start_search,800);
                }
            }
        });

        // The adapter starts with no data and is filled only by load tasks.
        customerAdapter=new ClubCustomerListAdapter(context,R.id.catalog_items_dialog_view,null);
        list.setAdapter(customerAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when first plus visible reaches the total, e.g. 10 + 5
                // >= 15. A new page is requested only if the previous task has finished, the list
                // is not empty (so the first load is not duplicated) and the adapter reports more
                // rows. The new task resumes after the last item with the current filters, and a
                // null group code means no group filter.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem >= totalItemCount){
                    if(loadTask != null && !loadTask.isRunning() && customerAdapter.getCount() > 0){
                        ClubCustomer lastItem1 = customerAdapter.getlastItem();
                        if(lastItem1 != null && customerAdapter.hasMoreRows()){
                            loadTask = new ClubCustomersLoadTask(context,customerAdapter);
                            loadTask.setLastItem(lastItem1);
                            loadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
                        }
                    }
                }
            }
        });

        // The first load has no arguments and is stored in loadTask, so the scroll guard waits
        // until it finishes.
        loadTask=new ClubCustomersLoadTask(context,customerAdapter);
        loadTask.execute();

        handler=new Handler();
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        add.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Groups are requested once the activity exists, and their result reaches the spinner
        // through update().
        new GroupInCustomerWindow(context,this).execute();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.add_club_customer:

                // Opened with mode 2 and no customer. The list is refreshed when it closes only
                // if the dialog reports it was submitted.
                ClubCustomerUpdateDialog dialog=new ClubCustomerUpdateDialog(getContext(),R.layout.club_customer_update_dialog,(short) 2, null);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The dismiss callback receives the dialog itself, so its submitted flag
                        // can be read directly.
                        ClubCustomerUpdateDialog dlg=(ClubCustomerUpdateDialog)dialogInterface;

                        if(dlg.isSubmited())
                            customerAdapter.refresh();
                    }
                });

                dialog.show();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row position indexes the adapter directly. Mode 1 opens the dialog with this
        // customer, and with no dismiss listener the list is not refreshed afterwards.
        ClubCustomer customer=(ClubCustomer) customerAdapter.getItem(i);

        ClubCustomerUpdateDialog dialog=new ClubCustomerUpdateDialog(context,R.layout.club_customer_update_dialog,(short) 1,customer);
        dialog.show();

    }

    /**
     * Reads the fields when it runs, not when it is posted, so it searches with whatever values
     * are current once the delay expires. The running task is cancelled before the adapter is
     * cleared.
     */
    Runnable start_search=new Runnable() {
        @Override
        public void run() {

            if (loadTask != null) loadTask.cancel(true);
            customerAdapter.clear();
            loadTask = new ClubCustomersLoadTask(context, customerAdapter);
            loadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {

        // The query is stored before the session check, so it is kept even when the user is sent
        // to login.
        search_query=query;

        // An expired session sends the user to login and finishes this activity, and no search
        // is scheduled.
        if(!UniRequest.isLogged() || !UniRequest.isOnBranch()) {

            Toast.makeText(context,R.string.err_login_expired,Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(context,LoginActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
            handler.removeCallbacks(start_search);
            return false;
        }

        // A submit replaces any pending typing delay with a short 100 ms one. Returning false
        // leaves the SearchView's default handling in place.
        handler.removeCallbacks(start_search);
        handler.postDelayed(start_search,100);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // The same trimmed comparison as for the city field, but with a longer 1000 ms delay while
        // typing.
        if(search_query.trim().compareTo(newText.trim())!=0) {

            search_query=newText;
            handler.removeCallbacks(start_search);
            handler.postDelayed(start_search,1000);
        }

        return false;
    }

    @Override
    public void update(Object data) {

        // Any ArrayList is accepted, but the spinner is built only when the first element is a
        // Group. An empty list makes get(0) throw, and the empty catch swallows that along with
        // any other failure, leaving the spinner unchanged.
        if(data instanceof ArrayList) {

            try {

                ArrayList x=(ArrayList)data;

                if(x.get(0) instanceof Group) {

                    groups=(ArrayList<Group>) data;

                    // Position 0 is a blank entry, and each group shows its kod and name in
                    // brackets. With groups A and B the list is ["", "(kodA - nameA)", "(kodB -
                    // nameB)"], so position p maps to groups.get(p-1).
                    String names[] = new String[groups.size() + 1];
                    names[0] = "";

                    for(int i=0;i<groups.size();i++)
                        names[i+1]="("+groups.get(i).getKod()+" - "+groups.get(i).getName()+")";

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_list_item, names);
                    group.setAdapter(adapter);
                    group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The blank entry clears the group filter, but it reloads only if a
                            // group was active, so selecting it while no group is set does
                            // nothing.
                            if(position==0) {

                                if(selectedGroup!=null) {

                                    selectedGroup = null;
                                    if (loadTask != null) loadTask.cancel(true);
                                    customerAdapter.clear();
                                    loadTask = new ClubCustomersLoadTask(context, customerAdapter);
                                    // selectedGroup was just set to null, so the group argument
                                    // here is always null.
                                    loadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
                                }

                            }
                            else if(selectedGroup!=groups.get(position-1)) {

                                selectedGroup=groups.get(position-1);
                                if (loadTask != null) loadTask.cancel(true);
                                customerAdapter.clear();
                                loadTask = new ClubCustomersLoadTask(context, customerAdapter);
                                loadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

            } catch(Exception ex) {}
        }
    }
}
