package com.talrilix.dialogs;

import android.widget.AbsListView;

import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Loads the next page once the end of the list is visible.
 */
class ShippingDocumentsDialog$1 implements AbsListView.OnScrollListener
{
	private ShippingDocumentsDialog dialog;

	ShippingDocumentsDialog$1(ShippingDocumentsDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// load the next page once the bottom of the list is visible
		boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		// No new page starts while a load is running or while the list is empty, so repeated
		// onScroll calls at the bottom do not stack requests.
		if ((atBottom) && (this.dialog.shipping_document_load_task != null) && (!this.dialog.shipping_document_load_task.isRunning()) && (this.dialog.adapter.getCount() > 0))
		{
			CustomerDocument lastItem = this.dialog.adapter.getlastItem();
			if ((lastItem != null) && (this.dialog.adapter.hasMoreRows()))
			{
				this.dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.getContext(), this.dialog.adapter, this.dialog, null);
				// The last loaded item marks where the next page continues.
				this.dialog.shipping_document_load_task.setLastItem(lastItem);
				this.dialog.shipping_document_load_task.execute(new String[] { this.dialog.DocType, this.dialog.searchByDocQuery, this.dialog.date, this.dialog.searchByStoreQuery, this.dialog.searchByRemarksQuery });
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
