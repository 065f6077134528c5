/*
 * Asks the user whether to print a customer document and, on yes, fetches its print data and sends
 * it to the mini printer. The constructor picks the prompt from docType and the toAskPrintCopy
 * flag. The yes button starts an InfoForPrintTask with number, type and a year, and the task's
 * callback hands the fetched PrintDocument to printDocument. printDocument adds branch details
 * from UniRequest.branch, the saved signature, a timestamp and an item total, then picks the
 * Hebrew or English/Russian ticket layout.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.objects.PrintDocument;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.InfoForPrintTask;
import com.talrilix.utils.UniRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class PrintYesNoDialog extends Dialog {

    private TextView message;
    private Context context;
    private Window window;

    private boolean isOriginal = false;
    private Button yes = null;
    private Button no = null;
    CustomerDocument order = null;
    private String docNumber;
    private String docType;
    private boolean toAskPrintCopy = false;
    /**
     * Either empty or slash-separated with the year as its third part; it is used only to work out
     * the year sent to the print task.
     */
    private final String date;

    public PrintYesNoDialog(Context context, String docNumber, String docType, boolean isOriginal, boolean toAskPrintCopy, String date, CustomerDocument order) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);

        this.date = date;
        this.context = context;
        this.docNumber = docNumber;
        this.docType = docType;
        this.isOriginal = isOriginal;
        this.toAskPrintCopy = toAskPrintCopy;
        this.order = order;

        window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yes_no);

        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        message = (TextView) findViewById(R.id.message);
        // With no copy question, the fixed reprint prompt is shown whatever the docType. Otherwise
        // the text depends on docType, and a type not matched below keeps the layout's own text.
        if (!this.toAskPrintCopy) {
            this.message.setText(context.getString(R.string.reprint_forcing_answer));
        } else {
            if (Objects.equals(docType, "670")) {
                this.message.setText(context.getString(R.string.print_answer));
            }
            if (Objects.equals(docType, "650")) {
                this.message.setText(context.getString(R.string.print_reservation)); // "650"
            }
            if (Objects.equals(docType, "671")) {
                this.message.setText(context.getString(R.string.print_delivery_answer)); // "671"
            }
            if (Objects.equals(docType, "612")) {
                this.message.setText(context.getString(R.string.print_reservations_answer)); // 612
            }
            if (Objects.equals(docType, "651")) {
                this.message.setText(context.getString(R.string.print_answer_651));
            }
            if (Objects.equals(docType, "652")) {
                this.message.setText(context.getString(R.string.print_answer_652));
            }
        }

        yes.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                InfoForPrintTask task = new InfoForPrintTask(context, new InfoForPrintTask.InfoForPrintTaskCallBack() {
                    @Override
                    public void onPrindDocument(PrintDocument doc) {
                        printDocument(doc);
                    }
                });
                DecimalFormat df = new DecimalFormat("");
                // A non-empty date wins and its third slash part is taken, so a day/month/year
                // value gives its year. With an empty date the order's date is split the same way,
                // and with no order the current calendar year is used. Each split value must have
                // at least three parts or the index throws.
                String year;
                if (date.equals("")) {
                    if (PrintYesNoDialog.this.order != null) {
                        year = PrintYesNoDialog.this.order.getDate().split("/")[2];
                    } else {
                        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)); // Current year
                    }
                } else {
                    year = date.split("/")[2];
                }

                // The task receives these as varargs in this fixed order: number, type, year.
                String[] param = new String[]{docNumber, docType, year};
                task.execute(param);

                // The dialog closes as soon as the task starts. The callback still calls
                // printDocument on this instance, which only reads fields set in the constructor.
                dismiss();
            }
        });

        no.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dismiss();
            }
        });
    }

    /**
     * The print date is always the current time in dd/MM/yyyy HH:mm, not the document's own date.
     * The branch fields come from the static UniRequest.branch, which must be set before this
     * runs.
     */
    public void printDocument(PrintDocument doc) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        doc.setOriginal(this.isOriginal);
        doc.setDate(sdf.format(c.getTime()));
        doc.setOriginal(isOriginal);

        Bitmap signStr = null;
        doc.setCompanyName(UniRequest.branch.getName());
        doc.setCompanyId(UniRequest.branch.getC());
        doc.setPhoneNumber(UniRequest.branch.getTel());
        // Only original prints carry the signature bitmap from SignatureDialog; copies get null.
        if (this.isOriginal) {
            signStr = SignatureDialog.sign;
        }
        doc.setSignature(signStr);
        doc.setStreet(UniRequest.branch.getStreet());
        doc.setStreetNo(UniRequest.branch.getStreetNo());
        doc.setCityNm(UniRequest.branch.getCityNm());
        doc.setDocType(this.docType);
        doc.setRegisteredBusiness(UniRequest.branch.getRegisteredBusiness());
        doc.setToPrintCopy(this.toAskPrintCopy);

        // Adds up getCmt over every product; an empty product list gives 0.
        double total = 0;
        for (Product prod : doc.getProductsList()) {
            total += prod.getCmt();
        }
        doc.setTotalItems(total);

        // The tickets_set string resource decides the layout, so the resource set chosen for the
        // device configuration selects Hebrew or English/Russian ticket code.
        final String ticketSet = context.getResources().getString(R.string.tickets_set);
        if (MiniPrinterFunctions.isHebrew(ticketSet)) {
            MiniPrinterFunctions.PrintTicketHeLang(context, doc);
        } else {
            MiniPrinterFunctions.PrintTicketEnRuLang(context, doc);
        }
    }
}
