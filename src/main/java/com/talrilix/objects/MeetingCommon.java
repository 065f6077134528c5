package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A meeting in the list of all meetings (Divor/IdxPgisha.aspx row), which also carries the code
 * of its customer. The keys are those MeetingUpdateTask writes: Type and State_id are spinner
 * positions, dates are dd/MM/yyyy text.
 */
@SuppressWarnings("serial")
public class MeetingCommon implements Serializable {
	private String code = null;
	private String date = null;
	private String hour = null;
	private String long_ = null;
	private String type = null;
	private String state_id = null;
	private String where = null;
	private String who = null;
	private String remark = null;
	private String summary = null;
	private String follow_up_at = null;
	private String time = null;
	private String customer = null;

	public MeetingCommon() {
	}

	public MeetingCommon(JSONObject obj) {
		fill(obj);
	}

	/**
	 * Reads the row's keys into this meeting. Each key is read on its own, as text; a missing key
	 * leaves that field as it was.
	 */
	public void fill(JSONObject obj) {
		try { code = obj.getString("PgishaC"); } catch (Exception e) { }
		try { date = obj.getString("D"); } catch (Exception e) { }
		try { hour = obj.getString("Hour"); } catch (Exception e) { }
		try { long_ = obj.getString("Long"); } catch (Exception e) { }
		try { type = obj.getString("SugPeilot"); } catch (Exception e) { }
		try { state_id = obj.getString("SwStatusPgisha"); } catch (Exception e) { }
		try { where = obj.getString("Mikom"); } catch (Exception e) { }
		try { who = obj.getString("Nachecho"); } catch (Exception e) { }
		try { remark = obj.getString("TeurPgisha"); } catch (Exception e) { }
		try { summary = obj.getString("Cikom"); } catch (Exception e) { }
		try { follow_up_at = obj.getString("Dact"); } catch (Exception e) { }
		try { time = obj.getString("Hact"); } catch (Exception e) { }
		try { customer = obj.getString("IdxC"); } catch (Exception e) { }
	}

	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public String getHour() {
		return hour;
	}

	public String getLong_() {
		return long_;
	}

	public String getType() {
		return type;
	}

	public String getState_id() {
		return state_id;
	}

	public String getWhere() {
		return where;
	}

	public String getWho() {
		return who;
	}

	public String getRemark() {
		return remark;
	}

	public String getSummary() {
		return summary;
	}

	public String getFollow_up_at() {
		return follow_up_at;
	}

	public String getTime() {
		return time;
	}

	public String getCustomer() {
		return customer;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setLong_(String long_) {
		this.long_ = long_;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setState_id(String state_id) {
		this.state_id = state_id;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setFollow_up_at(String follow_up_at) {
		this.follow_up_at = follow_up_at;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}
}
