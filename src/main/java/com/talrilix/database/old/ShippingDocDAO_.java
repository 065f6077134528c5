/*
 * Stores shipping documents in the SQLite table ShippingDocs, each as an integer id plus JSON text
 * for the order parameters and the product list. A caller constructs it with a Context, calls
 * open() before anything else, optionally checks isTableExists() and runs create(), then uses add,
 * get, exists and delete by id, and ends with close(). add serializes the document, removes any
 * row with the same id, inserts, and returns the row parsed back by cursorToOrders. delete checks
 * for the table first, so it does nothing on a database where the table was never created.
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

public class ShippingDocDAO_ implements DAO {

	/**
	 * Stays null until open() runs; all query methods rely on it.
	 */
	private SQLiteDatabase database;
	private ComaxSQLiteHelper dbHelper;
	/**
	 * Columns fetched by add's read-back, in the order cursorToOrders expects: id, parameters,
	 * products.
	 */
	private String[] columns = {"id", "parameters", "products"};	
	private static final String TABLE = "ShippingDocs";
	
	public ShippingDocDAO_(Context context) {
		dbHelper = new ComaxSQLiteHelper(context);
	}
	
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Reads the current row by index: the id from column 0, OrderDetailParams from the JSON object
	 * text in column 1, and a Product for each element of the JSON array in column 2; an empty
	 * array gives an empty list and bad JSON throws JSONException.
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
		// Removing the old row with this id first means a second add of id 5 replaces the first
		// instead of conflicting on the primary key.
		delete(order.getId());
		// Since id is INTEGER PRIMARY KEY, the returned row id equals the document id, so the
		// lookup below finds the inserted row.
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
		// Guarding with isTableExists keeps delete from raising an SQL error when ShippingDocs is
		// missing.
		if (isTableExists())
			database.delete(TABLE, "id"
					+ " = " + id, null);
	}
	
	@Override
	public void create() {
		// Throws if ShippingDocs already exists, since there is no IF NOT EXISTS clause.
		database.execSQL("CREATE TABLE ShippingDocs ( id INTEGER PRIMARY KEY, parameters TEXT, products TEXT)");
	}
	
	@Override
	public void drop() {
		database.execSQL("DROP TABLE ShippingDocs");
	}
	
	@Override
	public boolean isTableExists() {
	    // A matching name in sqlite_master shows the table is present.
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
			// No row for the id gives null; the cursor is closed in finally whether parsing
			// succeeds or throws.
			if (!cursor.isAfterLast())
				return cursorToOrders(cursor);
			return null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean exists(int id) {
		// id is the primary key, so this count is either 0 or 1.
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
