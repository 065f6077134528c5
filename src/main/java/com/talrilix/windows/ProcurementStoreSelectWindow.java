/*
 * Shows a searchable, paged list of stores and stores the one the user taps in the shared order
 * parameters, then opens the procurement planning dialog. The constructor inflates the layout,
 * connects the search box and list to this object and calls onCreate. onCreate attaches the
 * adapter, adds a scroll listener that loads the next page when the bottom is reached, and starts
 * the first unfiltered load. Text changes and submits both go through one Handler to the
 * start_search runnable, which cancels the current load task, empties the adapter and loads again
 * for search_query. store_load_task holds the latest load task, and both paging and searching
 * check and replace it.
 */
package com.talrilix.windows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.StoreListAdapter;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Store;
import com.talrilix.tasks.StoresLoadTask;
import com.talrilix.utils.UniRequest;

public class ProcurementStoreSelectWindow
  extends ComaxBaseWindow
  implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
  private ListView list = null;
  private SearchView search = null;
  private Handler search_handler = null;
  /**
   * Last store the user tapped; it is set only in onItemClick.
   */
  private Store selected = null;
  private MainContentFragment fragment;
  /**
   * Latest load task. Paging starts only when this task exists and is not running, and
   * start_search cancels it before replacing it.
   */
  StoresLoadTask store_load_task = null;
  StoreListAdapter adapter = null;
  /**
   * Query passed to each search and to every later page, so paging keeps the active filter.
   */
  String search_query = "";
  
  public ProcurementStoreSelectWindow(Context context, LinearLayout layout, MainContentFragment fragment, int contentViewId)
  {
    super(context, layout,fragment,false);
    this.fragment = fragment;
    // The layout is inflated with no parent, so the MATCH_PARENT params set below decide its size
    // inside the window.
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    LinearLayout content = (LinearLayout)inflater.inflate(contentViewId, null, false);
    android.widget.LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    content.setLayoutParams(params);
    this.list = ((ListView)content.findViewById(R.id.list));
    this.search = ((SearchView)content.findViewById(R.id.search));
    // Looks up the platform's internal search plate id by name at runtime; if no view is found,
    // the transparent background is simply skipped.
    int id = this.search.getContext().getResources()
        .getIdentifier("android:id/search_plate", null, null);
    View searchPlate = search.findViewById(id);
    if (searchPlate!=null)
    {
      searchPlate.setBackgroundColor(Color.TRANSPARENT); 
    }
    this.search.setOnQueryTextListener(this);
    this.list.setOnItemClickListener(this);
    super.addContent(content);
    // onCreate needs the list found above, because it attaches the adapter and scroll listener to
    // it and starts the first load.
    onCreate();
  }
  
  private void onCreate()
  {
    this.search_handler = new Handler();
    this.adapter = new StoreListAdapter(context, R.layout.store_item, null);
    this.list.setAdapter(this.adapter);
    this.list.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // True once the last visible row reaches the end of the list; for example, first 10 plus
        // visible 5 is at least total 15.
        boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
        // Paging needs an existing, idle task and a non-empty adapter. This way repeated scroll
        // callbacks during a load start no duplicate load, and an empty list never pages.
        if ((loadMore) && (ProcurementStoreSelectWindow.this.store_load_task != null) && (!ProcurementStoreSelectWindow.this.store_load_task.isRunning()) && (ProcurementStoreSelectWindow.this.adapter.getCount() > 0))
        {
          Store lastStore = ProcurementStoreSelectWindow.this.adapter.getlastItem();
          if (lastStore != null) {
            if (ProcurementStoreSelectWindow.this.adapter.hasMoreRows())
            {
              // The new task continues after lastStore with the current query. The adapter's
              // hasMoreRows decides whether another page is requested at all.
              ProcurementStoreSelectWindow.this.store_load_task = new StoresLoadTask(ProcurementStoreSelectWindow.this.context, ProcurementStoreSelectWindow.this.adapter, null,null);
              ProcurementStoreSelectWindow.this.store_load_task.setLastItem(lastStore);
              ProcurementStoreSelectWindow.this.store_load_task.execute(new String[] { ProcurementStoreSelectWindow.this.search_query });
            }
          }
        }
      }
      
      public void onScrollStateChanged(AbsListView view, int scrollState) {}
    });
    // The first load gets no query argument, so the list starts unfiltered. It also sets
    // store_load_task, which the scroll listener needs before it will page.
    this.store_load_task = new StoresLoadTask(this.context, this.adapter, null,null);
    this.store_load_task.execute(new String[0]);
  }
  /**
   * Repeats the constructor's inflation and wiring for the given layout id, then calls onCreate
   * again, which builds a new adapter and starts a fresh load.
   */
  private void setContentView(int contentViewId)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    LinearLayout content =
        (LinearLayout)inflater.inflate(contentViewId, null, false);
    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    content.setLayoutParams(params);
    this.list = ((ListView)content.findViewById(R.id.list));
    this.search = ((SearchView)content.findViewById(R.id.search));
    int id = this.search.getContext().getResources()
        .getIdentifier("android:id/search_plate", null, null);
    View searchPlate = this.search.findViewById(id);
    if (searchPlate != null) {
      searchPlate.setBackgroundColor(Color.TRANSPARENT); 
    }
    this.search.setOnQueryTextListener(this);
    this.list.setOnItemClickListener(this);
    super.addContent(content);
    onCreate();
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.selected = ((Store)this.adapter.getItem(position));
    // UniRequest.params is shared static state. It is created on first use and then overwritten
    // field by field, so a later tap replaces the earlier store code and name.
    if (UniRequest.params == null) {
      UniRequest.params = new OrderDetailParams();
    }
    UniRequest.params.setStoreC(this.selected.getCode());
    UniRequest.params.setStoreName(this.selected.getName());
    // The window is dismissed first; the planning dialog opens only when a fragment was supplied.
    super.dismiss();
    if (this.fragment != null)
    {
      ProcurementWindowDialog dialog = new ProcurementWindowDialog(super.getContext(), R.layout.procurement_window_dialog);
      dialog.setTitle(super.getContext().getString(R.string.procurement_planning_title));
      dialog.show();
    }
  }
  
  public boolean onQueryTextChange(String newText)
  {
    // Trimmed texts are compared, so changing only the surrounding spaces does not restart the
    // search. For any other change the pending search is dropped and rescheduled, so typing "ab"
    // then "abc" within a second runs one load, for "abc". The stored query keeps the untrimmed
    // text.
    if (!this.search_query.trim().equals(newText.trim()))
    {
      this.search_query = newText;
      this.search_handler.removeCallbacks(this.start_search);
      this.search_handler.postDelayed(this.start_search, 1000L);
    }
    // Returning false leaves the SearchView's default handling in place.
    return false;
  }
  
  public boolean onQueryTextSubmit(String query)
  {
    // A submit needs both a login and a branch. Otherwise the user is sent to LoginActivity and
    // the host is finished, which requires context to be an Activity.
    if ((!UniRequest.isLogged()) || (!UniRequest.isOnBranch()))
    {
      Toast.makeText(this.context, R.string.error_login_required, Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(this.context, LoginActivity.class);
      this.context.startActivity(intent);
      ((Activity)this.context).finish();
      return false;
    }
    this.search_query = query;
    this.search_handler.removeCallbacks(this.start_search);
    // A submit reuses the same runnable after 10 ms and replaces any pending debounced search, so
    // only one load starts.
    this.search_handler.postDelayed(this.start_search, 10L);
    return false;
  }
  
  private Runnable start_search = new Runnable()
  {
    public void run()
    {
      // The previous load is cancelled and the rows are cleared before the first page for
      // search_query is requested. The new task becomes store_load_task, so paging continues from
      // it.
      if (ProcurementStoreSelectWindow.this.store_load_task != null) ProcurementStoreSelectWindow.this.store_load_task.cancel(true);
      ProcurementStoreSelectWindow.this.adapter.clear();
      ProcurementStoreSelectWindow.this.store_load_task = new StoresLoadTask(ProcurementStoreSelectWindow.this.context, ProcurementStoreSelectWindow.this.adapter, null,null);
      ProcurementStoreSelectWindow.this.store_load_task.execute(new String[] { ProcurementStoreSelectWindow.this.search_query });
    }
  };
}
