/*
 * Carries the header of the document being written. The JSONObject constructor parses it from the
 * server's start parameters, the order screens change it through the setters, and serialize stores
 * it as text that deserialize reads back through the same constructor. Most amounts, prices and
 * codes are kept as the server's text; only Obligo is kept as a number, and the signature as a
 * Bitmap. A new value needs three matching changes (its field, its read in the constructor and its
 * write in toJSON), or it is lost when a stored draft is read back.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the document being written: the Params object of Erp/Doc616/Start.aspx and
 * Erp/Doc416/Start.aspx (store, price list, VAT, customer credit), plus what the order screens add
 * (dates, remarks, project, totals, signature). The keys are the getter names. toJSON writes every
 * key the JSON constructor reads, and serialize/deserialize go through it, so a stored draft
 * reads back the same.
 */
public class OrderDetailParams {

	/**
	 * The open order a supply document is picked from.
	 */
	public Order id = null;

	private String storeC = null;
	private String storeNm = null;
	private String toStoreC = null;
	private String toStoreNm = null;
	private String mhrC = null;
	/**
	 * The three primitive booleans default to false, and docType and swShowRechesh default to 0,
	 * when their key is missing or unreadable, so a false or 0 from the row looks the same as no
	 * key.
	 */
	private boolean mhrSwMaam;
	private String mhrComp = null;
	private String mhrMin = null;
	private String mhrBuyLast = null;
	private int docType;
	private String dateDoc = null;
	private String dateAsp = null;
	private String dateAspMessage = null;
	private String reference = null;
	private String remark = null;
	private String details = null;
	private String projectCode = null;
	private String projectName = null;
	private String aczMaam = null;
	private String aczDis = null;
	private String scmBeforeDis = null;
	private String scm_Dis = null;
	private String scmBeforeMaam = null;
	private String scm_Maam = null;
	private String scm = null;
	private String scmNetto = null;
	private String scmNoNetto = null;
	/**
	 * obligo and maxDocLines are boxed, so a missing key leaves them null, and toJSON then writes
	 * no key for them.
	 */
	private Double obligo = null;
	private boolean obligoSwBlockCustomer;
	private String obligoMessageToDisplay = null;
	private int swShowRechesh;
	private String swLinkedItems = null;
	private boolean blockChangePrice;
	private Integer maxDocLines = null;
	private Bitmap signature = null;

	public OrderDetailParams() {
	}

