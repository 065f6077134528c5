/*
 * Holds one customer as parsed from a server row, with getters and setters for the screens that
 * pick and show customers. A server row comes in through the JSONObject constructor, which reads
 * the server's short keys such as C and Nm. serialize and deserialize use Gson instead, whose keys
 * are the Java field names such as code and name. The two shapes differ, even if only by case as
 * with Osek and osek, so a server row given to deserialize, or serialize's text given to the
 * JSONObject constructor, leaves every field at its default.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * A customer (Lk/Lk.aspx row, also the rows of the customer pickers). The chosen one is
 * UniRequest.customer; its code is sent as idxC. Each key is read on its own; a missing or
 * mistyped key leaves that field at its default (null, or 0 for the two switches).
 */
@SuppressWarnings("serial")
public class Customer implements Serializable {
	private String code = null;
	private Long kod = null;
	private String name = null;
	private Long osek = null;
	private String address = null;
	private String city = null;
	private Integer cityC = null;
	private String tel = null;
	private String pelefon = null;
	private Long idxGrp = null;
	private String groupNm = null;
	private Long mhrC = null;
	private String mhrNm = null;
	private Long sochen = null;
	private String sochenNm = null;
	private String remIdx = null;
	private String email = null;
	private Double aczDis = null;
	/**
	 * Primitive ints, so a missing or unreadable SwDocType or Ipad_SwNotShowPrice reads as 0, and
	 * Gson always writes them.
	 */
	private int swDocType = 0;
	private int ipad_SwNotShowPrice = 0;

	/**
	 * Gson uses this no-argument constructor when it deserializes, so the field initializers run
	 * and any key absent from the text leaves its field null or 0.
	 */
	public Customer() {
	}

	/**
	 * A customer known only by code and name, e.g. the customer or worker of a service call.
	 */
	public Customer(String code, String name) {
		// Every other field keeps its initializer: null, or 0 for the two ints.
		this.code = code;
		this.name = name;
	}

	/**
	 * Copies every field of other.
	 */
	public Customer(Customer other) {
		// other must not be null. Every field is a String, a boxed number or an int, none of which
		// can change in place, so setters called later on either customer never show in the other.
		this.code = other.code;
		this.kod = other.kod;
		this.name = other.name;
		this.osek = other.osek;
		this.address = other.address;
		this.city = other.city;
		this.cityC = other.cityC;
		this.tel = other.tel;
		this.pelefon = other.pelefon;
		this.idxGrp = other.idxGrp;
		this.groupNm = other.groupNm;
		this.mhrC = other.mhrC;
		this.mhrNm = other.mhrNm;
		this.sochen = other.sochen;
		this.sochenNm = other.sochenNm;
		this.remIdx = other.remIdx;
		this.email = other.email;
		this.aczDis = other.aczDis;
		this.swDocType = other.swDocType;
		this.ipad_SwNotShowPrice = other.ipad_SwNotShowPrice;
	}

	public Customer(JSONObject obj) {
		// Each getter throws JSONException when its key is missing or its value won't convert, and
		// the empty catch moves on to the next key. For example, {"C":"105","Osek":"abc"} sets
		// code to "105" and leaves osek and everything else at its default.
		try { code = obj.getString("C"); } catch (Exception e) { }
		try { kod = obj.getLong("Kod"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { osek = obj.getLong("Osek"); } catch (Exception e) { }
		try { address = obj.getString("Address"); } catch (Exception e) { }
		try { city = obj.getString("City"); } catch (Exception e) { }
		// cityC is an Integer, so a missing CityC stays null rather than 0.
		try { cityC = obj.getInt("CityC"); } catch (Exception e) { }
		try { tel = obj.getString("Tel"); } catch (Exception e) { }
		try { pelefon = obj.getString("Pelefon"); } catch (Exception e) { }
		try { idxGrp = obj.getLong("IdxGrp"); } catch (Exception e) { }
		try { groupNm = obj.getString("Group_Nm"); } catch (Exception e) { }
		try { mhrC = obj.getLong("MhrC"); } catch (Exception e) { }
		try { mhrNm = obj.getString("MhrNm"); } catch (Exception e) { }
		try { sochen = obj.getLong("Sochen"); } catch (Exception e) { }
		try { sochenNm = obj.getString("SochenNm"); } catch (Exception e) { }
		try { remIdx = obj.getString("RemIdx"); } catch (Exception e) { }
		try { email = obj.getString("Email"); } catch (Exception e) { }
		try { aczDis = obj.getDouble("AczDis"); } catch (Exception e) { }
		try { swDocType = obj.getInt("SwDocType"); } catch (Exception e) { }
		try { ipad_SwNotShowPrice = obj.getInt("Ipad_SwNotShowPrice"); } catch (Exception e) { }
	}

	/**
	 * The customer as JSON text (Gson, field names as keys), for storing with a draft document.
	 */
	public String serialize() {
		// Gson leaves null fields out, so a customer made from code and name alone writes only
		// code, name and the two int switches.
		return new Gson().toJson(this);
	}

	/**
	 * Reads back the text that serialize wrote.
	 */
	public static Customer deserialize(String serialized) {
		// Gson returns null when serialized is null and throws JsonSyntaxException for text that
		// is not valid JSON.
		return new Gson().fromJson(serialized, Customer.class);
	}

	public String getCode() {
		return code;
	}

	public Long getKod() {
		return kod;
	}

	public String getName() {
		return name;
	}

	public Long getOsek() {
		return osek;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public Integer getCityC() {
		return cityC;
	}

	public String getTel() {
		return tel;
	}

	public String getPelefon() {
		return pelefon;
	}

	public Long getIdxGrp() {
		return idxGrp;
	}

	public String getGroupNm() {
		return groupNm;
	}

	public Long getMhrC() {
		return mhrC;
	}

	public String getMhrNm() {
		return mhrNm;
	}

	public Long getSochen() {
		return sochen;
	}

	public String getSochenNm() {
		return sochenNm;
	}

	public String getRemIdx() {
		return remIdx;
	}

	public String getEmail() {
		return email;
	}

	public Double getAczDis() {
		return aczDis;
	}

	public int getSwDocType() {
		return swDocType;
	}

	public int getIpad_SwNotShowPrice() {
		return ipad_SwNotShowPrice;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setKod(Long kod) {
		this.kod = kod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOsek(Long osek) {
		this.osek = osek;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityC(Integer cityC) {
		this.cityC = cityC;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setPelefon(String pelefon) {
		this.pelefon = pelefon;
	}

	public void setIdxGrp(Long idxGrp) {
		this.idxGrp = idxGrp;
	}

	public void setGroupNm(String groupNm) {
		this.groupNm = groupNm;
	}

	public void setMhrC(Long mhrC) {
		this.mhrC = mhrC;
	}

	public void setMhrNm(String mhrNm) {
		this.mhrNm = mhrNm;
	}

	public void setSochen(Long sochen) {
		this.sochen = sochen;
	}

	public void setSochenNm(String sochenNm) {
		this.sochenNm = sochenNm;
	}

	public void setRemIdx(String remIdx) {
		this.remIdx = remIdx;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
