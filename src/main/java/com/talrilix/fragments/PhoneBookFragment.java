/*
 * Shows a searchable grid of phone book contacts, filled by PhoneBookLoadTask instances that share
 * one adapter. createContent builds the views and adapter, and onActivityCreated starts the first
 * load without a query. Typing restarts a 1000 ms Handler delay and submitting a 10 ms one, both
 * posting SearchRunnable, which replaces the running task with one for the current query.
 * PhoneBookScrollListener starts follow-up loads from the last shown contact. Submitting while not
 * logged in or not on a branch sends the user to LoginActivity instead.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.PhoneBookListAdapter;
import com.talrilix.tasks.PhoneBookLoadTask;
import com.talrilix.utils.UniRequest;

public class PhoneBookFragment extends BaseFragment implements android.widget.SearchView.OnQueryTextListener{

	// ui
	private GridView list = null;
	private LinearLayout oldTitle;
	protected PhoneBookListAdapter adapter = null;
	private SearchView search = null;
	/**
	 * Package-private and replaced by SearchRunnable and the scroll listener, so it always refers
	 * to the newest load.
	 */
	PhoneBookLoadTask phone_book_load_task = null;
	/**
	 * Starts empty so the first text change is compared against "".
	 */
	protected String query = "";

	// handlers
	private Handler search_handler = null;

	// runnables
	private Runnable start_search = new SearchRunnable(this);

	private MasterActivity masterActivity;
	Context context;

	@Override
	protected final String getTitleText() {
		return getString(R.string.phone_book_title);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.black_color);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.line_color);
	}

	@Override
	protected final View createContent (LayoutInflater inflater, ViewGroup container) {
		final View v = inflater.inflate(R.layout.fragment_list, container, false);
		masterActivity = (MasterActivity) getActivity();
		context = getActivity();
		// initView must run first because setUpController uses the found views, and
		// setUpController must run before setAdapter because it creates the adapter.
		initView(v);
		setUpController();
		list.setAdapter(adapter);
		list.setOnScrollListener(new PhoneBookScrollListener(this));
		// Created before the query listener is attached, so the text callbacks always find a
		// handler.
		search_handler = new Handler();
		search.setOnQueryTextListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialize
		phone_book_load_task = new PhoneBookLoadTask(context, adapter);
		// The first load runs with no query argument; later loads pass the current query.
		phone_book_load_task.execute();
	}

	// initialize the ui
	private void initView (View v) {
		oldTitle = v.findViewById(R.id.oldTitle);
		search = (SearchView) v.findViewById(R.id.employee_list_search);
		list = (GridView) v.findViewById(R.id.employee_list_listView);
	}

	private void setUpController(){
		oldTitle.setVisibility(View.GONE);
		// Looks up the framework's search_plate id by name; when it is not found the view lookup
		// can return null, which the check below handles.
		int id = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchplate = search.findViewById(id);
		if (searchplate != null) {
			searchplate.setBackgroundColor(Color.TRANSPARENT);
		}
		search.setFocusable(false);
		adapter = new PhoneBookListAdapter(context, 0, null);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		if (!UniRequest.isLogged() || !UniRequest.isOnBranch()){
			Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
			((Activity)context).finish();
			// Drops any pending delayed search so it does not run after this activity is finished.
			search_handler.removeCallbacks(start_search);
			return false;
		}
		query = s;
		search_handler.removeCallbacks(start_search);

		// A short delay so a submit runs almost at once but still through the same runnable and
		// cancel path as typing.
		search_handler.postDelayed(start_search, 10);

		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Compares trimmed text, so typing "ann " after "ann" starts no new search; query keeps
		// the untrimmed text. Each real change restarts the 1000 ms wait, so only the last edit
		// within a second searches.
		if (query.trim().compareTo(s.trim()) != 0){
			query = s;
			search_handler.removeCallbacks(start_search);
			search_handler.postDelayed(start_search, 1000);
		}
		return false;
	}
}
