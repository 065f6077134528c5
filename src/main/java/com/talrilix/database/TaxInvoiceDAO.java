/*
 * Limits the shared document storage to tax invoices by fixing the stored document type.
 */
package com.talrilix.database;

import android.content.Context;

public class TaxInvoiceDAO extends DocumentDAO {
	public TaxInvoiceDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_INVOICE;
	}
}
