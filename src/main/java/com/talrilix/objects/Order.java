/*
 * Copies an order record from a JSON object into nullable fields, exposed through getters and
 * setters, and the class can be serialized. The constructor never throws. It reads keys in two
 * independent try blocks, and each block stops at the first key that is missing or cannot be
 * converted, leaving the later fields of that block null. Callers must therefore be ready for any
 * getter to return null.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class Order implements Serializable{
	/**
	 * Every field starts as null, so a key that was never read shows up as null rather than as a
	 * default number or empty text.
	 */
	private Double code = null; private Double order = null; private String date = null;
	private String s_date = null; private String remark = null;	private Double quantity = null;
	private Double money = null; 
	private String status = null; private Double customer = null;
	private String name = null; private String customeKod = null;
	private String toStoreName = null; private Double toStoreKod = null;
	private Double toStoreC = null; private Double customerC = null;
	private Double document = null;
	
	public Order (JSONObject obj){
		
		// Keys are read strictly in this order, and a failure abandons the rest of the block. For
		// example, if Remarks is missing, code, order, date and s_date are set, while quantity
		// through document all stay null. Reordering these lines changes which fields survive a
		// partial record.
		try {
			setCode( obj.getDouble("C"));
			setOrder(obj.getDouble("Doc"));
			setDate(obj.getString("Date"));
			setS_date(obj.getString("SupplyDate"));
			setRemark(obj.getString("Remarks"));
			setQuantity(obj.getDouble("Quantity"));
			setMoney(obj.getDouble("Money"));
			setStatus(obj.getString("Status"));
			// The CustomerKod key is kept here as text. The second block reads the same key again
			// as a number.
			setCustomerKod(obj.getString("CustomerKod"));
			setToStoreName(obj.getString("ToStoreNm"));
			setToStoreKod(obj.getDouble("ToStoreKod"));
			setToStoreC(obj.getDouble("ToStoreC"));
			setCustomerC(obj.getDouble("CustomerC"));
			setDocument(obj.getDouble("InvoiceNo"));
		} catch (Exception e) {	}
		// This block runs even if the first one failed. org.json's getDouble parses a numeric
		// string such as "123" into 123.0, but a non-numeric code throws. In that case customer
		// stays null, and because setName comes after it, the name is skipped as well.
		try{setCustomer(obj.getDouble("CustomerKod"));
			setName(obj.getString("CustomerNm"));
		}catch(Exception e){}
	}
	public Double getCode() {
		return code;
	}
	public String getCustomeKod() {
		return customeKod;
	}
	public Double getCustomer() {
		return customer;
	}
	public Double getCustomerC() {
		return customerC;
	}
	public String getDate() {
		return date;
	}
	public Double getDocument() {
		return document;
	}
	public Double getMoney() {
		return money;
	}
	public String getName() {
		return name;
	}
	public Double getOrder() {
		return order;
	}
	public Double getQuantity() {
		return quantity;
	}
	public String getRemark() {
		return remark;
	}
	public String getS_date() {
		return s_date;
	}
	public String getStatus() {
		return status;
	}
	public Double getToStoreC() {
		return toStoreC;
	}
	public Double getToStoreKod() {
		return toStoreKod;
	}
	public String getToStoreName() {
		return toStoreName;
	}
	public void setCode(Double code) {
		this.code = code;
	}
	public void setCustomer(Double customer) {
		this.customer = customer;
	}
	public void setCustomerC(Double customerC) {
		this.customerC = customerC;
	}
	public void setCustomerKod(String customeKod) {
		this.customeKod = customeKod;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDocument(Double document) {
		this.document = document;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrder(Double order) {
		this.order = order;
	}
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setS_date(String s_date) {
		this.s_date = s_date;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setToStoreC(Double toStoreC) {
		this.toStoreC = toStoreC;
	}
	public void setToStoreKod(Double toStoreKod) {
		this.toStoreKod = toStoreKod;
	}
	public void setToStoreName(String toStoreName) {
		this.toStoreName = toStoreName;
	}
	
	
}
