/*
 * Holds one transfer document: its identifiers, date, remarks, source and destination store names
 * and codes, quantity and money. It is filled either in one step from a JSON object or field by
 * field through the setters after the empty constructor.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDocuments {
    private Double C;
    private Double Doc;
    private String Date;
    private String Remarks;

    private String ToStoreNm;
    private Double ToStoreKod;

    private String FromStoreNm;
    private Double FromStoreKod;

    private Double Quantity;
    private Double Money;
    private Double StatusKod;
    private String Status;

    /**
     * Leaves every field null, so callers must set what they need through the setters.
     */
    public TransferDocuments(){
    }
    /**
     * Every key read here is required. A missing key, or a value that cannot be read as a number
     * or string, throws JSONException from the first failing read, and the caller gets no object.
     * Numeric codes are stored as Double, not Long.
     */
    public TransferDocuments(JSONObject object) throws JSONException {
        this.C = object.getDouble("C");
        this.Doc = object.getDouble("Doc");
        this.Date = object.getString("Date");
        this.Remarks = object.getString("Remarks");

        // The destination store's name and code come first, then the source store's name and code,
        // each as a separate key pair.
        this.ToStoreNm = object.getString("ToStoreNm");
        this.ToStoreKod = object.getDouble("ToStoreKod");

        this.FromStoreNm = object.getString("FromStoreNm");
        this.FromStoreKod = object.getDouble("FromStoreKod");

        // Quantity and Money are read as plain doubles and are not checked for sign or range.
        this.Quantity = object.getDouble("Quantity");
        this.Money = object.getDouble("Money");
    }

    public Double getC() {
        return C;
    }

    public String getDate() {
        return Date;
    }

    public Double getDoc() {
        return Doc;
    }

    public Double getFromStoreKod() {
        return FromStoreKod;
    }

    public String getFromStoreNm() {
        return FromStoreNm;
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

    public Double getToStoreKod() {
        return ToStoreKod;
    }

    public String getToStoreNm() {
        return ToStoreNm;
    }
    public void setC(Double c) {
        C = c;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDoc(Double doc) {
        Doc = doc;
    }

    public void setFromStoreKod(Double fromStoreKod) {
        FromStoreKod = fromStoreKod;
    }

    public void setFromStoreNm(String fromStoreNm) {
        FromStoreNm = fromStoreNm;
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

    public void setToStoreKod(Double toStoreKod) {
        ToStoreKod = toStoreKod;
    }

    public void setToStoreNm(String toStoreNm) {
        ToStoreNm = toStoreNm;
    }

}
