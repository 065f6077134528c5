/*
 * Shows a paged list of receipts that can be filtered by order number, customer code, customer
 * name, a date limit and a status. Each filter change stores its value in a query field, cancels
 * the running ReceiptsLoadTask, clears the shared adapter and starts a new task with the current
 * filters. Scrolling to the bottom appends the next page after the adapter's last item. Selecting
 * a row reveals the print button, and printing either a selected row or a newly submitted receipt
 * asks for confirmation only on KitKat or later with a printer that passes its status check.
 */
package com.talrilix.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ReceiptsListAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.dialogs.StatusSelectDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.objects.Receipt;
import com.talrilix.objects.Status;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ReceiptsLoadTask;
import com.melnykov.fab.FloatingActionButton;

public class ReceptsListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private FloatingActionButton add = null;
    private FloatingActionButton print = null;
    private Button close = null;
	private ListView table = null;
    private LinearLayout oldTitle = null;
    private SearchView searchByOrder = null;
    private SearchView searchByCustomer = null;
    private SearchView searchByName = null;
    private LinearLayout dateLimitButton = null;
    private TextView  dateLimit = null;
    private Context context;
    private MasterActivity master;

    /**
     * The task now filling the adapter. Every new query or page replaces this reference, and a
     * query first cancels the current task before it clears the adapter.
     */
    ReceiptsLoadTask receipts_load_task = null;
    ReceiptsListAdapter adapter = null;

    /**
     * Current filter values. Full reloads pass them to each load task in the order order query,
     * date, sDate, customer code, customer name, status.
     */
    String searchByOrderQuery = "";
    String searchByCustomerQuery = "";
    String searchByNameQuery = "";
    String date = "";
    String sDate = "";
    String status = "";

    /**
     * A single Handler is shared by all three search listeners. Each listener removes every
     * pending callback on it, so typing in one box also drops a search still waiting from another
     * box.
     */
    Handler searchHandler = null;

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.title_recepts);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.line_recepts);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.recepts_title);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.recepts_list_fragment, container, false);
        context = getContext();
        table = (ListView)view.findViewById(R.id.recepts_table);
        oldTitle = (LinearLayout) view.findViewById(R.id.expandable_toolbar);
        searchByOrder = (SearchView) view.findViewById(R.id.recepts_search_order);
        searchByCustomer = (SearchView) view.findViewById(R.id.recepts_search_code);
        searchByName = (SearchView) view.findViewById(R.id.recepts_search_name);
        dateLimitButton = (LinearLayout) view.findViewById(R.id.recepts_dialog_date_layout);
        dateLimit = (TextView) view.findViewById(R.id.recepts_dialog_date);

        add = getOptionsFab();
        close = getCancel_btn();
        print = getPrintFab();

        // The print button stays hidden until onItemClick shows it, because printing without a
        // document number reads the selected row.
        print.setVisibility(View.GONE);
        oldTitle.setVisibility(View.GONE);

        // The cast requires the hosting activity to be a MasterActivity.
        master = (MasterActivity)getActivity();

        // Looks up the framework's internal search plate by resource name. The null check skips
        // the styling when no such child is found.
        int searchPlateId = searchByCustomer.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchByCustomer.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            ImageView imgView = (ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            // Once the plate exists, its close button and text field are assumed to exist too,
            // since they are used without a null check.
            imgView.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByName.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByName.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            ImageView imgView = (ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            imgView.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        searchPlateId = searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchPlate = searchByOrder.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
            ImageView imgView = (ImageView) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
            imgView.setPadding(0, 0, 0, 0);
            EditText text = (EditText) searchPlate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            text.setPadding(0, 0, 0, 0);
        }

        // Sets the text colour and gravity of each search box's text field. Unlike the plate
        // block, these lookups have no null check, so the field must be found.
        int autoCompleteTextViewID = searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchByOrder.findViewById(autoCompleteTextViewID);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        autoCompleteTextViewID = searchByCustomer.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchTextView = (AutoCompleteTextView) searchByCustomer.findViewById(autoCompleteTextViewID);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        autoCompleteTextViewID = searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchTextView = (AutoCompleteTextView) searchByName.findViewById(autoCompleteTextViewID);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setGravity(Gravity.BOTTOM);

        searchByOrder.setOnQueryTextListener(new OrderSearchListener());
        searchByCustomer.setOnQueryTextListener(new CustomerCodeSearchListener());
        searchByName.setOnQueryTextListener(new CustomerNameSearchListener());
        // The watcher receives the fragment itself so it can reach the filter fields, the adapter
        // and the current task.
        dateLimit.addTextChangedListener(new DateLimitWatcher(this));

        dateLimitButton.setOnClickListener(this);
        close.setOnClickListener(this);
        print.setOnClickListener(this);
        add.setOnClickListener(this);

        table.setOnItemClickListener(this);

        searchHandler = new Handler();

        // One adapter is kept for the fragment's life. Reloads clear and refill it, and page loads
        // append to it.
        adapter = new ReceiptsListAdapter(getContext(), R.id.recepts_list_dialog_view, null, null);
        table.setAdapter(adapter);
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i){
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3){
                // i is the first visible position, i2 the visible count and i3 the total count.
                // For example, 20 + 10 >= 30 marks the end. An empty list also gives 0 + 0 >= 0,
                // but the count check below stops that case.
                boolean isEnd = (i + i2) >= i3;
                if(isEnd && receipts_load_task != null){
                    // Only one page loads at a time. Nothing starts while the current task runs,
                    // and at least one row is needed to continue from.
                    if(!receipts_load_task.isRunning() && adapter.getCount() > 0){
                        Receipt lastItem = adapter.getlastItem();
                        if(lastItem != null){
                            if(adapter.hasMoreRows()){
                                // The next page is a new task seeded with the last item, reusing
                                // the current filters so the appended rows match the list. The
                                // adapter is not cleared here.
                                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                                receipts_load_task.setLastItem(lastItem);
                                receipts_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status});

                            }
                        }
                    }
                }
            }
        });

        // The first load runs with no filter parameters.
        receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
        receipts_load_task.execute();

		return view;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                master.onBackPressed();
                break;
            case R.id.recepts_dialog_date_layout:
                // Any text the picker writes into dateLimit reaches DateLimitWatcher, which
                // reloads the list with that date.
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment)newFragment).setContainer(dateLimit, (short) 1);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
                break;
            case R.id.options_fab:
                // Declared final so the anonymous dismiss listener can read its submitted state
                // and document number.
                final NewReceiptsDialogFragment newReceipt = new NewReceiptsDialogFragment();
                // Once the receipt is written and its screen closed, its printing is offered.
                newReceipt.setListener(new NewReceiptsDialogFragment.NewReceiptsDialogFragmentDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (newReceipt.isSubmited() && newReceipt.getDocNum() != null) {
                            printRecipe(newReceipt.getDocNum());
                        }
                    }
                });
                master.showAndAddFragmentToStack(newReceipt);
                break;

            // print button
            case R.id.print_fab:
                // A null document number means the row chosen in the list is printed.
                printRecipe(null);
                break;
        }
    }

    /**
     * Printing needs API 19 or later and a printer that passes CheckPrinterStatus. Otherwise an
     * error dialog is shown, titled for the failing check. With a null docNum, the currently
     * selected adapter row supplies the number.
     */
    private void printRecipe(String docNum){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean printerExist = MiniPrinterFunctions.CheckPrinterStatus(context);
            if (printerExist) {
                ReceiptPrintYesNoDialog dialog;
                if(docNum == null){
                    Receipt recepitToPrint = (Receipt) adapter.getItem(adapter.getSelectedItem());
                    // The document value is formatted with no decimals and rounded. For example,
                    // 1234.0 gives "1234" and 1234.6 gives "1235".
                    dialog = new ReceiptPrintYesNoDialog(context, String.format("%.0f",recepitToPrint.getDoc()), "680", true, true);
                }else{
                    dialog = new ReceiptPrintYesNoDialog(context, docNum, "680", true, true);
                }

                dialog.show();
            } else {
                ExceptionDialog dialog = new ExceptionDialog(context, context.getString(R.string.receipt_print_dialog_title), context.getString(R.string.dialog_exception_error));
                dialog.show();
            }
        }else{
            ExceptionDialog dialog = new ExceptionDialog(context, context.getString(R.string.print_api_version_title), context.getString(R.string.dialog_exception_error));
            dialog.show();
        }
    }

    /**
     * Handles two kinds of dismissed dialog. A status choice may reload the list. A submitted
     * new-receipt dialog may offer printing and then refreshes the adapter.
     */
    public void onDismiss(DialogInterface dialog){
        if(dialog instanceof StatusSelectDialog) {
            StatusSelectDialog sdialog = ((StatusSelectDialog) dialog);
            Status statysData = sdialog.getSelected();
            // A null selection leaves the filter and the list unchanged.
            if(statysData == null) return;
            String statusCode = statysData.getCode() == null ? "" : statysData.getCode().toString();
            // Choosing the status already in effect, compared after trimming, starts no reload. A
            // null code is stored as an empty string.
            if(status.trim().compareTo(statusCode) == 0) return;
            status = statusCode;
            if(receipts_load_task != null) receipts_load_task.cancel(true);
            adapter.clear();
            receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
            receipts_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status});
        }else if(dialog instanceof NewReceiptsDialog) {
            NewReceiptsDialog ndialog = ((NewReceiptsDialog) dialog);
            if (ndialog.isSubmited()) {
                if(ndialog.getDocNum() != null) {
                    printRecipe(ndialog.getDocNum());
                }
                // The refresh runs after the print offer, and only when the dialog was submitted,
                // with or without a document number.
                adapter.refresh();
            }
        }
    }

    /**
     * Runs an order-number search 10 ms after submit, or 1000 ms after the last keystroke. Each
     * call drops every pending search first, so only the latest runs. For example, typing "1",
     * "12", "123" 300 ms apart triggers one search about a second after "123". Returning false
     * leaves the SearchView's default handling in place.
     */
    class OrderSearchListener implements SearchView.OnQueryTextListener{

        private OrderSearchListener(){
        }

        @Override
        public boolean onQueryTextSubmit(String s){
            searchByOrderQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s){
            // An edit that only adds or removes surrounding spaces, such as "12" to "12 ", does
            // not restart the search.
            if(searchByOrderQuery.trim().compareTo(s.trim()) == 0) return false;
            searchByOrderQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,1000);
            return false;
        }

        private Runnable startSearch = new Runnable(){

            @Override
            public void run(){
                // The old task is cancelled before the adapter is cleared, then a fresh task loads
                // with every filter value.
                if(receipts_load_task != null) receipts_load_task.cancel(true);
                adapter.clear();
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                receipts_load_task.execute(new String[]{searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status});
            }
        };
    }

    /**
     * Same debounce as the order listener, applied to the customer code query.
     */
    class CustomerCodeSearchListener implements SearchView.OnQueryTextListener{

        private CustomerCodeSearchListener(){
        }

        @Override
        public boolean onQueryTextSubmit(String s){
            searchByCustomerQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s){
            if(searchByCustomerQuery.trim().compareTo(s.trim()) == 0) return false;
            searchByCustomerQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,1000);
            return false;
        }

        private Runnable startSearch = new Runnable(){

            @Override
            public void run(){
                if(receipts_load_task != null) receipts_load_task.cancel(true);
                adapter.clear();
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                // This runnable's array holds four values, in the order order query, date,
                // customer code, customer name.
                receipts_load_task.execute(new String[]{searchByOrderQuery, date, searchByCustomerQuery, searchByNameQuery});
            }
        };
    }

    /**
     * Same debounce as the order listener, applied to the customer name query.
     */
    class CustomerNameSearchListener implements SearchView.OnQueryTextListener{

        private CustomerNameSearchListener(){
        }

        @Override
        public boolean onQueryTextSubmit(String s){
            searchByNameQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s){
            if(searchByNameQuery.trim().compareTo(s.trim()) == 0) return false;
            searchByNameQuery = s;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch,1000);
            return false;
        }

        private Runnable startSearch = new Runnable(){

            @Override
            public void run(){
                if(receipts_load_task != null) receipts_load_task.cancel(true);
                adapter.clear();
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                // Like the customer code search, this passes four values: order query, date,
                // customer code, customer name.
                receipts_load_task.execute(new String[]{searchByOrderQuery, date, searchByCustomerQuery, searchByNameQuery});
            }
        };
    }


    /**
     * Reloads the list whenever the date limit text changes, including text set by the date
     * picker.
     */
    class DateLimitWatcher implements TextWatcher{
        private ReceptsListFragment owner;

        private DateLimitWatcher(ReceptsListFragment owner){
            this.owner = owner;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3){
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3){
            // Text that equals the stored date after trimming causes no reload. The null check
            // guards owner.date before it is compared.
            if(owner.date != null && owner.date.trim().compareTo(charSequence.toString().trim()) == 0) return;
            owner.date = charSequence.toString();
            owner.adapter.clear();
            // A new task is created in both branches. An existing task is cancelled first so its
            // rows do not mix with the new query.
            if(owner.receipts_load_task == null) owner.receipts_load_task = new ReceiptsLoadTask(owner.getContext(), owner.adapter, null, true);
            else{
                owner.receipts_load_task.cancel(true);
                owner.receipts_load_task = new ReceiptsLoadTask(owner.getContext(), owner.adapter, null, true);
            }
            owner.receipts_load_task.execute(new String[]{owner.searchByOrderQuery, owner.date, owner.sDate, owner.searchByCustomerQuery, owner.searchByNameQuery, owner.status});
        }

        @Override
        public void afterTextChanged(Editable editable){
        }
    }

    /**
     * Records the tapped position and redraws the rows so the adapter can show the selection.
     * printRecipe(null) later reads this position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.setSelectedItem(i);
        table.invalidateViews();
        print.setVisibility(View.VISIBLE);
    }
}
