/*
 * A searchable customer picker that fills a CustomerListAdapter through
 * CustomersSelectInServiceLoadTask. The handler, the adapter and the first load are all created in
 * onShow, so the search callbacks and setParameters depend on the dialog having been shown first.
 * Typing or submitting a query schedules a reload one second later, and each new query replaces
 * any reload still pending. The "more" button opens a CustomerFilterDialog seeded with the current
 * filters, which hands them back through setParameters to restart the load. Scrolling to the end
 * fetches the page after the last row, and tapping a row stores it for getSelected and dismisses.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomersSelectInServiceLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.HashMap;

public class CustomerSelectInServiceDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, DialogParametersReciver {

	private LinearLayout dismiss = null;
	private ListView list = null;
	private SearchView search = null;
	private Button more = null;
	private TextView title = null;
	
	Context context = null;
	
	private Handler search_handler = null;
	/**
	 * Stays null until a row is tapped, so a caller reading getSelected after a plain dismiss gets
	 * null.
	 */
	private Customer selected = null;
	
	CustomersSelectInServiceLoadTask customer_load_task = null;
	CustomerListAdapter adapter = null;
	
	/**
	 * The last query text, passed first to every filtered load. It stays empty until the user
	 * types or submits.
	 */
	String search_query = "";
	/**
	 * The three filter values are handed to CustomerFilterDialog as its starting values and are
	 * replaced by setParameters.
	 */
	String phoneNumber = "";
	String openDate = "";
	String serialItem = "";

	
	public CustomerSelectInServiceDialog(Context ctx) {
		super(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		
		context = ctx;

		//base 
		window = getWindow();
		setContentView(R.layout.dialog_customer_select_in_service);
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
		wmlp.x = 100;  
		wmlp.gravity = Gravity.TOP;
		// The window is anchored to the top, 20 px down, and is 100 px shorter than the screen.
		// For example, a screen 1200 px high gives a height of 1100.
		wmlp.height = height - 100;
		wmlp.y = 20;
		setCancelable(true);
		window.setSoftInputMode(
				   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				   WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//end base 

		dismiss = (LinearLayout) findViewById(R.id.dismiss);
		list = (ListView) findViewById(R.id.listview);
		search = (SearchView) findViewById(R.id.search);
		title = (TextView) findViewById(R.id.title);
		title.setText(getContext().getString(R.string.select_customer));

		more = (Button) findViewById(R.id.more);
		
		// Looks up the platform's internal search plate by resource name to clear its background.
		// The null check covers a lookup that finds nothing.
		View plate = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if(plate!=null) plate.setBackgroundColor(Color.TRANSPARENT);

		dismiss.setOnClickListener(this);
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		more.setOnClickListener(this);
		setOnShowListener(this);
	}
	
	public Customer getSelected() {
		return selected;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dismiss :
			dismiss();
			break;
		case R.id.more :
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("open_date", openDate);
			params.put("phone_number", phoneNumber);
			params.put("serial_item", serialItem);
			new CustomerFilterDialog(getContext(), this, params).show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long id) {
		selected = (Customer) adapter.getItem(position);
		dismiss();
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Trimmed texts are compared, so changing "abc" to "abc " schedules nothing. The stored
		// query keeps the untrimmed text.
		if(search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			// Removing the pending run before posting means only the last change made within one
			// second starts a search.
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000l);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting without a login or branch opens LoginActivity and finishes the current
		// activity. No search is scheduled then.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.login_please, Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		// A submitted query waits the same one-second delay instead of searching at once.
		search_query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000l);
		return false;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {

		search_handler = new Handler();
		
		adapter = new CustomerListAdapter(context, R.layout.list_row_customers, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView lw, final int fvis, final int vis, final int ttl) {
				//if the user scrolled to the end get more rows
				boolean load_more = (fvis + vis >= ttl);
				if (!load_more) return;
				//if a task is already running return
				if (customer_load_task == null || customer_load_task.isRunning()) return;
				//if the list is empty return
				if (adapter.getCount() <= 0) return;
				//last item row
				Customer lastItem = adapter.getlastItem();
				if (lastItem == null) return;
				//if no more rows return
				if (!adapter.hasMoreRows()) return;
				//create a task to load more rows
				customer_load_task = new CustomersSelectInServiceLoadTask(context, adapter);
				// The last row is handed over so the task fetches the rows after it, using the
				// same query and filters as the current list.
				customer_load_task.setLastItem(lastItem);
				customer_load_task.execute(search_query, serialItem, phoneNumber, openDate);
			}
			@Override
			public void onScrollStateChanged(AbsListView lw, int scrollState) {
			}
		});
		customer_load_task = new CustomersSelectInServiceLoadTask(context, adapter);
		// The first load runs with no arguments, unlike every later load, which passes the query
		// and the three filters.
		customer_load_task.execute();
	}

	/**
	 * Cancels the running task and clears the list before reloading, so rows from the old query
	 * are not mixed with the new ones.
	 */
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			if (customer_load_task != null) customer_load_task.cancel(true);
			adapter.clear();
			customer_load_task = new CustomersSelectInServiceLoadTask(context, adapter);
			customer_load_task.execute(search_query, serialItem, phoneNumber, openDate);
		}
	};

	@Override
	public void setParameters(HashMap<String, ?> params) {
		// Each value is cast to String, so a non-String value throws ClassCastException and a
		// missing key yields null.
		openDate = (String) params.get("open_date");
		phoneNumber = (String) params.get("phone_number");
		serialItem = (String) params.get("serial_item");
		// Same restart sequence as start_search, but it runs at once without the delay.
		if (customer_load_task != null) customer_load_task.cancel(true);
		adapter.clear();
		customer_load_task = new CustomersSelectInServiceLoadTask(context, adapter);
		customer_load_task.execute(search_query, serialItem, phoneNumber, openDate);
	}
	
	private Window window = null;
}
