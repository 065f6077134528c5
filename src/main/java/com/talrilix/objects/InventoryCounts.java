package com.talrilix.objects;

import org.json.JSONObject;

/**
 * One inventory count (Erp/Sfira/CountsList.aspx row). CountLines and Page default to 0; the
 * text fields stay null when their key is missing.
 */
public class InventoryCounts {
	private Double countLines = 0D;
	private Double page = 0D;
	private String sfiraDate = null;
	private String sfiraTime = null;
	private String storeNm = null;

	public InventoryCounts(JSONObject obj) {
		try { countLines = obj.getDouble("CountLines"); } catch (Exception e) { }
		try { page = obj.getDouble("Page"); } catch (Exception e) { }
		try { sfiraDate = obj.getString("SfiraDate"); } catch (Exception e) { }
		try { sfiraTime = obj.getString("SfiraTime"); } catch (Exception e) { }
		try { storeNm = obj.getString("StoreNm"); } catch (Exception e) { }
	}

	public Double getCountLines() {
		return countLines;
	}

	public Double getPage() {
		return page;
	}

	public String getSfiraDate() {
		return sfiraDate;
	}

	public String getSfiraTime() {
		return sfiraTime;
	}

	public String getStoreNm() {
		return storeNm;
	}
}
