/*
 * Shows a dialog listing receipts that can be filtered by order, customer code, customer name,
 * date limit and status, with paging as the list scrolls, a print action for the selected row and
 * an add action that opens a new-receipt dialog. The constructor wires views and listeners, and
 * onShow creates the adapter and starts the first load, so handlers that touch the adapter depend
 * on the dialog having been shown. Each filter change cancels the current ReceiptsLoadTask, clears
 * the adapter and starts a new task that reads the shared query fields. A loading spinner is
 * started in the constructor and hidden by closeCamomile.
 */
package com.talrilix.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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
import com.talrilix.adapters.ReceiptsListAdapter;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Receipt;
import com.talrilix.objects.Status;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ReceiptsLoadTask;
import com.talrilix.utils.Formatter;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

/**
 * Acts as its own listener for clicks, list rows, showing and the dismissal of child dialogs, so
 * the behaviour of those dialogs after they close is decided in onDismiss here.
 */
public class ReceptsListDialog extends ComaxDialog  implements DialogInterface.OnDismissListener , DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private Button add = null;
    private Button print = null;
    private ListView table = null;
    private SearchView searchByOrder = null;
    private SearchView searchByCustomer = null;
    private SearchView searchByName = null;
    private LinearLayout dateLimitButton = null;
    private TextView dateLimit = null;
    private TextView total = null;

    /**
     * Only one load task is tracked at a time; every path that starts a new search cancels this
     * one first, and the scroll pager only starts a new task when this one is not running.
     */
    ReceiptsLoadTask receipts_load_task = null;
    ReceiptsListAdapter adapter = null;
    /**
     * The filter fields start empty rather than null, so the trim and compare calls in the
     * listeners can run before any search.
     */
    String searchByOrderQuery = "";
    String searchByCustomerQuery = "";
    String searchByNameQuery = "";
    String date = "";
    String sDate = "";
    String status = "";
    /**
     * One handler is shared by all three search listeners, so clearing its callbacks in one
     * listener also drops a search pending from another.
     */
    Handler searchHandler = null;
    private MainContentFragment fragment = null;

    private LinearLayout spinnerHolder;
    private CamomileSpinner camomileSpinner;

    public ReceptsListDialog(Context context, int themeResId, MainContentFragment fragment) {
        super(context, themeResId);
        super.setLeftTopMargins(68, 17);
        this.fragment = fragment;

        table = (ListView)findViewById(R.id.list);
        searchByOrder = (SearchView) findViewById(R.id.filter_by_order);
        searchByCustomer = (SearchView) findViewById(R.id.filter_by_customer_code);
        searchByName = (SearchView) findViewById(R.id.filter_by_customer_name);
        total = (TextView) findViewById(R.id.total);
        dateLimitButton = (LinearLayout) findViewById(R.id.date_limit_button);
        dateLimit = (TextView) findViewById(R.id.date_limit);
        add = (Button) findViewById(R.id.add);
        print = (Button)findViewById(R.id.print);
        spinnerHolder = (LinearLayout) findViewById(R.id.load_program);
        camomileSpinner = (CamomileSpinner) findViewById(R.id.camomile_spinner);

        // getIdentifier looks the framework's internal id up by name and returns 0 when it is not
        // found, in which case findViewById gives null; the null check skips styling in that case.
        View search_plate = searchByCustomer.findViewById(searchByCustomer.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (search_plate != null){
            search_plate.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeButton = (ImageView) search_plate.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null)) ;
            closeButton.setPadding(0, 0, 0, 0);
            EditText textView = (EditText) search_plate.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            textView.setPadding(0, 0, 0, 0);
        }

        View search_plate_by_name = searchByName.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (search_plate_by_name != null){
            search_plate_by_name.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeButton = (ImageView) search_plate_by_name.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null)) ;
            closeButton.setPadding(0, 0, 0, 0);
            EditText textView = (EditText) search_plate_by_name.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            textView.setPadding(0, 0, 0, 0);
        }

        View search_plate_by_order = searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (search_plate_by_order != null){
            search_plate_by_order.setBackgroundColor(Color.TRANSPARENT);
            ImageView closeButton = (ImageView) search_plate_by_order.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null)) ;
            closeButton.setPadding(0, 0, 0, 0);
            EditText textView = (EditText) search_plate_by_order.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
            textView.setPadding(0, 0, 0, 0);
        }

        AutoCompleteTextView search_text = (AutoCompleteTextView)searchByOrder.findViewById(searchByOrder.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextColor(Color.BLACK);
        search_text.setGravity(Gravity.BOTTOM);

        AutoCompleteTextView search_text1 = (AutoCompleteTextView)searchByCustomer.findViewById(searchByCustomer.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text1.setTextColor(Color.BLACK);
        search_text1.setGravity(Gravity.BOTTOM);

        AutoCompleteTextView search_customer_name = (AutoCompleteTextView)searchByName.findViewById(searchByName.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_customer_name.setTextColor(Color.BLACK);
        search_customer_name.setGravity(Gravity.BOTTOM);

        // Registering for onShow defers creating the adapter and the first load until the dialog
        // is displayed.
        this.setOnShowListener(this);
        searchByOrder.setOnQueryTextListener(new ReceptsListDialog.OrderSearchListener());
        searchByCustomer.setOnQueryTextListener(new ReceptsListDialog.CustomerCodeSearchListener());
        searchByName.setOnQueryTextListener(new ReceptsListDialog.CustomerNameSearchListener());
        dateLimit.addTextChangedListener(new ReceptsListDialog.DateLimitWatcher());
        dateLimitButton.setOnClickListener(this);
        print.setOnClickListener(this);
        add.setOnClickListener(this);
        table.setOnItemClickListener(this);
        searchHandler = new Handler();

        // camomille
        spinnerHolder.setVisibility(View.VISIBLE);
        camomileSpinner.start();
    }

    /**
     * Delegates the printer readiness check to the mini printer helper, using this dialog's
     * context.
     */
    private boolean checkPrinterStatus (){
        return MiniPrinterFunctions.CheckPrinterStatus(context);
    }

    /**
     * With a null docNum the document number comes from the adapter's selected row, otherwise the
     * given number is printed; both paths open a yes/no print dialog. The early return leaves the
     * error dialog to the failure branches: printer not ready, or a platform older than KitKat.
     */
    private void printRecipe(String docNum){

        final  ExceptionDialog exceptionDialog;
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if(checkPrinterStatus()){
                //Print dialog
                Receipt item;
                ReceiptPrintYesNoDialog print_dialog;
                if(docNum == null) {
                    item = (Receipt)adapter.getItem(adapter.getSelectedItem());
                    // The document number is formatted with no decimals, so a value of 1234.0
                    // becomes "1234".
                    print_dialog = new ReceiptPrintYesNoDialog(context, String.format("%.0f", item.getDoc()), "680", true,true);
                }
                else{
                    print_dialog = new ReceiptPrintYesNoDialog(context, docNum, "680", true,true);
                }

                print_dialog.show();

                return;
            }
            else{
                exceptionDialog = new ExceptionDialog(context, context.getString(R.string.msg_usb_printer_not_ready), context.getString(R.string.msg_error));
            }

        }
        else{
            exceptionDialog = new ExceptionDialog(context, context.getString(R.string.msg_unsupported_printing), context.getString(R.string.msg_error));
        }
        exceptionDialog.show();
    }

    /**
     * Stops the spinner only when it exists but always hides its holder.
     */
    public void closeCamomile(){
        if (camomileSpinner != null){
            camomileSpinner.stop();
        }
        spinnerHolder.setVisibility(View.GONE);
    }

    /**
     * The add dialog is given this dialog as its dismiss listener so onDismiss can print and
     * refresh after a submit. The date picker writes into dateLimit, which fires DateLimitWatcher
     * and reloads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:                          //Add receipt
                NewReceiptsDialog new_reciept_dialog = new NewReceiptsDialog(context, R.layout.new_receipts_dialog_2, null, null,null);
                new_reciept_dialog.setOnDismissListener(this);
                new_reciept_dialog.show();
                break;
            case R.id.print:
                printRecipe(null);
                break;
            case R.id.date_limit_button:
                DialogFragment newFragment = new DatePickerFragment(true);
                ((DatePickerFragment) newFragment).setContainer(dateLimit, (short) 1);
                newFragment.show(fragment.getActivity().getFragmentManager(), "datePicker");
                break;
        }

        // The base class handler runs for every click, including ids not matched above.
        super.onClick(v);
    }

    /**
     * Handles two kinds of closed child dialog: a status selection, which reloads only when the
     * chosen code differs from the current one, and a new receipt, which prints and refreshes
     * after a submit.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(dialogInterface instanceof StatusSelectDialog){
            StatusSelectDialog s_select = (StatusSelectDialog)dialogInterface;
            Status s = s_select.getSelected();
            if(s == null) return;
            String status_code = null;
            // A status with no code maps to "", so choosing it while status is already "" causes
            // no reload.
            if(s.getCode() == null) status_code = "";
            else    status_code = s.getCode().toString();

            if(status.trim().compareTo(status_code) != 0){
                status = status_code;
                if(receipts_load_task != null)
                    receipts_load_task.cancel(true);
                adapter.clear();
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                receipts_load_task.execute(searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status);
            }

        }
        else if(dialogInterface instanceof NewReceiptsDialog){
            NewReceiptsDialog new_dialog = (NewReceiptsDialog)dialogInterface;
            // After a submit the list is refreshed whether or not a document number came back;
            // printing also needs the printer to be ready, and printRecipe checks readiness again.
            if(new_dialog.isSubmited()) {
                if(new_dialog.getDocNum() != null){
                    String docNum = new_dialog.getDocNum();
                    if(checkPrinterStatus()) {
                        printRecipe(docNum);
                    }
                }
                adapter.refresh();
            }
        }
    }

    /**
     * Stores the clicked position in the adapter and redraws the rows so they show the new
     * selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedItem(position);
        table.invalidateViews();

        // The print button is shown only after a row is chosen, because printRecipe(null) reads
        // the adapter's selected item.
        print.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        adapter = new ReceiptsListAdapter(getContext(), R.id.recepts_list_dialog_view, null, this);
        table.setAdapter(adapter);
        // Loads the next page when the last row comes into view: with the first visible row at 10,
        // 8 rows visible and 18 in total, 10 + 8 >= 18 triggers a load. A new page is requested
        // only when no task is running, the list is not empty, a last item exists and the adapter
        // reports more rows.
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView listView, int scrollState) {}

            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                if(loadMore && receipts_load_task != null && !receipts_load_task.isRunning()) {
                    if(adapter.getCount() > 0){
                        Receipt item = adapter.getlastItem();
                        if(item != null && adapter.hasMoreRows()){
                            receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                            // The new task continues after the current last item and reuses the
                            // current filter values.
                            receipts_load_task.setLastItem(item);
                            receipts_load_task.execute(searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status);
                        }
                    }
                }
            }
        });
        // The first load is the only one given this dialog and started with no filter arguments;
        // later loads pass null and the filters.
        receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, this, false);
        receipts_load_task.execute();
    }

    /**
     * Delays the order search after each edit so that only the last change within the delay starts
     * a load.
     */
    private class OrderSearchListener implements SearchView.OnQueryTextListener {
        private Runnable startSearch;

        OrderSearchListener(){
            super();
            // The runnable reads the query fields when it runs, not when it is posted, so it
            // always uses the latest text.
            startSearch = new Runnable() { // posted to searchHandler after a delay
                @Override
                public void run() {
                    if(receipts_load_task != null)
                        receipts_load_task.cancel(true);
                    adapter.clear();
                    receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                    receipts_load_task.execute(searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status);
                }
            };

        }

        @Override
        public boolean onQueryTextSubmit(String obj) {

            searchByOrderQuery = obj;
            // Submitting removes any pending search and runs a new one after 10 ms instead of the
            // 1000 ms typing delay.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 10);
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String obj) {
            // Text that differs only in surrounding spaces does not reschedule a search; typing
            // "ab" then "abc" within a second cancels the first pending run, so only one load
            // starts.
            if(searchByOrderQuery.trim().compareTo(obj.trim()) != 0){
                searchByOrderQuery = obj;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }

    /**
     * Applies the same debounce as the order search, driven by changes to the customer code query.
     */
    private class CustomerCodeSearchListener implements SearchView.OnQueryTextListener {
        private Runnable startSearch;

        CustomerCodeSearchListener(){
            super();
            startSearch = new Runnable() { // posted to searchHandler after a delay
                @Override
                public void run() {
                    if(receipts_load_task != null)
                        receipts_load_task.cancel(true);
                    adapter.clear();
                    receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                    receipts_load_task.execute(searchByOrderQuery, date, searchByCustomerQuery, searchByNameQuery);
                }
            };
        }

        @Override
        public boolean onQueryTextSubmit(String obj) {

            searchByCustomerQuery = obj;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String obj) {
            if(searchByCustomerQuery.trim().compareTo(obj.trim()) != 0){
                searchByCustomerQuery = obj;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }

    /**
     * Applies the same debounce as the order search, driven by changes to the customer name query.
     */
    private class CustomerNameSearchListener implements SearchView.OnQueryTextListener {
        private Runnable startSearch;

        CustomerNameSearchListener(){
            super();
            startSearch = new Runnable() { // posted to searchHandler after a delay
                @Override
                public void run() {
                    if(receipts_load_task != null)
                        receipts_load_task.cancel(true);
                    adapter.clear();
                    receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
                    receipts_load_task.execute(searchByOrderQuery, date, searchByCustomerQuery, searchByNameQuery);
                }
            };
        }

        @Override
        public boolean onQueryTextSubmit(String obj) {

            searchByNameQuery = obj;
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(startSearch, 10);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String obj) {
            if(searchByNameQuery.trim().compareTo(obj.trim()) != 0){
                searchByNameQuery = obj;
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(startSearch, 1000);
            }
            return false;
        }
    }

    /**
     * Reloads the list right away, with no delay, whenever the date limit text changes, and
     * ignores changes that differ only in surrounding spaces.
     */
    private class DateLimitWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(date != null && date.trim().compareTo(charSequence.toString().trim()) == 0)
                return ;

            date = charSequence.toString();

            adapter.clear();
            // Any running task is cancelled before it is replaced, so only one load writes into
            // the cleared adapter.
            if(receipts_load_task == null)
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
            else {
                receipts_load_task.cancel(true);
                receipts_load_task = new ReceiptsLoadTask(getContext(), adapter, null, true);
            }

            receipts_load_task.execute(searchByOrderQuery, date, sDate, searchByCustomerQuery, searchByNameQuery, status);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Writes the given amount into the total field through the shared number formatter.
     */
    public void sentToText(Double total_amount) {
        total.setText(Formatter.formatValue(total_amount));
    }
}
