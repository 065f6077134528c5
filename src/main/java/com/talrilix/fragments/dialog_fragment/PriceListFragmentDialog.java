/*
 * Shows a price list in a dialog. PriceListLoadTask fills PriceListAdapter page by page, filtered
 * by search text, a sort column and an optional department/category limit. The search view, the
 * two spinners and the selection-dialog callback all write the shared fields sort, department,
 * category and search_query. A change then clears the adapter and starts a new task when none is
 * running; otherwise the change is either kept for later loads or deferred through start_search.
 * createContentView binds the views and creates the handler before onActivityCreated builds the
 * adapters and starts the first, argument-less load.
 */
package com.talrilix.fragments.dialog_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.adapters.PriceListAdapter;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.PriceList;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.PriceListLoadTask;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

public class PriceListFragmentDialog extends BaseDialogFragment implements OnClickListener,
		OnQueryTextListener, OnSetCategoryListener {

	/**
	 * Set in createContentView and used only for the first load task.
	 */
	private Context context;

	private SearchView search = null;
	private ListView list = null;
	Spinner sort_by = null;
	Spinner limit_by = null;

	PriceListLoadTask products_load_task = null;

	PriceListAdapter adapter = null;

	/**
	 * Column name passed as the first task argument: "BarKod" for sort spinner position 0 and "Nm"
	 * for position 1.
	 */
	String sort = "BarKod";
	/**
	 * True while the limit spinner shows the extra third entry built in setCategory; position 0
	 * only reloads when this is true.
	 */
	boolean limit = false;
	/**
	 * Passed to tasks as String.valueOf(category), so a null category is sent as the text "null".
	 */
	Long category = null;
	String department = null;
	/**
	 * Last search text, stored untrimmed; comparisons against new text trim both sides.
	 */
	String search_query = "";

	/**
	 * Implemented by the host to learn when the dialog is closed; registered through setListener.
	 */
	public interface PriceListFragmentDialogDismissListener {
		void onDismissDialog();
	}

	private Button cancel;

	private LinearLayout oldTitle;

	private PriceListFragmentDialogDismissListener mListener;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.price_list_dialog_fragment, container,
				false);

		// The base class's button is reused; its clicks go to onClick, which only reacts to the
		// dialog_fragment_ok_btn id.
		cancel = getCancel_btn();

		oldTitle = (LinearLayout) view.findViewById(R.id.dont_show_title);
		oldTitle.setVisibility(View.GONE);

		context = getContext();
		list = (ListView) view.findViewById(R.id.brochure_list);
		search = (SearchView) view.findViewById(R.id.search_bar);
		sort_by = (Spinner) view.findViewById(R.id.sort_by);
		limit_by = (Spinner) view.findViewById(R.id.limit_by);

		search.setFocusable(false);
		list.setScrollingCacheEnabled(false);
		search.setOnQueryTextListener(this);
		// search_plate is a framework-internal view, so it is looked up by name; when it is not
		// found the background is left unchanged.
		int searchPlateId = search.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = search.findViewById(searchPlateId);
		if (searchPlateView != null) {
			searchPlateView.setBackgroundColor(Color.TRANSPARENT);
		}
		cancel.setOnClickListener(this);
		// Created here, on the thread that builds the view; start_search and every deferred search
		// are posted to it.
		search_handler = new Handler();

		return view;
	}

	@Override
	protected final String getDialogTitle() {
		return getString(R.string.button_price_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		ArrayAdapter<String> sort_adapter = new ArrayAdapter<String>(getContext(),
				R.layout.simple_spinner_item, getContext().getResources().getStringArray(
						R.array.price_list_sort_by));
		sort_by.setAdapter(sort_adapter);
		sort_by.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				// The field sort is updated even when the reload is skipped because a task is
				// running, so the new column applies to the next page or reload.
				switch (sort_by.getSelectedItemPosition()) {
				case 0:
					if (sort.compareToIgnoreCase("BarKod") != 0
							&& !products_load_task.isRunning()) {
						products_load_task = new PriceListLoadTask(getContext(), adapter);
						adapter.clear();
						products_load_task.execute("BarKod", department,
								String.valueOf(category), search_query);
					}
					sort = "BarKod";
					break;

				case 1:
					if (sort.compareToIgnoreCase("Nm") != 0 && !products_load_task.isRunning()) {
						products_load_task = new PriceListLoadTask(getContext(), adapter);
						adapter.clear();
						products_load_task.execute("Nm", department, String.valueOf(category),
								search_query);
					}
					sort = "Nm";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(),
				R.layout.simple_spinner_item, getContext().getResources().getStringArray(
						R.array.price_list_limit));
		limit_by.setAdapter(limit_adapter);
		limit_by.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				// Position 0 removes the limit, 1 opens the department/category dialog whose
				// result comes back through setCategory, and 2 is the label entry that setCategory
				// adds.
				switch (position) {
				case 0:
					if (limit) {
						limit = false;
						category = null;
						department = null;

						if (!products_load_task.isRunning()) {
							products_load_task = new PriceListLoadTask(getContext(), adapter);
							adapter.clear();
							products_load_task.execute(sort, department,
									String.valueOf(category), search_query);
						} else {
							// A load is running, so the reload is retried through start_search,
							// which waits in one-second steps until the task is idle.
							search_handler.removeCallbacks(start_search);
							search_handler.postDelayed(start_search, 1000);
						}
					}
					break;

				case 1:
					category = null;
					department = null;

					DepartmentAndCategorySelectDialog dialog = new DepartmentAndCategorySelectDialog(
							getContext(), PriceListFragmentDialog.this, null);
					dialog.show();
					break;
				}

				// Restores the two-entry list once the user leaves the label entry. Example: after
				// setCategory the adapter has 3 items; picking position 0 gives count 3 > 2 and
				// position != 2, so the label disappears.
				if (limit_by.getAdapter().getCount() > 2 && position != 2) {
					ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(),
							R.layout.simple_spinner_item, getContext().getResources()
									.getStringArray(R.array.price_list_limit));
					limit_by.setAdapter(limit_adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Starts empty; paging later reads getlastItem and hasMoreRows from it.
		adapter = new PriceListAdapter(getContext(), R.id.recepts_list_dialog_view,
				new ArrayList<PriceList>());
		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Endless scrolling. When the last row is visible, no load is running and the list
				// is not empty, the next page after the adapter's last item is fetched. Paging
				// passes the current query.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& products_load_task != null && !products_load_task.isRunning()
						&& adapter.getCount() > 0) {
					// The adapter is not cleared here, unlike the other reloads, and setLastItem
					// tells the task where the next page starts.
					PriceList last_item = adapter.getlastItem();
					if (last_item != null) {
						if (adapter.hasMoreRows()) {
							products_load_task = new PriceListLoadTask(getContext(), adapter);
							products_load_task.setLastItem(last_item);
							products_load_task.execute(sort, department, String.valueOf(category),
									search_query);
						}
					}
				}

			}
		});

		// After this line products_load_task is never null, which the spinner listeners rely on
		// when they call isRunning.
		products_load_task = new PriceListLoadTask(context, adapter);
		products_load_task.execute();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is optional; without one, dismissal has no further effect.
		if (mListener != null)
			mListener.onDismissDialog();
	}

	@Override
	public void onDestroyView() {
		// Drops any pending search so start_search does not run after the view has gone.
		if (search_handler != null)
			search_handler.removeCallbacks(start_search);
		super.onDestroyView();
	}

	private Handler search_handler = null;

	/**
	 * Reposts itself one second later while a load runs; once idle, it clears the adapter and
	 * loads the first page with the current sort, department, category and query.
	 */
	private Runnable start_search = new Runnable() {

		@Override
		public void run() {
			if (products_load_task != null && products_load_task.isRunning()) {
				search_handler.postDelayed(start_search, 1000);
				return;
			}
			products_load_task = new PriceListLoadTask(getContext(), adapter);
			adapter.clear();
			products_load_task.execute(sort, department, String.valueOf(category), search_query);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_fragment_ok_btn:
			if (mListener != null)
				mListener.onDismissDialog();
			dismiss();
			break;
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Edits that only add or remove surrounding spaces are ignored. Example: "abc " against
		// "abc" trims to equal strings, so nothing is scheduled.
		if (search_query.trim().compareTo(newText.trim()) != 0) {
			search_query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onQueryTextSubmit(String query) {

		// Without login and branch, LoginActivity is opened and the host is finished; this needs
		// the context to be an Activity. No search is scheduled then.
		if (!(UniRequest.isLogged() && UniRequest.isOnBranch())) {
			Toast.makeText(getContext(), R.string.price_list_not_allowed, Toast.LENGTH_SHORT).show();
			Intent iIntent = new Intent(getContext(), LoginActivity.class);
			getContext().startActivity(iIntent);
			((Activity) getContext()).finish();
			return false;
		}

		// Submitting uses the same one-second delay as typing, and it replaces any search that is
		// still pending.
		search_query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}

	@Override
	public void setCategory(Department department, Group category, SubGroup sub_category) {

		if (department != null)
			this.department = department.getCode();
		if (category != null)
			this.category = category.getCode();

		if (department == null && category == null) {
			limit_by.setSelection(0, true);
		} else if (department != null && category == null) {

			// The first two entries of price_list_limit are copied, so that array must hold at
			// least two items; the third entry names the chosen department.
			String[] temp_final = new String[3];
			System.arraycopy(getContext().getResources()
					.getStringArray(R.array.price_list_limit), 0, temp_final, 0, 2);
			temp_final[2] = "Limit by Categories (" + department.getName() + ")";

			ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(),
					R.layout.simple_spinner_item, temp_final);
			limit_by.setAdapter(limit_adapter);
			limit_by.setSelection(2, true);
			limit = true;

			// When a load is running, no reload happens and the new department is only kept in the
			// fields. This branch sends null as the category argument, not the text "null".
			if (!products_load_task.isRunning()) {
				products_load_task = new PriceListLoadTask(getContext(), adapter);
				adapter.clear();
				products_load_task
						.execute(sort, department.getCode(), null, search_query);
			}
		} else if (department != null && category != null) {

			// The label names both department and category; the category code is sent as text, as
			// in the other loads.
			String[] temp_final = new String[3];
			System.arraycopy(getContext().getResources()
					.getStringArray(R.array.price_list_limit), 0, temp_final, 0, 2);
			temp_final[2] = "Limit by Categories (" + department.getName() + "/"
					+ category.getName() + ")";

			ArrayAdapter<String> limit_adapter = new ArrayAdapter<String>(getContext(),
					R.layout.simple_spinner_item, temp_final);

			limit_by.setAdapter(limit_adapter);
			limit_by.setSelection(2, true);
			limit = true;

			if (!products_load_task.isRunning()) {
				products_load_task = new PriceListLoadTask(getContext(), adapter);
				adapter.clear();
				products_load_task.execute(sort, department.getCode(),
						String.valueOf(category.getCode()), search_query);
			}
		}
	}

	/**
	 * Replaces any earlier listener; null disables the dismiss callback.
	 */
	public void setListener(PriceListFragmentDialogDismissListener listener) {
		mListener = listener;
	}

}
