/*
 * Provides a generic list picker whose subclasses supply the data: tapping a row stores that row's
 * item and dismisses the dialog, so callers read getSelectedItem after dismissal. Typing or
 * submitting in the search field schedules mSearchAction on a handler, which calls performSearch
 * with the current query text. A scroll listener calls onListBottomReached when the list end
 * becomes visible. Both hooks are empty here and meant for overriding, and showProgressDialog and
 * hideProgressDialog share one lazily created WaitDialog.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

class BaseItemSelectDialog<T> extends SimpleSelectDialog implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private String search_query = "";
    private WaitDialog mProgressDialog;
    /**
     * Creates the WaitDialog only when none is held, so repeated calls reuse it; any exception is
     * printed and swallowed.
     */
    protected final void showProgressDialog() {
        try{
            if (mProgressDialog==null) {
                mProgressDialog = new WaitDialog(context);
            }
            mProgressDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void onListBottomReached(ListView list){
    }

    private T mSelectedItem;
    private Handler mHander = new Handler();

    protected final void hideProgressDialog() {
        try{
            if (mProgressDialog!=null) {
                mProgressDialog.dismiss();
                // Dropping the reference makes the next showProgressDialog build a new WaitDialog
                // instead of reshowing a dismissed one.
                mProgressDialog = null;
            }
        }
        catch (Exception ex){

        }
    }

    public BaseItemSelectDialog(Context context) {
        super(context);

        // Remove the background of the search field's plate
        int idId = context.getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = search.findViewById(idId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        search.setOnQueryTextListener(this);
        list.setOnScrollListener(onScrollListener);
        list.setOnItemClickListener(this);
    }

    public String getSearch_query() {
        return "";
    }

    public T getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Unchecked cast; the selected item stays null until a row is clicked.
        mSelectedItem = (T)adapterView.getItemAtPosition(i);
        dismiss();
    }

    protected void performSearch(String search_query){

    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Removing the pending run first means only the last change within 5000 ms starts a
        // search; a submit shortens the wait to 500 ms.
        mHander.removeCallbacks(mSearchAction);
        mHander.postDelayed(mSearchAction, 5000);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String searchQuery) {
        mHander.removeCallbacks(mSearchAction);
        mHander.postDelayed(mSearchAction, 500);
        return false;
    }

    private Runnable mSearchAction = new Runnable() {
        @Override
        public void run() {
            performSearch(search.getQuery().toString());
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private int preLast = 0;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastCount = firstVisibleItem+visibleItemCount;
            // Fires once per new end position: with first 10, visible 10 and total 20, lastCount
            // is 20, so the hook runs and preLast becomes 20, and further scroll events at that
            // end do nothing until the total grows.
            if (lastCount == totalItemCount && preLast != lastCount) {
                list.getAdapter();
                BaseItemSelectDialog.this.onListBottomReached(list);
                preLast = lastCount;
            }
        }
    };
}
