/*
 * Holds a store's code, kod, name and balance, either passed in directly or read from the StoreC,
 * StoreKod, StoreNm and CmtBalance keys of a JSONObject.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogItemStore {
	private String code = null;
	private String kod = null;
	private String name = null;
	private Double balance = null;
	/**
	 * Set by no constructor; it stays null until setQuantity is called.
	 */
	private Double quantity = null;

	public CatalogItemStore() {
	}

	public CatalogItemStore(String code, String kod, String name, Double balance) {
		super();
		this.code = code;
		this.kod = kod;
		this.name = name;
		this.balance = balance;
	}

	/**
	 * All four keys are required; the first one missing or unreadable throws JSONException to the
	 * caller.
	 */
	public CatalogItemStore(JSONObject jsonObject) throws JSONException {
		setCode(jsonObject.getString("StoreC"));
		setKod(jsonObject.getString("StoreKod"));
		setName(jsonObject.getString("StoreNm"));
		setBalance(jsonObject.getDouble("CmtBalance"));
	}

	public Double getBalance() {
		return balance;
	}

	public String getCode() {
		return code;
	}

	public String getKod() {
		return kod;
	}

	public String getName() {
		return name;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
}
