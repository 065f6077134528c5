/*
 * Runnable whose run calls showItemRemarks on the ProductsDetailsFragment handed to its
 * constructor, so that call can be posted to run later.
 */
package com.talrilix.fragments.dialog_fragment;

class ProductsDetailsFragment$1 implements Runnable
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$1(final ProductsDetailsFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        this.this$0.showItemRemarks();
    }
}
