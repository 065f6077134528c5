package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Cumulative sales of one store (Sales/Sales_Info.aspx row). The three totals start at 0, so a
 * missing or non-numeric amount shows as 0 rather than null.
 */
public class CumulativeSale {
	private Long store = null;
	private String name = null;
	private Double today = 0D;
	private Double thisWeek = 0D;
	private Double thisMonth = 0D;

	public CumulativeSale(JSONObject obj) {
		try { store = obj.getLong("Store"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { today = obj.getDouble("Today"); } catch (Exception e) { }
		try { thisWeek = obj.getDouble("ThisWeek"); } catch (Exception e) { }
		try { thisMonth = obj.getDouble("ThisMonth"); } catch (Exception e) { }
	}

	public Long getStore() {
		return store;
	}

	public String getName() {
		return name;
	}

	public Double getToday() {
		return today;
	}

	public Double getThisWeek() {
		return thisWeek;
	}

	public Double getThisMonth() {
		return thisMonth;
	}
}
