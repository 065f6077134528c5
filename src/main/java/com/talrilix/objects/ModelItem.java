/*
 * Copies the fields of one JSON object into a mutable holder, then exposes each field through
 * plain getters and setters. The constructor is the only code here that reads JSON.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ModelItem {
	private String sizeKod = null;
	private String colorNm = null;
    private double mhr;
    private double aczDis;
    private long colorC,sizeC;
    private Long prtC;
    private Integer quantity;
    private boolean isLast; 

    
    /**
     * Every key except Quantity is required. A missing key or an unconvertible value makes the
     * org.json getter throw JSONException, which propagates, so no instance is produced.
     */
    public ModelItem(JSONObject obj) throws JSONException{
    	setSizeC(obj.getLong("SizeC"));
    	setSizeKod(obj.getString("SizeKod"));
    	setColorNm(obj.getString("ColorNm"));
    	setMhr(obj.getDouble("Mhr"));
    	setAczDis(obj.getDouble("AczDis"));
    	setColorC(obj.getLong("ColorC"));
    	setPrtC(obj.getLong("PrtC"));
    	// Quantity is optional. Any failure to read it is swallowed, so getQuantity then returns
    	// null instead of construction failing.
    	try{
    		setQuantity(obj.getInt("Quantity"));
    	}catch(Exception e){}
    	// isLast always starts false, and only setLast changes it afterwards.
    	setLast(false);
    }
	public double getAczDis() {
		return aczDis;
	}
	public long getColorC() {
		return colorC;
	}
	public String getColorNm() {
		return colorNm;
	}
	public double getMhr() {
		return mhr;
	}
	public Long getPrtC() {
		return prtC;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public long getSizeC() {
		return sizeC;
	}
	public String getSizeKod() {
		return sizeKod;
	}
	public boolean isLast() {
		return isLast;
	}
	public void setAczDis(double aczDis) {
		this.aczDis = aczDis;
	}
	public void setColorC(long colorC) {
		this.colorC = colorC;
	}
	public void setColorNm(String colorNm) {
		this.colorNm = colorNm;
	}
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}
	public void setMhr(double mhr) {
		this.mhr = mhr;
	}
	public void setPrtC(Long prtC) {
		this.prtC = prtC;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public void setSizeC(long sizeC) {
		this.sizeC = sizeC;
	}
	public void setSizeKod(String sizeKod) {
		this.sizeKod = sizeKod;
	}
	
}
