/*
 * Lists suppliers, loads them page by page with SuppliersLoadTask, filters them by a search query
 * and opens a SuppliersDetailsFragmentDialog when a row is tapped. createContent drives setup:
 * initView finds the views, setControllers styles the search box and onCreate builds the adapter,
 * wires the listeners and starts the first unfiltered load. The scroll paging, the delayed search
 * and query submit all share loadTask, query and the adapter. initView must run before the other
 * two steps, since both use search and list.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.SuppliersListAdapter;
import com.talrilix.fragments.dialog_fragment.SuppliersDetailsFragmentDialog;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SuppliersLoadTask;
import com.talrilix.utils.UniRequest;

/**
 * Suppliers fragment managing the items list of all the suppliers
 * Also handling search of suppliers from the list and showing the {@link SuppliersDetailsFragmentDialog}
 */
public class SuppliersFragment extends BaseFragment implements

		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private MasterActivity masterActivity;
	Context context;
	private SearchView search = null;
	private ListView list = null;

	protected SuppliersListAdapter adapter = null;
	protected SuppliersLoadTask loadTask = null;
	protected String query = "";
	private Handler search_handler = null;
	/**
	 * Cancels any load still running, empties the adapter and starts a fresh load for the current
	 * query.
	 */
	private Runnable start_search = new Runnable() {
		public void run() {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			adapter.clear();
			loadTask = new SuppliersLoadTask(context, adapter);
			loadTask.execute(query);
		}
	};


	private void initView(View parent) {
		search = (SearchView) parent.findViewById(R.id.suppliers_search);
		list = (ListView) parent.findViewById(R.id.suppliers_list);
	}

	private void onCreate() {
		adapter = new SuppliersListAdapter(context, R.id.catalog_items_dialog_view, null);
		list.setAdapter(adapter);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last visible row reaches the end of the list, for example 10 first
				// + 5 visible >= 15 items.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// A page is loaded only when the previous task has finished and the adapter is not
				// empty, so scrolling cannot start overlapping loads. The new task continues after
				// the adapter's last item with the same query.
				if (loadMore && loadTask != null && !loadTask.isRunning() && adapter.getCount() > 0) {
					Supplier last_item = adapter.getlastItem();
					if (last_item != null && adapter.hasMoreRows()) {
						loadTask = new SuppliersLoadTask(context, adapter);
						loadTask.setLastItem(last_item);
						loadTask.execute(query);
					}
				}
			}
		});
		// The first load gets no query argument, so it starts unfiltered.
		loadTask = new SuppliersLoadTask(context, adapter);
		loadTask.execute();
		search_handler = new Handler();
		search.setOnQueryTextListener(this);
		list.setOnItemClickListener(this);
	}

	private void setControllers() {


		// Looks up the platform's search plate view by its resource name; the null check covers
		// the case where no view with that id is found.
		int search_plate_id = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View search_plate_view = search.findViewById(search_plate_id);
		if (search_plate_view != null) {
			// this removes underline
			search_plate_view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View parent = inflater.inflate(R.layout.fragment_suppliers, container, false);
		masterActivity = (MasterActivity) getActivity();
		// context must be set here, before onCreate, which passes it to the adapter and load
		// tasks.
		context = getActivity();
		initView(parent);

		setControllers();
		onCreate();
		return parent;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.suppliers);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.fragment_suppliers_titleColor);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.fragment_suppliers_lineColor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Supplier item = (Supplier) adapter.getItem(position);
		SuppliersDetailsFragmentDialog dialogFragment = SuppliersDetailsFragmentDialog.newInstance(item);
		dialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "SuppliersDetailsFragmentDialog");
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Trimmed texts are compared, so a change in spaces alone starts no search; query still
		// keeps the untrimmed text. Each change removes the pending search, so only the last text
		// in a 1000 ms pause is loaded.
		if (query.trim().compareTo(newText.trim()) != 0) {
			query = newText;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// When the user is not logged in or not on a branch, submitting shows a toast, opens
		// LoginActivity and finishes the current activity instead of searching.
		if(!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context,R.string.cant_connect_to_catalog,Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			((Activity)context).finish();
			return false;
		}


		// Submitting uses the same delayed search as typing rather than loading at once.
		this.query = query;
		search_handler.removeCallbacks(start_search);
		search_handler.postDelayed(start_search, 1000);
		return false;
	}


}
