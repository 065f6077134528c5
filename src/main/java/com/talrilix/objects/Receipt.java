package com.talrilix.objects;

import org.json.JSONObject;

/**
 * One issued receipt (Reciept/Receipt.aspx row). Each key is read on its own; a missing or
 * mistyped key leaves that field at its default (null, or 0 for Money).
 */
public class Receipt {
	private Double doc = null;
	private String date = null;
	private Double customer = null;
	private String name = null;
	private Double money = 0D;

	public Receipt(JSONObject obj) {
		try { doc = obj.getDouble("Doc"); } catch (Exception e) { }
		try { date = obj.getString("Date"); } catch (Exception e) { }
		try { customer = obj.getDouble("IdxKod"); } catch (Exception e) { }
		try { name = obj.getString("IdxNm"); } catch (Exception e) { }
		try { money = obj.getDouble("Money"); } catch (Exception e) { }
	}

	public Double getDoc() {
		return doc;
	}

	public String getDate() {
		return date;
	}

	public Double getCustomer() {
		return customer;
	}

	public String getName() {
		return name;
	}

	public Double getMoney() {
		return money;
	}
}
