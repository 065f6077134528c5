package com.talrilix.objects;

import org.json.JSONObject;

/**
 * Credit card company (Server/Combo/AshraiCardCompany.aspx row). IdxKupa, the cash register the
 * company is booked to, is optional and stays null when absent.
 */
public class CardCompany {
	private Long code = null;
	private String name = null;
	private Long idxKupa = null;

	public CardCompany(JSONObject obj) {
		try { code = obj.getLong("C"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
		try { idxKupa = obj.getLong("IdxKupa"); } catch (Exception e) { }
	}

	public Long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Long getIdxKupa() {
		return idxKupa;
	}
}