	/**
	 * Each key is read on its own, so a missing or wrongly typed key leaves only that field at its
	 * default. Flags may come as true/false or as 1/0. ImgSign is the signature as Base64 PNG.
	 */
	public OrderDetailParams(JSONObject obj) {
		// Text fields are read with getString, so each stays null when its key is missing.
		try { storeC = obj.getString("StoreC"); } catch (Exception e) { }
		try { storeNm = obj.getString("StoreNm"); } catch (Exception e) { }
		try { toStoreC = obj.getString("ToStoreC"); } catch (Exception e) { }
		try { toStoreNm = obj.getString("ToStoreNm"); } catch (Exception e) { }
		try { mhrC = obj.getString("MhrC"); } catch (Exception e) { }
		try {
			// getBoolean takes true/false and the strings "true"/"false" but throws on a number,
			// and then the fallback reads the number: 1 or 2 gives true, 0 gives false. If both
			// reads fail, the flag stays false.
			mhrSwMaam = obj.getBoolean("MhrSwMaam");
		} catch (Exception e) {
			try { mhrSwMaam = obj.getInt("MhrSwMaam") != 0; } catch (Exception e1) { }
		}
		try { mhrComp = obj.getString("MhrComp"); } catch (Exception e) { }
		try { mhrMin = obj.getString("MhrMin"); } catch (Exception e) { }
		try { mhrBuyLast = obj.getString("MhrBuyLast"); } catch (Exception e) { }
		try { docType = obj.getInt("DocType"); } catch (Exception e) { }
		try { dateDoc = obj.getString("DateDoc"); } catch (Exception e) { }
		try { dateAsp = obj.getString("DateAsp"); } catch (Exception e) { }
		try { dateAspMessage = obj.getString("DateAspMessage"); } catch (Exception e) { }
		try { reference = obj.getString("Reference"); } catch (Exception e) { }
		try { remark = obj.getString("Remark"); } catch (Exception e) { }
		try { details = obj.getString("Details"); } catch (Exception e) { }
		try { projectCode = obj.getString("ProjectCode"); } catch (Exception e) { }
		try { projectName = obj.getString("ProjectName"); } catch (Exception e) { }
		try { aczMaam = obj.getString("AczMaam"); } catch (Exception e) { }
		try { aczDis = obj.getString("AczDis"); } catch (Exception e) { }
		try { scmBeforeDis = obj.getString("ScmBeforeDis"); } catch (Exception e) { }
		try { scm_Dis = obj.getString("Scm_Dis"); } catch (Exception e) { }
		try { scmBeforeMaam = obj.getString("ScmBeforeMaam"); } catch (Exception e) { }
		try { scm_Maam = obj.getString("Scm_Maam"); } catch (Exception e) { }
		try { scm = obj.getString("Scm"); } catch (Exception e) { }
		// The field is named scmNetto but the key is ScmNeto, both here and in toJSON, so the two
		// spellings must stay matched.
		try { scmNetto = obj.getString("ScmNeto"); } catch (Exception e) { }
		try { scmNoNetto = obj.getString("ScmNoNeto"); } catch (Exception e) { }
		// Obligo is the only amount read as a number; a text amount that getDouble can parse, such
		// as "1200.5", is accepted too.
		try { obligo = obj.getDouble("Obligo"); } catch (Exception e) { }
		try {
			obligoSwBlockCustomer = obj.getBoolean("ObligoSwBlockCustomer");
		} catch (Exception e) {
			try { obligoSwBlockCustomer = obj.getInt("ObligoSwBlockCustomer") != 0; } catch (Exception e1) { }
		}
		try { obligoMessageToDisplay = obj.getString("ObligoMessageToDisplay"); } catch (Exception e) { }
		try { swShowRechesh = obj.getInt("SwShowRechesh"); } catch (Exception e) { }
		try { swLinkedItems = obj.getString("SwLinkedItems"); } catch (Exception e) { }
		try {
			blockChangePrice = obj.getBoolean("BlockChangePrice");
		} catch (Exception e) {
			try { blockChangePrice = obj.getInt("BlockChangePrice") != 0; } catch (Exception e1) { }
		}
		// maxDocLines stays null when MaxDocLines is missing, so unboxing it without a check
		// throws NullPointerException.
		try { maxDocLines = obj.getInt("MaxDocLines"); } catch (Exception e) { }
		try {
			// Base64.decode throws IllegalArgumentException on bad text, which the catch swallows,
			// and decodeByteArray returns null for bytes that are not an image; either way
			// signature stays null.
			byte[] image = Base64.decode(obj.getString("ImgSign"), Base64.DEFAULT);
			signature = BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (Exception e) { }
	}

	public static OrderDetailParams deserialize(String serialized) throws JSONException {
		// new JSONObject throws JSONException when the text is not a JSON object. Past that point
		// a bad key only defaults its own field, and a deserialized copy has id null because
		// toJSON never writes it.
		return new OrderDetailParams(new JSONObject(serialized));
	}

	public String serialize() throws JSONException {
		return toJSON().toString();
	}

	/**
	 * org.json leaves out a key whose value is null. The open order (id) is not written.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("StoreC", storeC);
		obj.put("StoreNm", storeNm);
		obj.put("ToStoreC", toStoreC);
		obj.put("ToStoreNm", toStoreNm);
		obj.put("MhrC", mhrC);
		// Flags go out as JSON booleans, which the constructor's getBoolean reads back on its
		// first try without the 1/0 fallback.
		obj.put("MhrSwMaam", mhrSwMaam);
		obj.put("MhrComp", mhrComp);
		obj.put("MhrMin", mhrMin);
		obj.put("MhrBuyLast", mhrBuyLast);
		// docType and swShowRechesh are ints and are always written, as 0 when never set.
		obj.put("DocType", docType);
		obj.put("DateDoc", dateDoc);
		obj.put("DateAsp", dateAsp);
		obj.put("DateAspMessage", dateAspMessage);
		obj.put("Reference", reference);
		obj.put("Remark", remark);
		obj.put("Details", details);
		obj.put("ProjectCode", projectCode);
		obj.put("ProjectName", projectName);
		obj.put("AczMaam", aczMaam);
		obj.put("AczDis", aczDis);
		obj.put("ScmBeforeDis", scmBeforeDis);
		obj.put("Scm_Dis", scm_Dis);
		obj.put("ScmBeforeMaam", scmBeforeMaam);
		obj.put("Scm_Maam", scm_Maam);
		obj.put("Scm", scm);
		obj.put("ScmNeto", scmNetto);
		obj.put("ScmNoNeto", scmNoNetto);
		// obligo is a Double, so this call resolves to put(String, Object): a null removes the
		// key, and the constructor leaves obligo null again. maxDocLines below works the same way.
		obj.put("Obligo", obligo);
		obj.put("ObligoSwBlockCustomer", obligoSwBlockCustomer);
		obj.put("ObligoMessageToDisplay", obligoMessageToDisplay);
		obj.put("SwShowRechesh", swShowRechesh);
		obj.put("SwLinkedItems", swLinkedItems);
		obj.put("BlockChangePrice", blockChangePrice);
		obj.put("MaxDocLines", maxDocLines);
		// Without a signature no ImgSign key is written, which the constructor reads as no
		// signature.
		if (signature != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 changes nothing. NO_WRAP keeps the
			// Base64 on one line, which the constructor's Base64.DEFAULT decode also reads.
			signature.compress(Bitmap.CompressFormat.PNG, 100, stream);
			obj.put("ImgSign", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
		}
		return obj;
	}

	public String getStoreC() {
		return storeC;
	}

	public String getStoreNm() {
		return storeNm;
	}

	public String getToStoreC() {
		return toStoreC;
	}

	public String getToStoreNm() {
		return toStoreNm;
	}

	public String getMhrC() {
		return mhrC;
	}

	public boolean isMhrSwMaam() {
		return mhrSwMaam;
	}

	public String getMhrComp() {
		return mhrComp;
	}

	public String getMhrMin() {
		return mhrMin;
	}

	public String getMhrBuyLast() {
		return mhrBuyLast;
	}

	public int getDocType() {
		return docType;
	}

	public String getDateDoc() {
		return dateDoc;
	}

	public String getDateAsp() {
		return dateAsp;
	}

	public String getDateAspMessage() {
		return dateAspMessage;
	}

	public String getReference() {
		return reference;
	}

	public String getRemark() {
		return remark;
	}

	public String getDetails() {
		return details;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getAczMaam() {
		return aczMaam;
	}

	public String getAczDis() {
		return aczDis;
	}

	public String getScmBeforeDis() {
		return scmBeforeDis;
	}

	public String getScm_Dis() {
		return scm_Dis;
	}

	public String getScmBeforeMaam() {
		return scmBeforeMaam;
	}

	public String getScm_Maam() {
		return scm_Maam;
	}

	public String getScm() {
		return scm;
	}

	public Double getObligo() {
		return obligo;
	}

	public boolean isObligoSwBlockCustomer() {
		return obligoSwBlockCustomer;
	}

	public String getObligoMessageToDisplay() {
		return obligoMessageToDisplay;
	}

	public int getSwShowRechesh() {
		return swShowRechesh;
	}

	public String getSwLinkedItems() {
		return swLinkedItems;
	}

	public boolean isBlockChangePrice() {
		return blockChangePrice;
	}

	public Integer getMaxDocLines() {
		return maxDocLines;
	}

	/**
	 * Returns null when the row had no ImgSign or its bytes did not decode.
	 */
	public Bitmap getSignature() {
		return signature;
	}

	public void setStoreC(String storeC) {
		this.storeC = storeC;
	}

	public void setStoreNm(String storeNm) {
		this.storeNm = storeNm;
	}

	/**
	 * Sets the same field as setStoreNm, so either name works.
	 */
	public void setStoreName(String storeNm) {
		this.storeNm = storeNm;
	}

	public void setDateAsp(String dateAsp) {
		this.dateAsp = dateAsp;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setAczDis(String aczDis) {
		this.aczDis = aczDis;
	}

	public void setScmBeforeDis(String scmBeforeDis) {
		this.scmBeforeDis = scmBeforeDis;
	}

	public void setScm_Dis(String scm_Dis) {
		this.scm_Dis = scm_Dis;
	}

	public void setScmBeforeMaam(String scmBeforeMaam) {
		this.scmBeforeMaam = scmBeforeMaam;
	}

	public void setScm_Maam(String scm_Maam) {
		this.scm_Maam = scm_Maam;
	}

	public void setScm(String scm) {
		this.scm = scm;
	}

	/**
	 * toJSON writes this value under the key ScmNeto.
	 */
	public void setScmNetto(String scmNetto) {
		this.scmNetto = scmNetto;
	}

	public void setScmNoNetto(String scmNoNetto) {
		this.scmNoNetto = scmNoNetto;
	}

	/**
	 * A null removes the signature, and toJSON then writes no ImgSign.
	 */
	public void setSignature(Bitmap signature) {
		this.signature = signature;
	}
}
