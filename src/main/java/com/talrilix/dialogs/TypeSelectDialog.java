/*
 * Lets the user pick a Status from a searchable, paged list and keeps the pick in selected, which
 * the caller reads after the dialog closes. The constructor only wires views and listeners. onShow
 * creates search_handler and the adapter and starts an unfiltered load, so it must run before any
 * query or scroll callback, which use both. Text changes are debounced through search_handler into
 * start_search, which restarts the load with search_query. Scrolling to the end asks for the next
 * page, continuing after the adapter's last item. An item click or the clear button stores a
 * result and dismisses.
 */
package com.talrilix.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.StatusListAdapter;
import com.talrilix.objects.Status;
import com.talrilix.tasks.StatusLoadTask;

public class TypeSelectDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private ListView list = null;
    private SearchView search = null;
    private Button clear = null;
    Context ctx = null;
    private Handler search_handler = null;
    private Status selected = null;
    StatusLoadTask ststus_load_task = null;
    StatusListAdapter adapter = null;
    String search_query = "";

    public TypeSelectDialog(Context _context) {
        super(_context);
        ctx = _context;
        list = (ListView) findViewById(R.id.list);
        search = (SearchView) findViewById(R.id.search);
        setTitle(getContext().getString(R.string.dlg_xml_19));
        clear = (Button) findViewById(R.id.clear);
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(this);
        // The search plate is found by its framework id name through getIdentifier, and its
        // background is made transparent; if no such view is found, the step is skipped.
        View search_plate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (search_plate != null) search_plate.setBackgroundColor(Color.TRANSPARENT);
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        setOnShowListener(this);
    }   // TypeSelectDialog()

    /**
     * Holds the chosen Status after an item click, or an empty Status after clear. It stays null
     * when the dialog is closed any other way, so a caller can tell "cleared" from "nothing
     * chosen".
     */
    public Status getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        // Only the clear case sets selected; the signature_dialog_view case closes the dialog and
        // leaves selected as it was.
        switch (v.getId()) {
            case R.id.signature_dialog_view:
                dismiss();
                break;
            case R.id.clear:
                selected = new Status(null, "");
                dismiss();
                break;
        }
    }   // onClick()

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = (Status) adapter.getItem(position);
        dismiss();
    }   // onItemClick()

    @Override
    public boolean onQueryTextChange(String newText) {
        // Compares trimmed text, so going from "abc" to "abc " does not restart the search. On a
        // real change, any pending search is removed and a new one is posted 1000 ms later, so
        // fast typing runs only one search, after the last change. Returning false keeps
        // SearchView's default handling.
        if (search_query.trim().compareTo(newText.trim()) != 0) {
            search_query = newText;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);
        }
        return false;
    }   // onQueryTextChange()

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a login or branch, a message is shown, LoginActivity is started and the host is
        // finished, and no search runs. ctx must be an Activity here or the cast throws
        // ClassCastException.
        if (!com.talrilix.utils.UniRequest.isLogged() || !com.talrilix.utils.UniRequest.isOnBranch()) {
            Toast.makeText(ctx, R.string.msg_1007, Toast.LENGTH_SHORT).show();
            Intent activity = new Intent(ctx, LoginActivity.class);
            ctx.startActivity(activity);
            ((Activity) ctx).finish();
            return false;
        }
        search_query = query;
        search_handler.removeCallbacks(start_search);
        // Replaces any pending debounced search with one that runs after 10 ms, so a submit
        // searches almost at once.
        search_handler.postDelayed(start_search, 10);
        return false;
    }   // onQueryTextSubmit()

    /**
     * Shared by the debounced and submit paths. It cancels any previous task before clearing the
     * adapter, then starts a task with no last item, so the load begins from the start and is
     * filtered by search_query.
     */
    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            if (ststus_load_task != null) ststus_load_task.cancel(true);
            adapter.clear();
            ststus_load_task = new StatusLoadTask(ctx, adapter);
            ststus_load_task.execute(new String[]{search_query});
        }   // run()
    };

    @Override
    public void onShow(DialogInterface dialog) {
        search_handler = new Handler();
        adapter = new StatusListAdapter(ctx, R.layout.typeface_list_item, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }   // onScrollStateChanged()

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row reaches the end; for example, first 10 plus 8
                // visible is at least 18 total. A next page starts only if a task exists and has
                // finished, the adapter is not empty, it has a last item and it reports more rows.
                // setLastItem tells the task where to continue, and search_query keeps the same
                // filter.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (ststus_load_task != null) {
                        if (!ststus_load_task.isRunning()) {
                            if (adapter.getCount() > 0) {
                                Status last_status = adapter.getlastItem();
                                if (last_status != null) {
                                    if (adapter.hasMoreRows()) {
                                        ststus_load_task = new StatusLoadTask(ctx, adapter);
                                        ststus_load_task.setLastItem(last_status);
                                        ststus_load_task.execute(new String[]{search_query});
                                    }   // if (adapter.hasMoreRows())
                                }   // if (last_status != null)
                            }   // if (adapter.getCount() > 0)
                        }   // if (!ststus_load_task.isRunning())
                    }   // if (ststus_load_task != null)
                }   // if (firstVisibleItem + visibleItemCount >= totalItemCount)
            }   // onScroll()
        });
        // The first load passes an empty argument array, not search_query. It also gives the
        // scroll listener a non-null task to check.
        ststus_load_task = new StatusLoadTask(ctx, adapter);
        ststus_load_task.execute(new String[]{});
    }   // onShow()
}
