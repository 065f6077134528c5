/*
 * Lets the user pick one balance model from a searchable, paged list shown in a near full-height
 * dialog, and hands the pick to whoever listens for its dismissal. Loading starts in onShow, which
 * creates the handler, the adapter and the first unfiltered load task. Typing is debounced through
 * search_handler and start_search into onQueryTextSubmit, which replaces the running task and
 * clears the list. Scrolling to the end starts a follow-up task that continues from the adapter's
 * last item with the same query. Tapping a row stores it in selected and dismisses, so a dismiss
 * listener can read getSelected.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import com.talrilix.adapters.CatalogBalanceModelsListAdapter;
import com.talrilix.objects.BalanceModel;
import com.talrilix.tasks.CatalogBalanceModelsLoadTask;
import com.talrilix.utils.UniRequest;

public class CatalogBalanceModelSelectDialog extends Dialog implements
        DialogInterface.OnShowListener  ,View.OnClickListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener
{

    private LinearLayout dismiss = null;
    private ListView list = null;
    private SearchView search = null;
    private TextView title = null;
    Context context = null;
    private Handler search_handler = null;
    private BalanceModel selected = null;

    CatalogBalanceModelsLoadTask balance_models_load_task = null;
    CatalogBalanceModelsListAdapter adapter = null;

    String search_query = "";

    public CatalogBalanceModelSelectDialog( Context context )
    {
        super( context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
        this.context = context;

        Window window = this.getWindow();

        LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.Base_Animation_AppCompat_Dialog;

        setContentView( R.layout.dialog_catalog_balance_model_selector );

        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        int height = size.y;

        wlp.x = 0;
        wlp.gravity = Gravity.CENTER_HORIZONTAL;

        // Display height less 100 pixels, e.g. 1920 gives 1820, so the dialog nearly fills the
        // screen vertically.
        wlp.height = height - 100;

        this.setCancelable(true);

        this.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        dismiss = (LinearLayout)findViewById( R.id.dismiss );
        list = (ListView)findViewById( R.id.list );
        search = (SearchView)findViewById( R.id.search );
        title = (TextView)findViewById( R.id.title );

        // The search plate is looked up by its platform resource name; if the name does not
        // resolve, the view stays as it is.
        View search_plate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (search_plate!=null)
        {
            search_plate.setBackgroundColor(0x00000000);
        }

        dismiss.setOnClickListener( this );
        search.setOnQueryTextListener( this );
        list.setOnItemClickListener( this );
        this.setOnShowListener( this );

        title.setText( getContext().getString( R.string.select_balance_model ) );
    }

    /**
     * Null when the dialog was dismissed without tapping a row, so callers must check it.
     */
    public BalanceModel getSelected()
    {
        return selected;
    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.dismiss:
                this.dismiss();
            break;

        }
    }

    @Override
    public void onItemClick( AdapterView<?> adapterView,
                             View view,
                             int position,
                             long l )
    {
        // selected is set before dismiss so the dismiss listener already sees the pick.
        selected = (BalanceModel)adapter.getItem( position );
        this.dismiss();
    }

    @Override
    public boolean onQueryTextChange( String newText )
    {
        // Trimmed texts are compared, so adding or removing only spaces does not restart the
        // search; the untrimmed text is what gets stored.
        if( search_query.trim().compareTo( newText.trim() ) != 0 )
        {
            search_query = newText;
            // Removing the pending runnable before posting again means a search runs only after
            // 800 ms without a real change; typing "a", "ab", "abc" quickly gives one search for
            // "abc". search_handler exists only from onShow on.
            search_handler.removeCallbacks( start_search );
            search_handler.postDelayed( start_search, 800 );
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit( String query )
    {

        // Without a login or a branch, the user is sent to the login screen and no load starts.
        if( !UniRequest.isLogged() || !UniRequest.isOnBranch() )
        {
            Toast.makeText(context, R.string.relogin, Toast.LENGTH_SHORT ).show();
            Intent intent = new Intent( context, LoginActivity.class );
            context.startActivity(intent);
            ComaxApplication.getInstance().getCurrentActivity().finish();
            return false;
        }

        // The previous task is cancelled and the list cleared so rows from an older query do not
        // mix with the new results.
        if( balance_models_load_task != null ) balance_models_load_task.cancel( true );
        adapter.clear();

        balance_models_load_task = new CatalogBalanceModelsLoadTask( context, adapter );
        // The stored search_query is passed, which is also the value start_search submits.
        balance_models_load_task.execute( search_query );

        return false;
    }

    @Override
    public void onShow( DialogInterface dialog )
    {
        // Created here rather than in the constructor; onQueryTextChange relies on it.
        search_handler = new Handler();

        adapter = new CatalogBalanceModelsListAdapter( context, R.layout.catalog_ballance_models_list_enrty, null );
        list.setAdapter( adapter );

        list.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // True once the last visible row reaches the end: first 10, visible 8,
                        // total 18 gives 18 >= 18.
                        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                        if( loadMore && balance_models_load_task != null )
                        {
                            // A load in progress is not duplicated; the next scroll event checks
                            // again.
                            if( balance_models_load_task.isRunning() )
                            {
                                return;
                            }

                            if( adapter.getCount() > 0 )
                            {
                                BalanceModel last_item = adapter.getlastItem();
                                if( last_item != null )
                                {
                                    if( adapter.hasMoreRows() )
                                    {
                                        balance_models_load_task =
                                                new CatalogBalanceModelsLoadTask( context, adapter );

                                        // The last loaded item marks where the next page
                                        // continues, and the current query is kept so paging stays
                                        // within the same search.
                                        balance_models_load_task.setLastItem( last_item );
                                        balance_models_load_task.execute( search_query );
                                    }
                                }
                            }
                        }
                    }
                });

        balance_models_load_task = new CatalogBalanceModelsLoadTask( context, adapter );
        // First load with no query argument, started only when the dialog is shown.
        balance_models_load_task.execute();
    }

    private Runnable start_search = new Runnable()
    {
        @Override
        public void run()
        {
            onQueryTextSubmit( search_query );
        }
    };
}
