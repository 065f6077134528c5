package com.talrilix.objects;

import org.json.JSONObject;

/**
 * One line of an item's price history (Prt/Mhr_Prt_His.aspx row). The values are kept as the
 * text the server sent; the list parses them for display.
 */
public class Price {
	private String date = null;
	private String price = null;
	private String discount = null;

	public Price(JSONObject obj) {
		try { date = obj.getString("Date"); } catch (Exception e) { }
		try { price = obj.getString("Price"); } catch (Exception e) { }
		try { discount = obj.getString("Discount"); } catch (Exception e) { }
	}

	public String getDate() {
		return date;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscount() {
		return discount;
	}
}
