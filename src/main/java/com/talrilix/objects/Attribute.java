package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Service call attribute (Server/Combo/SeriveAttributes.aspx row). Each key is read on its own; a
 * missing or mistyped key leaves that field null.
 */
public class Attribute {
	private Long code = null;
	private String name = null;

	public Attribute(JSONObject obj) {
		try { code = obj.getLong("C"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
	}

	public Long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
