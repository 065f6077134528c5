/*
 * Represents a group read from the JSON keys C and Kod as longs and Nm as a string, plus a press
 * flag that starts false.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Group{

	private String name;
	private Long code;
	private Long kod;
	private boolean press;
	/**
	 * A missing key or a value that cannot be read as a long throws JSONException to the caller.
	 */
	public Group(JSONObject obj) throws JSONException {
		press = false;
		setCode(obj.getLong("C"));
		setKod(obj.getLong("Kod"));
		setName(obj.getString("Nm"));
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
	public boolean isPress() {
		return press;
	}
	public void setCode(Long code) {
		this.code = code;
	}
	public void setKod(Long kod) {
		this.kod = kod;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPress(boolean press) {
		this.press = press;
	}
}
