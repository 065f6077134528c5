/*
 * Lists club customers with a debounced text search and paging, opening a detail dialog for a
 * tapped row and an entry form from the add button. Searches go through the start_search runnable,
 * which cancels the running ClubCustomersLoadTask, clears clubCustomerAdapter and starts a new
 * task. Scrolling to the end starts a follow-up task from the last loaded row. The tapped customer
 * is also stored in the static UniRequest.club_customer.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.ClubCustomerListAdapter;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.dialogs.MarketingCustomersDetailDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.tasks.ClubCustomersLoadTask;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class MarketingCustomersWindow extends ComaxBaseWindow implements View.OnClickListener,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener
{

    private SearchView search = null;//Arama yapmak için
    private ListView list = null;//Müşteri bilgilerinin gösterileceği liste
    private Button add = null;//Müşteri datası eklemek için

    String search_query = "";
    /**
     * Never assigned in this class, so it stays empty; it is still passed with paging requests,
     * while start_search sends null for city.
     */
    String city_query = "";

    //Müşteri listesi async task
    protected ClubCustomersLoadTask clubCustomersLoadTask =null;

    //Müşteri listesi adaptörü
    protected ClubCustomerListAdapter clubCustomerAdapter =null;

    /**
     * Shared by query edits and submits, so removeCallbacks drops a pending search before a new
     * one is posted.
     */
    private Handler search_handler = null;//Müşteri arama töneti

    @SuppressWarnings("deprecation")
    public MarketingCustomersWindow(Context context, LinearLayout content,MainContentFragment fragment,int id)
    {
        super(context,content,fragment,false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(id,null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        search = (SearchView)view.findViewById(R.id.customers_search);
        // The search plate is looked up by its platform name and made transparent only when found.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if(searchPlate !=null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);



        list = (ListView)view.findViewById(R.id.customers_list);
        // Found through the window rather than the inflated view, then shown and routed to
        // onClick.
        add = (Button)findViewById(R.id.button_main_add);

        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);

        // The view is attached before onCreate, which needs the list and search fields set.
        super.addContent(view);
        onCreate();
    }

    private void onCreate()
    {
        // The adapter starts empty; the load at the end of onCreate fills the first page.
        clubCustomerAdapter = new ClubCustomerListAdapter(context,R.id.catalog_items_dialog_view,null);
        list.setAdapter(clubCustomerAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True once the last visible row reaches the end of the loaded rows, e.g. first
                // row 15 plus 5 visible against 20. Paging is skipped while a task runs, the list
                // is empty, no last row exists or the adapter reports no more rows.
                final boolean loadMore =((firstVisibleItem + visibleItemCount) >= totalItemCount);

                if (loadMore && clubCustomersLoadTask != null && !clubCustomersLoadTask.isRunning() && clubCustomerAdapter.getCount() > 0) {
                    ClubCustomer item = clubCustomerAdapter.getlastItem();

                    if(item != null && clubCustomerAdapter.hasMoreRows())
                    {
                        // Each page gets a new task primed with setLastItem; the group argument is
                        // always null here.
                        clubCustomersLoadTask = new ClubCustomersLoadTask(context,clubCustomerAdapter );
                        clubCustomersLoadTask.setLastItem(item);
                        clubCustomersLoadTask.execute(search_query,city_query,null);
                    }
                }
            }
        });


        // Created before the listeners that post to it are registered.
        search_handler = new Handler();
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        // The first load runs with no filter arguments.
        clubCustomersLoadTask = new ClubCustomersLoadTask(context,clubCustomerAdapter );
        clubCustomersLoadTask.execute();
    }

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
                // Opens the same form layout as for regular customers but with the fourth argument
                // false; a submit triggers refresh, a cancel leaves the list as it is.
                CustomerUpdateDialog addCustomerDialog = new CustomerUpdateDialog(getContext(),R.layout.customer_update_dialog_2,(short)2,false,null);

                addCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(((CustomerUpdateDialog)dialogInterface).isSubmited())
                        {
                            clubCustomerAdapter.refresh();
                        }
                    }
                });

                addCustomerDialog.show();
                break;
        }

        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // The row is stored globally before the dialog opens, and the same row is passed to the
        // dialog with the flag false.
        UniRequest.club_customer = ((ClubCustomer) clubCustomerAdapter.getItem(pos));
        MarketingCustomersDetailDialog dialog = new MarketingCustomersDetailDialog(context,R.layout.marketing_customers_detail_dialog,((ClubCustomer)clubCustomerAdapter.getItem(pos)),false );
        dialog.show();

    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only a trimmed text change reschedules; the search runs 1000 ms after the last change.
        // Returning false keeps the SearchView's default handling.
        if(search_query.trim().compareTo(s.trim())!=0)
        {
            search_query = s;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search,1000);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // Stored before the login check, so the text survives the redirect. Without a login or
        // branch, the user is sent to LoginActivity and the host activity, which context must be,
        // is finished.
        search_query = s;

        if(!UniRequest.isLogged() || !UniRequest.isOnBranch())
        {
            Toast.makeText(context ,R.string.please_log_in_first ,Toast.LENGTH_SHORT).show();
            Intent i = new Intent(context,LoginActivity.class);
            context.startActivity(i);
            ((Activity)context).finish();
            return false;
        }

        // Drops any pending delayed search and runs this one after 100 ms.
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search,100);
        return false;
    }


    /**
     * Cancels the current task, empties the list and loads again with only the search text; city
     * and group are sent as null.
     */
    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            if (clubCustomersLoadTask != null) clubCustomersLoadTask.cancel(true);
            clubCustomerAdapter.clear();
            clubCustomersLoadTask = new ClubCustomersLoadTask(context, clubCustomerAdapter);
            clubCustomersLoadTask.execute(search_query,null,null);
        }
    };
}
