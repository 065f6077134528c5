/*
 * Collects the details for sending a procurement order to a supplier, then starts
 * CreateNewOrderprocurementTask with them. The long constructor fills the form: the supplier
 * email, and either one computed delivery date or a list of dates when several delivery days are
 * given. On send, the date is swapped to month-first, the supplier codes are joined, and eight
 * string parameters go to the task together with this dialog. cleanDraft clears the draft order
 * through the fragment or the parent dialog, and sendMailToSupplier starts a mail task for the
 * stored supplier.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.SuppliersDeliveryDateAdapter;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.ProcurementFragment;
import com.talrilix.objects.QtyPrt;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.CreateNewOrderprocurementTask;
import com.talrilix.tasks.SendMailLoadTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReceptionInventoryDialog extends SimpleSelectDialog implements View.OnClickListener {

    private ArrayList<QtyPrt> sumPrt;
    private ArrayList<String> spksCode;
    private Supplier supplier;
    private ProcurementFragment fragment;
    private String spk;
    private Dialog parent;
    private EditText supplierEmail, date, remarks;
    private TextView title;
    private String date_txt;
    private CheckBox current_store, sendEmailSupplier;
    /**
     * Month-first format for values sent to the task; the day-first one below is what the user
     * sees and edits.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private SimpleDateFormat simpleDateFormatNormal = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Sets only the supplier and quantities and binds no views, so setTitle and onClick need the
     * long constructor's fields. adjustLayoutFor runs before setContentView in both constructors.
     */
    public ReceptionInventoryDialog(Context context, int layoutId, Supplier supplier, ArrayList<QtyPrt> sumPrt) {
        super(context);
        this.supplier = supplier;
        super.adjustLayoutFor(this);
        this.setContentView(layoutId);
        this.sumPrt = sumPrt;
    }


    public ReceptionInventoryDialog(Context context, int layoutId, ArrayList<QtyPrt> sumPrt, String[] deliveryDays,
                                    String spk, String supplierName, ArrayList<String> deliveryDates, ArrayList<String> spksCode,
                                    Supplier supplier, ProcurementWindowDialog procurementWindowBackUp, ProcurementFragment procurementFragment) {
        super(context);
        super.adjustLayoutFor(this);
        this.setContentView(layoutId);

        // The field comes from the application-wide instance, while the email below is read from
        // the supplier parameter.
        this.supplier = ComaxApplication.getInstance().getSupplier();
        this.sumPrt = sumPrt;
        this.spksCode = spksCode;
        this.spk = spk;
        this.parent = procurementWindowBackUp;
        this.fragment = procurementFragment;


        final Calendar c = Calendar.getInstance();

        title = (TextView) findViewById(R.id.dialog_title);
        supplierEmail = (EditText) findViewById(R.id.supplier_email);
        LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel_layout);
        date = (EditText) findViewById(R.id.delivery_date);
        ListView delivery_date = (ListView) findViewById(R.id.delivery_dates_list);
        remarks = (EditText) findViewById(R.id.remarks);
        current_store = (CheckBox) findViewById(R.id.current_store);
        sendEmailSupplier = (CheckBox) findViewById(R.id.sendEmailSupplier);
        TextView popup_label = (TextView) findViewById(R.id.popup_label);
        LinearLayout send = (LinearLayout) findViewById(R.id.send);

        date.setOnClickListener(this);
        popup_label.setOnClickListener(this);
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);

        if (supplier != null && supplier.getEmail() != null) {
            supplierEmail.setText(supplier.getEmail());
        }

        // A single delivery day is a day offset from today, e.g. "3" gives today plus three days,
        // shown as dd/MM/yyyy. Zero or several entries show the dates list instead, and a
        // non-numeric single entry makes parseInt throw.
        if (deliveryDays.length == 1) {
            c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(deliveryDays[0]));
            date.setText(simpleDateFormatNormal.format(c.getTime()));
        } else {
            date.setVisibility(View.GONE);
            delivery_date.setVisibility(View.VISIBLE);
            delivery_date.setAdapter(new SuppliersDeliveryDateAdapter(context, R.layout.cell_type_2, deliveryDates, deliveryDays));
        }

        // Keeps the soft keyboard hidden when the dialog opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The path is relative to the external storage root. It returns true if the folder exists or
     * was created, and false only when mkdirs fails.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
                ret = false;
            }
        }
        return ret;
    }

    public void cleanDraft() {
        // The fragment takes priority, and the parent dialog is used only when there is no
        // fragment.
        if (fragment != null) {
            fragment.cleanDraftOrder();
        } else {
            if (parent instanceof ProcurementWindowDialog) {
                ((ProcurementWindowDialog) parent).cleanDraftOrder();
            }
        }
    }

    /**
     * Writes to the layout's own title view, not the window title; that view is bound only in the
     * long constructor.
     */
    public void setTitle(String title) {

        this.title.setText(title);

    }

    @Override
    public void onClick(View v) {
        DialogFragment fragment;
        switch (v.getId()) {
            case R.id.cancel_layout:
                this.dismiss();
                break;
            case R.id.send:
                // The field holds dd/MM/yyyy and is rewritten as MM/dd/yyyy, so "D/M/Y" becomes
                // "M/D/Y" to match the format of today. Text without three slash-separated parts
                // is left as it is.
                date_txt = date.getText().toString();
                // swap day and month
                String date[] = date_txt.split("/");
                if (date.length > 2) {
                    date_txt = (date[1] + "/" + date[0] + "/" + date[2]);
                }

                Date d = new Date();
                try {
                    simpleDateFormatNormal.parse(date_txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Today is formatted month-first, matching date_txt after the swap.
                String today = simpleDateFormat.format(d);
                String spks = "";
                // Codes are joined with a trailing comma, e.g. ["12","34"] gives "12,34,". An
                // empty list leaves spks empty, and the single spk is sent instead.
                for (String s : spksCode) {
                    spks += s + ",";
                }
                Boolean checked = current_store.isChecked();

                boolean sendMail = sendEmailSupplier.isChecked();
                CreateNewOrderprocurementTask task = new CreateNewOrderprocurementTask(this.getContext(), this.sumPrt, this);
                if (spks.equals("")) {
                    // Parameter order: supplier codes, remarks, store flag, a fixed "false",
                    // today, delivery date, email, send-mail flag.
                    task.execute(this.spk, remarks.getText().toString(), checked.toString(), "false", today, date_txt, supplierEmail.getText().toString(), sendMail + "");
                } else {
                    task.execute(spks, remarks.getText().toString(), checked.toString(), "false", today, date_txt, supplierEmail.getText().toString(), sendMail + "");
                }
                break;
            case R.id.delivery_date:
                DatePickerFragment datePickerFragment;
                // The picker is tied to the date field and shown through the current activity's
                // fragment manager.
                fragment = datePickerFragment = new DatePickerFragment(true);
                ((DatePickerFragment) fragment).setContainer(this.date, (short) 1);
                fragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
                break;
        }
        // Every click, including cancel after dismiss, is also passed to the base class handler.
        super.onClick(v);
    }


    public void sendMailToSupplier(String loginId) {

        // Uses the supplier's code, so supplier must be non-null here.
        new SendMailLoadTask(context).execute(loginId, "", String.valueOf(supplier.getKod()), "216");


    }

}
