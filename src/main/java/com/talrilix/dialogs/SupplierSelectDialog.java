/*
 * Lets the user pick a supplier from a list passed in by the caller, filtering it locally instead
 * of loading it from a task. The constructor copies the given list and styles the search field.
 * onShow creates the Handler and fills the adapter, so the query callbacks rely on onShow having
 * run. Picking a row stores the supplier in ComaxApplication and starts SupplierDetailsService
 * before the dialog closes.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SupplierDetailsService;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class SupplierSelectDialog extends SimpleSelectDialogProcurement implements
		DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private TextView close = null;
	ListView list = null;
	private SearchView search = null;

	private Context context = null;

	private Handler search_handler = null;
	private Supplier selected = null;
	SuppliersListAdapter adapter = null;
	String search_query = "";
	ArrayList<Supplier> suppliers = null;

	public SupplierSelectDialog(Context context, ArrayList<Supplier> sups) {
		super(context);
		this.context = context;
		// Copies the caller's suppliers into a new list, so later changes to that list object do
		// not alter what is filtered here.
		suppliers = new ArrayList<Supplier>();
		suppliers.addAll(sups);
		close = (TextView)findViewById(R.id.dialog_close);
		list = (ListView) this.findViewById(R.id.select_list);
		search = (SearchView) this.findViewById(R.id.select_search);
		this.setTitle(this.getContext().getString(R.string.caption_select_supplier));
		int searchPlateId = search.getContext().getResources().
				 getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
		    searchPlateView.setBackgroundColor(0x00000000);
		}
		// Restyles the platform's internal search text field; the text size is in scaled pixels.
		AutoCompleteTextView et = (AutoCompleteTextView)search.findViewById(search.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null));
		et.setTextColor(getContext().getResources().getColor(R.color.search_text_color));
		et.setGravity(Gravity.CENTER_VERTICAL);
        et.setTextSize(15);
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
		this.setOnShowListener(this);
	}
	
	/**
	 * Publishes the supplier through ComaxApplication first, then launches the service from the
	 * current activity.
	 */
	private void sendServiceRequest(Supplier supp) {
		
		ComaxApplication.getInstance().setSupplier(supp);
		Intent service = new Intent(context, SupplierDetailsService.class);
		
		ComaxApplication.getInstance().getCurrentActivity().startService(service);
	}

	public Supplier getSelected() {
		// Empties the held supplier list before returning the choice.
		suppliers.clear();
		return selected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_close:
			this.dismiss();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selected = (Supplier) adapter.getItem(position);
		// The service is started before the keyboard is hidden and the dialog is dismissed.
		sendServiceRequest(selected);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides the soft keyboard that the search field may have opened, using the tapped
			// row's window token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		this.dismiss();
	}

	// filters the locally held suppliers by name or code
	private Runnable start_search = new Runnable() {
		@Override
		public void run() {
			ArrayList<Supplier> supliers_temp = new ArrayList<Supplier>();
			for (int i = 0; i < suppliers.size(); i++) {
				// Case-sensitive substring match on the name or the code text. An empty query
				// matches every supplier, so clearing the field shows the full list again.
				if (suppliers.get(i).getName().contains(search_query) || suppliers.get(i).getKod().toString().contains(search_query))
					supliers_temp.add(suppliers.get(i));
			}
			adapter.clear();
			adapter.addItems(supliers_temp);
			// Sets the adapter on the list again and notifies it, so the filtered rows are
			// redrawn.
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		// Whitespace-only edits are ignored; a real change reschedules the filter one second
		// later.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The current activity is finished. The dialog is dismissed
		// first and no filtering is posted then.
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()) {
			Toast.makeText(context, R.string.msg_err_loading, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			// Drops any pending filter run before the dialog closes and the activity is finished.
			search_handler.removeCallbacks(start_search);
			this.dismiss();
			ComaxApplication.getInstance().getCurrentActivity().finish();
			return false;
		}
		search_query = query;
		search_handler.removeCallbacks(start_search);
		// The short delay replaces a pending typed filter with one that runs almost at once.
		search_handler.postDelayed(start_search, 10);
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		search_handler = new Handler();
		adapter = new SuppliersListAdapter(this.context, R.layout.select_list_row,
				null);
		// The adapter starts with the full list, so nothing is filtered until a query is entered.
		adapter.addItems(suppliers);
		list.setAdapter(adapter);
	}
}
