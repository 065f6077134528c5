/*
 * Shows the catalog entities from ItemCatalogDataSource in a RecyclerView, grouped by store. The
 * constructor loads every entity, sorts it by store code and builds a display list in which a
 * synthetic header row (isStoreLine true) comes before each run of one store's items. Tapping a
 * header records that store's code and asks the fragment to recalculate. Long-pressing an item row
 * confirms, deletes it from the data source and the display list, also deletes the store's
 * CatalogStore records and header when it was that store's last item, and then refreshes the
 * indicator count, the fragment and the rows.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.ConfirmationAlertDialog.Listener;
import com.talrilix.fragments.SummaryOrdersFragment;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao.Properties;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SummaryOrdersAdapter extends RecyclerView.Adapter<SummaryOrdersAdapter.ViewHolder> {

    /**
     * Display rows, headers mixed with items; every adapter position indexes this list.
     */
    List<ItemCatalogEntity> list;
    private LayoutInflater mLayoutInflater;

    /**
     * Entities as loaded, sorted in place by updateList; deletions remove rows from list only, so
     * this list keeps deleted items.
     */
    private List<ItemCatalogEntity> itemsList;
    private Long storeId = 1000000L;
    /**
     * Stays null until a header is tapped or an item is deleted with rows still left.
     */
    private Long storeCode = null;
    Context context;
    SummaryOrdersFragment fragment ;

    /**
     * Code of the first header after updateList; stays null when the data source is empty.
     */
    private Long storeCodeDefault = null;

    /**
     * Constructor
     *
     * @param context The Context the view is running in.
     * @param fragment The fragment showing the order summary.
     */
    public SummaryOrdersAdapter(Context context , SummaryOrdersFragment fragment) {
        this.context = context;
        this.fragment=fragment;
        this.list = new ArrayList<>();
        // updateList reads list.get(0), so it runs only when the data source holds at least one
        // entity.
        if (ItemCatalogDataSource.getInstance().count() > 0) {
            itemsList = ItemCatalogDataSource.getInstance().loadAll();
            updateList();
        } else {
            itemsList = new ArrayList<>();
        }
    }

    final void setStoreCode(Long storeCode){
        this.storeCode = storeCode;
    }

    private void setStoreCodeDefault(Long storeCodeDefault){
        this.storeCodeDefault = storeCodeDefault;
    }
    private void updateList() {
        // Sorting makes equal store codes adjacent, so each store gets one header; codes 5, 3, 5
        // give header 3, item, header 5, item, item.
        Collections.sort(itemsList, new Comparator<ItemCatalogEntity>() {
            public int compare(ItemCatalogEntity o1, ItemCatalogEntity o2) {
                return o1.getStoreCode().compareTo(o2.getStoreCode());
            }
        });
        boolean first = true;
        for (int i = 0; i < itemsList.size(); i++) {
            if (first) {
                ItemCatalogEntity item = new ItemCatalogEntity();
                item.setStoreName(itemsList.get(i).getStoreName());
                item.setStoreCode(itemsList.get(i).getStoreCode());
                item.setIsStoreLine(true);
                list.add(item);
                list.add(itemsList.get(i));
                first = false;
            } else {
                // The last row, header or item, carries the current store code, so a new header is
                // added only when the code changes.
                if (!itemsList.get(i).getStoreCode().equals(list.get(list.size() - 1).getStoreCode())) {
                    ItemCatalogEntity item = new ItemCatalogEntity();
                    item.setStoreName(itemsList.get(i).getStoreName());
                    item.setStoreCode(itemsList.get(i).getStoreCode());
                    item.setIsStoreLine(true);
                    list.add(item);
                }
                list.add(itemsList.get(i));
            }
        }
        // itemsList is non-empty here, so row 0 is the header of the lowest store code.
        setStoreCodeDefault(list.get(0).getStoreCode());
    }

    /**
     * Gets the count of the items in the list.
     */
    public int getItemCount() {
        return list.size();
    }

    public List<ItemCatalogEntity> getItemsList() {
        return itemsList;
    }

    public Long getStoreCode() {
        return storeCode;
    }

    public Long getStoreCodeDefault() {
        return storeCodeDefault;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled between header and item rows, so each branch sets the visibility of
        // both layouts.
        if (list.get(position).getIsStoreLine()) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.storeLineLayout.setVisibility(View.VISIBLE);
            holder.storeNameView.setText(list.get(position).getStoreName());
            holder.storeLineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because the bound position goes stale once
                    // rows are deleted.
                    setStoreCode(list.get(holder.getAdapterPosition()).getStoreCode());
                    fragment.calculate(true , true);
                }
            });
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.storeLineLayout.setVisibility(View.GONE);

            // Item rows respond only to long presses; this drops any tap listener left on the
            // recycled layout.
            holder.itemLayout.setOnClickListener(null);

            holder.imageView.setImageResource(R.drawable.article_icon);
            // Formatting with no decimals shows a bar code of 7290.0 as 7290.
            holder.barCodeView.setText(String.format("%.0f", list.get(position).getBarCode()));
            holder.itemNameView.setText(list.get(position).getName());
            holder.quantityView.setText(String.format("%.0f", list.get(position).getQuantity()));
            holder.storePriceView.setText(String.valueOf(list.get(position).getStorePrice()));
            // Total is quantity times store price, with a missing price counted as 1.0; quantity 3
            // at 2.5 shows 7.5, and with no price it shows 3.0.
            holder.totalPriceView.setText(String.valueOf(list.get(position).getQuantity().doubleValue() * (list.get(position).getStorePrice() != null ? list.get(position).getStorePrice().doubleValue() : 1.0)));
            int background_color;
            if (position % 2 == 0) {
                background_color = ColorChooser.getColorDark();
            } else {
                background_color = ColorChooser.getColoLight();
            }
            holder.itemLayout.setBackgroundResource(background_color);

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogUtils.showConfirmationDialog(context.getResources().getString(R.string.title_delete_item), context.getResources().getString(R.string.msg_delete_item), context.getResources().getString(R.string.no), new Listener() {
                        @Override
                        public void onNegativeActionSelected() {
                        }

                        @Override
                        public void onPositiveActionSelected() {
                            // The item is its store's only row when the row above is a header and
                            // the row below is a header or absent; in [H5, A, H7, B], deleting A
                            // (1+2 <= 4, rows 0 and 2 are headers) or B (3+2 > 4, row 2 is a
                            // header) removes the whole store.
                            if (holder.getAdapterPosition() + 2 <= list.size() ? (list.get(holder.getAdapterPosition() + 1).getIsStoreLine() && list.get(holder.getAdapterPosition() - 1).getIsStoreLine()) : list.get(holder.getAdapterPosition() - 1).getIsStoreLine()) {
                                ItemCatalogEntity item = list.get(holder.getAdapterPosition());
                                // All CatalogStore records whose Code equals this store code are
                                // deleted in one transaction.
                                CatalogStoreDataSource.getInstance().deleteInTx(CatalogStoreDataSource.getInstance().queryBuilder().where(Properties.Code.eq(item.getStoreCode())).list());
                                ItemCatalogDataSource.getInstance().delete(item);
                                // Removing the item before its header keeps the header at position
                                // - 1; the other order would remove the wrong row.
                                list.remove(holder.getAdapterPosition());
                                list.remove(holder.getAdapterPosition() - 1);
                            } else {
                                ItemCatalogEntity item = list.get(holder.getAdapterPosition());
                                ItemCatalogDataSource.getInstance().delete(item);
                                list.remove(holder.getAdapterPosition());
                            }
                            ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();
                            if (list.size() > 0) {
                                // After a deletion the selected store falls back to the first
                                // row's code, which is a header.
                                setStoreCode(list.get(0).getStoreCode());
                                fragment.calculate(true , true);
                            } else {
                                fragment.calculate(true , false);
                            }
                            // Several rows may have gone, so the whole list is redrawn rather than
                            // one row.
                            notifyDataSetChanged();
                        }
                    });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, header or item, is inflated from the same layout, so viewType is ignored.
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.summary_order_adapter, parent, false);
        return new ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView barCodeView;
        TextView itemNameView;
        TextView quantityView;
        TextView storePriceView;
        TextView totalPriceView;
        LinearLayout itemLayout;
        LinearLayout storeLineLayout;
        TextView storeNameView;
        private TextView discount;

        /**
         * Views are looked up once per inflated row and reused each time onBindViewHolder binds
         * it.
         */
        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ItemImageView);
            barCodeView = (TextView) view.findViewById(R.id.BarCodeTextView);
            itemNameView = (TextView) view.findViewById(R.id.ItemNameTextView);
            quantityView = (TextView) view.findViewById(R.id.QuantityTextView);
            storePriceView = (TextView) view.findViewById(R.id.PriceTextView);
            discount = (TextView) view.findViewById(R.id.DiscountTextView);
            totalPriceView = (TextView) view.findViewById(R.id.TotalPriceTextView);
            storeNameView = (TextView) view.findViewById(R.id.StoreNameTextView);
            itemLayout = (LinearLayout) view.findViewById(R.id.ItemLayout);
            storeLineLayout = (LinearLayout) view.findViewById(R.id.StoreNameLayout);
        }
    }

}
