/*
 * A DocumentDAO that reports Document.TYPE_INVOICE; getDocumentType is final, so subclasses keep
 * this type.
 */
package com.talrilix.database;

import android.content.Context;

public class InvoiceDAO extends DocumentDAO {

	public InvoiceDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_INVOICE;
	}
}
