/*
 * Dismiss listener for a ComaxAlertDialog whose onDismiss does nothing, so closing that dialog
 * starts no further work.
 */
package com.talrilix.fragments.dialog_fragment;

import com.talrilix.dialogs.ComaxAlertDialog$ComaxAlertDialogDismissListener;

class ProductsDetailsFragment$10 implements ComaxAlertDialog$ComaxAlertDialogDismissListener
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$10(final ProductsDetailsFragment this$0) {
    }
    
    @Override
    public void onDismiss() {
    }
}
