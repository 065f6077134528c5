package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A meeting in the list of all meetings (Divor/IdxPgisha.aspx row), which also carries the code
 * of its customer.
 */
@SuppressWarnings("serial")
public class MeetingCommon extends Meeting {
	// No initializer: Meeting's constructor fills it through fill before this class's initializers run.
	private String customer;

	public MeetingCommon() {
	}

	public MeetingCommon(JSONObject obj) {
		super(obj);
	}

	@Override
	public void fill(JSONObject obj) {
		super.fill(obj);
		try { customer = obj.getString("IdxC"); } catch (Exception e) { }
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}
}
