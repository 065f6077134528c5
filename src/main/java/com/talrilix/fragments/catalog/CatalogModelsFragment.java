/*
 * Shows a scrollable list of catalog models with their balances, loaded by
 * CatalogModelsBalanceLoadTask into one CatalogModelsBalanceListAdapter. An unfiltered load starts
 * when the activity is created, and scrolling to the end of the list starts the next page. Two
 * search views, one for code and one for name, write code_query and name_query and schedule a
 * delayed search on one shared Handler, so new input in either box replaces any search still
 * waiting. Each search cancels the current task, empties the adapter and loads again with both
 * filters. The dialog, item-click, parameter and category callbacks do nothing.
 */
package com.talrilix.fragments.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CatalogModelsBalanceListAdapter;
import com.talrilix.dialogs.CatalogItemsBalanceDialog;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.CatalogModelsBalanceLoadTask;

import java.util.HashMap;

public class CatalogModelsFragment extends BaseFragment implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, DialogParametersReciver, OnSetCategoryListener {
	private MasterActivity masterActivity;
	private Context context;
	private ListView table = null;
	private LinearLayout oldTitle;
	private SearchView searchByCode = null;
	private SearchView searchByName = null;

	/**
	 * The single current load task: onActivityCreated, the scroll listener and both search
	 * runnables replace it, and while it runs no further page is requested.
	 */
	CatalogModelsBalanceLoadTask models_load = null;
	CatalogModelsBalanceListAdapter adapter = null;

	/**
	 * Current filters, sent together as {code, name} with every filtered load, so a search in one
	 * box keeps the other box's filter; both start empty.
	 */
	String name_query = "";
	String code_query = "";
	/**
	 * Created in setUpControllers and shared by both search listeners, so clearing its queue
	 * cancels a pending search from either box.
	 */
	Handler searchHandler = null;
	private CatalogItemsBalanceDialog catalogBalanceItems = null;
	private MainContentFragment fragment = null;
	private void initView(View view) {
		oldTitle=(LinearLayout) view.findViewById(R.id.oldTitle);
		table = (ListView)view.findViewById(R.id.table);
		searchByCode = (SearchView)view.findViewById(R.id.searchByCode);
		searchByName = (SearchView)view.findViewById(R.id.searchByName);
	}



