package com.talrilix.dialogs;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Delayed search for the remarks field; starts a fresh load with every current filter value.
 */
class ShippingDocumentsDialog$RemarksSearchListener$1 implements Runnable
{
	private ShippingDocumentsDialog$RemarksSearchListener listener;

	ShippingDocumentsDialog$RemarksSearchListener$1(ShippingDocumentsDialog$RemarksSearchListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// Clearing first keeps rows of the old query out of the new results.
		if (this.listener.dialog.shipping_document_load_task != null)
			this.listener.dialog.shipping_document_load_task.cancel(true);
		this.listener.dialog.adapter.clear();
		this.listener.dialog.shipping_document_load_task = new ShippingDocumentLoadTask(this.listener.dialog.getContext(), this.listener.dialog.adapter, this.listener.dialog, null);
		this.listener.dialog.shipping_document_load_task.execute(new String[] { this.listener.dialog.DocType, this.listener.dialog.searchByDocQuery, this.listener.dialog.date, this.listener.dialog.searchByStoreQuery, this.listener.dialog.searchByRemarksQuery });
	}
}
