/*
 * Lets the user pick a project from a searchable list that loads in pages in the background.
 * onShow creates the handler and adapter and starts the first unfiltered load, so the search and
 * scroll callbacks depend on onShow having run. Typing is debounced through the handler: each
 * change reposts start_search, which cancels any running load, clears the adapter and reloads with
 * the query. Scrolling to the end loads the next page after the last item, and tapping a row
 * stores it and closes the dialog.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.R;
import com.talrilix.adapters.ProjectListAdapter;
import com.talrilix.objects.Project;
import com.talrilix.tasks.ProjectsLoadTask;

public class ProjectSelectDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener, android.view.View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private ListView list = null;
    private SearchView search = null;

    Context context = null;
    private Handler search_handler = null;
    private Project selected = null;
    ProjectsLoadTask project_load_task = null;
    ProjectListAdapter adapter = null;
    /**
     * Starts empty, matching the unfiltered first load in onShow.
     */
    String search_query = "";

    public ProjectSelectDialog(Context context) {
        super(context);
        this.context = context;
        this.list = (ListView) this.findViewById(R.id.list);
        this.search = (SearchView) this.findViewById(R.id.search);
        this.setTitle(this.getContext().getString(R.string.project_dialog_title));

        // remove the bottom underline of the search view
        View searchPlate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        // The id is looked up by name at run time and may not lead to a view, hence the null
        // check.
        if (searchPlate != null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);

        this.search.setOnQueryTextListener(this);

        this.list.setOnItemClickListener(this);

        this.setOnShowListener(this);
    }

    public Project getSelected() {
        return selected;
    }

    /**
     * True once a project was picked; the projects listed here are those of the accounting
     * (Hashavshevet) module.
     */
    public boolean isHashavshevetModule() {
        // Returns true only after a row was tapped; cancelling leaves it false.
        return selected != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
        // Stores the tapped adapter item and closes, after which getSelected returns it.
        selected = (Project) adapter.getItem(index);
        this.dismiss();
    }

    private Runnable start_search = new Runnable() {
        @Override
        public void run() {
            // The previous load is cancelled before clearing, so an older query's rows are not
            // added into the new result.
            if (project_load_task != null)
                project_load_task.cancel(true);
            adapter.clear();
            project_load_task = new ProjectsLoadTask(context, adapter);
            project_load_task.execute(search_query);
        }
    };

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only a change in the trimmed text starts a search; "abc" to "abc " returns early. The
        // stored query keeps the untrimmed text.
        if (search_query.trim().compareTo(newText.trim()) == 0)
            return false;
        this.search_query = newText;
        search_handler.removeCallbacks(start_search);
        // Each change drops the pending run and reposts it 1000 ms later, so a search starts only
        // after a second with no typing. search_handler is null until onShow runs.
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search_query = query;
        search_handler.removeCallbacks(start_search);
        // Submitting still goes through the handler, with a 10 ms delay, so any pending typed
        // search is replaced rather than run as well.
        search_handler.postDelayed(start_search, 10);
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        search_handler = new Handler();

        adapter = new ProjectListAdapter(context, R.layout.cell_type_4, null);
        list.setAdapter(adapter);
        // on scroll to get next page of items.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int first_visible_item, int items_count, int total_items_count) {
                // True when the last visible row reaches the end, e.g. first 20 plus 10 visible
                // against 30 total gives 30 >= 30.
                boolean load_more = (first_visible_item + items_count >= total_items_count);
                if (load_more) {
                    // Skips the load when none has started yet, one is still running, or the list
                    // is empty. An empty list would also pass the end check, since 0 + 0 >= 0.
                    if (project_load_task == null || project_load_task.isRunning() || adapter.getCount() <= 0)
                        return;
                    Project item = adapter.getlastItem();
                    if (item != null && adapter.hasMoreRows()) {
                        project_load_task = new ProjectsLoadTask(context, adapter);
                        project_load_task.setLastItem(item);
                        project_load_task.execute(search_query);
                    }
                }
            }
        });

        // The first load runs with no query argument.
        project_load_task = new ProjectsLoadTask(context, adapter);
        project_load_task.execute();
    }
}
