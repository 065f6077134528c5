package com.talrilix.database.ProcurementDAO;

import android.content.Context;

import com.talrilix.database.Document;
import com.talrilix.database.DocumentDAO;

/**
 * Procurement drafts, saved and read back through add(ProcurementOrderPOJO) and getProcOrder.
 */
public class ProcurementDAO extends DocumentDAO {

	public ProcurementDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_PROCUREMENT;
	}
}
