/*
 * Shows cumulative sales in a paged list, and the header's cancel button goes back. A first
 * CumulativeSalesLoadTask, built with false and no arguments, fills the adapter. When scrolling
 * reaches the end and the previous task has finished, a new task built with true and the adapter's
 * last row fetches more rows for UniRequest.customer's code. Item clicks are registered but do
 * nothing.
 */
package com.talrilix.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CumulativeSalesListAdapter;
import com.talrilix.objects.CumulativeSale;
import com.talrilix.tasks.CumulativeSalesLoadTask;
import com.talrilix.utils.UniRequest;

public class CumulativeSalesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView table=null;
    private LinearLayout oldTitle;
    private Button close;
    private MasterActivity master;

    CumulativeSalesLoadTask cumulative_sales_load_task=null;
    CumulativeSalesListAdapter adapter=null;

    @Override
    protected final String getTitleText() {
        return getString(R.string.cumulative_sales_title);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.dark_blue);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.mid_blue);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.cumulative_sales_content,container,false);
        table=(ListView)view.findViewById(R.id.cumulative_sales_table);
        oldTitle=(LinearLayout)view.findViewById(R.id.title_in_content);

        // The close button comes from getCancel_btn rather than from this layout, and onClick
        // matches it by the cancel_btn_in_header id.
        close=getCancel_btn();
        close.setOnClickListener(this);
        // The layout's own title row is hidden.
        oldTitle.setVisibility(View.GONE);
        table.setOnItemClickListener(this);

        this.master=(MasterActivity)getActivity();

        adapter=new CumulativeSalesListAdapter(getContext(),R.id.cumulative_sales_fragment_view,null);
        table.setAdapter(adapter);
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The end of the list counts as reached when first plus visible reaches the total,
                // e.g. 20 + 8 >= 28. The non-empty check keeps this from firing before the first
                // load has returned rows.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem >= totalItemCount){

                    if(cumulative_sales_load_task != null && !cumulative_sales_load_task.isRunning() && adapter.getCount() > 0){

                        CumulativeSale lastItem1 = adapter.getlastItem();

                        if(lastItem1 != null && adapter.hasMoreRows()) {

                            // Unlike the first load, this task gets true, a starting row and the
                            // current customer's code.
                            cumulative_sales_load_task = new CumulativeSalesLoadTask(getContext(), adapter,null,true);
                            cumulative_sales_load_task.setLastItem(lastItem1);
                            cumulative_sales_load_task.execute(UniRequest.customer.getCode());
                        }
                    }
                }
            }
        });

        cumulative_sales_load_task=new CumulativeSalesLoadTask(getContext(),adapter,null,false);
        cumulative_sales_load_task.execute();

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_btn_in_header:

                // Going back is handed to the activity's own back handling.
                master.onBackPressed();
                break;
        }
    }

    /**
     * The listener is attached, but the body is empty, so tapping a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
