/*
 * Text watcher for the packs_N_2 field that sets quantity to packs_N_2 times the product's
 * cmtAmr_N, acting only while packs_N_2 has focus, so changes made while another field is focused
 * are ignored.
 */
package com.talrilix.fragments.dialog_fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrilix.utils.Utils;

class ProductsDetailsFragment$12 implements TextWatcher
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$12(final ProductsDetailsFragment this$0) {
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
        // Nothing happens while the fragment's proceedWatcher flag is false.
        if (!this.this$0.proceedWatcher) {
            return;
        }
        if (!this.this$0.packs_N_2.isFocused()) {
            return;
        }
        // Detach watchers so writing to quantity does not cascade into other watchers.
        // quantity's watcher is re-attached first; the others are re-attached at the end.
        this.this$0.quantity.removeTextChangedListener(this.this$0);
        this.this$0.packs.removeTextChangedListener(this.this$0);
        this.this$0.packs_N_2.removeTextChangedListener(this);
        try {
            final double cmtAmr_N = Utils.parseDouble(this$0.innerProduct.getcmtAmr_N());
            // Unlike the packs watcher, the text is parsed without stripping non-digits; e.g. "2"
            // with cmtAmr_N 6 gives "12", and "1.5" with 5 gives "7.50". If this throws, quantity
            // keeps its old text.
            final double amount = Utils.parseDouble(this.this$0.packs_N_2.getText().toString()) * cmtAmr_N;
            if (amount == Math.round(amount)) {
                this.this$0.quantity.setText(String.format("%.0f", new Object[] { amount }));
            }
            else {
                this.this$0.quantity.setText(String.format("%.2f", new Object[] { amount }));
            }
        }
        catch (Exception ex) {}
        // With packs still detached, the final write below reaches quantity's watcher but cannot
        // start the packs-to-quantity path.
        this.this$0.quantity.addTextChangedListener(this.this$0);
        // An empty packs_N_2 clears quantity; otherwise quantity is re-set to its current text so
        // its watcher sees the value.
        if (this.this$0.packs_N_2.getText().toString().isEmpty()) {
            this.this$0.quantity.setText("");
        }
        else {
            this.this$0.quantity.setText(this.this$0.quantity.getText());
        }
        this.this$0.packs.addTextChangedListener(this.this$0);
        this.this$0.packs_N_2.addTextChangedListener(this);
    }
}
