/*
 * Shows a receipt view with fixed English column headings and, on print, turns the topLayout view
 * into a bitmap and sends it to a mini printer.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.printer.PrintingDialog;

public class ReceiptPrintDialog extends ComaxDialog {

    private TextView line = null;
    private TextView item = null;
    private TextView qty = null;
    private TextView amount = null;
    Context context = null;
    private Button print = null;

    public ReceiptPrintDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;

        this.setTitle("Receipt view");

        // Add contents
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.topLayout);

        this.print = (Button) this.findViewById(R.id.print);
        this.line = (TextView) this.findViewById(R.id.line);
        this.item = (TextView) this.findViewById(R.id.item);
        this.qty = (TextView) this.findViewById(R.id.qty);
        this.amount = (TextView) this.findViewById(R.id.amount);

        line.setText("Line");
        item.setText("Item");
        qty.setText("Qty");
        amount.setText("Amount");

        this.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole layout is captured as it looks at click time, so the printout matches
                // the screen.
                Bitmap bitmap = PrintingDialog.getBitmapFromView(layout);
                // The printer port name and width are fixed here rather than taken from settings.
                MiniPrinterFunctions.PrintBitmap(ReceiptPrintDialog.this.context, "BT:Star Micronics", "mini", bitmap, 576, true, true);
            }
        });
    }
}
