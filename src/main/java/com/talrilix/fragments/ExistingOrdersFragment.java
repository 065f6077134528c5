/*
 * Shows a paged list of orders for one document type, switches between open and closed documents,
 * and opens a tapped order's details in a new tab. newInstance stores docType, openOrderStatus, an
 * optional layout id and a title in the arguments. createContent inflates the layout and wires the
 * checkbox, cancel button and floating button from the base class. onActivityCreated builds the
 * adapter and starts the first ExistingOrdersLoadTask; the scroll listener chains later pages from
 * the adapter's last item, and loadOrders restarts from an empty adapter. createContent must run
 * first, since onActivityCreated uses list, open_orders_CB and the label it sets.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.OrderListAdapter;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.Order;
import com.talrilix.tasks.ExistingOrdersLoadTask;
import com.melnykov.fab.FloatingActionButton;

public class ExistingOrdersFragment extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{

    ListView list = null;
    /**
     * The one load task being tracked; each new page or reload replaces it, so only the latest
     * task can be cancelled or checked for isRunning.
     */
    ExistingOrdersLoadTask orders_load_task=null;
    OrderListAdapter adapter = null;
    /**
     * 1 selects open documents and 0 closed ones; it is sent as the second string parameter of
     * every load task.
     */
    int openOrderStatus=1;
    private MainContentFragment fragment =null;
    private TextView check_box_description_TV;
    private CheckBox open_orders_CB;
    int docType=0;
    private Context context;
    /**
     * Layout resource id taken from the "view" argument; 0 means the default
     * fragment_existing_orders layout was used.
     */
    private int view=0;
    private String title;
    private Button cancel;
    private FloatingActionButton addDocument;
    private LinearLayout oldTitle;
    private MasterActivity masterActivity;

    /**
     * The previous task is cancelled before the adapter is emptied, so the new task starts from
     * the first page with the current docType and openOrderStatus.
     */
    private void loadOrders(){
        if(orders_load_task!=null)
            orders_load_task.cancel(true);
        adapter.clear();
        orders_load_task=new ExistingOrdersLoadTask(getContext(),adapter,list);
        orders_load_task.execute(String.valueOf(docType), String.valueOf(openOrderStatus));
    }

    /**
     * openOrderStatus must not be null, because putInt unboxes the Integer and a null would throw
     * NullPointerException here.
     */
    public static ExistingOrdersFragment newInstance(int docType,Integer openOrderStatus,int view,String title){
        ExistingOrdersFragment f = new ExistingOrdersFragment();
        Bundle args = new Bundle();
        args.putInt("docType", docType);
        args.putInt("openOrderStatus", openOrderStatus);
        args.putInt("view",view);
        args.putString("title",title);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        // A positive "view" argument is inflated as the layout; zero or a missing value falls back
        // to fragment_existing_orders.
        if(getArguments().getInt("view")>0)
        {
            this.view = getArguments().getInt("view");
            view =  inflater.inflate(this.view, container, false);
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_existing_orders, container, false);
        }
        title = getArguments().getString("title");
        masterActivity = (MasterActivity) getActivity();
        context = getContext();
        oldTitle = (LinearLayout)view.findViewById(R.id.title);
        // The layout's own title row is hidden; the heading text comes from getTitleText instead.
        oldTitle.setVisibility(View.GONE);
        addDocument = getOptionsFab();
        open_orders_CB = getCB();
        // The checkbox starts checked, which is why onActivityCreated first labels it with the
        // open-documents text.
        open_orders_CB.setChecked(true);
        cancel = getCancel_btn();
        check_box_description_TV = getTextView();
        list = (ListView) view.findViewById(R.id.orders);
        open_orders_CB.setOnClickListener(this);
        addDocument.setOnClickListener(this);
        cancel.setOnClickListener(this);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected final String getTitleText() {
        return title;
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.light_blue_color);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.blue_line_color);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments override the field defaults of docType 0 and openOrderStatus 1.
        if (getArguments() != null)
        {
            docType = getArguments().getInt("docType");
            openOrderStatus = getArguments().getInt("openOrderStatus");
        }

        // For docType 612 the open/closed checkbox and its label are hidden, so the list keeps the
        // openOrderStatus given in the arguments.
        if (docType == 612)
        {
            open_orders_CB.setVisibility(View.GONE);
            check_box_description_TV.setVisibility(View.GONE);
        }
        adapter=new OrderListAdapter(getContext(),
            R.layout.row_order,null,null,docType);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Loads the next page once the end of the list is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: for example first 10, 8 visible and 18 in
                // total gives 18 >= 18. An empty list also gives 0 >= 0, which the getCount check
                // below filters out.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                if(loadMore)
                {
                    // A new page starts only when no task is running, so at most one page request
                    // is active at a time.
                    if(orders_load_task!=null&&!orders_load_task.isRunning())
                    {
                        if(adapter.getCount()>0)
                        {
                            Order item=adapter.getlastItem();
                            if(item!=null)
                            {
                                // The last loaded order is handed to the new task, and nothing is
                                // requested once the adapter reports no more rows.
                                if(adapter.hasMoreRows())
                                {
                                    orders_load_task = new ExistingOrdersLoadTask(getContext(), adapter, list);
                                    orders_load_task.setLastItem(item);
                                    orders_load_task.execute(String.valueOf(docType), String.valueOf(openOrderStatus));
                                }
                            }
                        }
                    }
                }
            }
        });
        if(open_orders_CB.isChecked()) {

            check_box_description_TV.setText("( " + context.getResources()
                    .getString(R.string.open_documents) + " )");
        }else{

            check_box_description_TV.setText("( " + context.getResources()
                    .getString(R.string.closed_documents) + " )");
        }
        // First page load, run after the adapter is attached so the task has a list and adapter to
        // fill.
        orders_load_task=new ExistingOrdersLoadTask(getContext(),adapter,list);
        orders_load_task.execute(String.valueOf(docType), String.valueOf(openOrderStatus));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_btn:
                masterActivity.onBackPressed();
                break;
            case R.id.base_fragment_open_orders_CB:
                // The click arrives after the checkbox has toggled, so checked maps to 1 (open)
                // and unchecked to 0 (closed) before the list reloads from the first page.
                if(open_orders_CB.isChecked()) {

                    check_box_description_TV.setText("( " + context.getResources()
                            .getString(R.string.open_documents) + " )");
                    openOrderStatus = 1;
                }else{

                    check_box_description_TV.setText("( " + context.getResources()
                            .getString(R.string.closed_documents) + " )");
                    openOrderStatus = 0;
                }
                loadOrders();
                break;

            case R.id.options_fab:
                // docType 616 opens the dialog with 1 and every other type with 6; the dismiss
                // listener does nothing.
                OrderDetailsDialogFragment dialogFragment = OrderDetailsDialogFragment.newInstance("",docType == 616 ? (short) 1 : (short) 6);
                dialogFragment.setListener(new OrderDetailsDialogFragment.OrderDetailsDialogFragmentDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                dialogFragment.show(masterActivity.getFragmentManager(),"orderDetailsDialogFragment");
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked as selected and the views are redrawn so the highlight shows at once.
        adapter.setSelectedItem(position);
        list.invalidateViews();

        // The order number is printed with no decimals (1234.0 gives "1234", 12.6 gives "13") and
        // used as the tab title; the same text is parsed into the Integer passed to createTab.
        String tabTitle = String.format("%.0f", adapter.getItem(position).getOrder());
        masterActivity.createTab(ExistingOrderDetailsFragment.newInstance(docType,openOrderStatus,adapter.getItem(position)),tabTitle,false, Integer.valueOf(String.format("%.0f", adapter.getItem(position).getOrder())));
    }
}
