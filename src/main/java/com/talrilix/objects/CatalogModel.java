/*
 * Builds a catalog entry from a JSONObject without ever throwing: each key is read in its own try
 * block, and any failure leaves that field at its default, null or false. Four picture flags feed
 * hasImage, and the bitmap is attached later through setBitmap.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class CatalogModel {
	private Long code = null;
	private String kod = null;
	private String name = null;
	private Long items = null;
	private Double balance = null;
	private boolean swPic = false;
	private boolean swPic1 = false;
	private boolean swPic2 = false;
	private boolean swPic3 = false;
	private Bitmap bitmap = null;

	public CatalogModel(JSONObject jsonObject) {
		try {
			code = jsonObject.getLong("C");
		} catch (Exception e) {
		}

		// Kod and SwPic share one try, so a failure reading Kod also leaves swPic false even when
		// SwPic is present.
		try {
			kod = jsonObject.getString("Kod");
			swPic = jsonObject.getBoolean("SwPic");
		} catch (Exception e) {
		}

		try {
			// The has check skips absent keys; a present value that getBoolean cannot read still
			// throws and is swallowed, leaving the flag false.
			if (jsonObject.has("SwPic1")) {
				swPic1 = jsonObject.getBoolean("SwPic1");
			}
		} catch (Exception e) {
		}

		try {
			if (jsonObject.has("SwPic2")) {
				swPic2 = jsonObject.getBoolean("SwPic2");
			}
		} catch (Exception e) {
		}

		try {
			if (jsonObject.has("SwPic3")) {
				swPic3 = jsonObject.getBoolean("SwPic3");
			}
		} catch (Exception e) {
		}

		try {
			name = jsonObject.getString("Nm");
		} catch (Exception e) {
		}

		try {
			items = jsonObject.getLong("Items");
		} catch (Exception e) {
		}

		try {
			balance = jsonObject.getDouble("Balance");
		} catch (Exception e) {
		}
	}

	public Double getBalance() {
		return balance;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Long getCode() {
		return code;
	}

	public Long getItems() {
		return items;
	}

	public String getKod() {
		return kod;
	}

	public String getName() {
		return name;
	}

	/**
	 * True if any one of the four flags is set; for example, swPic false and swPic2 true gives
	 * true.
	 */
	public boolean hasImage() {
		return (swPic || swPic1 || swPic2 || swPic3);
	}

	public boolean isSwPic() {
		return swPic;
	}

	public boolean isSwPic1() {
		return swPic1;
	}

	public boolean isSwPic2() {
		return swPic2;
	}

	public boolean isSwPic3() {
		return swPic3;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public void setItems(Long items) {
		this.items = items;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSwPic(boolean swPic) {
		this.swPic = swPic;
	}

	public void setSwPic1(boolean swPic1) {
		this.swPic1 = swPic1;
	}

	public void setSwPic2(boolean swPic2) {
		this.swPic2 = swPic2;
	}

	public void setSwPic3(boolean swPic3) {
		this.swPic3 = swPic3;
	}
}
