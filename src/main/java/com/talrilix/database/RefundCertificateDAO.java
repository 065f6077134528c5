/*
 * A DocumentDAO that reports Document.TYPE_REFUND_CERTIFICAT; getDocumentType is final, so no
 * subclass can change the type.
 */
package com.talrilix.database;

import android.content.Context;

public class RefundCertificateDAO extends DocumentDAO {

	public RefundCertificateDAO(Context context) {
		super(context);
	}

	@Override
	protected  final int getDocumentType() {
		return Document.TYPE_REFUND_CERTIFICAT;
	}
}
