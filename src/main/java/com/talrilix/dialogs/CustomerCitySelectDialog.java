/*
 * Shows a near full-height dialog for searching and picking a city from a list that pages in from
 * background load tasks. Showing the dialog creates the handler and adapter and starts an
 * unfiltered first load. Typing in the search box waits one second before replacing the list with
 * a new filtered load. Scrolling to the end starts a task for the next page. Tapping a row stores
 * that city in getSelected() and closes the dialog.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerCityListAdapter;
import com.talrilix.objects.City;
import com.talrilix.tasks.CustomerCityLoadTask;
import com.talrilix.utils.UniRequest;

public class CustomerCitySelectDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
    private LinearLayout dismiss = null;
    private ListView list = null;
    private SearchView search = null;
    private TextView title = null;

    Context context = null;
    private Handler search_handler = null;
    /**
     * Stays null unless a row is tapped, so a caller reading getSelected() after the dismiss view
     * or a cancel gets null.
     */
    private City selected = null;
    CustomerCityLoadTask city_load_task = null;
    CustomerCityListAdapter adapter = null;
    String search_query = "";

    /**
     * Posted with a one-second delay so that only the last query in a burst of typing runs; it
     * cancels any earlier task and clears the adapter so old results do not mix with new ones.
     */
    private Runnable start_search = new Runnable()
    {
      @Override
      public void run()
      {
        if (city_load_task != null)
        {
            city_load_task.cancel(true);
        }
        adapter.clear();

        city_load_task = new CustomerCityLoadTask(context, adapter);
        city_load_task.execute(search_query);
      }
    };

    public CustomerCitySelectDialog(Context _context)
    {
        super(_context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        context = _context;

        getWindow().getAttributes().windowAnimations = R.style.CommonDialogAnim;

        setContentView(R.layout.select_dialog);

        WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        Point size = new Point();
        d.getSize(size);
        int height = size.y;

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.x = 0;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Sets the window height to the display height minus 100 pixels, e.g. 1280 becomes 1180.
        params.height = height - 100;

        this.setCancelable(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dismiss = (LinearLayout) findViewById(R.id.dismiss);
        list = (ListView) findViewById(R.id.listView);
        search = (SearchView) findViewById(R.id.search);
        title = (TextView) findViewById(R.id.title);

        // Finds the framework search plate by resource name and makes its background transparent
        // only when it exists.
        int plateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(plateId);
        if (searchPlate != null)
        {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        dismiss.setOnClickListener(this);

        search.setOnQueryTextListener(this);

        list.setOnItemClickListener(this);
        this.setOnShowListener(this);

        title.setText(this.getContext().getString(R.string.city_select_title));
    }

    public City getSelected()
    {
        return selected;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dismiss:
                this.dismiss();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        selected = (City) adapter.getItem(position);
        this.dismiss();
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Trimmed text is compared, so whitespace-only edits start no search, though the untrimmed
        // text is what is stored and sent to the task.
        if(search_query.trim().compareTo(newText.trim())!=0){

            search_query=newText;

            // Each real change restarts the one-second wait, so typing "r", "o", "m" quickly runs
            // a single search for "rom".
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {

        // Without a login or a selected branch, this shows a message, opens LoginActivity and
        // finishes the current activity, and it returns before any search is scheduled.
        if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
            Toast.makeText(this.context, R.string.msg_require_account_select, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            return false;
        }

        search_query= query;

        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);

        return false;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {

        // Created only when the dialog is shown, so the query callbacks depend on onShow having
        // run.
        search_handler = new Handler();

        adapter = new CustomerCityListAdapter(context, R.layout.select_dialog_item, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True once the last visible row reaches the adapter's end, e.g. first 5, 10
                // visible and 15 total gives 15 >= 15.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;


                // Paging needs an existing task that is not running and a non-empty list, so an
                // empty list or a load still in progress never starts another page.
                if (loadMore && city_load_task!=null && !city_load_task.isRunning() && adapter.getCount() > 0)
                {


                    City lastItem = adapter.getlastItem();

                    if (lastItem != null && adapter.hasMoreRows())
                    {
                        city_load_task = new CustomerCityLoadTask(context, adapter);
                        // The new task receives the last loaded city and the current query, so the
                        // next page continues the same filtered list.
                        city_load_task.setLastItem(lastItem);
                        city_load_task.execute(search_query);
                    }

                }


            }
        });

        // The initial load runs without a query argument.
        city_load_task = new CustomerCityLoadTask(context, adapter);
        city_load_task.execute();
    }


}