	private void setUpControllers() {
		oldTitle.setVisibility(View.GONE);
		// The search view's inner parts are found by their platform resource names at run time;
		// when the plate is found, its background is made transparent and the close button and
		// text field lose their padding, and when it is not found this styling is skipped.
		int plate1_id = searchByCode.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View plate1 = searchByCode.findViewById(plate1_id);
		if (plate1 != null) {
			plate1.setBackgroundColor(Color.TRANSPARENT);
			ImageView close = (ImageView) plate1.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			close.setPadding(0, 0, 0, 0);
			EditText search = (EditText) plate1.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			search.setPadding(0, 0, 0, 0);
		}

		int plate2_id = searchByName.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View plate2 = searchByName.findViewById(plate2_id);
		if (plate2 != null) {
			plate2.setBackgroundColor(Color.TRANSPARENT);
			ImageView close = (ImageView) plate2.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
			close.setPadding(0, 0, 0, 0);
			EditText search = (EditText) plate2.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
			search.setPadding(0, 0, 0, 0);
		}


		// The query text fields are also found by platform name and given black text aligned to
		// the bottom.
		AutoCompleteTextView sbc = (AutoCompleteTextView) searchByCode.findViewById(searchByCode.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		sbc.setTextColor(Color.BLACK);
		sbc.setGravity(Gravity.BOTTOM);
		AutoCompleteTextView sbn = (AutoCompleteTextView) searchByName.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		sbn.setTextColor(Color.BLACK);
		sbn.setGravity(Gravity.BOTTOM);
		sbn = (AutoCompleteTextView) searchByName.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		sbn.setTextColor(Color.BLACK);
		sbn.setGravity(Gravity.BOTTOM);

		searchByCode.setOnQueryTextListener(new CodeSearchListener());
		searchByName.setOnQueryTextListener(new NameSearchListener());
		// A Handler created with no looper argument binds to the thread building the view, so the
		// delayed search runnables run on that thread.
		searchHandler = new Handler();
	}

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.catalog_models_table_view, container, false);
		masterActivity = (MasterActivity) getActivity();
		context = getActivity();
		initView(view);
		setUpControllers();
		return view;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.catalog_models_title);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.greyColor);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.color_3d);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every load task, from the first load, the paging and the searches, writes into this one
		// adapter instance.
		adapter = new CatalogModelsBalanceListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		table.setAdapter(adapter);
		table.setOnItemClickListener(this);
		table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last visible row reaches the end of the list, e.g. first 10 plus 5
				// visible against a total of 15 gives 15 >= 15.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				if (loadMore) {
					// A running task means a page is already on its way, so reaching the end again
					// while it loads starts nothing.
					if (models_load == null || models_load.isRunning()) {
						return;
					}
					else {
						int count = adapter.getCount();
						// An empty list has no last item to continue from, so a search that
						// returned no rows makes no page requests while scrolling.
						if (count > 0) {
							//get last item
							CatalogModel lst = adapter.getlastItem();
							if (lst != null) {
								// Once the adapter reports no more rows, reaching the end stops
								// starting new tasks.
								boolean more = adapter.hasMoreRows();
								if (more) {
									//there are records to be loaded (pages)
									models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
									models_load.setLastItem(lst);
									models_load.execute(new String[]{code_query, name_query});
								}
							}

						}
					}
				}
			}
		});

		// The first load passes no filters at all, unlike later loads, which pass both query
		// strings.
		models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
		models_load.execute();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	//Query listeners that start the search with a delay
	class CodeSearchListener implements SearchView.OnQueryTextListener {

		/**
		 * Cancels the task in flight before clearing, then reloads from the start with both
		 * current filters.
		 */
		private Runnable startSearch = new Runnable() {
			@Override
			public void run() {
				if (models_load != null) models_load.cancel(true);
				adapter.clear();
				models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
				models_load.execute(new String[]{code_query, name_query});
			}
		};

		@Override
		public boolean onQueryTextSubmit(String query) {
			code_query=query;
			searchHandler.removeCallbacksAndMessages(null);
			// A submitted code search runs after one second; any search already waiting is dropped
			// first.
			searchHandler.postDelayed(startSearch, 1000);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Input that only differs by outer spaces, e.g. "A12 " after "A12", schedules nothing;
			// the stored query keeps the untrimmed text.
			if (code_query.trim().compareTo(newText.trim()) == 0) {
				return false;
			}
			code_query = newText;
			searchHandler.removeCallbacksAndMessages(null);
			// While typing a code the search waits five seconds after the last change, e.g. each
			// keystroke restarts the wait, while the name box waits only one second.
			searchHandler.postDelayed(startSearch, 5000);
			return false;
		}

	}

	class NameSearchListener implements SearchView.OnQueryTextListener {

		private Runnable startSearch = new Runnable() {
			@Override
			public void run() {
				if (models_load != null) models_load.cancel(true);
				adapter.clear();
				models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
				models_load.execute(new String[]{code_query, name_query});
			}
		};

		@Override
		public boolean onQueryTextSubmit(String query) {
			name_query=query;
			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(startSearch, 1000);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (name_query.trim().compareTo(newText.trim()) == 0) {
				return false;
			}
			name_query = newText;
			searchHandler.removeCallbacksAndMessages(null);
			// Each name change restarts a one-second wait, so a search runs only after typing
			// pauses.
			searchHandler.postDelayed(startSearch, 1000);
			return false;
		}

	}

	@Override
	public void setParameters(HashMap<String, ?> items) {
	}

	@Override
	public void setCategory(Department department, Group group, SubGroup subGroup) {
	}

	@Override
	public void onDestroyView() {
		// Drops any search still waiting so its runnable does not run after the view is gone.
		if (searchHandler != null) {
			searchHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

}
