package com.talrilix.database;

import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;

import org.json.JSONException;

/**
 * Local store of draft documents, one draft per id. open() must run before any other method and
 * close() when done.
 */
public interface DAO {

	void open();

	void close();

	void create();

	void drop();

	boolean isTableExists();

	boolean exists(int id);

	void delete(int id);

	OrderPOJO add(OrderPOJO order) throws JSONException;

	OrderPOJO get(int id) throws JSONException;

	ProcurementOrderPOJO add(ProcurementOrderPOJO order) throws JSONException;

	ProcurementOrderPOJO getProcOrder(int id) throws JSONException;
}
