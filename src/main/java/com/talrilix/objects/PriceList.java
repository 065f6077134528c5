/*
 * Builds one price-list entry from a JSON object. The code and name are required, and the name is
 * normalised. Five numeric values fall back to 0.0 when absent or unreadable. Setters can later
 * overwrite any field without checks.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceList {
	private Long code=null;
	private String name=null;
	private Double kod=null;
	private Double aczDis=null;
	private Double mhr=null;
	private Double prtCounter=null;
	private Double netto=null;
	public PriceList(JSONObject json) throws JSONException {
		// A missing or unreadable "C" or "Nm" throws JSONException out of the constructor, so no
		// entry is built.
		setCode(json.getLong("C"));
		setName(json.getString("Nm"));
		// Trims both ends and collapses each run of spaces to one, e.g. "  Red   Pen " becomes
		// "Red Pen"; tabs are left as they are.
		name =name.trim().replaceAll(" +"," ");
		// Any failure, whether a missing key or a non-numeric value, yields 0.0, so a zero here
		// does not prove the JSON held zero.
		try
		{setKod(json.getDouble("Kod"));}
		catch(Exception e){setKod(0.0);}		
		try
		{setAczDis(json.getDouble("Discount"));}
		catch(Exception e){setAczDis(0.0);}
		try
		{setMhr(json.getDouble("Price"));}
		catch(Exception e){setMhr(0.0);}		
		try
		{setPrtCounter(json.getDouble("PrtCounter"));}
		catch(Exception e){setPrtCounter(0.0);}
		try
		{setNetto(json.getDouble("NetoPrice"));}
		catch(Exception e){setNetto(0.0);}		
		
	}
	public Double getAczDis() {
		return aczDis;
	}
	public Long getCode() {
		return code;
	}
	public Double getKod() {
		return kod;
	}
	public Double getMhr() {
		return mhr;
	}
	public String getName() {
		return name;
	}
	public Double getNetto() {
		return netto;
	}
	public Double getPrtCounter() {
		return prtCounter;
	}
	public void setAczDis(Double aczDis) {
		this.aczDis = aczDis;
	}
	public void setCode(Long code) {
		this.code = code;
	}
	public void setKod(Double kod) {
		this.kod = kod;
	}
	public void setMhr(Double mhr) {
		this.mhr = mhr;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNetto(Double netto) {
		this.netto = netto;
	}
	public void setPrtCounter(Double prtCounter) {
		this.prtCounter = prtCounter;
	}

}
