/*
 * Shows a product's item remarks, or empty text when it has none, in a dialog that wraps its
 * content and sits at the top centre, 200 pixels down. Pressing the save button closes it.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Product;

public class ItemRemarksDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private Button submit = null;
    private EditText quantity = null;
    private Product product = null;

    public ItemRemarksDialog(Context context, Product product) {
        super(context, R.layout.item_remarks_dialog);

        // The window wraps its content and is anchored at the top centre, shifted down 200 pixels
        // by params.y.
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = 200;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        context.getSystemService(Context.WINDOW_SERVICE);
        this.product = product;

        TextView remarksTxt = (TextView) findViewById(R.id.remarks);
        // A product with null remarks shows empty text.
        remarksTxt.setText(this.product.getItemRemarks() != null ? this.product.getItemRemarks() : "");

        submit = (Button) findViewById(R.id.remarks_save);
        setOnShowListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.remarks_save:
                dismiss();
                break;
        }

        // The base class's click handling runs after the local case, for every click.
        super.onClick(v);
    }
}
