/*
 * Text watcher that keeps the quantity field in step with the packs field: each edit to packs sets
 * quantity to the packs number times the product's cmtAmr.
 */
package com.talrilix.fragments.dialog_fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrilix.utils.Utils;

class ProductsDetailsFragment$11 implements TextWatcher
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$11(final ProductsDetailsFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
    
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }
    
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // While the fragment's proceedWatcher flag is false, edits to packs pass through without
        // touching quantity.
        if (!this.this$0.proceedWatcher) {
            return;
        }
        // The fragment itself watches quantity; it is detached so the computed write below does
        // not reach it.
        this.this$0.quantity.removeTextChangedListener(this.this$0);
        try {
            final double cmtAmr = Utils.parseDouble(this$0.innerProduct.getCmtAmr());
            // Characters other than digits, '?', '!' and '.' are stripped before parsing; e.g.
            // packs "3 pk" with cmtAmr 12 gives 36.
            final double amount = Utils.parseDouble(this.this$0.packs.getText().toString().replaceAll("[^0-9?!\\.]", "")) * cmtAmr;
            // Whole results print without decimals ("36"), others with two (1.5 packs × 5 gives
            // "7.50"); if parsing or formatting throws, quantity keeps its old text.
            if (amount == Math.round(amount)) {
                this.this$0.quantity.setText(String.format("%.0f", new Object[] { amount }));
            }
            else {
                this.this$0.quantity.setText(String.format("%.2f", new Object[] { amount }));
            }
        }
        catch (Exception ex) {}
        // Re-attached before the final write, so the fragment's watcher does see the setText
        // below.
        this.this$0.quantity.addTextChangedListener(this.this$0);
        // Emptying packs clears quantity; otherwise quantity is set to its own text so the
        // fragment's watcher fires once on the result.
        if (this.this$0.packs.getText().toString().isEmpty()) {
            this.this$0.quantity.setText("");
        }
        else {
            this.this$0.quantity.setText(this.this$0.quantity.getText());
        }
    }
}
