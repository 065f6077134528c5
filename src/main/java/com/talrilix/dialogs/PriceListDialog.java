/*
 * Shows a searchable, paged price list that can be sorted by code or name and limited to a
 * department, or to a department and group. The values in sort, department, category and
 * search_query go to every later load, so sorting, limiting, searching and paging combine. onShow
 * must run first, since it builds both spinners, the adapter, the scroll listener and the first
 * load. Picking the category limit opens a selection dialog, and setCategory stores the choice,
 * swaps in a three-entry limit spinner naming it and reloads. Each later load starts only when no
 * task is running.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.PriceListAdapter;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.PriceList;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.PriceListLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class PriceListDialog extends ComaxDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, SearchView.OnQueryTextListener, OnSetCategoryListener
{

	private SearchView search = null;
	private ListView list = null;

	Spinner sort_by = null;
	Spinner limit_by = null;

	PriceListLoadTask products_load_task = null;

	PriceListAdapter adapter = null;

	/**
	 * This is the column name sent to the load task: "BarKod" for code order and "Nm" for name
	 * order, starting with code.
	 */
	String sort = "BarKod";
	/**
	 * True while a department or group limit is in effect. Position 0 of limit_by checks it so
	 * that it reloads only when a limit is being removed.
	 */
	boolean limit = false;
	/**
	 * Group code of the limit, or null. Loads pass it through String.valueOf, which yields the
	 * text "null" when no group is set.
	 */
	Long category = null;
	String department = null;
	String search_query = "";

	private Handler search_handler = null;

	public PriceListDialog(Context context, int theme)
	{
		super(context, theme);

		super.setGravity(Gravity.BOTTOM|Gravity.RIGHT);

		super.setLeftTopMargins(120,54);

		setTitle(getContext().getString(R.string.text_dialog_price_list_title));

		list = (ListView) findViewById(R.id.list);
		search = (SearchView) findViewById(R.id.dialog_search);

		sort_by = (Spinner) findViewById(R.id.sort_by);
		limit_by = (Spinner) findViewById(R.id.limit_by);

		// Avoid keyboard show up on screen entrance
		search.setFocusable(false);

		// Disable cached scrolling
		list.setScrollingCacheEnabled(false);

		search.setOnQueryTextListener(this);

		// change search's background since it's a part of a plate
		View searchPlate = search.findViewById(search.getContext()
				.getResources().getIdentifier("android:id/search_plate", null, null));
		if (searchPlate!=null) {
		    searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}


		setOnShowListener(this);

		// The handler is created here, but start_search also uses adapter, which onShow creates,
		// so searches depend on the dialog having been shown.
		search_handler = new Handler();
	}



	@Override
	public void onClick(View v)
	{
		// Every view id goes to the superclass handler.
		switch (v.getId())
		{
		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
	}

	private Runnable start_search = new Runnable()
	{
		@Override
		public void run()
		{
			// A search that arrives during a load does not cancel it. Instead it reposts itself
			// every second until that load ends, then clears the list and reloads with the current
			// sort, limit and query.
			if ((products_load_task!=null)&&(products_load_task.isRunning()))
			{
				search_handler.postDelayed(start_search, 1000);
				return;
			}
			products_load_task = new PriceListLoadTask(getContext(), adapter);
			adapter.clear();
			products_load_task.execute(sort, department, String.valueOf(category), search_query);
		
		}
	};
	
	@Override
	public boolean onQueryTextChange(String newtext)
	{
		// Only a change beyond surrounding whitespace restarts the one-second debounce, so a burst
		// of typing runs one load.
		if (search_query.trim().compareTo(newtext.trim())!=0)
		{
			search_query = newtext;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		
		return false;
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onQueryTextSubmit(String newtext)
	{

		// A user who is not logged in or not on a branch gets a message and is sent to login, and
		// the current activity is finished.
		if ((UniRequest.isLogged()==false)||(UniRequest.isOnBranch()==false))
		{
			Toast.makeText(getContext(), R.string.toast_message_isnotonbranch, Toast.LENGTH_SHORT).show();
			Intent loginintent = new Intent(getContext(), LoginActivity.class);
			getContext().startActivity(loginintent);
			ComaxApplication.getInstance().getCurrentActivity().finish(); 
			return false;
		}

		search_query = newtext;
		search_handler.removeCallbacks(start_search);
		// Submitting uses the same one-second delay as typing.
		search_handler.postDelayed(start_search, 1000);

		return false;
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		ArrayAdapter<String> spinnerAdapter  = new ArrayAdapter<String>(getContext(), R.layout.spinnerelement_row, getContext().getResources().getStringArray(R.array.layout_order_by));
		sort_by.setAdapter(spinnerAdapter);
		sort_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        public void onItemSelected(AdapterView<?> parent,
	            View view, int pos, long id)
	        {
	        	
	        	// In each case the first operand short-circuits, so re-selecting the current order
	        	// neither reloads nor calls isRunning.
	        	switch (sort_by.getSelectedItemPosition())
	    		{
	    		case 0: //Code

	    			//ignore if: already sorting by code or still loading
	    			if ((sort.compareToIgnoreCase("BarKod")!=0)&&(products_load_task.isRunning()==false))
	    			{
	    				products_load_task = new PriceListLoadTask(getContext(), adapter);
	    				adapter.clear();
	    				products_load_task.execute("BarKod", department, String.valueOf(category), search_query);
	    			}

	    			// sort is updated even when a running load blocked the reload, so the next
	    			// search, page or limit change uses the new order.
	    			sort = "BarKod";
	    			break;

	    		case 1: //Name

	    			//ignore if: already sorting by name or still loading
	    			if ((sort.compareToIgnoreCase("Nm")!=0)&&(products_load_task.isRunning()==false))
	    			{
	    				products_load_task = new PriceListLoadTask(getContext(), adapter);
	    				adapter.clear();
	    				products_load_task.execute("Nm", department, String.valueOf(category), search_query);
	    			}

	    			sort = "Nm";
	    			break;
	    		}
	        
	        }

	        public void onNothingSelected(AdapterView<?> parent) {
	          // Do nothing.
	        }
	    });
		
		ArrayAdapter<String> spinnerAdapter2  = new ArrayAdapter<String>(getContext(), R.layout.spinnerelement_row, getContext().getResources().getStringArray(R.array.layout_limit_by));
		
		limit_by.setAdapter(spinnerAdapter2);
		
		limit_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        public void onItemSelected(AdapterView<?> parent,
	            View arg1, int pos, long id)
	        {
	        	
	        	switch (pos)
	    		{
	    		// Removing a limit clears category and department before reloading, so the reload
	    		// passes a null department and the text "null" for category. If a load is running,
	    		// the values are still reset but nothing reloads.
	    		case 0: //No category
	    			
	    			//only reload if a category limit was active
	    			if (limit)
        	        {
        	        	//reset values
    					limit = false;
    					category = null;
    					department = null;
    					
        	        	if (products_load_task.isRunning()==false)
        	        	{
        	        		products_load_task = new PriceListLoadTask(getContext(), adapter);
        	        		adapter.clear();
        	        		products_load_task.execute(sort, department, String.valueOf(category), search_query);
        	        	}
        	        }
	    			
	    			break;
	    		
    			// Clears the current limit values and opens the department and category picker,
    			// passing this dialog, which implements OnSetCategoryListener.
    			case 1: // A category - open category select
    				
    				category = null;
					department = null;
	    				
    				
					new DepartmentAndCategorySelectDialog(getContext(), PriceListDialog.this, null).show();
    				
    			}
	    		
	    		// More than two entries means setCategory installed its three-entry list. Choosing
	    		// any position but 2 restores the plain resource list and drops the old limit's
	    		// label.
	    		if ((limit_by.getAdapter().getCount()>2)&&(pos!=2))
	    		{
	    			ArrayAdapter<String> spinnerAdapter3  = new ArrayAdapter<String>(getContext(), R.layout.spinnerelement_row, getContext().getResources().getStringArray(R.array.layout_limit_by));
		    		limit_by.setAdapter(spinnerAdapter3);
	    		}
	    		
	        	
	        	
	        		}
	
	        public void onNothingSelected(AdapterView<?> parent) {
	          // Do nothing.
	        }
	    });
		
		
		// Starts empty; loads fill it, and the scroll listener reads its last item to request the
		// next page.
		adapter = new PriceListAdapter(getContext(), R.id.recepts_list_dialog_view, new ArrayList<PriceList>());

		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
		    
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			    // Nothing to do here for now so it's empty
			}
		    
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// This is true once the last visible row reaches the end, e.g. 40 + 10 >= 50.
				boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
		
		        if(loadMore)
		        {
		        	if (products_load_task!=null)
		        	{
		        		if (products_load_task.isRunning()==false)
		        		{
		        			if (adapter.getCount()>0)
		        			{
		        				
		        				PriceList lastItem = adapter.getlastItem();
		        				
		        				if (lastItem!=null)
		        					if (adapter.hasMoreRows())
		        					{
		        						// The next page continues after the last row with the same
		        						// sort, limit and query as the current list.
		        						products_load_task = new PriceListLoadTask(getContext(), adapter);
		        						products_load_task.setLastItem(lastItem);
		        						products_load_task.execute(sort, department, String.valueOf(category), search_query);
		        					}
		        			}
		        		}
		        	}
		        
		        }
		    }        
		});
		
		
		
		
		// The first load runs with no sort, limit or query arguments.
		products_load_task = new PriceListLoadTask(context, adapter);
		products_load_task.execute();
	}
	
	/**
	 * Fields are overwritten only when a value is given, so a null group keeps the category
	 * already stored; opening the picker from limit_by clears both first. A group without a
	 * department matches no branch below, so only category is stored and nothing reloads.
	 */
	@Override
	public void setCategory(Department department, Group group, SubGroup subgroup)
	{
		if (department!=null)
			this.department = department.getCode();
		
		if (group!=null)
			this.category = group.getCode();

		if ((department==null)&&(group==null))
		{
			// With neither a department nor a group chosen, the spinner returns to its no-category
			// entry.
			limit_by.setSelection(0, true);//No category
		}
		else
		if ((department!=null)&&(group==null))
		{
			String[] department_string_arr = getContext().getResources().getStringArray(R.array.layout_limit_by);
			// The first two resource entries are kept and a third names the limit, e.g. "Limit by
			// Categories (Dairy)". The resource array must hold at least two entries.
			String[] final_string_arr = new String[3];
			System.arraycopy(department_string_arr, 0, final_string_arr, 0, 2);
			final_string_arr[2] = "Limit by Categories" + " (" + department.getName() + ")";
			
			ArrayAdapter<String> spinnerAdapter2  = new ArrayAdapter<String>(getContext(), R.layout.spinnerelement_row, final_string_arr);
			
			limit_by.setAdapter(spinnerAdapter2);
			// Selecting the new third entry keeps its label shown; the limit_by listener takes no
			// action for position 2.
			limit_by.setSelection(2, true);
			limit = true;
			
			// Reloads with the department code and a real null category. This is skipped if a load
			// is running, though the limit stays recorded for later loads.
			if (products_load_task.isRunning()==false)
	    	{
				products_load_task = new PriceListLoadTask(getContext(), adapter);
	    		adapter.clear();
	    		products_load_task.execute(sort, department.getCode(), null, search_query);
	    	}
		}
		else
		if ((department!=null)&&(group!=null))
		{
			String[] department_string_arr = getContext().getResources().getStringArray(R.array.layout_limit_by);
			String[] final_string_arr = new String[3];
			System.arraycopy(department_string_arr, 0, final_string_arr, 0, 2);
			// The label names both levels, e.g. "Limit by Categories (Dairy/Milk)".
			final_string_arr[2] = "Limit by Categories" + " (" + department.getName() + "/" + group.getName() + ")";
			
			ArrayAdapter<String> spinnerAdapter2  = new ArrayAdapter<String>(getContext(), R.layout.spinnerelement_row, final_string_arr);
			
			limit_by.setAdapter(spinnerAdapter2);
			limit_by.setSelection(2, true);
			limit = true;
			
			if (products_load_task.isRunning()==false)
	    	{
				products_load_task = new PriceListLoadTask(getContext(), adapter);
	    		adapter.clear();
	    		// The group code goes as text together with the department code, narrowing the
	    		// list to that group.
	    		products_load_task.execute(sort, department.getCode(), String.valueOf(group.getCode()), search_query);
	    	}
		}
	}

}
