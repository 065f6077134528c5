/*
 * Holds one invoice or account-movement row exactly as parsed from server JSON; with no setters,
 * an Invoice keeps the values its constructor read. Each key is read through the matching org.json
 * getter inside its own try, so one missing or unconvertible value costs only its own field.
 */
package com.talrilix.objects;

import org.json.JSONObject;

/**
 * One line of a customer's open invoices or a supplier's account movements (Lk/OpenInv.aspx,
 * Spk/OpenInv.aspx), also used for the detail row of one invoice. Each key is read on its own; a
 * missing or mistyped key leaves that field at its default (null, or 0 for Money and Balance).
 */
public class Invoice {
	private Long c = null;
	private Long document = null;
	/**
	 * Line and Type are boxed, so a missing key stays null; unboxing such a value into an int
	 * throws NullPointerException.
	 */
	private Integer line = null;
	private Integer type = null;
	private String typeName = null;
	private String date = null;
	private String payment_date = null;
	private String activity_date = null;
	private String accounting_date = null;
	private String acount = null;
	private String acountCode = null;
	private String alternate_acount = null;
	private String alternateAcountCode = null;
	/**
	 * money and balance are primitives, so a missing Money or Balance reads as 0 and can't be told
	 * apart from a real zero amount.
	 */
	private double money = 0;
	private double balance = 0;
	private String reference = null;
	private String details = null;

	public Invoice(JSONObject obj) {
		try { c = obj.getLong("C"); } catch (Exception e) { }
		// Field and key names differ in places: document comes from Doc, date from DateDoc, and
		// the acount fields from the Account keys.
		try { document = obj.getLong("Doc"); } catch (Exception e) { }
		try { line = obj.getInt("Line"); } catch (Exception e) { }
		try { type = obj.getInt("Type"); } catch (Exception e) { }
		try { typeName = obj.getString("TypeName"); } catch (Exception e) { }
		try { date = obj.getString("DateDoc"); } catch (Exception e) { }
		try { payment_date = obj.getString("PaymentDate"); } catch (Exception e) { }
		try { activity_date = obj.getString("ActivityDate"); } catch (Exception e) { }
		try { accounting_date = obj.getString("AccountingDate"); } catch (Exception e) { }
		try { acount = obj.getString("Account"); } catch (Exception e) { }
		try { acountCode = obj.getString("AccountCode"); } catch (Exception e) { }
		try { alternate_acount = obj.getString("AlternateAccount"); } catch (Exception e) { }
		try { alternateAcountCode = obj.getString("AlternateAccountCode"); } catch (Exception e) { }
		// A row with Money 150.5 and no Balance gives money 150.5 and balance 0.
		try { money = obj.getDouble("Money"); } catch (Exception e) { }
		try { balance = obj.getDouble("Balance"); } catch (Exception e) { }
		try { reference = obj.getString("Reference"); } catch (Exception e) { }
		try { details = obj.getString("Details"); } catch (Exception e) { }
	}

	/**
	 * Returns null when the row had no C key or its value could not be read by getLong.
	 */
	public Long getC() {
		return c;
	}

	public Long getDocument() {
		return document;
	}

	public Integer getLine() {
		return line;
	}

	public Integer getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDate() {
		return date;
	}

	public String getPayment_date() {
		return payment_date;
	}

	public String getActivity_date() {
		return activity_date;
	}

	public String getAccounting_date() {
		return accounting_date;
	}

	public String getAcount() {
		return acount;
	}

	public String getAcountCode() {
		return acountCode;
	}

	public String getAlternate_acount() {
		return alternate_acount;
	}

	public String getAlternateAcountCode() {
		return alternateAcountCode;
	}

	public double getMoney() {
		return money;
	}

	public double getBalance() {
		return balance;
	}

	public String getReference() {
		return reference;
	}

	public String getDetails() {
		return details;
	}
}
