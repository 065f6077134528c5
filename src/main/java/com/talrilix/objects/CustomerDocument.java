/*
 * Holds one customer document parsed from a JSON object: document and C numbers, date, store name,
 * status, remarks, quantity, amount and customer code. Parsing never throws, and fields whose keys
 * are missing stay null. The class is Serializable, so instances can be written with Java object
 * serialization.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomerDocument implements Serializable {
   
	private Double document;
	private Double c;
	private String date;
	private String store;
	private String status;
	private String remark;
	private Double quantity;
	private Double amount;
	private Double customer;
	private String name;
	
	/**
	 * Fields are cleared first so that any read skipped by a caught exception leaves null.
	 */
	public CustomerDocument(JSONObject obj) {
		document = null;
		c = null;
		date = null;
		store = null;
		status = null;
		remark = null;
		quantity = null;
		amount = null;
		customer = null;
		// Reads run in order and the first failure abandons the rest: if "Remarks" is missing,
		// document, c and date are set while remark, quantity, amount, store and status stay null.
		try {
			setDocument(obj.getDouble("Doc"));
			setC(obj.getDouble("C"));
			setDate(obj.getString("Date"));
			setRemark(obj.getString("Remarks"));
			setQuantity(obj.getDouble("Quantity"));
			setAmount(obj.getDouble("Money"));
			setStore(obj.getString("StoreNm"));
			setStatus(obj.getString("Status"));
		}
		catch (Exception e) { }
		
		// CustomerKod has its own try, so it is still read when the block above fails.
		try {
			setCustomer(obj.getDouble("CustomerKod"));
		}
		catch (Exception e2) {
			
		}
		
	}
	
	/**
	 * Private, so status can only come from the "Status" key at construction.
	 */
	private void setStatus(String str) {
		status = str;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getC() {
		return c;
	}

	public Double getCustomer() {
		return customer;
	}

	public String getDate() {
		return date;
	}

	public Double getDocument() {
		return document;
	}

	/**
	 * name is never assigned by the constructor and stays null until setName is called.
	 */
	public String getName() {
		return name;
	}

	public Double getQuantity() {
		return quantity;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Returns the store string typed as CharSequence.
	 */
	public CharSequence getStore() {
		return store;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setC(Double c) {
		this.c = c;
	}

	public void setCustomer(Double customer) {
		this.customer = customer;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDocument(Double document) {
		this.document = document;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
