/*
 * Listener for a ConfirmationWithTableDialog: the positive choice runs the fragment's submitExec,
 * while the negative choice does nothing and leaves the fragment as it was.
 */
package com.talrilix.fragments.dialog_fragment;

import com.talrilix.dialogs.ConfirmationWithTableDialog$Listener;

class ProductsDetailsFragment$4 implements ConfirmationWithTableDialog$Listener
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$4(final ProductsDetailsFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onNegativeActionSelected() {
    }
    
    @Override
    public void onPositiveActionSelected() {
        this.this$0.submitExec();
    }
}
