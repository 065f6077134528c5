/*
 * A DocumentDAO that reports Document.TYPE_SHIPPING_DOCUMENT; getDocumentType is final, so no
 * subclass can change the type.
 */
package com.talrilix.database;

import android.content.Context;

public class ShippingDocDAO extends DocumentDAO {

	public ShippingDocDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_SHIPPING_DOCUMENT;
	}
}
