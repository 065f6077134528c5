package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Supplier (Spk/Spk.aspx row, and the SupplierList of Prt/Costing.aspx). The contact keys mirror
 * those of a customer row. Each key is read on its own; a missing or mistyped key leaves that field
 * null.
 */
@SuppressWarnings("serial")
public class Supplier implements Serializable {
	private Long code = null;
	private Long kod = null;
	private String name = null;
	private String mobile = null;
	private String telephone = null;
	private String fax = null;
	private String address = null;
	private String city = null;
	private String group = null;
	private String email = null;

	public Supplier(JSONObject obj) {
		try { code = obj.getLong("C"); } catch (Exception e) { }
		try { kod = obj.getLong("Kod"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { mobile = obj.getString("Pelefon"); } catch (Exception e) { }
		try { telephone = obj.getString("Tel"); } catch (Exception e) { }
		try { fax = obj.getString("Fax"); } catch (Exception e) { }
		try { address = obj.getString("Address"); } catch (Exception e) { }
		try { city = obj.getString("City"); } catch (Exception e) { }
		try { group = obj.getString("Group_Nm"); } catch (Exception e) { }
		try { email = obj.getString("Email"); } catch (Exception e) { }
	}

	/**
	 * A supplier with a code and name only. The supplier picker passes a null code for its "none"
	 * entry.
	 */
	public Supplier(Long code, String name) {
		this.code = code;
		this.name = name;
	}

	public Long getCode() {
		return code;
	}

	public Long getKod() {
		return kod;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getFax() {
		return fax;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getGroup() {
		return group;
	}

	public String getEmail() {
		return email;
	}
}
