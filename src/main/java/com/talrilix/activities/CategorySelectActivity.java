/*
 * Lets the user pick a branch from a grid of Category items and then opens the next screen with
 * that branch in effect. onCreate applies the stored locale, wires the grid, back button and
 * search box, and starts LoadCategoriesTask; the grid stays empty until setCategoriesList is
 * called with a list. Search text is held back for a second through a Handler before
 * BranchSearchTask runs. Choosing an item stores the branch in UniRequest.branch and AppPref,
 * wipes cached catalog tables that belong to another branch, and starts MasterActivity or
 * MainActivity depending on AppPref.getNewView().
 */
package com.talrilix.activities;
import com.talrilix.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.adapters.CategoriesListAdapter;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.objects.Category;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.tasks.BranchSearchTask;
import com.talrilix.tasks.LoadCategoriesTask;
import com.talrilix.tasks.MainMenuLoadTask;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Locale;

public class CategorySelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
    GridView list = null;
    private SearchView search = null;
    private LinearLayout back = null;

    CategoriesListAdapter list_adapter = null;
    private Handler search_handler = null;
    String search_query = "";
    BranchSearchTask branch_search_task = null;
    Context context = null;

    /**
     * Runs on the search handler 1000 ms after the last scheduling call. It cancels a search task
     * that is still running, empties the current adapter, which stays null until setCategoriesList
     * has run, and starts a new BranchSearchTask with search_query as it stands when this runs.
     */
    private Runnable start_search = new Runnable() {

        @Override
        public void run() {
            if (branch_search_task != null) branch_search_task.cancel(true);
            if(list_adapter != null)
            {
                list_adapter.clear();
            }
            branch_search_task = new BranchSearchTask(context);
            branch_search_task.execute(new String[]{search_query});
        }
    };

    /**
     * Empties all three catalog data sources; onItemClick calls it when the stored customers
     * belong to a different branch.
     */
    private void deleteData(){
        CatalogCustomerDataSource.getInstance().deleteAll();
        CatalogStoreDataSource.getInstance().deleteAll();
        ItemCatalogDataSource.getInstance().deleteAll();
    }

    /**
     * Copies each field of the chosen category into AppPref; the registered-business value is
     * stored as its String.valueOf text.
     */
    private void saveBranchData(Category category){
        AppPref.setCategoryName(category.getName());
        AppPref.setCategoryCode(category.getCode());
        AppPref.setCategoryC(category.getC());
        AppPref.setCategoryPrt_company(category.getPrt_company());
        AppPref.setCategoryTel(category.getTel());
        AppPref.setCategoryStreet(category.getStreet());
        AppPref.setCategoryStreetNo(category.getStreetNo());
        AppPref.setCategoryCityNm(category.getCityNm());
        AppPref.setCategoryRegisteredBusiness(String.valueOf(category.getRegisteredBusiness()));
    }

    /**
     * Calls Activity's own back handling directly, so the confirmation dialog in the override
     * below is skipped.
     */
    public void logout(){
        super.onBackPressed();
    }


    @Override
    public void onBackPressed()
    {
        // When not on a branch, a Yes/No dialog guards logout: Yes goes through logout() with the
        // go_up animation, and No only closes the dialog. On a branch, MainActivity is opened and
        // this activity is not finished.
        if(!UniRequest.isOnBranch()){
            AlertDialog.Builder builder = new AlertDialog.Builder(back.getContext());
            builder.setMessage(getResources().getString(R.string.logout_confirmation));
            builder.setTitle(getResources().getString(R.string.logout));
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                    overridePendingTransition(R.anim.go_up, R.anim.stay_animation);
                    Log.i("LOGOUT","START");
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }else{
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.go_down, R.anim.stay_animation2);
        }
    }



    @Override
    public void onClick(View v)
    {
        // Only the back row is handled; clicks from any other view fall through and do nothing.
        switch(v.getId())
        {
            case R.id.back_LinearLayout:
            {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Resources standartResources = getResources();
        context = this;
        DisplayMetrics displayMetrics = standartResources.getDisplayMetrics();
        Configuration configuration = standartResources.getConfiguration();
        // The locale code is read from default shared preferences under "locale", falling back to
        // "en". It is applied before setContentView so the layout's strings resolve in that
        // language.
        configuration.locale = new Locale(sPref.getString("locale", "en"));
        standartResources.updateConfiguration(configuration, displayMetrics);

        setContentView(R.layout.activity_category_select);

        list = (GridView)findViewById(R.id.list);
        search = (SearchView)findViewById(R.id.search);
        back = (LinearLayout)findViewById(R.id.back_LinearLayout);

        // Finds the SearchView's internal plate by its platform id name. If that name is unknown,
        // getIdentifier gives 0 and findViewById gives null, which the check below skips.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(searchPlateId);
        if (searchPlate!=null)
        {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        LoadCategoriesTask task = new LoadCategoriesTask(this);
        task.execute();

        list.setOnItemClickListener(this);
        back.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        // The Handler is created on the main thread, so start_search also runs there.
        search_handler = new Handler();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Without a login this shows a toast, opens LoginActivity and finishes this screen before
        // anything is stored.
        if(!UniRequest.isLogged()){
            Toast.makeText(this, R.string.you_are_not_logged, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }
        // Clears the first-login flag so a later setCategoriesList will not auto-select again.
        LoginActivity.loggedFirstTime = false;
        UniRequest.branch = (Category)parent.getItemAtPosition(position);
        saveBranchData((Category)parent.getItemAtPosition(position));

        // Cached data is wiped only if at least one customer exists, the first customer has a
        // non-null branch code, and that code differs from the chosen branch's C. For example,
        // cached "A" with chosen "B" deletes, while a null cached code keeps everything.
        if(CatalogCustomerDataSource.getInstance().count() > 0 && CatalogCustomerDataSource.getInstance().loadAll().get(0).getBranchC() != null && !CatalogCustomerDataSource.getInstance().loadAll().get(0).getBranchC().equals(UniRequest.branch.getC()))          {
            deleteData();
        }

        if(AppPref.getNewView()){
            Intent intent = new Intent(this, MasterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.go_down, R.anim.stay_animation2);
        } else{
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.go_down, R.anim.stay_animation2);
        }
        // The recent-customers list is cleared after every successful selection, once the next
        // screen has been started.
        UniRequest.lastCustomers.clear();
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Trimmed texts are compared so that changing only the surrounding spaces does not restart
        // the search, though the untrimmed text is what gets stored. Each real change removes the
        // pending run and posts it again, so the search fires 1000 ms after the last keystroke.
        if(search_query.trim().compareTo(newText.trim()) != 0)
        {
            search_query = newText;
            search_handler.removeCallbacks(start_search);
            search_handler.postDelayed(start_search, 1000);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submit needs a login just like a grid tap. When logged in, it schedules the same delayed
        // search rather than searching at once.
        if(!UniRequest.isLogged()){
            Toast.makeText(this, R.string.you_are_not_logged, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
            return false;
        }
        search_query = query;
        search_handler.removeCallbacks(start_search);
        search_handler.postDelayed(start_search, 1000);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        search.setFocusable(false);
        search.setQuery("", false);
        // MainMenuLoadTask starts on every resume, including the first one right after onCreate.
        MainMenuLoadTask main = new MainMenuLoadTask(this, null);
        main.execute();
    }

    /**
     * Swaps in a new adapter built on the given list. If the list holds exactly one category right
     * after the first login, that item is selected automatically after 800 ms through onItemClick,
     * with a null view and position 0.
     */
    public void setCategoriesList(ArrayList<Category> list)
    {
        list_adapter = new CategoriesListAdapter(this, R.id.publisher, list);
        this.list.setAdapter(list_adapter);
        if (list.size() == 1 && LoginActivity.loggedFirstTime){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClick(CategorySelectActivity.this.list, null, 0, 0);
                }
            }, 800);
        }
        // The flag is cleared whether or not auto-selection was scheduled, so only the first list
        // after login can auto-select.
        LoginActivity.loggedFirstTime = false;
    }
}
