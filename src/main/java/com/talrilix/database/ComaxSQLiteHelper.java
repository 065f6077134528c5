/*
 * Opens the local SQLite file that holds saved documents and creates its single ORDERS table,
 * where each row keeps one document's id and type plus its customer, parameters and products as
 * text.
 */
package com.talrilix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ComaxSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "comax.db";
	/**
	 * Raising this number makes the framework call onUpgrade the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String CREATE_DATABASE = "CREATE TABLE " + Document.TABLE_NAME + "(" 
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Document.COLUMN_DOC_ID + " INTEGER, "
			+ Document.COLUMN_DOCUMENT_TYPE + " INTEGER, "
			+ Document.COLUMN_CUSTOMER + " TEXT, "
			+ Document.COLUMN_PARAMETERS + " TEXT, "
			+ Document.COLUMN_PRODUCTS + " TEXT);";

	public ComaxSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DATABASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored document and recreates an empty table instead of
        // migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + Document.TABLE_NAME);
        onCreate(db);
	}
}
