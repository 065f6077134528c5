/*
 * Holds one invoice row parsed from a JSON object: eight string fields that must be present and
 * four numbers that may be missing. Fields carry the same names as their JSON keys, and the
 * getters and setters pass values through unchanged.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxReturnInvoice {

    private String C;
    private String DocY;
    private String Date;
    private String StoreNm;
    private String StoreC;
    private String Remarks;
    private String IdxC;
    private String IdxNm;
    /**
     * Doc and StoreKod are held as Double, so Double.toString shows a trailing .0, as in 1234.0
     * for 1234, and values of 10^7 or more switch to forms like 1.2E7.
     */
    private Double Doc;
    private Double StoreKod;
    private Double Quantity;
    private Double Money;

    /**
     * The string keys C through IdxNm are read first, outside the try, so any missing one throws
     * JSONException and no invoice is made.
     */
    public TaxReturnInvoice(JSONObject object) throws JSONException {

        this.setC(object.getString("C"));
        this.setDocY(object.getString("DocY"));
        this.setDate(object.getString("Date"));
        this.setStoreNm(object.getString("StoreNm"));
        this.setStoreC(object.getString("StoreC"));
        this.setRemarks(object.getString("Remarks"));
        this.setIdxC(object.getString("IdxC"));
        this.setIdxNm(object.getString("IdxNm"));
        // The numeric reads run in the order Doc, StoreKod, Quantity, Money, and the first that
        // fails is printed and ends the block. For example, a missing StoreKod leaves StoreKod,
        // Quantity and Money null while Doc keeps its value.
        try {
            this.setDoc(object.getDouble("Doc"));
            this.setStoreKod(object.getDouble("StoreKod"));
            this.setQuantity(object.getDouble("Quantity"));
            this.setMoney(object.getDouble("Money"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getC() {
        return C;
    }

    public String getDate() {
        return Date;
    }

    public Double getDoc() {
        return Doc;
    }

    public String getDocY() {
        return DocY;
    }

    public String getIdxC() {
        return IdxC;
    }

    public String getIdxNm() {
        return IdxNm;
    }

    public Double getMoney() {
        return Money;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getStoreC() {
        return StoreC;
    }

    public Double getStoreKod() {
        return StoreKod;
    }

    public String getStoreNm() {
        return StoreNm;
    }

    public void setC(String c) {
        C = c;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDoc(Double doc) {
        Doc = doc;
    }

    public void setDocY(String docY) {
        DocY = docY;
    }

    public void setIdxC(String idxC) {
        IdxC = idxC;
    }

    public void setIdxNm(String idxNm) {
        IdxNm = idxNm;
    }

    public void setMoney(Double money) {
        Money = money;
    }

    public void setQuantity(Double quantity) {
        Quantity = quantity;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setStoreC(String storeC) {
        StoreC = storeC;
    }

    public void setStoreKod(Double storeKod) {
        StoreKod = storeKod;
    }

    public void setStoreNm(String storeNm) {
        StoreNm = storeNm;
    }
}
