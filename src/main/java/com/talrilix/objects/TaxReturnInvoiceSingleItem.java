/*
 * Holds one item line parsed from a JSON object: three required strings (C, Nm, Bonos), plus a
 * line number and six numbers that are read only if present.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxReturnInvoiceSingleItem {
    private String C;
    private String name;
    private String bonus;
    private int line;
    /**
     * Barcode is a Double: whole numbers up to 2^53 are held exactly, but Double.toString renders
     * 7290000000001 as 7.290000000001E12, so convert through long before showing it.
     */
    private Double barcode;
    private Double alternateId;
    private Double quantity;
    private Double price;
    private Double discount;
    private Double money;

    public TaxReturnInvoiceSingleItem(JSONObject object) throws JSONException {
        this.setC( object.getString("C"));
        this.setName(object.getString("Nm"));
        this.setBonus(object.getString("Bonos"));
        // Line is read first and then the six doubles in order, and the first failure is printed
        // and skips every later read. For example, a missing Price leaves price, discount and
        // money null, while quantity and the fields before it are set.
        try {
            this.setLine(object.getInt("Line"));
            this.setBarcode(object.getDouble("BarKod"));
            this.setAlternateId(object.getDouble("AlternateId"));
            this.setQuantity(object.getDouble("Quantity"));
            this.setPrice(object.getDouble("Price"));

            this.setDiscount(object.getDouble("Discount"));
            this.setMoney(object.getDouble("Money"));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Double getAlternateId() {
        return alternateId;
    }

    public Double getBarcode() {
        return barcode;
    }

    public String getBonus() {
        return bonus;
    }

    public String getC() {
        return C;
    }

    public Double getDiscount() {
        return discount;
    }

    public int getLine() {
        return line;
    }

    public Double getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setAlternateId(Double alternateId) {
        this.alternateId = alternateId;
    }

    public void setBarcode(Double barcode) {
        this.barcode = barcode;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setC(String c) {
        C = c;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
