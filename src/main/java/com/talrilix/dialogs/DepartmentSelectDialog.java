/*
 * Shows a searchable list of departments and records the one the user taps. The constructor copies
 * the adapter's current list into departments as a master copy that searches read from. Query
 * changes post the start_search runnable on a handler that onShow creates. start_search refills
 * the shared adapter with the master entries whose name or code contains the query. Typed text
 * waits one second and a submitted query about 10 ms, and each new post first removes the pending
 * one. getSelected cancels any pending search, puts the full master list back into the adapter,
 * and returns the tapped department, or null after close.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.DepartmentListAdapter;
import com.talrilix.objects.Department;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class DepartmentSelectDialog extends SimpleSelectDialogProcurement implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener  {
	private TextView			close			= null;
	ListView					list			= null;
	private SearchView			search			= null;
	private Context				context			= null;
	private Handler 			search_handler	= null;
	private Department			selected		= null;
	DepartmentListAdapter		adapter			= null;
	String						search_query	= "";
	/**
	 * Master copy of every department, filled once in the constructor; searches only read it, so
	 * clearing the adapter never loses entries.
	 */
	ArrayList<Department> 		departments		= new ArrayList<Department>();
	public DepartmentSelectDialog(Context context, DepartmentListAdapter adapter) {
		super(context);	
		this.context=context;
		this.adapter=adapter;
		close 					= (TextView) 	findViewById(R.id.closeText);
		list 					= (ListView) 	findViewById(R.id.grid);    
		search 					= (SearchView)	findViewById(R.id.searchitems);
		setTitle(getContext().getString(R.string.dialog_teacher_group_title));

		// getIdentifier returns 0 when the platform has no view of that name, and the null check
		// then skips the transparent background.
		View v = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if(v!=null)
			v.setBackgroundColor(Color.TRANSPARENT);
		
		// Styles the platform's own query text field inside the SearchView with white text,
		// vertical centring and size 15.
		AutoCompleteTextView argh_s = (AutoCompleteTextView)search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		argh_s.setTextColor(getContext().getResources().getColor(R.color.white));
		argh_s.setGravity(Gravity.CENTER_VERTICAL);
		argh_s.setTextSize(15);

		search.setOnQueryTextListener(this);
 		list.setOnItemClickListener(this);
		setOnShowListener(this);
		
 		// The adapter must already hold the full list here, because this snapshot is what every
 		// later search and getSelected restore from.
 		departments.addAll(adapter.getList());
 		
	}
	
	/**
	 * The adapter is shared with the caller, so a pending search is cancelled first; otherwise it
	 * could overwrite the restored full list after this returns.
	 */
	public Department getSelected() {
		if (search_handler != null)
			search_handler.removeCallbacks(start_search);
		adapter.clear();
		adapter.addItems(departments);
		return selected;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.closeText:
			// Closing clears any earlier choice, so getSelected then returns null.
			selected = null;
		    dismiss();		
		}		
		super.onClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes the adapter's current, possibly filtered, rows, so the department matches
		// the row that was tapped.
		selected = (Department) adapter.getItem(arg2);
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(arg1.getWindowToken(), 0);
	    dismiss();
	}

	@Override
	public boolean onQueryTextChange(String name) {
		// Trimmed text is compared, so a change such as "ab" to "ab " schedules no search; the
		// stored query keeps the untrimmed text.
		if (search_query.trim().compareTo(name.trim())==0)
			return false;
		search_query = name;
		search_handler.removeCallbacks(start_search); 
		// Each keystroke cancels the pending search and reposts it, so filtering runs once typing
		// pauses for 1000 ms.
		search_handler.postDelayed(start_search, 1000);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String name) {
		// When the session is gone, the current activity is finished and login opens.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent(context,
					LoginActivity.class);
			context.startActivity(intent);
			// The activity the application reports as current is finished after login is started.
			ComaxApplication.getInstance().getCurrentActivity().finish();
			dismiss();
			return false;
		}
		search_query = name;		
		search_handler.removeCallbacks(start_search); 
		// A submit replaces any pending typed-text search and runs after only 10 ms.
		search_handler.postDelayed(start_search, 10);
		return false;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// The handler is created on show and bound to the calling thread's looper, which is where
		// start_search later runs.
		search_handler = new Handler();
		list.setAdapter(adapter);
	}
	
	 // Filters the departments by name or code containing the current query
	 private Runnable start_search = new Runnable(){
	        public void run() {
	        	ArrayList<Department> res = new ArrayList<Department>();
	        	for (int i=0;i<departments.size();i++) {
	        		// This is a case-sensitive substring match on either field. An empty query
	        		// matches every department, so clearing the box shows the full list again.
	        		if (departments.get(i).getName().contains(search_query) || departments.get(i).getKod().contains(search_query))
	        			res.add(departments.get(i));
	        	}

	        	adapter.clear();
	        	adapter.addItems(res);
	            // Reattaching the adapter and notifying it makes the list redraw from the new
	            // contents.
	            list.setAdapter(adapter);
	            adapter.notifyDataSetChanged();
	        }
	 };
}
