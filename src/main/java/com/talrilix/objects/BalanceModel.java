package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Item model offered as a balance filter (Server/Combo/ItemModel.aspx row). A missing or
 * non-numeric C leaves the code 0; a missing Nm leaves the name null.
 */
public class BalanceModel {
	private long code = 0;
	private String name = null;

	public BalanceModel(JSONObject obj) {
		try { code = obj.getLong("C"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
	}

	public long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
