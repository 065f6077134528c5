/*
 * Listener for a ConfirmationAlertDialog: confirming runs the fragment's submitExec; declining
 * does nothing, so no submission happens.
 */
package com.talrilix.fragments.dialog_fragment;

import com.talrilix.dialogs.ConfirmationAlertDialog$Listener;

class ProductsDetailsFragment$5 implements ConfirmationAlertDialog$Listener
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$5(final ProductsDetailsFragment this$0) {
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
