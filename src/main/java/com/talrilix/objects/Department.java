/*
 * Represents a department read from the JSON keys C, Kod and Nm as strings, plus a press flag that
 * starts false and changes only through setPress.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Department {

	private String name;
	private String code;
	private String kod;
	private boolean press;
	/**
	 * Any missing key throws JSONException out of the constructor, so no partly built Department
	 * is returned.
	 */
	public Department(JSONObject obj) throws JSONException {
		press = false;
		setCode(obj.getString("C"));
		setKod(obj.getString("Kod"));
		setName(obj.getString("Nm"));
		}
	public String getCode() {
		return code;
	}
	public String getKod() {
		return kod;
	}
	public String getName() {
		return name;
	}
	public boolean isPress() {
		return press;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setKod(String kod) {
		this.kod = kod;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPress(boolean press) {
		this.press = press;
	}
}
