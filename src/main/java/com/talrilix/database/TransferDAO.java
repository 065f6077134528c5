/*
 * Limits the shared document storage to transfer documents by fixing their stored type.
 */
package com.talrilix.database;

import android.content.Context;

public class TransferDAO extends DocumentDAO {
	
	public TransferDAO(Context context) {
		super(context);
	}
	
	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_TRANSFER;
	}
}
