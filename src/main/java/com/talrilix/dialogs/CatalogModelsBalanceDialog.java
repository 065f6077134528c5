/*
 * Shows a browsable list of catalog models, filled by CatalogModelsBalanceLoadTask and filtered by
 * two search boxes, one for code and one for name. Typing in either box stores its query and
 * schedules a delayed reload on the shared searchHandler. That reload cancels the running task,
 * clears the adapter and passes both queries, so the two filters always combine. The adapter and
 * the first load are created only in onShow, and scrolling to the end fetches further pages after
 * the last row. Tapping a row opens a CatalogItemsBalanceDialog for that model.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;

import com.talrilix.R;
import com.talrilix.adapters.CatalogModelsBalanceListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.DialogParametersReciver;
import com.talrilix.interfaces.OnSetCategoryListener;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.CatalogModelsBalanceLoadTask;

import java.util.HashMap;

public class CatalogModelsBalanceDialog extends ComaxDialog implements OnDismissListener, OnShowListener, OnItemClickListener, OnQueryTextListener,
		DialogParametersReciver, OnSetCategoryListener {

	private ListView table = null;
	private SearchView searchByCode = null;
	private SearchView searchByName = null;
	/**
	 * The single load task in flight, kept so a new search can cancel it and so paging can wait
	 * until it has finished.
	 */
	CatalogModelsBalanceLoadTask models_load = null;

	CatalogModelsBalanceListAdapter adapter = null;

	/**
	 * Current filter texts. Both start empty and both are sent with every load, whichever box
	 * changed.
	 */
	String name_query = "";
	String code_query = "";
	/**
	 * Shared by both search listeners, so clearing it in one listener also drops a search the
	 * other listener had scheduled.
	 */
	Handler searchHandler = null;

	private CatalogItemsBalanceDialog catalogBalanceItems = null;

	private MainContentFragment fragment = null;


	public CatalogModelsBalanceDialog(Context context, MainContentFragment fragment) {
		super(context, R.layout.catalog_models_balance_dialog);
		super.setLeftTopMargins(327, 12);
		this.fragment = fragment;

		this.table = (ListView) findViewById(R.id.list_2);

		this.searchByCode = (SearchView) findViewById(R.id.searchByCode);
		this.searchByName = (SearchView) findViewById(R.id.searchByName);


		// Looks up the framework's search plate by resource name. If that view is not found, the
		// plate styling below is skipped.
		int searchPlateId = searchByCode.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchByCode.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);

			int searchCloseId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView searchClose = (ImageView) searchPlate.findViewById(searchCloseId);
			searchClose.setPadding(0, 0, 0, 0);

			int searchTextId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchText = (EditText) searchPlate.findViewById(searchTextId);
			searchText.setPadding(0, 0, 0, 0);
		}

		searchPlateId = searchByName.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		searchPlate = searchByName.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);

			int searchCloseId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView searchClose = (ImageView) searchPlate.findViewById(searchCloseId);
			searchClose.setPadding(0, 0, 0, 0);

			int searchTextId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchText = (EditText) searchPlate.findViewById(searchTextId);
			searchText.setPadding(0, 0, 0, 0);
		}


		// Turns the query text inside each SearchView black and aligns it to the bottom. These
		// lookups have no null check, so they require the framework to expose the text field under
		// this id as an AutoCompleteTextView.
		int searchTextId = searchByCode.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView searchText = (AutoCompleteTextView) this.searchByCode.findViewById(searchTextId);
		searchText.setTextColor(Color.BLACK);
		searchText.setGravity(Gravity.BOTTOM);


		searchTextId = searchByName.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		searchText = (AutoCompleteTextView) this.searchByName.findViewById(searchTextId);
		searchText.setTextColor(Color.BLACK);
		searchText.setGravity(Gravity.BOTTOM);

		searchTextId = searchByName.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		searchText = (AutoCompleteTextView) this.searchByName.findViewById(searchTextId);
		searchText.setTextColor(Color.BLACK);
		searchText.setGravity(Gravity.BOTTOM);

		setOnShowListener(this);
		searchByCode.setOnQueryTextListener(new CodeSearchListener());
		searchByName.setOnQueryTextListener(new NameSearchListener());


		searchHandler = new Handler();
	}

	/**
	 * In the code box, submitting reloads after 1000 ms, while edits reload only after 5000 ms
	 * with no further typing.
	 */
	private class CodeSearchListener implements OnQueryTextListener {
		@Override
		public boolean onQueryTextSubmit(String query) {
			code_query = query;
			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(startSearch, 1000);
			return false;

		}

		@Override
		public boolean onQueryTextChange(String query) {
			// Comparing trimmed text ignores edits that only add or remove surrounding spaces,
			// e.g. going from "ab" to "ab " schedules nothing; each real change restarts the
			// delay.
			if (code_query.trim().compareTo(query.trim()) != 0) {

				code_query = query;
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 5000);
			}

			return false;
		}

		/**
		 * Cancels the previous task before clearing, so its rows can't mix into the new result,
		 * then starts again from the first page.
		 */
		private Runnable startSearch = new Runnable() {
			@Override
			public void run() {
				if (models_load != null) models_load.cancel(true);
				adapter.clear();
				models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
				models_load.execute(code_query, name_query);

			}
		};
	};

	/**
	 * In the name box, submitting and editing both reload after 1000 ms.
	 */
	private class NameSearchListener implements OnQueryTextListener {
		@Override
		public boolean onQueryTextSubmit(String query) {
			name_query = query;
			searchHandler.removeCallbacksAndMessages(null);
			searchHandler.postDelayed(startSearch, 1000);
			return false;

		}

		@Override
		public boolean onQueryTextChange(String query) {
			if (name_query.trim().compareTo(query.trim()) != 0) {
				name_query = query;
				searchHandler.removeCallbacksAndMessages(null);
				searchHandler.postDelayed(startSearch, 1000);
			}

			return false;
		}

		private Runnable startSearch = new Runnable() {
			@Override
			public void run() {
				if (models_load != null) models_load.cancel(true);
				adapter.clear();
				models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
				models_load.execute(code_query, name_query);

			}
		};
	};




	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			default:
				break;
		}
		super.onClick(view);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's name and code go to the item dialog as balance_model and balance_model_id,
		// while archive and procurements are always set to true here.
		CatalogModel model = (CatalogModel) adapter.getItem(position);


		HashMap<String, Object> params = new HashMap<String,Object>();
		params.put("archive",true);
		params.put("procurements",true);
		params.put("balance_model",model.getName());
		params.put("balance_model_id",model.getCode().longValue());

		catalogBalanceItems = new CatalogItemsBalanceDialog(getContext(),fragment,params);

		catalogBalanceItems.show();

	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Created here rather than in the constructor, so searches and scroll paging work only
		// once the dialog has been shown.
		this.adapter = new CatalogModelsBalanceListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
		this.table.setAdapter(adapter);

		this.table.setOnItemClickListener(this);
		this.table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is visible
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// Another page is requested only if a task has run and finished, the list is not
				// empty, a last row exists and the adapter reports more rows. The new task then
				// starts after that last row with the current queries. E.g. with 20 rows and rows
				// 15 to 19 visible, 15 + 5 >= 20 triggers the check.
				if (loadMore)
					if ((models_load!=null)&&(!models_load.isRunning()))
						if (adapter.getCount()>0) {
							CatalogModel last = adapter.getlastItem();
							if (last != null) {
								if (adapter.hasMoreRows()) {
									models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
									models_load.setLastItem(last);
									models_load.execute(code_query, name_query);
								}
							}
						}
			}
		});

		// The initial load runs without query arguments, and it also makes models_load non-null,
		// which paging requires.
		this.models_load = new CatalogModelsBalanceLoadTask(getContext(), adapter);
		models_load.execute();
	}

	@Override
	public void setCategory(Department department, Group group, SubGroup subgroup) {
	}

	@Override
	public void setParameters(HashMap<String, ?> params) {
	}
}
