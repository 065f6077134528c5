package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A company branch the user can work in (Organization/Companies.aspx row). The chosen one is
 * UniRequest.branch: its C is sent as Company and its Prt_company as Prt_Company. Each key is read
 * on its own; a missing or mistyped key leaves that field at its default (null, or 0 for
 * RegisteredBusiness).
 */
public class Category {
	private String c = null;
	private String code = null;
	private String name = null;
	private String prt_company = null;
	private String tel = null;
	private String street = null;
	private String streetNo = null;
	private String cityNm = null;
	private double registeredBusiness = 0;

	public Category() {
	}

	public Category(JSONObject obj) {
		try { c = obj.getString("C"); } catch (Exception e) { }
		try { code = obj.getString("Kod"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { prt_company = obj.getString("Prt_Company"); } catch (Exception e) { }
		try { tel = obj.getString("Tel"); } catch (Exception e) { }
		try { street = obj.getString("Street"); } catch (Exception e) { }
		try { streetNo = obj.getString("StreetNo"); } catch (Exception e) { }
		try { cityNm = obj.getString("CityNm"); } catch (Exception e) { }
		try { registeredBusiness = obj.getDouble("RegisteredBusiness"); } catch (Exception e) { }
	}

	public String getC() {
		return c;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPrt_company() {
		return prt_company;
	}

	public String getTel() {
		return tel;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public String getCityNm() {
		return cityNm;
	}

	/**
	 * The business registration number printed on documents.
	 */
	public double getRegisteredBusiness() {
		return registeredBusiness;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrt_company(String prt_company) {
		this.prt_company = prt_company;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public void setCityNm(String cityNm) {
		this.cityNm = cityNm;
	}

	public void setRegisteredBusiness(Double registeredBusiness) {
		this.registeredBusiness = registeredBusiness;
	}
}
