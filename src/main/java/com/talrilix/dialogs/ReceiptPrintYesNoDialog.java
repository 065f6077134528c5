/*
 * Asks whether to print a receipt. On yes it starts a ReceiptInfoForPrintTask with the number and
 * type and passes the dialog itself to the task. printDocument takes the fetched JSON and hands
 * it, with the constructor's flags, to the Hebrew or English/Russian receipt printer chosen by the
 * tickets_set resource.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.tasks.ReceiptInfoForPrintTask;

import org.json.JSONObject;

public class ReceiptPrintYesNoDialog extends Dialog {

    private TextView message;
    private Context context;
    private Window window;

    private boolean isOriginal = false;
    private Button yes = null;
    private Button no = null;
    private String docNumber;
    private String docType;
    private boolean toAskPrintCopy = false;


    public ReceiptPrintYesNoDialog(Context context, String docNumber, String docType, boolean isOriginal, boolean toAskPrintCopy) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);

        this.context = context;
        this.docNumber = docNumber;
        this.docType = docType;
        this.isOriginal = isOriginal;
        this.toAskPrintCopy = toAskPrintCopy;

        window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yes_no);

        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        message = (TextView) findViewById(R.id.message);

        // Without a copy question the print is a forced reprint: isOriginal is cleared here, so
        // printDocument then passes false for both flags whatever the caller gave.
        if (!this.toAskPrintCopy) {
            message.setText(context.getString(R.string.reprint_forcing_answer));
            this.isOriginal = false;
        } else {
            message.setText(context.getString(R.string.print_receipt_answer));
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments go to the task in the order number then type. Dismissing straight
                // away does not stop the task, which holds a reference to this dialog.
                new ReceiptInfoForPrintTask(context, ReceiptPrintYesNoDialog.this).execute(docNumber, docType);

                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * docNumber, docType and both flags come from the constructor, with isOriginal possibly
     * cleared there. Only the receipt JSON comes from the caller.
     */
    public void printDocument(JSONObject doc) {
        final String ticketSet = context.getResources().getString(R.string.tickets_set);
        if (MiniPrinterFunctions.isHebrew(ticketSet)) {
            MiniPrinterFunctions.PrintReceiptTicketHeLang(context, docNumber, docType, doc, isOriginal, toAskPrintCopy);
        } else {
            MiniPrinterFunctions.PrintReceiptTicketEnRuLang(context, docNumber, docType, doc, isOriginal, toAskPrintCopy);
        }
    }
}
