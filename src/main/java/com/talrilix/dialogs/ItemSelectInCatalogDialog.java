/*
 * Lets the user pick a product from a searchable, paged list and hands the pick to newLoadTask
 * before closing. The pick goes to the CatalogPricingFragment when one was given, and otherwise to
 * the parent CatalogPricingDialog. Query edits are debounced 1000 ms through a handler; the
 * delayed start_search keeps the same adapter and starts again from the first page. onShow creates
 * the handler and the adapter, so searching depends on the dialog having been shown.
 */
package com.talrilix.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.ItemListAdapter;
import com.talrilix.fragments.catalog.CatalogPricingFragment;
import com.talrilix.objects.Product;
import com.talrilix.tasks.ItemSelectInCatalogLoadTask;
import com.talrilix.utils.UniRequest;

public class ItemSelectInCatalogDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private ListView list = null;
    private SearchView search = null;

    Context context = null;
    private Handler search_handler = null;
    private Product selected = null;

    ItemSelectInCatalogLoadTask product_item_load_task = null;
    ItemListAdapter adapter = null;

    String search_query = "";

    /**
     * Used only when fragment is null, so at least one of the two must be non-null.
     */
    private CatalogPricingDialog parent = null;
    /**
     * Cast to CatalogPricingFragment when a product is picked, so a non-null value must be of that
     * type.
     */
    private Fragment fragment = null;

    public ItemSelectInCatalogDialog(final Context context, CatalogPricingDialog parent, Fragment fragment) {
        super(context);
        this.context = context;
        this.parent = parent;
        this.fragment = fragment;

        list = (ListView) findViewById(R.id.catalog_item_select_list);
        search = (SearchView) findViewById(R.id.item_search);
        setTitle(getContext().getString(R.string.item_select_in_catalog_title));

        View searchPlate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(0x00000000);
        }

        search.setOnQueryTextListener(this);
        list.setOnItemClickListener(this);
        setOnShowListener(this);
    }

    public Product getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        // Only the close-button id dismisses the dialog; other ids do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.dialog_select_branch_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The fragment takes priority; the parent dialog receives the pick only when no fragment
        // was given.
        selected = (Product) adapter.getItem(position);
        if(fragment != null){
            ((CatalogPricingFragment)fragment).newLoadTask(selected);
        }else {
            this.parent.newLoadTask(selected);
        }
        dismiss();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a login or a branch, the user is sent to LoginActivity and the hosting activity
        // is finished. The dialog is closed and no
        // search is scheduled.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(this.context, R.string.error_restart, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this.context, LoginActivity.class);
            this.context.startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            dismiss();
            return false;
        }
        search_query = query;
        // Removing the pending run before posting means only the last of several quick edits
        // starts a search, 1000 ms after it.
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimmed comparison, so an edit that only changes surrounding spaces does not restart the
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
        adapter = new ItemListAdapter(context, R.layout.list_entry, null);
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
                if (lastItem && product_item_load_task != null && !product_item_load_task.isRunning() && adapter.getCount() > 0) {
                    Product item = adapter.getlastItem();
                    if (item != null && adapter.hasMoreRows()) {
                        product_item_load_task = new ItemSelectInCatalogLoadTask(context, adapter);
                        product_item_load_task.setLastItem(item);
                        // The next page is fetched with the current query, so paging stays within
                        // the search results.
                        product_item_load_task.execute(search_query);
                    }
                }
            }
        });
        product_item_load_task = new ItemSelectInCatalogLoadTask(context, adapter);
        // The first load has no query and starts at the first page.
        product_item_load_task.execute();
    }

    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            // A new query waits for a running load to end, then discards loaded rows and reloads
            // from the first page.
            if (product_item_load_task != null && product_item_load_task.isRunning()) {
                // start_search posts itself again 1000 ms later and repeats until the load ends; a
                // newer edit's removeCallbacks also drops this pending retry.
                search_handler.postDelayed(start_search, 1000);
                return;
            }
            // The same adapter is reused, and with no last item set the load starts from the first
            // page.
            adapter.clear();
            product_item_load_task = new ItemSelectInCatalogLoadTask(context, adapter);
            product_item_load_task.execute(search_query);
        }
    };
}
