/*
 * Dismiss listener for a ComaxAlertDialog with a no-op onDismiss, meaning the dialog's closing
 * causes no other work.
 */
package com.talrilix.fragments.dialog_fragment;

import com.talrilix.dialogs.ComaxAlertDialog$ComaxAlertDialogDismissListener;

class ProductsDetailsFragment$8 implements ComaxAlertDialog$ComaxAlertDialogDismissListener
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$8(final ProductsDetailsFragment this$0) {
    }
    
    @Override
    public void onDismiss() {
    }
}
