/*
 * Shows a full-height, horizontally centered dialog listing customer groups that the user can
 * search and pick from. The chosen Group is read back with getSelected after the dialog closes,
 * and stays null if it is dismissed without a pick. Search text is debounced on search_handler for
 * 1000 ms; start_search then cancels any running ClubCustomerGroupLoadTask, clears the adapter and
 * loads with the query. The handler, the adapter and the first load are created in onShow, and
 * reaching the end of the list loads the next page after the last group.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerGroupListAdapter;
import com.talrilix.objects.Group;
import com.talrilix.tasks.ClubCustomerGroupLoadTask;
import com.talrilix.utils.UniRequest;

public class ClubCustomerGroupSelectDialog extends Dialog implements OnShowListener, OnClickListener,
                                                            OnItemClickListener, OnQueryTextListener {


	private LinearLayout dismiss = null;
	private ListView     list    = null;
	private SearchView   search  = null;
	private TextView     title   = null;
	Context context = null;
	private Handler search_handler = null;
	private Group selected = null;

	ClubCustomerGroupLoadTask group_load_task = null;
	CustomerGroupListAdapter adapter = null;
	String search_query = "";

	public ClubCustomerGroupSelectDialog(Context context)
	{
	   super(context,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
       this.context = context;
       getWindow().getAttributes().windowAnimations = R.style.club_customer_group_select_dialog_style;
  	   setContentView(R.layout.club_customer_group_select_dialog);
  	   WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	   Display display = wm.getDefaultDisplay();

	   Point size = new Point();
	   display.getSize(size);
	   // The window height is the display height less 100 px, e.g. an 800 px display gives a 700
	   // px dialog.
	   int height = size.y;
	   android.view.WindowManager.LayoutParams param = getWindow().getAttributes();
	   param.x = 0;
  	   param.gravity = Gravity.CENTER_HORIZONTAL;
  	   param.height = height - 100;
  	   setCancelable(true);
  	   // Keeps the keyboard hidden when the dialog opens, and pans the window rather than resizing
  	   // it when the keyboard appears.
  	   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
  	           | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
 	   this.dismiss = (LinearLayout)findViewById(R.id.comaxCatalogBarcodeCommon_dismiss);
  	   this.list = (ListView)findViewById(R.id.comaxCatalogBarcodeCommonList);
  	   this.search = (SearchView)findViewById(R.id.comaxCatalogBarcodeCommonSearch);
 	   this.title = (TextView)findViewById(R.id.comaxCatalogBarcodeCommonTitle);

	   int searchPlateId = search.getContext().getResources()
          .getIdentifier("android:id/search_plate",null,null);
       View searchPlate = search.findViewById(searchPlateId);
       if (searchPlate!=null) {
           searchPlate.setBackgroundColor(Color.TRANSPARENT);
       }

       dismiss.setOnClickListener(this);
       search.setOnQueryTextListener(this);
       list.setOnItemClickListener(this);
       setOnShowListener(this);
       title.setText(getContext().getString(R.string.club_customer_group_select_title));

	}
	
	
	
	
	public Group getSelected() {
		return selected;
	}




	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.comaxCatalogBarcodeCommon_dismiss:
			this.dismiss();
			break;

		default:
			return;
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Storing the group before dismissing lets a dismiss listener read the choice through
		// getSelected.
		this.selected = (Group)adapter.getItem(position);
		this.dismiss();

	}




	@Override
	public boolean onQueryTextChange(String query) {
		// The trimmed comparison skips edits that only change whitespace. Each real change
		// replaces the pending search and restarts the 1000 ms delay.
		if (search_query.trim().compareTo(query.trim())!=0){
			search_query = query;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search,1000);
		}
		return false;
	}




	@Override
	public boolean onQueryTextSubmit(String query) {

   	    // When the user is not logged in or not on a branch, a toast is shown, the login screen is
   	    // opened and the current activity is finished.
   	    if (!UniRequest.isLogged()||(!UniRequest.isOnBranch()))
	    {
		    Toast.makeText(context, R.string.please_log_in_first , Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
		    context.startActivity(intent);
		    ComaxApplication.getInstance().getCurrentActivity().finish();
		    return false;
	    }
		
		// Submitting goes through the same 1000 ms delay as typing rather than loading at once.
		search_query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search,1000);
		return false;
	}

	
	/**
	 * Cancelling first keeps results of an older query from landing in the freshly cleared
	 * adapter.
	 */
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
		    if (group_load_task != null) group_load_task.cancel(true);
		    adapter.clear();
		    group_load_task = new ClubCustomerGroupLoadTask(context, adapter);
		    group_load_task.execute(search_query);
		}
	};




	@Override
	public void onShow(DialogInterface dialog) {

		// Created here, so the query callbacks and start_search depend on the dialog having been
		// shown.
		search_handler = new Handler();
		adapter = new CustomerGroupListAdapter(context, R.layout.customer_group_list_adapter, null);
        list.setAdapter(adapter);
        list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
	            // load the next page once the end of the list is visible
	            boolean load_more = ( firstVisibleItem + visibleItemCount ) >= (totalItemCount);
	            // Another page is fetched only when the previous task exists and has finished, the
	            // adapter has rows, a last group exists and the adapter reports more rows. The new
	            // task continues after that group with the current query.
	            if (load_more){
	            	if (group_load_task != null)
	            	   if (!group_load_task.isRunning())
	            		   if (adapter.getCount()>0)
	            		   {
	            			   Group group = adapter.getlastItem();
	            			   if (group != null)
	               	               if (adapter.hasMoreRows()){
	 						              group_load_task = new ClubCustomerGroupLoadTask(context, adapter);
	            		                  group_load_task.setLastItem(group);
		 				                  group_load_task.execute(search_query);
	               	               }
	            		   }
	            }
			}
		});
        // The first load runs without a query argument. It also sets group_load_task, which scroll
        // paging needs before it will fetch more.
        group_load_task = new ClubCustomerGroupLoadTask(context, adapter);
        group_load_task.execute();
        
	}

}
