/*
 * Stores refund certificates in the SQLite table RefundCertificates as an integer id, a JSON
 * object of order parameters and a JSON array of products. open() must be called after
 * construction to get the writable database, and close() releases it. create() and isTableExists()
 * manage the table, and add, get, exists and delete act on one row by id. Unlike a plain delete,
 * delete here first checks that the table exists, and add calls delete, so each add also queries
 * sqlite_master.
 */
package com.talrilix.database.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrilix.database.ComaxSQLiteHelper;
import com.talrilix.database.DAO;
import com.talrilix.database.OrderPOJO;
import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundCertificateDAO_ implements DAO {

	/**
	 * Set by open(); calling any query method before that finds it null.
	 */
	private SQLiteDatabase database;
	private ComaxSQLiteHelper dbHelper;
	/**
	 * Read-back projection in add, whose order must match the indices used by cursorToOrders.
	 */
	private String[] columns = {"id", "parameters", "products"};	
	private static final String TABLE = "RefundCertificates";
	
	public RefundCertificateDAO_(Context context) {
		dbHelper = new ComaxSQLiteHelper(context);
	}
	
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Builds a certificate from one row: column 0 gives the id, column 1 is parsed as a JSON
	 * object into OrderDetailParams, and each element of the JSON array in column 2 becomes a
	 * Product; malformed text throws JSONException.
	 */
	private OrderPOJO cursorToOrders(Cursor cursor) throws JSONException {
		OrderPOJO order = new OrderPOJO();
		order.setId(cursor.getInt(0));
		order.setParameters( new OrderDetailParams( new JSONObject(cursor.getString(1))));
		ArrayList<Product> products = new ArrayList<Product>();
		JSONArray productsArray = new JSONArray(cursor.getString(2));
		for (int i=0; i < productsArray.length(); i++) {
			products.add(new Product(productsArray.getJSONObject(i)));
		}
		order.setProducts(products);
		return order;
	}

	@Override
	public OrderPOJO add(OrderPOJO order) throws JSONException {
		ContentValues values = new ContentValues();
		System.err.println(order.getId());
		values.put("id", order.getId());
		values.put("parameters", order.getParameters().toJSON().toString());
		Log.i("PARAMETRS", order.getParameters().toJSON().toString());
		values.put("products", order.getProductsJSON().toString());
		// Clearing any row with this id first lets add replace an earlier certificate with the
		// same id.
		delete(order.getId());
		// An INTEGER PRIMARY KEY column is the row id, so insertId is the certificate id and the
		// query below returns the inserted row.
		long insertId = database.insert(TABLE, null, values);
		Cursor cursor = database.query(TABLE, columns, "id"
				+ " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		OrderPOJO newComment = cursorToOrders(cursor);
		cursor.close();
		return newComment;
	}

	@Override
	public void delete(int id) {
		// The existence check makes delete a no-op rather than an SQL error when the table has not
		// been created.
		if (isTableExists())
			database.delete(TABLE, "id"
					+ " = " + id, null);
	}
	
	@Override
	public void create() {
		// Throws when the table is already present, since there is no IF NOT EXISTS.
		database.execSQL("CREATE TABLE RefundCertificates ( id INTEGER PRIMARY KEY, parameters TEXT, products TEXT)");
	}
	
	@Override
	public void drop() {
		database.execSQL("DROP TABLE RefundCertificates");
	}
	
	@Override
	public boolean isTableExists() {
	    // Any row in sqlite_master with this name shows the table has been created.
	    Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE + "'", null);
	    if (cursor != null) {
	        if (cursor.getCount() > 0) {
	            cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    return false;
	}

	@Override
	public OrderPOJO get(int id) throws JSONException {
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE + " WHERE " + "id" + " = " + id,null);
		try {
			cursor.moveToFirst();
			// Returns null when no row matched; the finally block closes the cursor on every path,
			// including a thrown JSONException.
			if (!cursor.isAfterLast())
				return cursorToOrders(cursor);
			return null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean exists(int id) {
		// With id as primary key the count is 0 or 1.
		Cursor cursor = database.rawQuery("SELECT COUNT(*) cnt FROM " + TABLE + " WHERE " + "id" + " = " + id, null);
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				return (cursor.getInt(0) > 0);
			return false;
		} finally {
			cursor.close();
		}
	}

	@Override
	public ProcurementOrderPOJO add(ProcurementOrderPOJO order) {
		return null;
	}

	@Override
	public ProcurementOrderPOJO getProcOrder(int id) {
		return null;
	}

}
