package com.talrilix.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrilix.tasks.ShippingDocumentLoadTask;

/**
 * Reloads the list from scratch whenever the date limit text changes.
 */
class ShippingDocumentsDialog$DateLimitWatcher implements TextWatcher{

	private ShippingDocumentsDialog dialog;

	ShippingDocumentsDialog$DateLimitWatcher(ShippingDocumentsDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,int after) {
		
		
	}
	

	@Override
	public void onTextChanged(CharSequence text, int start, int before,int count)
	{
		
		// Only trimmed text is compared, so a change in whitespace alone does not reload.
		if( dialog.date != null && dialog.date.trim().compareTo(text.toString().trim()) == 0)
			/* values haven't changed */
			return;
		
		dialog.date 					= text.toString();
		dialog.adapter.clear();
		if(dialog.shipping_document_load_task == null)
			dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.dateLimit.getContext(), dialog.adapter , dialog , null);
		else
		{
			// The previous task is cancelled before the new one starts with the new date.
			dialog.shipping_document_load_task.cancel(true);
			dialog.shipping_document_load_task = new ShippingDocumentLoadTask(dialog.dateLimit.getContext(), dialog.adapter , dialog , null);
		}
		dialog.shipping_document_load_task.execute(new String[]{dialog.DocType , dialog.searchByDocQuery , dialog.date , dialog.searchByStoreQuery , dialog.searchByRemarksQuery});
	}

}
