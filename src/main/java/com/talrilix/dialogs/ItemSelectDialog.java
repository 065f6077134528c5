/*
 * Lets the user choose one catalog item from a searchable, paged list. Clicking a row stores it
 * and dismisses the dialog, and the caller reads the pick with getSelected. Query edits are
 * debounced through a handler that posts start_search 1000 ms after the last change. start_search
 * swaps in a fresh adapter and loads the first page for the query. onShow creates the handler and
 * the adapter, so the search callbacks depend on the dialog having been shown.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talrilix.adapters.ItemsListAdapter;
import com.talrilix.objects.CatalogItem;
import com.talrilix.tasks.ItemsLoadTask;
import com.talrilix.utils.UniRequest;

public class ItemSelectDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private LinearLayout dismiss = null;
    private ListView list = null;
    private SearchView search = null;
    private TextView title = null;

    /**
     * Kept for the load tasks, the adapters and the login redirect.
     */
    Context context = null;
    private Handler search_handler = null;
    /**
     * Stays null if the dialog is closed by the close button or by cancelling.
     */
    private CatalogItem selected = null;

    ItemsLoadTask items_load_task = null;
    ItemsListAdapter adapter = null;

    /**
     * The last query text, kept untrimmed; every later load, including the next pages, is run with
     * it.
     */
    String search_query = "";

    public ItemSelectDialog(final Context context) {
        super(context);
        this.context = context;

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        setContentView(R.layout.dialog_item_select);
        // A cancellable dialog can be closed with the back key, which leaves the selection null.
        setCancelable(true);
        // The keyboard starts hidden, and the window pans instead of resizing when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dismiss = (LinearLayout) findViewById(R.id.dialog_select_branch_close);
        list = (ListView) findViewById(R.id.catalog_item_select_list);
        search = (SearchView) findViewById(R.id.item_search);
        title = (TextView) findViewById(R.id.dialog_select_title);

        title.setText(getContext().getString(R.string.item_select_title));

        View searchPlate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(0x00000000);
        }

        dismiss.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        setOnShowListener(this);
    }

    public CatalogItem getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_select_branch_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the current adapter, which is replaced after each search.
        selected = (CatalogItem) adapter.getItem(position);
        dismiss();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a login or a branch, the user is sent to LoginActivity and the hosting activity
        // is finished. No search is
        // scheduled then.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(this.context, R.string.error_restart, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this.context, LoginActivity.class);
            this.context.startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            return false;
        }
        // A submitted query goes through the same 1000 ms debounce as typed text instead of
        // running at once.
        search_query = query;
        // Removing the pending run before posting means only the last of several quick edits
        // starts a search, 1000 ms after it.
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimmed comparison, so "abc" followed by "abc " is ignored and does not restart the
        // search.
        if (search_query.trim().compareTo(newText.trim()) == 0)
            return false;
        search_query = newText;
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Created here, so the debounce callbacks run on the thread that shows the dialog.
        search_handler = new Handler();
        adapter = new ItemsListAdapter(context, R.layout.list_entry, null);
        list.setAdapter(adapter);
        // Load the next page when the list is scrolled to its end
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The visible rows reach the end of the list; an empty list also passes this test,
                // hence the count check.
                boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastItem && items_load_task != null && !items_load_task.isRunning() && adapter.getCount() > 0) {
                    CatalogItem item = adapter.getlastItem();
                    if (item != null && adapter.hasMoreRows()) {
                        items_load_task = new ItemsLoadTask(context, adapter);
                        items_load_task.setLastItem(item);
                        // The next page is fetched with the current query, so paging stays within
                        // the search results.
                        items_load_task.execute(search_query);
                    }
                }
            }
        });
        items_load_task = new ItemsLoadTask(context, adapter);
        // The first load has no query and starts at the first page.
        items_load_task.execute();
    }

    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            // The old adapter is emptied before the new one replaces it.
            adapter.clear();
            // A fresh adapter leaves any still-running earlier task writing to a detached one.
            adapter = new ItemsListAdapter(context, R.layout.list_entry, null);
            list.setAdapter(adapter);
            items_load_task = new ItemsLoadTask(context, adapter);
            // No last item is set, so the new query loads from the first page.
            items_load_task.execute(search_query);
        }
    };
}
