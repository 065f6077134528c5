/*
 * Builds one catalog entry from a JSONObject, separating keys the entry cannot do without from
 * keys it tolerates missing. C, BarKod, Nm and SuppKod, plus the supplier-mode keys when
 * isSuppliers is true, throw JSONException out of the constructor. Each other key sits in its own
 * try block and leaves its field at the default on failure. Supp is read only when the shared
 * static AgentUtil.swChasShowSpk is 0. After construction the object is a plain Serializable bean
 * whose bitmap is set separately.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;

import com.talrilix.utils.AgentUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CatalogItem implements Serializable {
	private Long code = null;
	private Double barCode = null;
	private Double kod = null;
	private String name = null;
	private String supplierName = null;
	private Long supplierCod = null;
	private boolean swPic = false;
	private String department = null;
	private String group = null;
	private Double balance = null;
	private Double price = null;
	private String subGroup = null;
	private String picSrc = null;
	private String alternateId = null;
	/**
	 * Never assigned by the constructor; it stays null until setQuantity is called.
	 */
	private Double quantity = null;
	/**
	 * Transient, so Java serialization skips it and a deserialized item has a null bitmap until
	 * setBitmap is called again.
	 */
	private transient Bitmap bitmap = null;
	private String Mida = null;
	private Double CmtAmr = null;
	private String MidaAmrIn = null;
	private String MidaAmrIn_N = null;
	private String MidaAmr = null;
	private String Amara2_N = null;
	private Double CmtAmr_N = null;

	public CatalogItem(JSONObject jsonObject, boolean isSuppliers) throws JSONException {
		code = jsonObject.getLong("C");
		barCode = jsonObject.getDouble("BarKod");
		// Kod and SwPic share one try, so if Kod is missing or not numeric, SwPic is not read and
		// swPic stays false.
		try {
			kod = jsonObject.getDouble("Kod");
			swPic = jsonObject.getBoolean("SwPic");
		} catch (Exception e) {
		}

		try {
			setPicSrc(jsonObject.getString("PicSrc"));
		} catch (Exception e) {
		}

		name = jsonObject.getString("Nm");
		// When swChasShowSpk is not 0 the Supp key is never read, so it may be absent, and
		// supplierName becomes the empty string instead of null.
		supplierName = AgentUtil.swChasShowSpk == 0 ? jsonObject.getString("Supp") : "";
		supplierCod = jsonObject.getLong("SuppKod");

		try {
			department = jsonObject.getString("DepNm");
		} catch (Exception e) {
		}

		try {
			setGroup(jsonObject.getString("GrpNm"));
		} catch (Exception e) {
		}

		// Balance falls back in three steps: Yitra if readable, else Balance, else 0.0. For
		// example, an object with only Balance 5 gives 5.0, and one with neither key gives 0.0, so
		// the constructor never leaves balance null.
		try {
			setBalance(jsonObject.getDouble("Yitra"));
		} catch (Exception e) {
			try {
				balance = jsonObject.getDouble("Balance");
			} catch (Exception e2) {
				balance = 0.0;
			}
		}

		// Price stays null, not 0, when Mhr is missing, unlike balance above.
		try {
			setPrice(jsonObject.getDouble("Mhr"));
		} catch (Exception e) {
		}

		try {
			subGroup = jsonObject.getString("GrpTtNm");
		} catch (Exception e) {
		}
		try {
			setAlternateId(jsonObject.getString("AlternateId"));
		} catch (Exception e) {
		}
		// In supplier mode all seven keys are required; the first missing one throws JSONException
		// and the caller gets no object.
		if (isSuppliers) {
			setMida(jsonObject.getString("Mida"));
			setCmtAmr(jsonObject.getDouble("CmtAmr"));
			setMidaAmr(jsonObject.getString("MidaAmr"));

			setMidaAmrIn(jsonObject.getString("MidaAmrIn"));
			setMidaAmrIn_N(jsonObject.getString("MidaAmrIn_N"));
			setAmara2_N(jsonObject.getString("Amara2_N"));
			setCmtAmr_N(jsonObject.getDouble("CmtAmr_N"));
		}
	}

	public String getAlternateId() {
		return alternateId;
	}

	public String getAmara2_N() {
		return Amara2_N;
	}

	public Double getBalance() {
		return balance;
	}

	public Double getBarCode() {
		return barCode;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Double getCmtAmr() {
		return CmtAmr;
	}

	public Double getCmtAmr_N() {
		return CmtAmr_N;
	}

	public Long getCode() {
		return code;
	}

	public String getDepartment() {
		return department;
	}

	public String getGroup() {
		return group;
	}

	public Double getKod() {
		return kod;
	}

	public String getMida() {
		return Mida;
	}

	public String getMidaAmr() {
		return MidaAmr;
	}

	public String getMidaAmrIn() {
		return MidaAmrIn;
	}

	public String getMidaAmrIn_N() {
		return MidaAmrIn_N;
	}

	public String getName() {
		return name;
	}

	public String getPicSrc() {
		return picSrc;
	}

	public Double getPrice() {
		return price;
	}

	public Double getQuantity() {
		return quantity;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public Long getSupplierCod() {
		return supplierCod;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public boolean isSwPic() {
		return swPic;
	}

	public void setAlternateId(String alternateId) {
		this.alternateId = alternateId;
	}

	public void setAmara2_N(String amara2_N) {
		Amara2_N = amara2_N;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public void setBarCode(Double barCode) {
		this.barCode = barCode;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setCmtAmr(Double cmtAmr) {
		CmtAmr = cmtAmr;
	}

	public void setCmtAmr_N(Double cmtAmr_N) {
		CmtAmr_N = cmtAmr_N;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setKod(Double kod) {
		this.kod = kod;
	}

	public void setMida(String mida) {
		Mida = mida;
	}

	public void setMidaAmr(String MidaAmr) {
		this.MidaAmr = MidaAmr;
	}

	public void setMidaAmrIn(String MidaAmrIn) {
		this.MidaAmrIn = MidaAmrIn;
	}

	public void setMidaAmrIn_N(String MidaAmrIn_N) {
		this.MidaAmrIn_N = MidaAmrIn_N;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicSrc(String picSrc) {
		this.picSrc = picSrc;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public void setSupplierCod(Long supplierCod) {
		this.supplierCod = supplierCod;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setSwPic(boolean swPic) {
		this.swPic = swPic;
	}
}
