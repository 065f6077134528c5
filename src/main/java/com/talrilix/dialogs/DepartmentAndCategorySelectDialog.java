/*
 * Lets the user pick a department, then a group inside it, then a subgroup inside that group, from
 * three lists filled by load tasks, and reports the choice to a fragment or an
 * OnSetCategoryListener. Showing the dialog loads departments. Tapping a department cancels the
 * group and subgroup loads, clears both lists and loads its groups, and tapping a group does the
 * same for subgroups. Tapping a subgroup reports all three choices to parent and closes. The
 * department and group lists load more rows when scrolled to the end, and their search fields
 * restart the load one second after the last change.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.adapters.GroupListAdapter;
import com.talrilix.adapters.SubGroupListAdapter;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.fragments.catalog.CatalogItemBalanceFragment;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.DepartmentLoadTask;
import com.talrilix.tasks.GroupLoadTask;
import com.talrilix.tasks.SubGroupLoadTask;
import com.talrilix.utils.UniRequest;

public class DepartmentAndCategorySelectDialog extends Dialog implements DialogInterface
        .OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

    private ListView department_list = null;
    private SearchView department_search = null;

    private ListView group_list = null;
    private SearchView group_search = null;

    private LinearLayout dismiss = null;
    private Button submit = null;

    private ListView sub_group_list = null;

    /**
     * Each list has its own handler, so a pending department search and a pending group search are
     * rescheduled independently.
     */
    Handler department_search_handler = null;
    Handler group_search_handler = null;
    /**
     * The current choice. A department click resets all three, a group click replaces only the
     * group, and every report sends these three fields as they stand.
     */
    Department selected_department = null;
    Group selected_group = null;
    SubGroup selected_sub_group = null;

    /**
     * One tracked load per list; a new search or page replaces it, and paging only starts once it
     * has stopped running.
     */
    DepartmentLoadTask department_load_task = null;
    GroupLoadTask group_load_task = null;
    SubGroupLoadTask sub_group_load_task = null;

    DepartmentListAdapter department_adapter = null;
    GroupListAdapter group_adapter = null;
    SubGroupListAdapter sub_group_adapter = null;

    String department_search_query = "";
    String group_search_query = "";
    /**
     * No search field here writes this query, so every subgroup load sends it unchanged.
     */
    String sub_group_search_query = "";

    /**
     * parent receives every subgroup tap, and button results only when fragment is null.
     */
    private OnSetCategoryListener parent = null;
    private Fragment fragment = null;

    public DepartmentAndCategorySelectDialog(Context context, OnSetCategoryListener parent, Fragment
            fragment) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.parent = parent;
        this.fragment = fragment;

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().getAttributes().windowAnimations = R.style.Animations_Custom;

        // The content must be set before the findViewById calls below, which look up views inside
        // this layout.
        setContentView(R.layout.dialog_select_department_group_subgroup);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is the display size in pixels minus 100 in width and 50 in height, e.g. a
        // 1080 x 1920 display gives 980 x 1870.
        lp.width = width - 100;
        lp.height = height - 50;
        this.getWindow().setAttributes(lp);

        // Back press and outside taps close the dialog without reporting any choice, unlike the
        // close button, which reports nulls.
        this.setCancelable(true);

        dismiss = (LinearLayout) findViewById(R.id.dismiss);

        department_list = (ListView) findViewById(R.id.department_list);
        department_search = (SearchView) findViewById(R.id.department_search);

        group_list = (ListView) findViewById(R.id.group_list);

        sub_group_list = (ListView) findViewById(R.id.sub_group_list);

        group_search = (SearchView) findViewById(R.id.group_search);
        submit = (Button) findViewById(R.id.bt_save_Department_Group);

        // Hide the default underline of both search fields
        int searchPlateId_Department = department_search.getContext()
                .getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = department_search.findViewById(searchPlateId_Department);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        int searchPlateId_Group = group_search.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate2 = group_search.findViewById(searchPlateId_Group);
        if (searchPlate2 != null) {
            searchPlate2.setBackgroundColor(Color.TRANSPARENT);
        }

        dismiss.setOnClickListener(this);
        submit.setOnClickListener(this);

        // onShow starts the first department load.
        this.setOnShowListener(this);
        this.setOnDismissListener(this);

        this.department_search_handler = new Handler();
        this.group_search_handler = new Handler();

        // All three adapters start without data and are filled only by their load tasks.
        this.department_adapter = new DepartmentListAdapter(getContext(),
                R.layout.base_list_item, null);
        this.department_list.setAdapter(department_adapter);

        this.group_adapter = new GroupListAdapter(getContext(), R.layout.base_list_item, null);
        this.group_list.setAdapter(group_adapter);

        this.sub_group_adapter = new SubGroupListAdapter(getContext(), R.layout.base_list_item,
                null);
        this.sub_group_list.setAdapter(sub_group_adapter);

        department_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> arg0, View
                                                           arg1, int arg2, long arg3) {
                                                       Log.i("arg2",String.valueOf(arg2));
                                                       Log.i("INTO:  SETOnITEMcLICK",
                                                               "group_search_query");
                                                       Log.i("arg1",arg1.toString());
                                                       // Picking a department resets the group and subgroup
                                                       // choices and empties both lists. Rows from the
                                                       // previous department are then never mixed with the
                                                       // new ones, and their loads still running are
                                                       // cancelled so they add none.
                                                       if (group_load_task != null) group_load_task.cancel(true);
                                                       if (sub_group_load_task != null) sub_group_load_task.cancel(true);
                                                       selected_department = null;
                                                       selected_group = null;
                                                       selected_sub_group = null;
                                                       group_adapter.clear();
                                                       sub_group_adapter.clear();
                                                       // Read after the group and subgroup lists are
                                                       // cleared; arg2 indexes the department adapter,
                                                       // which that clearing leaves untouched.
                                                       selected_department = (Department)
                                                               department_adapter.getItem
                                                                       (arg2);
                                                       group_load_task = new GroupLoadTask
                                                               (getContext(), group_adapter);
                                                       // Groups load with the group query typed so far and
                                                       // the department's code, so a group query entered
                                                       // before any department was picked is applied here.
                                                       group_load_task.execute(group_search_query, selected_department.getCode());
                                                       department_adapter.setPressPos(arg2);

                                                   }
                                               }
        );

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> arg0, View
                                                      arg1, int arg2, long arg3) {

                                                  // Choosing another group only resets the subgroups,
                                                  // cancelling their running load. The department
                                                  // choice is kept.
                                                  if (sub_group_load_task != null) sub_group_load_task.cancel(true);
                                                  sub_group_adapter.clear();
                                                  selected_group = (Group) group_adapter.getItem
                                                          (arg2);
                                                  sub_group_load_task = new SubGroupLoadTask
                                                          (getContext(), sub_group_adapter);
                                                  // Subgroups load with the subgroup query, the
                                                  // department code and the group code as a string. A
                                                  // department is always set at this point, because
                                                  // the group list is only filled after a department
                                                  // has been tapped.
                                                  sub_group_load_task.execute(sub_group_search_query, selected_department.getCode(), selected_group.getCode().toString());
                                                  group_adapter.setPressPos(arg2);
                                              }
                                          }
        );

        sub_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> arg0, View
                                                          arg1, int arg2, long arg3) {
                                                      selected_sub_group = (SubGroup)
                                                              sub_group_adapter.getItem(arg2);
                                                      // A subgroup tap always reports to parent, even when
                                                      // a fragment was given, and completes the choice in
                                                      // one step.
                                                      parent.setCategory(selected_department, selected_group, selected_sub_group);
                                                      dismiss();
                                                  }
                                              }
        );


        // Load the next page of departments at the end of the list
        department_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is visible, e.g. first 20, visible 8, total 28. An empty
                // list also passes (0 + 0 >= 0), hence the count check.
                boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
                if (loadMore) {
                    // Paging waits until the tracked load has finished, so scrolling at the end
                    // does not start parallel requests.
                    if (department_load_task != null && !department_load_task.isRunning()) {
                        if (department_adapter.getCount() <= 0) {
                            return;
                        }
                        // The next page starts after the adapter's last department and keeps the
                        // current search query.
                        Department department = (Department) department_adapter.getlastItem();
                        if (department != null && department_adapter.hasMoreRows()) {
                            department_load_task = new DepartmentLoadTask(getContext(),
                                    department_adapter);
                            department_load_task.setLastItem(department);
                            department_load_task.execute(department_search_query);
                        }
                    }
                }
            }
        });

        // Load the next page of groups at the end of the list
        group_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
                if (loadMore) {
                    if (group_load_task != null && !group_load_task.isRunning()) {
                        // Without a selected department there is no code to page within, so group
                        // paging stops here.
                        if (selected_department == null || group_adapter.getCount() <= 0) {
                            return;
                        }
                        Group group = group_adapter.getlastItem();
                        if (group != null && group_adapter.hasMoreRows()) {
                            group_load_task = new GroupLoadTask(getContext(), group_adapter);
                            group_load_task.setLastItem(group);
                            group_load_task.execute(group_search_query, selected_department.getCode());
                        }
                    }
                }
            }
        });

        department_search.setOnQueryTextListener(department_query_listener);
        group_search.setOnQueryTextListener(group_query_listener);
    }

    private SearchView.OnQueryTextListener department_query_listener = new
            SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Trimmed comparison: changing only surrounding spaces neither stores the text nor
            // reschedules the search.
            if (department_search_query.trim().compareTo(newText.trim()) != 0) {
                department_search_query = newText;
                // Removing the pending run before reposting means the load starts only one second
                // after the last change.
                department_search_handler.removeCallbacks(department_start_search);
                department_search_handler.postDelayed(department_start_search, 1000);
            }
            return false;
        }

        @SuppressLint("ShowToast")
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Without a login or branch, the user is sent to LoginActivity and the current
            // activity is finished instead of searching.
            if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
                Toast toast = Toast.makeText(getContext(), R.string.must_login, Toast
                        .LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
                ComaxApplication.getInstance().getCurrentActivity().finish();
                return false;
            }
            department_search_query = query;
            department_search_handler.removeCallbacks(department_start_search);
            department_search_handler.postDelayed(department_start_search, 1000);
            return false;
        }
    };

    private SearchView.OnQueryTextListener group_query_listener = new SearchView
            .OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Unlike submit, typing stores and schedules the query even when no department is
            // chosen. group_start_search then returns early, but the stored query is still used
            // once a department is tapped.
            if (group_search_query.trim().compareTo(newText.trim()) != 0) {
                group_search_query = newText;
                group_search_handler.removeCallbacks(group_start_search);
                group_search_handler.postDelayed(group_start_search, 1000);
            }
            return false;
        }

        @SuppressLint("ShowToast")
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
                Toast toast = Toast.makeText(getContext(), R.string.must_login, Toast
                        .LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
                ComaxApplication.getInstance().getCurrentActivity().finish();
                return false;
            }
            // A submitted group query is only stored and scheduled once a department is selected.
            if (selected_department != null) {
                group_search_query = query;
                group_search_handler.removeCallbacks(group_start_search);
                group_search_handler.postDelayed(group_start_search, 1000);
            }
            return false;
        }
    };

    Runnable department_start_search = new Runnable() {
        public void run() {
            // Cancelling the old load and clearing the list first keeps rows of the previous query
            // out of the new results.
            if (department_load_task != null) department_load_task.cancel(true);
            department_adapter.clear();
            department_load_task = new DepartmentLoadTask(getContext(), department_adapter);
            department_load_task.execute(department_search_query);
        }
    };

    Runnable group_start_search = new Runnable() {
        public void run() {
            // Groups can only be searched within a selected department
            if (selected_department == null) {
                return;
            }
            // Only the group list is reset here; the subgroup list and the group and subgroup
            // choices stay as they were.
            if (group_load_task != null) group_load_task.cancel(true);
            group_adapter.clear();
            group_load_task = new GroupLoadTask(getContext(), group_adapter);
            group_load_task.execute(group_search_query, selected_department.getCode());
        }
    };

    @Override
    public void onClick(View view) {
        // Both buttons fall through to the report below. Close first nulls all three choices, so
        // the receiver gets nulls. Save passes the choice as it stands, e.g. a department alone if
        // no group was tapped. Any other view returns without reporting.
        switch (view.getId()) {
            case R.id.dismiss:
                selected_sub_group = null;
                selected_department = null;
                selected_group = null;
                dismiss();
                break;
            case R.id.bt_save_Department_Group:
                break;
            default:
                return;
        }
        // A given fragment receives the result only if it is a ProductsFragment or a
        // CatalogItemBalanceFragment; any other fragment gets nothing. parent is used only when no
        // fragment was given.
        if (fragment != null) {
            if (fragment instanceof ProductsFragment) {
                ((ProductsFragment) fragment).setCategory(selected_department, selected_group,
                        selected_sub_group);
            } else if (fragment instanceof CatalogItemBalanceFragment) {
                ((CatalogItemBalanceFragment) fragment).setCategory(selected_department,
                        selected_group, selected_sub_group);
            }
        } else {
            parent.setCategory(selected_department, selected_group, selected_sub_group);
        }
        dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs each time the dialog is shown, loading the first page of departments with no query
        // arguments.
        department_load_task = new DepartmentLoadTask(getContext(), department_adapter);
        department_load_task.execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.dismiss();
    }

}
