package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Costing of one item in one branch (Prt/Costing.aspx row). Each key is read on its own; the
 * amounts default to 0, which the list shows as an empty cell.
 */
public class Pricing {
	private String branch = null;
	private String type = null;
	private String rangeDates = null;
	private double price = 0;
	private double discount = 0;
	private double nettoPrice = 0;
	private double profit = 0;

	public Pricing(JSONObject obj) {
		try { branch = obj.getString("Branch"); } catch (Exception e) { }
		try { type = obj.getString("Type"); } catch (Exception e) { }
		try { rangeDates = obj.getString("RangeDates"); } catch (Exception e) { }
		try { price = obj.getDouble("Price"); } catch (Exception e) { }
		try { discount = obj.getDouble("Discount"); } catch (Exception e) { }
		try { nettoPrice = obj.getDouble("NetoPrice"); } catch (Exception e) { }
		try { profit = obj.getDouble("Profit"); } catch (Exception e) { }
	}

	public String getBranch() {
		return branch;
	}

	public String getType() {
		return type;
	}

	public String getRangeDates() {
		return rangeDates;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount() {
		return discount;
	}

	public double getNettoPrice() {
		return nettoPrice;
	}

	public double getProfit() {
		return profit;
	}
}
