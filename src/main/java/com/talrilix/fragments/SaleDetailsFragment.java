/*
 * Shows the figures of one sale passed in through the fragment arguments. onCreate reads the sale
 * back from the Bundle built by newInstance, and createContent binds the text views and starts
 * SaleDetailsLoadTask with "item" and the sale's code. The task hands its result to update(),
 * which resets every field through clear() and then fills them from the returned Sale.
 * createContent calls sale.getKod(), so the fragment needs the "sale" argument that newInstance
 * stores.
 */
package com.talrilix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Sale;
import com.talrilix.tasks.SaleDetailsLoadTask;

public class SaleDetailsFragment extends BaseFragment implements View.OnClickListener, Updateable{

    private LinearLayout oldTitle = null;
    private TextView branch = null;
    private TextView invoices = null;
    private TextView quantity = null;
    private TextView money =  null;
    private TextView yesterday = null;
    private TextView lastWeek = null;
    private TextView everage = null;
    private TextView everagePrice =  null;
    private TextView percentProfit = null;
    private TextView percentDifferent1 = null;
    private TextView percentDifferent2 = null;
    private TextView workers = null;
    private TextView lastTime = null;
    private TextView profit = null;

    private Button cancel;
    private MasterActivity master;

    private Sale sale = null;
    private int position = 0;

    private SimpleAdapter adapter = null;

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.title_recepts);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.line_recepts);
    }

    @Override
    protected final String getTitleText(){
        return getString(R.string.sale_details_title);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.sales_details_fragment, container, false);
        oldTitle = (LinearLayout) view.findViewById(R.id.expandable_toolbar);
        branch = (TextView) view.findViewById(R.id.sale_details_branch);
        invoices = (TextView) view.findViewById(R.id.sale_details_invoices);
        quantity = (TextView) view.findViewById(R.id.sale_details_quantity);
        money = (TextView) view.findViewById(R.id.sale_details_money);
        yesterday = (TextView) view.findViewById(R.id.sale_details_yesterday);
        lastWeek = (TextView) view.findViewById(R.id.sale_details_last_week);
        everage = (TextView) view.findViewById(R.id.sale_details_everage);
        everagePrice = (TextView) view.findViewById(R.id.sale_details_everage_price);
        percentProfit = (TextView) view.findViewById(R.id.sale_details_percent_profit);
        percentDifferent1 = (TextView) view.findViewById(R.id.sale_details_percent_different1);
        percentDifferent2 = (TextView) view.findViewById(R.id.sale_details_percent_different2);
        workers = (TextView) view.findViewById(R.id.sale_details_workers);
        lastTime = (TextView) view.findViewById(R.id.sale_details_last_time);
        lastWeek = (TextView) view.findViewById(R.id.sale_details_last_week);
        profit = (TextView) view.findViewById(R.id.sale_details_profit);
        master = (MasterActivity)getActivity();
        cancel = getCancel_btn();
        cancel.setOnClickListener(this);

        oldTitle.setVisibility(View.GONE);

        // The fragment is passed as the task's Updateable target, so the loaded result arrives
        // through update(). The sale used here was read in onCreate.
        SaleDetailsLoadTask task = new SaleDetailsLoadTask(getContext(), null, this);
        task.execute(new String[]{"item", sale.getKod().toString()});
        return view;
    }

    /**
     * Storing the sale in the arguments Bundle, rather than in a field, lets it be read back in
     * onCreate when the fragment is re-created. Sale must be Serializable for putSerializable to
     * accept it.
     */
    public static SaleDetailsFragment newInstance(Sale sale, int position){
        SaleDetailsFragment fragment = new SaleDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("sale", sale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Closing removes this fragment through the host activity.
            case R.id.expandable_toolbar_close_btn:
                master.removeFragment();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        sale = (Sale) getArguments().getSerializable("sale");
    }

    /**
     * Resets every field to its default text. Counts and money show "0" or "0.00", and the branch
     * and invoices are blanked.
     */
    public void clear(){
        branch.setText("");
        invoices.setText("");
        quantity.setText("0");
        money.setText("0.00");
        yesterday.setText("0.00");
        lastWeek.setText("0.00");
        everage.setText("0.00");
        everagePrice.setText("0.00");
        percentProfit.setText("0.00");
        profit.setText("0.00");
        workers.setText("0.00");
        lastTime.setText("0.00");
        percentDifferent1.setText("0.00");
        percentDifferent2.setText("0.00");
    }

    /**
     * data must be a Sale. clear() runs first so any field not set below keeps its default. For
     * example, with quantity 0, the average price stays "0.00" rather than the previous sale's
     * value.
     */
    @Override
    public void update(Object data) {
        clear();
        sale =  (Sale)data;
        // Shows the code and name joined by "&". For example, code 12 with name "North" gives
        // "12&North".
        branch.setText(sale.getKod() + "&" + sale.getName());
        invoices.setText("");
        quantity.setText(String.format("%.2f", sale.getQuantity()));
        money.setText(String.format("%.2f", sale.getMoney()));
        yesterday.setText(String.format("%.2f", sale.getYesterday()));
        lastWeek.setText(String.format("%.2f", sale.getLastWeek()));
        everage.setText("0.00");
        if (sale.getQuantity() != 0) {
            // The average price is money divided by quantity. For example, money 150 and quantity
            // 4 give "37.50". The zero check above avoids dividing by zero.
            everagePrice.setText(String.format("%.2f", sale.getMoney() / sale.getQuantity()));
        }
        percentProfit.setText(String.format("%.2f", sale.getProfit()));
        profit.setText(String.format("%.2f", sale.getProfitMoney()));
        // Workers and hour are shown with toString(), so both must be non-null in the loaded Sale.
        workers.setText(sale.getWorkers().toString());
        lastTime.setText(sale.getHour().toString());
        percentDifferent1.setText("0.00");
        percentDifferent2.setText("0.00");
    }
}
