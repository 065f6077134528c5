package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Sales agent (Server/Combo/Sochen.aspx row). Each key is read on its own; a missing or mistyped
 * key leaves that field null.
 */
public class Agent {
	private Long code = null;
	private String name = null;

	public Agent(JSONObject obj) {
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
