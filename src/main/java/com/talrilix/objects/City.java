package com.talrilix.objects;

import org.json.JSONObject;

/**
 * City (Server/Combo/City.aspx row). Each key is read on its own; a missing or mistyped key leaves
 * that field null.
 */
public class City {
	private Integer code = null;
	private String name = null;

	public City(JSONObject obj) {
		try { code = obj.getInt("C"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
	}

	public Integer getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
