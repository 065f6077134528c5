package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A status from one of the status lists (Server/Combo/Status.aspx, StatusHzm.aspx,
 * PipeLine_Status.aspx). getC is the row's C; getCode is its Kod, the value the document lists
 * filter by. Each key is read on its own; a missing or mistyped key leaves that field null.
 */
public class Status {
	private Long c = null;
	private Long code = null;
	private String name = null;

	public Status(JSONObject obj) {
		try { c = obj.getLong("C"); } catch (Exception e) { }
		try { code = obj.getLong("Kod"); } catch (Exception e) { }
		try { name = obj.getString("Nm"); } catch (Exception e) { }
	}

	/**
	 * A status with a code and name only. The pickers pass a null code with an empty name for the
	 * "no status" choice, which clears the status filter.
	 */
	public Status(Long code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * A status with a name only, e.g. the blank first entry of a spinner.
	 */
	public Status(String name) {
		this.name = name;
	}

	public Long getC() {
		return c;
	}

	public Long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
