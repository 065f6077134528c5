/*
 * A DocumentDAO that reports Document.TYPE_ORDER; getDocumentType is final, so subclasses keep
 * this type.
 */
package com.talrilix.database;

import android.content.Context;

public class OrderDAO extends DocumentDAO {

	public OrderDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_ORDER;
	}
}
