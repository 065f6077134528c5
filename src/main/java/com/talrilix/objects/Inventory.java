package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Store-to-store (416) order in the inventory orders list (Erp/OpenOrders.aspx row). Each key is
 * read on its own; a missing or mistyped key leaves that field at its default. Money and
 * Quantity default to 0.
 */
public class Inventory {
	private Double c = null;
	private Double doc = null;
	private String date = null;
	private String supplyDate = null;
	private String fromStoreNm = null;
	private String toStoreNm = null;
	private Double money = 0D;
	private double quantity = 0;
	private String status = null;

	public Inventory(JSONObject obj) {
		try { c = obj.getDouble("C"); } catch (Exception e) { }
		try { doc = obj.getDouble("Doc"); } catch (Exception e) { }
		try { date = obj.getString("Date"); } catch (Exception e) { }
		try { supplyDate = obj.getString("SupplyDate"); } catch (Exception e) { }
		try { fromStoreNm = obj.getString("FromStoreNm"); } catch (Exception e) { }
		try { toStoreNm = obj.getString("ToStoreNm"); } catch (Exception e) { }
		try { money = obj.getDouble("Money"); } catch (Exception e) { }
		try { quantity = obj.getDouble("Quantity"); } catch (Exception e) { }
		try { status = obj.getString("Status"); } catch (Exception e) { }
	}

	public Double getC() {
		return c;
	}

	public Double getDoc() {
		return doc;
	}

	public String getDate() {
		return date;
	}

	public String getSupplyDate() {
		return supplyDate;
	}

	public String getFromStoreNm() {
		return fromStoreNm;
	}

	public String getToStoreNm() {
		return toStoreNm;
	}

	public Double getMoney() {
		return money;
	}

	public double getQuantity() {
		return quantity;
	}

	public String getStatus() {
		return status;
	}
}
