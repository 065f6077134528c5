/*
 * Plain holder pairing a code and a Double qty with spkC, measure and item-name text; every field
 * starts null and is set only through its setter, with no checks.
 */
package com.talrilix.objects;

public class QtyPrt {
    private String code = null;
    private Double qty = null;
    private String spkC = null;

    private String measure = null;
    private String itemName = null;

    public String getCode() {
        return code;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMeasure() {
        return measure;
    }

    /**
     * Returns null until setQty is called, so callers doing arithmetic must check first.
     */
    public Double getQty() {
        return qty;
    }

    public String getSpkC() {
        return spkC;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public void setSpkC(String spkC) {
        this.spkC = spkC;
    }
}
