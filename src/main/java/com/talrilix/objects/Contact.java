/*
 * Builds a contact record from a JSON object, reading identifiers, name and phone, fax, address
 * and email fields under fixed keys. Optional keys that are missing leave their fields null
 * instead of failing construction.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

	private Long code;
	private String name;
	private Long swSug;
	private Long kod;
	private String mobile;
	private String telephone;
	private String fax;
	private String address;
	private String email;
	
	/**
	 * Only a missing or unreadable "Nm" makes construction fail, because that read sits outside
	 * both try blocks and its JSONException propagates.
	 */
	public Contact(JSONObject object) throws JSONException
	{
		code = null;
		name = null;
		swSug = null;
		kod = null;
		mobile = null;
		telephone = null;
		fax = null;
		address = null;
		email = null;
		// IdxC and SwSug share one try, so if IdxC cannot be read as a long, SwSug is skipped and
		// both stay null.
		try
		{	code = object.getLong("IdxC");
			setSwSug(object.getLong("SwSug"));
		}
		catch (Exception e) { }
		name = object.getString("Nm");
		
		// The first failed read stops the rest of this block: if "Phone" is missing, kod and
		// mobile keep their values while telephone, fax, address and email stay null.
		try
		{
			kod = object.getLong("Kod");
			mobile = object.getString("CellPhone");
			telephone = object.getString("Phone");
			fax = object.getString("Fax");
			address = object.getString("Address");
			email = object.getString("Email");
		
		}
		catch (Exception e) { }
	}

	public String getAddress() {
		return address;
	}

	public Long getCode() {
		return code;
	}

	public String getEmail() {
		return this.email;
	}

	public String getFax() {
		return fax;
	}

	public Long getKod() {
		return kod;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public Long getSwSug() {
		return swSug;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setKod(Long kod) {
		this.kod = kod;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSwSug(Long swSug) {
		this.swSug = swSug;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
