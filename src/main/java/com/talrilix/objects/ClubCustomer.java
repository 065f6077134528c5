package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A club (marketing) customer, a Lk/Lk.aspx row of Type 900. The chosen one is
 * UniRequest.club_customer. The keys beyond those of a customer row are the names
 * ClubCustomerUpdateTask writes. Each key is read on its own; a missing or mistyped key leaves that
 * field null.
 */
@SuppressWarnings("serial")
public class ClubCustomer implements Serializable {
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
	private String houseNumber = null;
	private String houseFloor = null;
	private String apartmentNumber = null;
	private String indexNumber = null;
	private String postOfficeBox = null;
	private String ID = null;
	private String userGender = null;
	private String dateOfBirth = null;

	/**
	 * A new club customer: its numbers are 0, which ClubCustomerUpdateTask sends as they are (code,
	 * company id) or leaves out (group, city: 0 means none).
	 */
	public ClubCustomer() {
		kod = 0L;
		osek = 0L;
		idxGrp = 0L;
		cityC = 0;
	}

	/**
	 * Copies every field of other.
	 */
	public ClubCustomer(ClubCustomer other) {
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
		this.houseNumber = other.houseNumber;
		this.houseFloor = other.houseFloor;
		this.apartmentNumber = other.apartmentNumber;
		this.indexNumber = other.indexNumber;
		this.postOfficeBox = other.postOfficeBox;
		this.ID = other.ID;
		this.userGender = other.userGender;
		this.dateOfBirth = other.dateOfBirth;
	}

	public ClubCustomer(JSONObject obj) {
		try { code = obj.getString("C"); } catch (Exception e) { }
		try { kod = obj.getLong("Kod"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { osek = obj.getLong("Osek"); } catch (Exception e) { }
		try { address = obj.getString("Address"); } catch (Exception e) { }
		try { city = obj.getString("City"); } catch (Exception e) { }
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
		try { houseNumber = obj.getString("Street_No"); } catch (Exception e) { }
		try { houseFloor = obj.getString("Idx_Kuma"); } catch (Exception e) { }
		try { apartmentNumber = obj.getString("Idx_Dira"); } catch (Exception e) { }
		try { indexNumber = obj.getString("Mikod"); } catch (Exception e) { }
		try { postOfficeBox = obj.getString("PostBox"); } catch (Exception e) { }
		try { ID = obj.getString("TeudatZeut"); } catch (Exception e) { }
		try { userGender = obj.getString("Sex"); } catch (Exception e) { }
		try { dateOfBirth = obj.getString("BirthD"); } catch (Exception e) { }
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

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getHouseFloor() {
		return houseFloor;
	}

	public String getApartmentNumber() {
		return apartmentNumber;
	}

	public String getIndexNumber() {
		return indexNumber;
	}

	public String getPostOfficeBox() {
		return postOfficeBox;
	}

	public String getID() {
		return ID;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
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

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setHouseFloor(String houseFloor) {
		this.houseFloor = houseFloor;
	}

	public void setApartmentNumber(String apartmentNumber) {
		this.apartmentNumber = apartmentNumber;
	}

	public void setIndexNumber(String indexNumber) {
		this.indexNumber = indexNumber;
	}

	public void setPostOfficeBox(String postOfficeBox) {
		this.postOfficeBox = postOfficeBox;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
}
