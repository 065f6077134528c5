/*
 * Shows one product's sales history in a centered dialog, with a list filled by
 * SaleHistoryLoadTask for a span of months. The constructor binds the views and listeners. onShow
 * fills the header, creates the adapter and runs the first load for 12 months. Later month choices
 * go through calculateMonth and executeTask, which reload the same adapter. A month arrives either
 * as text written into dateTV by DatePickerFragment or through the callback in
 * showSelectDatePickerDialog.
 */
package com.talrilix.dialogs.sales;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.SalesHistoryListAdapter;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.dialogs.CustomDatePickerDialog;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.objects.Product;
import com.talrilix.tasks.SaleHistoryLoadTask;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;
import com.melnykov.fab.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SalesHistoryDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    @SuppressLint("StaticFieldLeak")
    private static SalesHistoryDialog instance;
    private CustomDatePickerDialog mDatePickerDialog;

    private TextView barcode = null;
    private TextView name = null;
    private ListView list = null;
    private LinearLayout dismiss;
    private FloatingActionButton dateFab;
    private TextView dateTV;
    private TextView last_entry_day;
    /**
     * Captured once when the dialog is built; month spans are counted from this moment, and the
     * month-year picker opens on it.
     */
    private Calendar mCurrentCalendar = Calendar.getInstance();
    private SalesHistoryListAdapter adapter = null;
    /**
     * Number of months passed to the load task; starts at 12 and is replaced by the distance to
     * the month the user picks.
     */
    private int month_to_show = 12;
    private Product product;

    public SalesHistoryDialog(Context context, int theme, Product product) {
        super(context, theme);
        super.setGravity(Gravity.CENTER);

        instance = this;

        // Callers that pass no product set UniRequest.product first.
        this.product = product != null ? product : UniRequest.product;

        // Get the current screen size
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size); // Store dimensions in a Point object
        float screenWidth = size.x; // Get the width of the screen
        float screenHeight = size.y;
        // Calculate and assign the width/height
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Leaves 340 pixels of the width uncovered and takes the full height, so a 1920-pixel-wide
        // screen gives a 1580-pixel-wide dialog.
        attr.width = (int)screenWidth - 340;
        attr.height = (int)screenHeight;
        getWindow().setAttributes(attr);

        barcode = findViewById(R.id.barcode);
        name = findViewById(R.id.product_name);
        dateFab = findViewById(R.id.fab_date);
        list = findViewById(R.id.list);
        dismiss = findViewById(R.id.dismiss_button);
        dateTV = findViewById(R.id.date);
        last_entry_day = findViewById(R.id.last_entry_day);

        dateFab.setOnClickListener(this);
        dismiss.setOnClickListener(this);

        // The picker started from the date button writes its choice into dateTV, and this watcher
        // turns that text into a reload; empty text is ignored, so clearing the field does not
        // reload.
        dateTV.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (!s.toString().equals("")) {

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                    String dateInString = s.toString();
                    Date date = null;

                    try {

                        date = sdf.parse(dateInString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    calculateMonth(date);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setOnShowListener(this);
    }

    /**
     * Counts whole months between date and mCurrentCalendar, ignoring days, and keeps the absolute
     * value so past and future months both give a positive span. With the current month index 2
     * and a chosen month index 0 one year earlier, the result is (-1 * 12) + (0 - 2) = -14, so 14
     * months are loaded.
     */
    final void calculateMonth(Date date) {
        Calendar now = new GregorianCalendar();
        now.setTime(mCurrentCalendar.getTime());
        Calendar date_cal = new GregorianCalendar();
        date_cal.setTime(date);
        int month_diff = ((date_cal.get(Calendar.YEAR) -  now.get(Calendar.YEAR)) * 12) +
                (date_cal.get(Calendar.MONTH) -  now.get(Calendar.MONTH));
        month_to_show = month_diff < 0 ? -month_diff : month_diff;
        executeTask();
    }

    /**
     * Clears the list so rows from the previous span are not mixed in; adapter exists only after
     * onShow, so this must not run before the dialog is shown.
     */
    private void executeTask() {
        adapter.clear();
        new SaleHistoryLoadTask(getContext(),adapter).execute(String.valueOf(month_to_show), product.getCode());
    }

    public static SalesHistoryDialog getInstance() {
        return instance;
    }

    /**
     * Opens a month-year picker set to mCurrentCalendar; choosing a date reloads through
     * calculateMonth, and cancelling leaves the list unchanged.
     */
    private void showSelectDatePickerDialog() {
        mDatePickerDialog = new CustomDatePickerDialog();
        mDatePickerDialog.setmDisplayType(CustomDatePickerDialog.DisplayType.MONTH_YEAR);
        mDatePickerDialog.setOnDateSelectListener(new CustomDatePickerDialog.OnDateSelectListener() {
            @Override
            public void onCancel(CustomDatePickerDialog dialog) {
            }
            @Override
            public void onDateSelect(CustomDatePickerDialog dialog, Date date) {
                calculateMonth(date);
            }
        });
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setDate(mCurrentCalendar.getTime());
        mDatePickerDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "tag_custom_date_picker");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_button:
                this.dismiss();
                break;
            case R.id.fab_date:
                // The picker is bound to dateTV, so a selection reaches calculateMonth through the
                // constructor's text watcher rather than through a callback here.
                DatePickerFragment frag = new DatePickerFragment(true);
                frag.setContainer(dateTV, (short) 3);
                frag.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public void onShow(DialogInterface arg) {
        // Shows the alternate id instead of the bar code when the BarcodeUtils.SwViewItemCode flag
        // is set.
        String barcode = BarcodeUtils.SwViewItemCode ? product.getAlternateId() : product.getBar_code();
        this.barcode.setText(barcode);
        this.name.setText(product.getName());

        // Initialize the list and load the info
        adapter = new SalesHistoryListAdapter(getContext(), R.id.hour, null);
        list.setAdapter(adapter);

        last_entry_day.setText(Formatter.formatValue(product.getLastEntry()));

        new SaleHistoryLoadTask(getContext(), adapter).execute(String.valueOf(this.month_to_show), product.getCode());
    }
}
