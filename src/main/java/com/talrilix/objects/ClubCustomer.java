package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A club (marketing) customer, a Lk/Lk.aspx row of Type 900: a customer row and the address and
 * personal keys that ClubCustomerUpdateTask writes. The chosen one is UniRequest.club_customer.
 * Each key is read on its own; a missing or mistyped key leaves that field null.
 */
@SuppressWarnings("serial")
public class ClubCustomer extends Customer {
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
		setKod(0L);
		setOsek(0L);
		setIdxGrp(0L);
		setCityC(0);
	}

	/**
	 * Copies every field of other.
	 */
	public ClubCustomer(ClubCustomer other) {
		super(other);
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
		super(obj);
		try { houseNumber = obj.getString("Street_No"); } catch (Exception e) { }
		try { houseFloor = obj.getString("Idx_Kuma"); } catch (Exception e) { }
		try { apartmentNumber = obj.getString("Idx_Dira"); } catch (Exception e) { }
		try { indexNumber = obj.getString("Mikod"); } catch (Exception e) { }
		try { postOfficeBox = obj.getString("PostBox"); } catch (Exception e) { }
		try { ID = obj.getString("TeudatZeut"); } catch (Exception e) { }
		try { userGender = obj.getString("Sex"); } catch (Exception e) { }
		try { dateOfBirth = obj.getString("BirthD"); } catch (Exception e) { }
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
