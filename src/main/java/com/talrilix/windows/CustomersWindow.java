/*
 * Shows a searchable, pageable customer list with three filters (search text, city, customer
 * group) and a spinner of recently opened customers. Every filter change ends in the start_search
 * runnable or an equivalent block: it cancels the running CustomersLoadTask, clears
 * customerAdapter and starts a new task with search_query, city_query and the selected group's
 * code. Text edits are debounced through one Handler. Scrolling to the list's end starts a
 * follow-up task from the last loaded customer, and groups arrive later through update(). The
 * recent-customer history lives in the static UniRequest.lastCustomers, so it outlives this
 * window.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Group;
import com.talrilix.tasks.CustomersLoadTask;
import com.talrilix.tasks.GroupInCustomerWindow;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CustomersWindow extends ComaxBaseWindow implements View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener,Updateable
{

    private SearchView search = null;//Arama yapmak için
    private ListView list = null;//Müşteri bilgilerinin gösterileceği liste
    private Button add = null;//Müşteri datası eklemek için
    private Spinner group = null;//Müşteri gruplarının saklanacağı spinner
    Spinner last = null;//Son seçilen 5 müşterinin gösterileceği spinner
    private EditText city = null;//Şehir ismini almak için
    /**
     * Groups in the order shown in the group spinner; spinner position p maps to groups.get(p-1)
     * because position 0 is the blank "no group" entry.
     */
    ArrayList<Group> groups = null;

    /**
     * Current filters sent with every reload, so paging, text searches and group changes all query
     * with the same combination. A null selectedGroup means no group filter and is sent as a null
     * code.
     */
    String search_query = "";
    String city_query = "";
    Group selectedGroup = null;
    //Müşteri listesi adaptörü
    protected CustomerListAdapter customerAdapter=null;
    //Müşteri listesi async task
    protected CustomersLoadTask customersLoadTask=null;


    /**
     * One Handler shared by the search box and the city field, so a pending search from either is
     * replaced by the newest edit instead of both firing.
     */
    protected Handler handler = null;//Müşteri arama töneti


    @SuppressWarnings("deprecation")
    public CustomersWindow(Context context, LinearLayout content,MainContentFragment fragment,int id)
    {
        super(context,content,fragment,false);
        // Inflates the given layout, wires the views, attaches it with addContent and only then
        // calls onCreate, which needs every view field to be set.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(id,null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        search = (SearchView)view.findViewById(R.id.customers_search);

        // The search plate id is resolved by name at runtime; if no such view is found, its
        // background is left as it is.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if(searchPlate !=null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);


        list = (ListView)view.findViewById(R.id.customers_list);
        // The add button is looked up through the window itself rather than the inflated view,
        // then shown and routed to onClick.
        add = (Button)findViewById(R.id.button_main_add);
        group = (Spinner)view.findViewById(R.id.customers_group_spinner);
        last = (Spinner)view.findViewById(R.id.customers_last_spinner);
        city = (EditText)view.findViewById(R.id.customers_city);

        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        super.addContent(view);
        onCreate();
    }


    private void onCreate()
    {
        // Builds the recent-customer entries: slot 0 stays blank and entry i+1 holds
        // lastCustomers.get(i), so history [A, B, C] shows as "", A, B, C and position 2 means B.
        String[] last5customers = new String[UniRequest.lastCustomers.size()+1];
        last5customers[0] = "";

        for (int i = UniRequest.lastCustomers.size()-1; i >=0 ; i--)
            last5customers[i+1] = UniRequest.lastCustomers.get(i).getName();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),R.layout.spinner_row,last5customers);
        last.setAdapter(adapter);

        last.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Position 0 is the blank entry, so the initial selection and the reset below open
                // nothing; resetting to 0 after showing the dialog lets the same customer be
                // picked again.
                if (UniRequest.lastCustomers.size() > 0 && pos != 0)
                {
                    CustomerDetailsDialog rd = new CustomerDetailsDialog(context, R.layout.customer_details_dialog,UniRequest.lastCustomers.get(pos-1),fragment,customerAdapter,pos);
                    rd.show();
                    last.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed comparison ignores edits that only add or remove surrounding spaces;
                // any real change restarts an 800 ms wait, so quickly typing a city name causes
                // one search, 800 ms after the last key.
                if(city_query.trim().compareTo(editable.toString().trim())!=0)
                {
                    city_query = editable.toString();
                    handler.removeCallbacks(start_search);
                    handler.postDelayed(start_search,800);}
            }
        });

        // The adapter starts without data and is filled by the task started below; the same
        // adapter is also handed to each CustomerDetailsDialog together with the row position.
        customerAdapter = new CustomerListAdapter(context,R.id.catalog_items_dialog_view,null);
        list.setAdapter(customerAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True once the last visible row reaches the end, e.g. first row 10 plus 10
                // visible against 20 loaded. The guards allow one page request at a time and skip
                // paging while the list is empty or the adapter reports no more rows.
                final boolean loadMore =((firstVisibleItem + visibleItemCount) >= totalItemCount);

                if (loadMore && customersLoadTask != null && !customersLoadTask.isRunning() && customerAdapter.getCount() > 0)
                {
                    Customer item = customerAdapter.getlastItem();

                    if (item != null && customerAdapter.hasMoreRows())
                    {
                        // Each page gets a new task; setLastItem gives it the last loaded customer
                        // to continue from, with the same three filters as the current search.
                        customersLoadTask = new CustomersLoadTask(context, customerAdapter);
                        customersLoadTask.setLastItem(item);
                        customersLoadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
                    }
                }
            }
        });


        // The first load runs with no filter arguments, before any search text, city or group has
        // been set.
        customersLoadTask = new CustomersLoadTask(context,customerAdapter );
        customersLoadTask.execute();

        // Created before onCreate returns, so it exists before any user edit or query reaches the
        // listeners that post to it.
        handler = new Handler();
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        // Fetches the customer groups with this window as the Updateable; update() fills the group
        // spinner when it receives a list of Group objects.
        GroupInCustomerWindow gcw = new GroupInCustomerWindow(context,this);
        gcw.execute();
    }

    /**
     * Repeats the constructor's view setup with another layout and calls onCreate again, which
     * replaces the adapter and starts a new initial load and group fetch.
     */
    private void setContentView(int layout)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(layout,null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        search = (SearchView)view.findViewById(R.id.customers_search);

        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if(searchPlate !=null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);


        list = (ListView)view.findViewById(R.id.customers_list);
        add = (Button)findViewById(R.id.button_main_add);
        group = (Spinner)view.findViewById(R.id.customers_group_spinner);
        last = (Spinner)view.findViewById(R.id.customers_last_spinner);
        city = (EditText)view.findViewById(R.id.customers_city);


        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        super.addContent(view);
        onCreate();
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_main_add:
                // Opens the customer form with a null customer; the list is refreshed only when
                // the dialog reports a submit, so cancelling leaves it untouched.
                CustomerUpdateDialog addCustomerDialog = new CustomerUpdateDialog(getContext(),R.layout.customer_update_dialog_2,(short)2,true,null);

                addCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(((CustomerUpdateDialog)dialogInterface).isSubmited())
                        {
                            customerAdapter.refresh();
                        }
                    }
                });

                addCustomerDialog.show();
                break;
        }

        // The base window also receives every click, including the add button.
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        CustomerDetailsDialog rd = new CustomerDetailsDialog(context, R.layout.customer_details_dialog,(Customer)customerAdapter.getItem(pos),this.fragment,customerAdapter,pos);
        rd.show();

        // Keeps the history at five: when full, the oldest entry at index 0 is dropped before the
        // new one goes in, so [A, B, C, D, E] plus F leaves B to F.
        if(UniRequest.lastCustomers.size()==5)
            UniRequest.lastCustomers.remove(UniRequest.lastCustomers.get(0));

        Customer selecteddd = (Customer) customerAdapter.getItem(pos);

        // Looks for an entry with the same code as the chosen customer and calls
        // remove(selecteddd) for it; anything thrown inside the loop is absorbed by the empty
        // catch, and the customer is then appended as the newest entry.
        try {
            for (Customer c : UniRequest.lastCustomers) {
                if(c.getCode().equals(selecteddd.getCode()))
                    UniRequest.lastCustomers.remove(selecteddd);
            }
        }
        catch (Exception e){}

        UniRequest.lastCustomers.add(selecteddd);

        // Rebuilds the recent spinner the same way as onCreate: blank slot first, then the history
        // in list order.
        String[] last5customers = new String[UniRequest.lastCustomers.size()+1];
        last5customers[0] = "";

        for (int i = UniRequest.lastCustomers.size()-1; i >=0 ; i--)
            last5customers[i+1] = UniRequest.lastCustomers.get(i).getName();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),R.layout.spinner_row,last5customers);

        last.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only a change in the trimmed text reschedules; the search then runs 6000 ms after the
        // last change. Returning false keeps the SearchView's default handling.
        if(search_query.trim().compareTo(s.trim())!=0)
        {
            search_query = s;
            handler.removeCallbacks(start_search);
            handler.postDelayed(start_search,6000);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The query is stored before the login check, so it is kept even when the user is sent to
        // log in.
        search_query = s;

        // Without a login and a branch, the user is told to log in, LoginActivity is started and
        // the hosting activity finished, so context must be an Activity.
        if(!UniRequest.isLogged() || !UniRequest.isOnBranch())
        {
            Toast.makeText(context ,R.string.please_log_in_first ,Toast.LENGTH_SHORT).show();
            Intent i = new Intent(context,LoginActivity.class);
            context.startActivity(i);
            ((Activity)context).finish();
            return false;
        }

        // Replaces any pending delayed search and runs this one after 100 ms.
        handler.removeCallbacks(start_search);
        handler.postDelayed(start_search,100);
        return false;
    }


    /**
     * Shared reload step: cancels the current task, empties the list and starts a new task with
     * all three current filters.
     */
    Runnable start_search = new Runnable() {
        @Override
        public void run() {
            if (customersLoadTask != null) customersLoadTask.cancel(true);
            customerAdapter.clear();
            customersLoadTask = new CustomersLoadTask(context,customerAdapter);
            customersLoadTask.execute(search_query,city_query,selectedGroup==null?null:selectedGroup.getCode().toString());
        }
    };


    @Override
    public void update(Object data) {

        // Only a non-empty list whose first element is a Group is handled; an empty list makes
        // get(0) throw, which the empty catch absorbs, leaving the spinner as it was.
        if(data instanceof ArrayList)
            try
            {
                if(((ArrayList) data).get(0) instanceof Group)
                {
                    groups = (ArrayList<Group>)data;

                    // After a blank first slot, each entry reads "(kod - name)", so a group with
                    // kod 3 named Retail shows as "(3 - Retail)".
                    String[] items = new String[groups.size()+1];
                    items[0]="";

                    for (int i = 0; i < groups.size(); i++)
                        items[i+1]="("+groups.get(i).getKod()+" - "+groups.get(i).getName()+")";

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),R.layout.spinner_row, items);
                    group.setAdapter(adapter);

                    group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l)
                        {
                            // Position 0 clears the filter but reloads only if a group was set, so
                            // the spinner's initial selection at 0 does not start a second load.
                            if(pos==0)
                            {
                                if(selectedGroup!=null)
                                {
                                    selectedGroup = null;
                                    if(customersLoadTask!=null) customersLoadTask.cancel(true);
                                    customerAdapter.clear();
                                    customersLoadTask = new CustomersLoadTask(context,customerAdapter);
                                    customersLoadTask.execute(search_query,city_query,selectedGroup!=null?selectedGroup.getCode().toString():null);
                                }
                            }
                            else
                            {
                                // Groups are compared by reference: picking another entry reloads
                                // with that group's code, while reselecting the current one does
                                // nothing.
                                if(selectedGroup!=groups.get(pos-1))
                                {
                                    selectedGroup = groups.get(pos-1);
                                    if(customersLoadTask!=null) customersLoadTask.cancel(true);
                                    customerAdapter.clear();
                                    customersLoadTask = new CustomersLoadTask(context,customerAdapter);
                                    customersLoadTask.execute(search_query,city_query,selectedGroup!=null?selectedGroup.getCode().toString():null);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView)
                        {

                        }
                    });
                }
            }
            catch (Exception ex)
            {

            }
    }
}
