/*
 * Names the ORDERS table and its columns, and lists the integer document types written to
 * document_type, so one table can hold every kind of document while each DAO filters by its own
 * type.
 */
package com.talrilix.database;

public interface Document {
	public static final String TABLE_NAME = "ORDERS";
	
	public static final String COLUMN_DOC_ID = "document_id";
	public static final String COLUMN_DOCUMENT_TYPE = "document_type";
	public static final String COLUMN_CUSTOMER = "customer";
	public static final String COLUMN_PARAMETERS = "parameters";
	public static final String COLUMN_PRODUCTS = "products";
	
	public static final int TYPE_INVOICE = 0;
	public static final int TYPE_ORDER = 1;
	public static final int TYPE_REFUND_CERTIFICAT = 2;
	public static final int TYPE_SHIPPING_DOCUMENT = 3;
	public static final int TYPE_INVENTORY = 4;
	public static final int TYPE_TRANSFER = 5;
	public static final int TYPE_PROCUREMENT = 6;
	
}
