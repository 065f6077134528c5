/*
 * Holds one record read from a JSONObject, mapping keys such as IdxNm, UserNm, Cmt, Mhr and Scm
 * onto fields with plain getters and setters. The JSON constructor fills the fields one after
 * another and swallows any failure, so it returns a partly filled object instead of throwing. The
 * no-argument constructor leaves every field null for callers to fill through the setters.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

public class BusinessOpportinities implements Serializable {
	private Long C;
	private Double quantity;
	private Double price;
	private Double amount;
	private String openDate;
	private String customer;
	private String worker;
	private String closeDate;
	/**
	 * Not read by the JSON constructor; only setStatus assigns it.
	 */
	private String status;
	private String one_time_amount;
	private String description;

	public BusinessOpportinities() {
	}

	/**
	 * Setters run in the order written, so the first missing or unreadable key stops the rest: if
	 * Cmt is absent, C through worker are set while quantity, price, amount, closeDate,
	 * one_time_amount and description stay null.
	 */
	public BusinessOpportinities(JSONObject jsonObj) {
		try {
			setC(jsonObj.getLong("C"));
			setOpenDate(jsonObj.getString("OpenDate"));
			setCustomer(jsonObj.getString("IdxNm"));
			setWorker(jsonObj.getString("UserNm"));
			setQuantity(jsonObj.getDouble("Cmt"));
			setPrice(jsonObj.getDouble("Mhr"));
			setAmount(jsonObj.getDouble("Scm"));
			setCloseDate(jsonObj.getString("DateClose"));
			setOne_time_amount(jsonObj.getString("ScmHadPehami"));
			setDescription(jsonObj.getString("Teur"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Double getAmount() {
		return amount;
	}

	public Long getC() {
		return C;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public String getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public String getOne_time_amount() {
		return one_time_amount;
	}

	public String getOpenDate() {
		return openDate;
	}

	public Double getPrice() {
		return price;
	}

	public Double getQuantity() {
		return quantity;
	}

	public String getStatus() {
		return status;
	}

	public String getWorker() {
		return worker;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setC(Long c) {
		C = c;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOne_time_amount(String one_time_amount) {
		this.one_time_amount = one_time_amount;
	}

	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWorker(String worker) {
		this.worker = worker;
	}
}
