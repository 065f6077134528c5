package com.talrilix.objects;

import org.json.JSONObject;

/**
 * One line of a customer's card index (Idx/CardIndex.aspx row). The running balance is not read
 * from the row: CardIndexLoadTask computes it and sets it with setBalance.
 */
public class CardIndex {
	private Long c = null;
	private String date = null;
	private double money = 0;
	private int horz = 0;
	private double balance = 0;

	public CardIndex(JSONObject obj) {
		try { c = obj.getLong("C"); } catch (Exception e) { }
		try { date = obj.getString("DateDoc"); } catch (Exception e) { }
		try { money = obj.getDouble("Money"); } catch (Exception e) { }
		try { horz = obj.getInt("Horz"); } catch (Exception e) { }
	}

	public Long getC() {
		return c;
	}

	public String getDate() {
		return date;
	}

	public double getMoney() {
		return money;
	}

	/**
	 * The side of the line: 1 or 2 (debit or credit).
	 */
	public int getHorz() {
		return horz;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
