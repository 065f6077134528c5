/*
 * Callback receiving the fragment, a Product and a boolean flag when a product update is reported.
 */
package com.talrilix.fragments.dialog_fragment;

import com.talrilix.objects.Product;

public interface ProductsDetailsFragment$OnProductUpdateListener
{
    void onProductUpdate(final ProductsDetailsFragment p0, final Product p1, final boolean p2);
}
