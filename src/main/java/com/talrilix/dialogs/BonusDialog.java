/*
 * Edits a product's bonus quantity in a small dialog: onShow fills the field with the current
 * bonus when it is positive, and pressing submit writes the entered number back to the product and
 * closes.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talrilix.R;
import com.talrilix.objects.Product;

public class BonusDialog extends ComaxDialog implements  DialogInterface.OnShowListener, View.OnClickListener {

    private Button submit = null;
    private EditText quantity = null;
    private Product product = null;

    public BonusDialog(Context context, int theme, Product product) {
        super(context, theme);
        super.setGravity(49);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Offsets the window by 200 on the y axis relative to the gravity set above, with width
        // and height wrapping the content.
        params.y = 200;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        context.getSystemService(Context.WINDOW_SERVICE);
        this.product = product;
        submit = (Button)findViewById(R.id.bonus_submit);
        quantity = (EditText)findViewById(R.id.bonus_quantity);
        this.setOnShowListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.bonus_submit) {
            // An empty field leaves the existing bonus untouched; text that is not a whole number
            // makes Long.valueOf throw NumberFormatException.
            if (!quantity.getText().toString().isEmpty())
                product.setBonus(Long.valueOf(quantity.getText().toString()));
            dismiss();
        }
        // Every click, submit included, is still passed on to ComaxDialog's handler.
        super.onClick(view);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A null or zero bonus leaves the field as it was, so only a positive bonus is prefilled.
        if (product.getBonus()!=null && product.getBonus()>0)
            quantity.setText(product.getBonus().toString());
    }
}
