/*
 * Stores and loads documents in the shared ORDERS table, and each concrete subclass fixes the
 * document type, so every query covers only rows of that type. Callers must call open before any
 * read or write, because the database field is set only there; close releases the helper. A
 * document is keyed by its own id plus the type, not by the table's autoincrement _id. add writes
 * an order or a procurement order as JSON text, and get and getProcOrder rebuild them from a
 * cursor.
 */
package com.talrilix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;
import com.talrilix.objects.Customer;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DocumentDAO implements DAO {
	private static final String TAG = "DocumentDAO";

	/**
	 * Null until open is called, and every query method dereferences it.
	 */
	private SQLiteDatabase database;
	private ComaxSQLiteHelper dbHelper;

	public DocumentDAO(Context context) {
		dbHelper = new ComaxSQLiteHelper(context);
	}

	@Override
	public void open(){
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	/**
	 * The Document type constant that every insert, update, delete and lookup uses to select rows.
	 */
	protected abstract int getDocumentType();

	@Override
	public OrderPOJO add(OrderPOJO order) throws JSONException {
		ContentValues values = new ContentValues();	
		System.err.println(order.getId());
		values.put(Document.COLUMN_DOC_ID, order.getId());
		values.put(Document.COLUMN_DOCUMENT_TYPE, getDocumentType());
		// A missing parameters object is saved as an empty string and a missing customer as SQL
		// NULL; on reading, TextUtils.isEmpty treats both as absent.
		values.put(Document.COLUMN_PARAMETERS, order.getParameters() != null ? order.getParameters().serialize() : "");
		values.put(Document.COLUMN_PRODUCTS, order.getProductsJSON().toString());
		values.put(Document.COLUMN_CUSTOMER, order.getCustomer() != null ? order.getCustomer().serialize() : null);

		// If id 42 is already stored under this type, its row is rewritten in place; otherwise a
		// new row is inserted, so repeated saves of id 42 keep a single row.
		int id = order.getId();
		if (exists(id)) {			
			database.update(Document.TABLE_NAME, values, Document.COLUMN_DOC_ID + "=" + id +" AND " + Document.COLUMN_DOCUMENT_TYPE + "=" + getDocumentType(), null); 
		} else {
			database.insert(Document.TABLE_NAME, null, values);	
		}
		return order;
	}

	@Override
	public ProcurementOrderPOJO add(ProcurementOrderPOJO order) throws JSONException {
		ContentValues values = new ContentValues();	
		System.err.println(order.getId());
		values.put(Document.COLUMN_DOC_ID, order.getId());
		values.put(Document.COLUMN_DOCUMENT_TYPE, getDocumentType());
		values.put(Document.COLUMN_PARAMETERS, order.getParameters() != null ? order.getParameters().serialize() : "");
		// Procurement orders write no customer column, so an inserted row has NULL there and an
		// updated row keeps its old value.
		values.put(Document.COLUMN_PRODUCTS, order.getProductsJSON().toString());

		int id = order.getId();
		if (exists(id)) {			
			database.update(Document.TABLE_NAME, values, Document.COLUMN_DOC_ID + "=" + id +" AND " + Document.COLUMN_DOCUMENT_TYPE + "=" + getDocumentType(), null); 
		} else {
			database.insert(Document.TABLE_NAME, null, values);	
		}
		return order;
	}

	@Override
	public void delete(int id) {
		// Removes only the row with this id and this subclass's type; the same id stored under
		// another type stays.
		database.delete(Document.TABLE_NAME, Document.COLUMN_DOC_ID + "=" + id +" AND " + Document.COLUMN_DOCUMENT_TYPE + "=" + getDocumentType(), null);

	}

	@Override
	public boolean exists(int id) {
		// The cursor is closed before returning, so only the count outlives the query.
		Cursor cursor = database.query(Document.TABLE_NAME, null, Document.COLUMN_DOC_ID + "=" + id +" AND "  + Document.COLUMN_DOCUMENT_TYPE + " = " + getDocumentType(), null, null, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	@Override
	public OrderPOJO get(int id) throws JSONException {
		Cursor cursor = database.rawQuery("SELECT * FROM " + Document.TABLE_NAME + " WHERE " + Document.COLUMN_DOC_ID + " = " + id + " AND " + Document.COLUMN_DOCUMENT_TYPE + " = " + getDocumentType(), null);
		cursor.moveToFirst();
		try {
			// The body returns on the first row, so the loop runs at most once; with no match the
			// cursor is already after the last row and the method returns null, and finally closes
			// the cursor in both cases.
			while (!cursor.isAfterLast()) {
				return cursorToOrders(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;		
	}

	@Override
	public ProcurementOrderPOJO getProcOrder(int id) throws JSONException {
		Cursor cursor = database.rawQuery("SELECT * FROM " + Document.TABLE_NAME + " WHERE " + Document.COLUMN_DOC_ID + " = " + id + " AND " + Document.COLUMN_DOCUMENT_TYPE + " = " + getDocumentType(), null);
		cursor.moveToFirst();
		try {
			while (!cursor.isAfterLast()) {
				return cursorToProcOrders(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * A products column holding a JSON array of two objects yields a list of two Product objects,
	 * while an empty column leaves products null; the id comes from document_id, not _id.
	 */
	private OrderPOJO cursorToOrders(Cursor cursor) throws JSONException {
		OrderPOJO order = new OrderPOJO();
		Index index = new Index(cursor);
		order.setId(cursor.getInt(index.idIndex));	
		String customer = cursor.getString(index.customerIndex);
		if(!TextUtils.isEmpty(customer)) order.setCustomer(Customer.deserialize(customer));
		String parameters = cursor.getString(index.parametersIndex);
		if(!TextUtils.isEmpty(parameters)) order.setParameters(OrderDetailParams.deserialize(parameters));
		String products = cursor.getString(index.productsIndex);
		if(!TextUtils.isEmpty(products)) {
			ArrayList<Product> pList = new ArrayList<Product>();
			JSONArray productsArray = new JSONArray(products);
			for (int i = 0; i < productsArray.length(); i++) {
				pList.add(new Product(productsArray.getJSONObject(i)));
			}
			order.setProducts(pList);
		}

		return order;
	}

	/**
	 * Same decoding with SalesRecommendation lines, but the result gets only id, parameters and
	 * products.
	 */
	private ProcurementOrderPOJO cursorToProcOrders(Cursor cursor) throws JSONException {
		ProcurementOrderPOJO prodOrder = new ProcurementOrderPOJO();
		com.talrilix.database.DocumentDAO.Index index = new Index(cursor);
		prodOrder.setId(cursor.getInt(index.idIndex));
		String supplier = cursor.getString(index.customerIndex);
		String parameters = cursor.getString(index.parametersIndex);
		if(!TextUtils.isEmpty(parameters)) prodOrder.setParameters(OrderDetailParams.deserialize(parameters));
		String products = cursor.getString(index.productsIndex);
		if(!TextUtils.isEmpty(products)) {
			List<SalesRecommendation> pList = new ArrayList<SalesRecommendation>();
			JSONArray productsArray = new JSONArray(products);
			for (int i = 0; i < productsArray.length(); i++) {
				pList.add(new SalesRecommendation(productsArray.getJSONObject(i)));
			}
			prodOrder.setProducts(pList);
		}

		return prodOrder;
	}

	// Column positions of the ORDERS table in a cursor
	class Index {
		/**
		 * Cursor.getColumnIndex gives -1 for any column the cursor lacks.
		 */
		int idIndex, customerIndex, parametersIndex, productsIndex, typeIndex;

		public Index(Cursor cursor) {
			idIndex = cursor.getColumnIndex(Document.COLUMN_DOC_ID);
			customerIndex = cursor.getColumnIndex(Document.COLUMN_CUSTOMER);
			parametersIndex = cursor.getColumnIndex(Document.COLUMN_PARAMETERS);
			productsIndex = cursor.getColumnIndex(Document.COLUMN_PRODUCTS);
			typeIndex = cursor.getColumnIndex(Document.COLUMN_DOCUMENT_TYPE);
		}
	}

	/**
	 * Creating and upgrading the table is handled by ComaxSQLiteHelper's onCreate and onUpgrade,
	 * not by these methods.
	 */
	@Override
	public void create() {
	}

	@Override
	public void drop() {
	}

	@Override
	public boolean isTableExists() {
		return true;
	}

}
