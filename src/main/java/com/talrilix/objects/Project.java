package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A project an order can be booked to. Its code is sent as IdxProj. Each key is read on its own; a
 * missing or mistyped key leaves that field null.
 */
public class Project {
	private String code = null;
	private String name = null;
	private String description = null;

	public Project(JSONObject obj) {
		try { code = obj.getString("C"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { description = obj.getString("Teur"); } catch (Exception e) { }
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
