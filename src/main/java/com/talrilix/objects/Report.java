/*
 * Builds one serializable report line from a JSON row: the constructor copies eleven keys into
 * private fields, and the getters only return them, since the class has no setters.
 */
package com.talrilix.objects;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One time-management report line (Tasks/Tasks.aspx row). Each key is read on its own; a missing
 * or mistyped key leaves that field null.
 */
public class Report implements Serializable {
	private Long code = null;
	private String date = null;
	private String worker = null;
	private String workerKod = null;
	private String from = null;
	private String untilTime = null;
	private Double total = null;
	private String customer = null;
	private String customerKod = null;
	private String project = null;
	private String remarks = null;

	public Report(JSONObject obj) {
		try { code = obj.getLong("C"); } catch (Exception e) { }
		try { date = obj.getString("Date"); } catch (Exception e) { }
		try { worker = obj.getString("Worker"); } catch (Exception e) { }
		try { workerKod = obj.getString("WorkerKod"); } catch (Exception e) { }
		// The start and end times are kept as the raw strings from the row and are not parsed.
		try { from = obj.getString("From"); } catch (Exception e) { }
		try { untilTime = obj.getString("UntilTime"); } catch (Exception e) { }
		try { total = obj.getDouble("Total"); } catch (Exception e) { }
		try { customer = obj.getString("Customer"); } catch (Exception e) { }
		try { customerKod = obj.getString("CustomerKod"); } catch (Exception e) { }
		try { project = obj.getString("Project"); } catch (Exception e) { }
		try { remarks = obj.getString("Remarks"); } catch (Exception e) { }
	}

	/**
	 * The code is a boxed Long, so it is null when C was absent; unboxing it into a long would
	 * then throw.
	 */
	public Long getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public String getWorker() {
		return worker;
	}

	public String getWorkerKod() {
		return workerKod;
	}

	public String getFrom() {
		return from;
	}

	public String getUntilTime() {
		return untilTime;
	}

	/**
	 * Hours worked.
	 */
	public Double getTotal() {
		// Null rather than 0 when Total was missing, so a caller summing hours must check for null
		// first.
		return total;
	}

	public String getCustomer() {
		return customer;
	}

	public String getCustomerKod() {
		return customerKod;
	}

	public String getProject() {
		return project;
	}

	public String getRemarks() {
		return remarks;
	}
}
