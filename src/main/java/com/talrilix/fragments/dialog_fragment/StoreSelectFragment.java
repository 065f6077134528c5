/*
 * Dialog that lists stores, lets the user search them and records the chosen one.
 * createContentView wires the views and starts a first StoresLoadTask with no query; more pages
 * load as the list is scrolled to its end. Typing restarts the load with the query after a
 * one-second pause, and submitting does so after 10 ms. Picking a row stores it in selected,
 * writes its code into UniRequest.params and notifies the listener before dismissing, while the
 * view with id store_select_fragment_view_2 sets an empty Store instead.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.UniRequest;

public class StoreSelectFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
    /**
     * Set in createContentView. getInstance returns null until a view has been created, then
     * returns the latest one until its view is destroyed.
     */
    private static StoreSelectFragment instance;
    private Button clearSelection;
    private Button close;
    Context context;
    private MainContentFragment fragment;
    private StoreSelectFragmentDismissListener mListener;
    private MasterActivity master;
    private LinearLayout oldTitle;
    private ListView list;
    private SearchView search;
    /**
     * Created in createContentView; the query callbacks post start_search on it, so they rely on
     * the view having been built first.
     */
    private Handler search_handler;
    /**
     * Null until a row is picked or the selection is cleared; clearing stores a Store built from
     * null, null and "".
     */
    private Store selected;
    /**
     * Latest load task; each new search or page replaces it, and its isRunning state gates paging.
     */
    StoresLoadTask store_load_task;
    private Runnable start_search;
    StoreListAdapter adapter;
    /**
     * Query sent with every search and page load; starts as "".
     */
    String search_query;
    
    public StoreSelectFragment() {
        this.list = null;
        this.search = null;
        this.search_handler = null;
        this.selected = null;
        this.store_load_task = null;
        this.adapter = null;
        this.search_query = "";
        this.mListener = null;
        // Runs after the search delay: stops the previous load, empties the adapter and starts a
        // load for the current search_query. It reads adapter and context, so it must only run
        // after createContentView has set them.
        this.start_search = new Runnable() {
            @Override
            public void run() {
                if (StoreSelectFragment.this.store_load_task != null) {
                    StoreSelectFragment.this.store_load_task.cancel(false);
                }
                StoreSelectFragment.this.adapter.clear();
                StoreSelectFragment.this.store_load_task = new StoresLoadTask(StoreSelectFragment.this.context, StoreSelectFragment.this.adapter, null, null);
                StoreSelectFragment.this.store_load_task.execute(new String[] { StoreSelectFragment.this.search_query });
            }
        };
    }
    
    public static StoreSelectFragment getInstance() {
        return StoreSelectFragment.instance;
    }
    
    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so a newer dialog that
        // registered itself keeps its entry.
        if (StoreSelectFragment.instance == this) {
            StoreSelectFragment.instance = null;
        }
        super.onDestroyView();
    }
    
    @Override
    protected final View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        final View view = layoutInflater.inflate(R.layout.store_select_fragment, viewGroup, false);
        StoreSelectFragment.instance = this;
        this.context = this.getContext();
        // Buttons supplied by the base dialog; both clicks are routed to onClick below.
        this.clearSelection = this.getClearSelection_btn();
        this.close = this.getCancel_btn();
        this.oldTitle = (LinearLayout)view.findViewById(R.id.old_title_2);
        this.list = (ListView)view.findViewById(R.id.list_view_2);
        this.search = (SearchView)view.findViewById(R.id.search_2);
        this.oldTitle.setVisibility(View.GONE);
        // clear the background of the search field's internal plate
        final int identifier = this.search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        final View searchPlate = this.search.findViewById(identifier);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        this.search.setOnQueryTextListener(this);
        this.list.setOnItemClickListener(this);
        this.clearSelection.setOnClickListener(this);
        this.close.setOnClickListener(this);
        this.search_handler = new Handler();
        // The adapter must exist before any load, because every StoresLoadTask writes its rows
        // into it.
        this.list.setAdapter(this.adapter = new StoreListAdapter(this.context, R.layout.customer_group_list_adapter, null));
        this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Example: rows 40 to 49 visible out of 50 gives visibleEnd 50, which meets
                // totalItemCount, so a next page may load.
                final int visibleEnd = firstVisibleItem + visibleItemCount;
                // load the next page once the end of the list is reached
                if (visibleEnd >= totalItemCount && StoreSelectFragment.this.store_load_task != null && !StoreSelectFragment.this.store_load_task.isRunning() && StoreSelectFragment.this.adapter.getCount() > 0) {
                    final Store lastItem = StoreSelectFragment.this.adapter.getlastItem();
                    // Paging stops once the adapter has no last item or reports no more rows.
                    if (lastItem != null && StoreSelectFragment.this.adapter.hasMoreRows()) {
                        StoreSelectFragment.this.store_load_task = new StoresLoadTask(StoreSelectFragment.this.context, StoreSelectFragment.this.adapter, null, null);
                        StoreSelectFragment.this.store_load_task.setLastItem(lastItem);
                        StoreSelectFragment.this.store_load_task.execute(new String[] { StoreSelectFragment.this.search_query });
                    }
                }
            }
            
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
            }
        });
        (this.store_load_task = new StoresLoadTask(this.context, this.adapter, null, null)).execute(new String[0]);
        return view;
    }
    
    @Override
    protected final String getDialogTitle() {
        return this.getString(R.string.select_store_title);
    }
    
    public Store getSelected() {
        return this.selected;
    }
    
    @Override
    public void onClick(final View view) {
        // Clicks on any other id are ignored.
        final int id = view.getId();
        if (id != R.id.store_select_fragment_view) {
            if (id == R.id.store_select_fragment_view_2) {
                // Clearing yields a non-null empty Store, so getSelected is never null afterwards;
                // this path neither notifies mListener nor changes UniRequest.params.
                this.selected = new Store(null, null, "");
                this.dismiss();
            }
        }
        else {
            this.dismiss();
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE; with setCancelable(false), back presses and
        // outside touches don't close it, so it ends only by a click or a row pick.
        this.setStyle(1, 0);
        this.setCancelable(false);
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The adapter must hold Store rows, since getItem is cast to Store.
        this.selected = (Store)this.adapter.getItem(position);
        // UniRequest.params is shared static state, created on demand so the store code can always
        // be written.
        if (UniRequest.params == null) {
            UniRequest.params = new OrderDetailParams();
        }
        UniRequest.params.setStoreC(this.selected.getCode());
        // The listener runs before dismiss, while the dialog is still showing.
        if (this.mListener != null) {
            this.mListener.onDismiss();
        }
        this.dismiss();
    }
    
    @Override
    public boolean onQueryTextChange(final String search_query) {
        // Only a change after trimming reschedules, e.g. "abc" followed by "abc " does nothing.
        // Each new change resets the 1000 ms timer, so a load starts one second after typing
        // stops.
        if (this.search_query.trim().compareTo(search_query.trim()) != 0) {
            this.search_query = search_query;
            this.search_handler.removeCallbacks(this.start_search);
            this.search_handler.postDelayed(this.start_search, 1000L);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
    
    @Override
    public boolean onQueryTextSubmit(final String search_query) {
        // Redirecting to login needs context to be an Activity. No search is scheduled
        // afterwards.
        if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
            Toast.makeText(this.context, R.string.please_log_in_first, Toast.LENGTH_SHORT).show();
            final Intent intent = new Intent(this.context, LoginActivity.class);
            this.context.startActivity(intent);
            ((Activity)this.context).finish();
            return false;
        }
        // A submitted query replaces any pending delayed search and runs after 10 ms, even when
        // the text is unchanged.
        this.search_query = search_query;
        this.search_handler.removeCallbacks(this.start_search);
        this.search_handler.postDelayed(this.start_search, 10L);
        return false;
    }
    
    public void setListener(final StoreSelectFragmentDismissListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Called from onItemClick just before dismissing; the two button clicks don't call it.
     */
    public interface StoreSelectFragmentDismissListener
    {
        void onDismiss();
    }
}
