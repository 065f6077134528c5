/*
 * Lets the user pick a card company from a searchable list that loads page by page. The
 * constructor wires views and listeners, while onShow creates the search handler, the adapter, the
 * scroll listener and the first load, so the search callbacks depend on the dialog having been
 * shown. Query changes and submits store the query and, after a 1000 ms delay, start_search
 * replaces any running load with a fresh one; reaching the list end continues from the last loaded
 * company. A tapped row is kept for getSelected and closes the dialog.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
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
import com.talrilix.adapters.CardCompaniesListAdapter;
import com.talrilix.objects.CardCompany;
import com.talrilix.tasks.CardCompaniesLoadTask;
import com.talrilix.utils.UniRequest;

public class CardCompanySelectDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    private LinearLayout dismiss = null;
    private ListView list = null;
    private SearchView search = null;
    private TextView title = null;
    Context context = null;
    private Handler search_handler = null;
    private CardCompany selected = null;

    CardCompaniesLoadTask companies_load_task = null;
    CardCompaniesListAdapter adapter = null;
    String search_query = "";

    public CardCompanySelectDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.context = context;
        getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;
        setContentView(R.layout.simple_select_dialog);
        setCancelable(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dismiss = (LinearLayout)findViewById(R.id.simple_select_dialog_dismiss);
        list = (ListView)findViewById(R.id.simple_select_dialog_list);
        search = (SearchView)findViewById(R.id.simple_select_dialog_search);
        title = (TextView)findViewById(R.id.simple_select_dialog_title);
        title.setText(getContext().getString(R.string.card_company));

        // Remove the background of the search field's plate
        int idId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(idId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        dismiss.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);

        this.setOnShowListener(this);
    }

    public CardCompany getSelected(){return selected;}

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Closing through the dismiss area leaves selected null, which tells the caller
            // nothing was chosen.
            case R.id.simple_select_dialog_dismiss: dismiss(); break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selected = (CardCompany) adapter.getItem(i);
        dismiss();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Compares trimmed text so changes only in surrounding spaces are ignored: with "visa"
        // stored, "visa " neither updates search_query nor reschedules, while "vis" does both.
        if (search_query.trim().compareTo(query.trim()) != 0) {
            search_query  = query;
            // Removing the pending run before reposting makes the search start 1000 ms after the
            // last qualifying keystroke rather than once per keystroke.
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a login or a branch, this opens LoginActivity and finishes the current
        // activity.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            return false;
        }

        // Unlike a text change, a submit skips the trimmed comparison, so resubmitting the same
        // query still reruns the search.
        search_query  = query;
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            // The old task is asked to stop and the adapter emptied, so the new query starts from
            // an empty list.
            if (companies_load_task != null) {
                companies_load_task.cancel(true);
            }
            adapter.clear();
            companies_load_task = new CardCompaniesLoadTask(CardCompanySelectDialog.this.context, adapter);
            companies_load_task.execute(search_query);
        }
    };

    @Override
    public void onShow(DialogInterface dialogInterface) {
        search_handler = new Handler();
        adapter = new CardCompaniesListAdapter(context, R.layout.customer_list_item, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Parameters are first visible index, visible count and total count: with 12 rows
                // loaded, first 5 and 7 visible, 5 + 7 >= 12 so the end is reached.
                boolean need_to_load = i + i1 >= i2;
                // Requires an earlier task that has stopped running and a non-empty list, so the
                // scroll path does not start a page while another load runs or when nothing was
                // found.
                if (need_to_load && companies_load_task != null && !companies_load_task.isRunning() && adapter.getCount() > 0) {
                    CardCompany last = adapter.getlastItem();
                    if (last != null && adapter.hasMoreRows()){
                        companies_load_task = new CardCompaniesLoadTask(CardCompanySelectDialog.this.context, adapter);
                        // The last loaded company marks where the next page continues, and passing
                        // search_query keeps the page within the same filter.
                        companies_load_task.setLastItem(last);
                        companies_load_task.execute(search_query);
                    }
                }
            }
        });
        companies_load_task = new CardCompaniesLoadTask(context, adapter);
        // The first load runs without a query argument; later loads pass search_query.
        companies_load_task.execute();
    }
}
