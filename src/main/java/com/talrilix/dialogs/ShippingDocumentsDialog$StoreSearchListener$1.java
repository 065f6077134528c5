package com.talrilix.dialogs;

/**
 * Delayed store search; runs the submit path with the stored query.
 */
class ShippingDocumentsDialog$StoreSearchListener$1 implements Runnable
{
	private ShippingDocumentsDialog$StoreSearchListener listener;

	ShippingDocumentsDialog$StoreSearchListener$1(ShippingDocumentsDialog$StoreSearchListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		this.listener.onQueryTextSubmit(this.listener.dialog.searchByStoreQuery);
	}
}
