/*
 * Shows a paged list of per-store sales totals for one date period, under a header with the
 * overall total and the other, credit and cash shares. On show it builds the views and requests
 * the first page. The prev/next navigator and the date picker move the shared calendar and start a
 * fresh first load. Each first load bumps a generation counter so callbacks for an earlier date
 * are dropped. Reaching the last row requests the next page after that row's store code and
 * appends it to the current adapter, and tapping a row opens a details dialog over the whole
 * loaded list.
 */
package com.talrilix.dialogs.sales;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.customview.PrevNextNavigationView;
import com.talrilix.customview.PrevNextNavigationView.OnPrevNextNavigateViewListener;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.dialogs.CustomDatePickerDialog;
import com.talrilix.dialogs.CustomDatePickerDialog.DisplayType;
import com.talrilix.dialogs.CustomDatePickerDialog.OnDateSelectListener;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.manager.ComaxApiManager.DateViewType;
import com.talrilix.objects.SalesByStoreDetails;
import com.talrilix.objects.SalesByStoreDetails.StoreInfo;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SaleByStoreDialog extends ComaxDialog
        implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener, OnPrevNextNavigateViewListener {

    /**
     * Key name for passing a date; nothing in this class reads it.
     */
    public static String EXTRA_DATE = "EXTRA_DATE";

    private View mListHeaderView;
    private ListView mListView;
    private PrevNextNavigationView mByDateNavigationView;
    private CustomDatePickerDialog mDatePickerDialog;
    /**
     * Shared selected date: the constructor seeds it, navigation and the picker move it, and every
     * request and title reads it. It stays at the current time when the constructor gets a null
     * date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Period granularity. When null, titles use the day format, navigation steps by day and the
     * picker's display type is left unset.
     */
    private DateViewType dateViewType_local;

    /**
     * Replaced on every first load; next-page results are appended to it in place.
     */
    SalesByStoreAdatpter salesAdapter;

    /** Bumped by every first load; callbacks from an older value are ignored. */
    private int mLoadGeneration;
    /** True while a next-page request of the current generation is pending. */
    private boolean mPageLoading;

    public SaleByStoreDialog(Context context, Date date, DateViewType dateViewType_local) {
        super(context, R.layout.sale_by_store_dialog);
        super.setLeftTopMargins(327, 12);

        // Building the views and the first load both wait for onShow, because the views are only
        // looked up there.
        setOnShowListener(this);

        if (date != null)
            calendar.setTime(date);

        if (dateViewType_local != null)
            this.dateViewType_local = dateViewType_local;
    }

    /**
     * A first load starts a new generation and clears the paging flag, so a still-pending page
     * response from the old date is ignored. A page load sets the flag before the request goes
     * out, so getView cannot ask for the same page again while it is pending.
     */
    final void loadData(String storeCode, final boolean isFirstLoad) {
        if (isFirstLoad) {
            mLoadGeneration++;
            mPageLoading = false;
        } else {
            mPageLoading = true;
        }
        showProgress();
        // The request always reads the current calendar and view type, and the callback captures
        // the generation at this moment.
        ComaxApiManager.newInstance().requestSaleByStore(calendar.getTime(), dateViewType_local, storeCode,
                new DataCallback(isFirstLoad));
    }

    private class DataCallback implements Callback<SalesByStoreDetails> {

        private boolean isFirstLoad;
        /**
         * Generation captured at creation. Example: a page request is sent at generation 3, then
         * the user taps next and the counter becomes 4; that page's response carries 3 and is
         * discarded.
         */
        private final int generation;

        DataCallback(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
            this.generation = mLoadGeneration;
        }

        @Override
        public void onError(Exception e) {
            hideProgress();
            // Only an error from the current generation may clear the flag; a stale error must not
            // release a newer pending page request. The error dialog is shown either way.
            if (generation == mLoadGeneration)
                mPageLoading = false;

            Utils.showErrorDialog(getContext(), getContext().getString(R.string.toast_sales_loading_problem),
                    e.getMessage());
        }

        @Override
        public void onSuccess(SalesByStoreDetails result) {
            // Progress is hidden before the staleness check, so stale responses still close the
            // spinner.
            hideProgress();
            // A response for a date that has since been replaced is dropped.
            if (generation != mLoadGeneration)
                return;
            mPageLoading = false;

            // Page results extend the existing adapter; a first load, or a page arriving when no
            // adapter exists, rebuilds the header and the list.
            if (salesAdapter != null && !isFirstLoad) {
                salesAdapter.updateSalesByStoreDetails(result);
            } else {
                setupListViewAdapter(result);
            }
        }
    }

    /**
     * Detaching the adapter and header first keeps the header from being added twice across
     * reloads.
     */
    final void setupListViewAdapter(SalesByStoreDetails salesByStoreDetails) {
        mListView.setAdapter(null);
        mListView.removeHeaderView(mListHeaderView);

        if (salesByStoreDetails != null && salesByStoreDetails.getStoreListInfo().size() >= 0) {

            Double otherPrecentTmp = salesByStoreDetails.getSalesInfo().TotalOther;
            Double ashraiPrecentTmp = salesByStoreDetails.getSalesInfo().TotalAshrai;
            Double cashPrecentTmp = salesByStoreDetails.getSalesInfo().TotalCash;
            Double totalSales = salesByStoreDetails.getSalesInfo().TotalSales;
            // Header totals become fractions of TotalSales. Example: TotalCash 250 with TotalSales
            // 1000 gives 0.25 for formatPercent. With TotalSales null or 0 the division is
            // skipped, so there is no division by zero.
            if (totalSales != null && totalSales != 0) {
                if (otherPrecentTmp != null)
                    otherPrecentTmp = otherPrecentTmp / totalSales;
                if (ashraiPrecentTmp != null)
                    ashraiPrecentTmp = ashraiPrecentTmp / totalSales;
                if (cashPrecentTmp != null)
                    cashPrecentTmp = cashPrecentTmp / totalSales;
            }

            ((TextView) mListHeaderView.findViewById(R.id.textViewSalesByStoreProfitValue))
                    .setText(Formatter.formatValue(salesByStoreDetails.getSalesInfo().TotalSales));
            ((TextView) mListHeaderView.findViewById(R.id.textViewSalesByStoreOtherPercent))
                    .setText(String.format("Other %s", Formatter.formatPercent(otherPrecentTmp)));
            ((TextView) mListHeaderView.findViewById(R.id.textViewSalesByStoreAshraiPercent))
                    .setText(String.format("Credit %s", Formatter.formatPercent(ashraiPrecentTmp)));
            ((TextView) mListHeaderView.findViewById(R.id.textViewSalesByStoreCashPercent))
                    .setText(String.format("Cash %s", Formatter.formatPercent(cashPrecentTmp)));

            salesAdapter = new SalesByStoreAdatpter(getContext(), salesByStoreDetails);
            // The header is added before the adapter is set, which ListView requires on older
            // platform versions.
            mListView.addHeaderView(mListHeaderView);
            mListView.setAdapter(salesAdapter);

        } else {
            // A null result shows the error layout; the list stays detached from the previous
            // adapter.
            findViewById(R.id.linearLayoutErrorDialog).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the store rows gathered so far, plus the most recent result, whose TotalSales and
     * has-more flag drive percentages and paging.
     */
    class SalesByStoreAdatpter extends BaseAdapter {
        private List<StoreInfo> mData;
        private SalesByStoreDetails mSalesByStoreDetails;
        private LayoutInflater mInflater;
        private Context mContext;

        public SalesByStoreAdatpter(Context context, SalesByStoreDetails salesByStoreDetails) {
            this.mSalesByStoreDetails = salesByStoreDetails;
            this.mData = salesByStoreDetails.getStoreListInfo();
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        public List<StoreInfo> getDataList() {
            return mData;
        }

        @Override
        public Object getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Tag tag;
            if (convertView == null) {
                // New row views get their child lookups cached in a Tag, so recycled rows skip
                // findViewById.
                convertView = mInflater.inflate(R.layout.sales_by_store_row, null);

                tag = new Tag();
                tag.percentView = ((TextView) convertView.findViewById(R.id.textViewSalesByStoreOtherPercent));
                tag.valueView = ((TextView) convertView.findViewById(R.id.textViewSalesByStoreAshraiPercent));
                tag.nameView = ((TextView) convertView.findViewById(R.id.textViewSalesByStoreCashPercent));

                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }

            Object data = mData.get(position);
            if (data != null) {
                StoreInfo sale = (StoreInfo) data;

                double totalSales = 0;
                if (mSalesByStoreDetails.getSalesInfo().TotalSales != null)
                    totalSales = mSalesByStoreDetails.getSalesInfo().TotalSales;
                // Store share of the latest result's TotalSales. Example: Scm 150 with TotalSales
                // 600 gives 0.25. It is null when the total is 0 or Scm is null.
                Double percent = totalSales != 0 && sale.Scm != null ? (sale.Scm / totalSales) : null;
                tag.percentView.setText(Formatter.formatPercent(percent));
                tag.valueView.setText(Formatter.formatValue(sale.Scm));
                tag.nameView.setText(Formatter.formatValue(sale.StoreNm));

                // Last row shown: request the next page starting after this store
                if (position == getCount() - 1 && mSalesByStoreDetails.getHasMoreRows() && !mPageLoading) {
                    // loadData sets mPageLoading synchronously, so repeated getView calls for the
                    // same last row do not fire duplicate requests.
                    loadData(String.valueOf(sale.StoreC), false);
                }
            }

            return convertView;
        }

        class Tag {
            TextView percentView;
            TextView valueView;
            TextView nameView;
        }

        /**
         * The newest result replaces the stored details, so its TotalSales and has-more flag apply
         * from now on, while its rows are appended to the existing list.
         */
        public void updateSalesByStoreDetails(SalesByStoreDetails salesByStoreDetails) {
            mSalesByStoreDetails = salesByStoreDetails;
            if (mData != null) {
                mData.addAll(salesByStoreDetails.getStoreListInfo());
            } else {
                mData = salesByStoreDetails.getStoreListInfo();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Must run before the first load, since setupListViewAdapter uses the list and header views
     * created here; onShow keeps that order.
     */
    private void setupUI() {
        mListHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.sales_by_store_header, null);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));

        mByDateNavigationView = new PrevNextNavigationView(findViewById(R.id.linearLayoutPrevNextNavigation));

        mListView.setOnItemClickListener(this);
        mByDateNavigationView.setListener(this);
        findViewById(R.id.buttonDateTypePicker).setOnClickListener(new ShowPickerListener());

        ((TextView) findViewById(R.id.textViewListByStoreTitle))
                .setText(getContext().getResources().getString(R.string.title_sales_summary_by_store));

        updateNavigationViewTitle();
    }

    /**
     * Builds a new picker on each click, with the display type mapped from the view type and the
     * current calendar date preselected. It is shown through the current activity's fragment
     * manager.
     */
    final void showSelectDatePickerDialog() {

        mDatePickerDialog = new CustomDatePickerDialog();
        mDatePickerDialog.setOnDateSelectListener(new DateSelectListener());

        if (dateViewType_local != null) {
            switch (dateViewType_local) {
            case VIEW_BY_DAY:
                mDatePickerDialog.setmDisplayType(DisplayType.DAY);
                break;
            case VIEW_BY_WEEK:
                mDatePickerDialog.setmDisplayType(DisplayType.WEEK);
                break;
            case VIEW_BY_MONTH:
                mDatePickerDialog.setmDisplayType(DisplayType.MONTH_YEAR);
                break;
            case VIEW_BY_YEAR:
                mDatePickerDialog.setmDisplayType(DisplayType.YEAR);
                break;
            }

        }

        mDatePickerDialog.setCancelable(false);
        mDatePickerDialog.setDate(calendar.getTime());
        mDatePickerDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(),
                "tag_custom_date_picker");
    }

    private class ShowPickerListener implements View.OnClickListener {
        public void onClick(View v) {
            showSelectDatePickerDialog();
        }
    }

    private class DateSelectListener implements OnDateSelectListener {
        @Override
        public void onDateSelect(CustomDatePickerDialog pickerDialog, Date date) {
            // The picked date replaces the shared calendar, then the title updates and a
            // new-generation first load starts.
            calendar.setTime(date);

            updateNavigationViewTitle();
            loadData(null, true);
        }

        @Override
        public void onCancel(CustomDatePickerDialog pickerDialog) {

        }
    }

    /**
     * The title format follows the view type; VIEW_BY_DAY and a null type both use the day format.
     */
    final void updateNavigationViewTitle() {
        String dataString = "";
        if (dateViewType_local != null) {
            switch (dateViewType_local) {
            case VIEW_BY_WEEK:
                dataString = String.format("week %s", Formatter.WEEK_FORMATTER.format(calendar.getTime()));
                break;
            case VIEW_BY_MONTH:
                dataString = Formatter.MONTH_FORMATTER.format(calendar.getTime());
                break;
            case VIEW_BY_YEAR:
                dataString = Formatter.YEAR_FORMATTER.format(calendar.getTime());
                break;
            default:
                dataString = Formatter.DAY_FORMATTER.format(calendar.getTime());
                break;
            }

        } else {
            dataString = Formatter.DAY_FORMATTER.format(calendar.getTime());
        }

        mByDateNavigationView.setTitle(dataString);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list header occupies the first row
        position--;
        StoreInfo info = (StoreInfo) parent.getItemAtPosition(position + 1);
        if (info != null)
            new SaleByStoreDetailsDialog(getContext(), position, salesAdapter.getDataList(), calendar.getTime()).show();
    }

    @Override
    public void onNextButtonClick(PrevNextNavigationView view) {
        // Calendar field to step by for the view type. Example: VIEW_BY_MONTH on 31 January adds
        // one month, and Calendar clamps the result to the last day of February.
        int fact = Calendar.DATE;
        if (dateViewType_local != null) {
            switch (dateViewType_local) {
            case VIEW_BY_DAY:
                fact = Calendar.DATE;
                break;
            case VIEW_BY_WEEK:
                fact = Calendar.WEEK_OF_YEAR;
                break;
            case VIEW_BY_MONTH:
                fact = Calendar.MONTH;
                break;
            case VIEW_BY_YEAR:
                fact = Calendar.YEAR;
                break;
            default:
                fact = Calendar.ERA;
                break;
            }
        }

        calendar.add(fact, 1);
        updateNavigationViewTitle();
        loadData(null, true);
    }

    @Override
    public void onPrevButtonClick(PrevNextNavigationView view) {
        int fact = Calendar.DATE;
        if (dateViewType_local != null) {
            switch (dateViewType_local) {
            case VIEW_BY_DAY:
                fact = Calendar.DATE;
                break;
            case VIEW_BY_WEEK:
                fact = Calendar.WEEK_OF_YEAR;
                break;
            case VIEW_BY_MONTH:
                fact = Calendar.MONTH;
                break;
            case VIEW_BY_YEAR:
                fact = Calendar.YEAR;
                break;
            default:
                fact = Calendar.ERA;
                break;
            }
        }
        // Same field mapping as onNextButtonClick, stepping back one period; the two mappings must
        // change together.
        calendar.add(fact, -1);
        updateNavigationViewTitle();
        loadData(null, true);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Views first, then the first page of data.
        setupUI();
        loadData(null, true);
    }
}
