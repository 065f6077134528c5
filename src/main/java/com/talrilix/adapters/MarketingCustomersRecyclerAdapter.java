/*
 * Holds one customer's business opportunities in a list owned by the adapter and binds them into
 * RecyclerView rows. refresh empties the list and starts BusinessOpportunitiesTask for the
 * customer's code, and rows arrive through addItems. Every bind sets a click listener that opens
 * BusinessOpportunitiesDialogFragment for that row's opportunity on ComaxApplication's current
 * activity. The editor's dismiss listener calls refresh, so each close reloads the whole list from
 * the first page.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.MarketingCustomersDetailDialog;
import com.talrilix.fragments.MarketingCustomersDetailFragment;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.BusinessOpportinities;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.tasks.BusinessOpportunitiesTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Business opportunities of one customer, filled by BusinessOpportunitiesTask. Tapping a row opens
 * the opportunity for editing, and the list is reloaded when that closes. Either the dialog or the
 * fragment is given, the other is null.
 */
public class MarketingCustomersRecyclerAdapter extends RecyclerView.Adapter<MarketingCustomersRecyclerAdapter.ViewHolder> {

    /**
     * Used to inflate rows and handed to the load task; the editor is shown through
     * ComaxApplication's current activity, not through this context.
     */
    private Context context;
    private MarketingCustomersDetailDialog dialog;
    /**
     * Passed on to BusinessOpportunitiesTask on every refresh, null or not.
     */
    private MarketingCustomersDetailFragment fragment;
    /**
     * Its code chooses whose opportunities refresh loads, so it must be non-null before refresh
     * runs.
     */
    private ClubCustomer clubCustomer;
    /**
     * Starts empty and is never taken from a caller, so only addItems and clear change it.
     */
    private ArrayList<BusinessOpportinities> list = new ArrayList<>();

    public MarketingCustomersRecyclerAdapter(Context context, MarketingCustomersDetailDialog dialog, MarketingCustomersDetailFragment fragment, ClubCustomer clubCustomer) {
        this.context = context;
        this.dialog = dialog;
        this.fragment = fragment;
        this.clubCustomer = clubCustomer;
    }

    /**
     * Appends without checking for duplicates; the list is emptied first on a reload, so rows
     * don't show twice.
     */
    public void addItems(ArrayList<BusinessOpportinities> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Reloads the customer's opportunities from the first page, without filters.
     */
    public void refresh() {
        // Emptying the list before the task starts hides the old rows at once, and the new page is
        // added to an empty list.
        clear();
        new BusinessOpportunitiesTask(context, this, fragment).execute(clubCustomer.getCode());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.marketing_customers_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below opens the opportunity this row was bound to.
        final BusinessOpportinities bop = list.get(position);
        holder.openDate.setText(bop.getOpenDate());
        holder.description.setText(bop.getDescription());
        holder.status.setText(bop.getStatus());
        holder.worker.setText(bop.getWorker());
        // Quantity goes through formatValue, while price and amount go through formatDecimal.
        holder.quantity.setText(Formatter.formatValue(bop.getQuantity()));
        holder.price.setText(Formatter.formatDecimal(bop.getPrice()));
        holder.amount.setText(Formatter.formatDecimal(bop.getAmount()));
        holder.closeDate.setText(bop.getCloseDate());
        // Even positions dark, odd ones light; for example row 0 dark and row 1 light.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
        // A new listener is set on every bind and replaces the one from the row's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessOpportunitiesDialogFragment editFragment = BusinessOpportunitiesDialogFragment.newInstance(bop);
                editFragment.setListener(new BusinessOpportunitiesDialogFragment.BusinessOpportunitiesDialogFragmentDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Each dismiss clears the list and reloads it from the first page.
                        refresh();
                    }
                });
                // Uses the fragment manager of the activity ComaxApplication holds as current, so
                // that activity must be set when a row is tapped.
                editFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "businessOpportunitiesDialogFragment");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The eight text views are looked up once per created holder, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView openDate;
        TextView description;
        TextView status;
        TextView worker;
        TextView quantity;
        TextView price;
        TextView amount;
        TextView closeDate;

        ViewHolder(View itemView) {
            super(itemView);
            openDate = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_open_date);
            description = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_description);
            status = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_status);
            worker = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_worker);
            quantity = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_quantity);
            price = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_price);
            amount = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_amount);
            closeDate = (TextView) itemView.findViewById(R.id.marketing_customers_recycler_item_close_date);
        }
    }
}
