/*
 * Runnable that builds the item table from the given list by calling populateTableSizes,
 * populateTableColors and generateTableItems in that order, then stops and hides camomileSpinner
 * if present.
 */
package com.talrilix.fragments.dialog_fragment;

import java.util.ArrayList;

class ProductsDetailsFragment$14 implements Runnable
{
    private ProductsDetailsFragment this$0;
    private ArrayList val$items;

    ProductsDetailsFragment$14(final ProductsDetailsFragment this$0, final ArrayList items) {
        this.this$0 = this$0;
        this.val$items = items;
    }
    
    @Override
    public void run() {
        this.this$0.populateTableSizes(this.val$items);
        this.this$0.populateTableColors(this.val$items);
        this.this$0.generateTableItems(this.val$items);
        if (this.this$0.camomileSpinner != null) {
            this.this$0.camomileSpinner.stop();
            // 8 is View.GONE and 0 is View.VISIBLE, swapping the spinner for cornerLabel.
            this.this$0.camomileSpinner.setVisibility(8);
            this.this$0.cornerLabel.setVisibility(0);
        }
    }
}
