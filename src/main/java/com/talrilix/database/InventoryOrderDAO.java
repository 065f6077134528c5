/*
 * A DocumentDAO that reports Document.TYPE_INVENTORY; getDocumentType is final, so no subclass can
 * change the type.
 */
package com.talrilix.database;

import android.content.Context;

public class InventoryOrderDAO extends DocumentDAO {

	public InventoryOrderDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_INVENTORY;
	}
}
