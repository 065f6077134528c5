/*
 * Holds sixteen optional money totals read from one JSON object: card, cash, check and overall
 * sales, each as an unsuffixed total and in _w, _m and _y variants. The JSON constructor maps each
 * key to its setter and skips keys that are null or absent, so any total the object did not carry
 * stays null. The getters return those boxed values as they are. The no-argument constructor
 * leaves every field null for callers that fill it through the setters.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesByDayDetails {
    /**
     * Boxed Double throughout, so null can mean the value was not supplied, as distinct from a
     * real total of 0.0.
     */
    private Double totalCard;

    /**
     * The _m, _w and _y groups are filled from the JSON keys ending in _M, _W and _Y; the card
     * fields are filled from the TotalAshrai keys.
     */
    private Double totalCard_m;
    private Double totalCard_w;
    private Double totalCard_y;
    private Double totalCash;
    private Double totalCash_m;
    private Double totalCash_w;
    private Double totalCash_y;
    private Double totalCheck;
    private Double totalCheck_m;
    private Double totalCheck_w;
    private Double totalCheck_y;
    private Double totalSales;
    private Double totalSales_m;
    private Double totalSales_w;
    private Double totalSales_y;

    public SalesByDayDetails() {
    }

    /**
     * A null object gives the same all-null instance as the no-argument constructor.
     */
    public SalesByDayDetails(JSONObject object) {
        if (object != null) {
            // One try covers every read, so a value that is not a number makes getDouble throw and
            // ends the parse there. Totals read before it keep their values, all later ones stay
            // null, and the exception is only printed, never rethrown.
            try {
                // isNull is true for an absent key as well as for a JSON null, so either case
                // leaves the field null instead of throwing; for example {"TotalCash": 120.5,
                // "TotalCheck": null} sets totalCash to 120.5 and leaves totalCheck null.
                if (!object.isNull("TotalCash")) {
                    this.setTotalCash(object.getDouble("TotalCash"));
                }
                if (!object.isNull("TotalCheck")) {
                    this.setTotalCheck(object.getDouble("TotalCheck"));
                }
                if (!object.isNull("TotalAshrai")) {
                    this.setTotalCard(object.getDouble("TotalAshrai"));
                }
                if (!object.isNull("TotalSales")) {
                    this.setTotalSales(object.getDouble("TotalSales"));
                }
                // The order is fixed: unsuffixed keys first, then all _W, then _M, then _Y.
                // Because a failure stops the rest, a bad _W value also leaves every _M and _Y
                // total null.
                if (!object.isNull("TotalCash_W")) {
                    this.setTotalCash_w(object.getDouble("TotalCash_W"));
                }
                if (!object.isNull("TotalCheck_W")) {
                    this.setTotalCheck_w(object.getDouble("TotalCheck_W"));
                }
                if (!object.isNull("TotalAshrai_W")) {
                    this.setTotalCard_w(object.getDouble("TotalAshrai_W"));
                }
                if (!object.isNull("TotalSales_W")) {
                    this.setTotalSales_w(object.getDouble("TotalSales_W"));
                }
                if (!object.isNull("TotalCash_M")) {
                    this.setTotalCash_m(object.getDouble("TotalCash_M"));
                }
                if (!object.isNull("TotalCheck_M")) {
                    this.setTotalCheck_m(object.getDouble("TotalCheck_M"));
                }
                if (!object.isNull("TotalAshrai_M")) {
                    this.setTotalCard_m(object.getDouble("TotalAshrai_M"));
                }
                if (!object.isNull("TotalSales_M")) {
                    this.setTotalSales_m(object.getDouble("TotalSales_M"));
                }
                if (!object.isNull("TotalCash_Y")) {
                    this.setTotalCash_y(object.getDouble("TotalCash_Y"));
                }
                if (!object.isNull("TotalCheck_Y")) {
                    this.setTotalCheck_y(object.getDouble("TotalCheck_Y"));
                }
                if (!object.isNull("TotalAshrai_Y")) {
                    this.setTotalCard_y(object.getDouble("TotalAshrai_Y"));
                }
                if (!object.isNull("TotalSales_Y")) {
                    this.setTotalSales_y(object.getDouble("TotalSales_Y"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Getters and setters do no conversion or defaulting, so callers must check for null before
     * unboxing, since unboxing a null Double throws NullPointerException.
     */
    public Double getTotalCard() {
        return totalCard;
    }

    public Double getTotalCard_m() {
        return totalCard_m;
    }

    public Double getTotalCard_w() {
        return totalCard_w;
    }

    public Double getTotalCard_y() {
        return totalCard_y;
    }

    public Double getTotalCash() {
        return totalCash;
    }

    public Double getTotalCash_m() {
        return totalCash_m;
    }

    public Double getTotalCash_w() {
        return totalCash_w;
    }

    public Double getTotalCash_y() {
        return totalCash_y;
    }

    public Double getTotalCheck() {
        return totalCheck;
    }

    public Double getTotalCheck_m() {
        return totalCheck_m;
    }

    public Double getTotalCheck_w() {
        return totalCheck_w;
    }

    public Double getTotalCheck_y() {
        return totalCheck_y;
    }

    public Double getTotalSales() {
        return totalSales;
    }

    public Double getTotalSales_m() {
        return totalSales_m;
    }

    public Double getTotalSales_w() {
        return totalSales_w;
    }

    public Double getTotalSales_y() {
        return totalSales_y;
    }

    public void setTotalCard(Double totalCard) {
        this.totalCard = totalCard;
    }

    public void setTotalCard_m(Double totalCard_m) {
        this.totalCard_m = totalCard_m;
    }

    public void setTotalCard_w(Double totalCard_w) {
        this.totalCard_w = totalCard_w;
    }

    public void setTotalCard_y(Double totalCard_y) {
        this.totalCard_y = totalCard_y;
    }

    public void setTotalCash(Double totalCash) {
        this.totalCash = totalCash;
    }

    public void setTotalCash_m(Double totalCash_m) {
        this.totalCash_m = totalCash_m;
    }

    public void setTotalCash_w(Double totalCash_w) {
        this.totalCash_w = totalCash_w;
    }

    public void setTotalCash_y(Double totalCash_y) {
        this.totalCash_y = totalCash_y;
    }

    public void setTotalCheck(Double totalCheck) {
        this.totalCheck = totalCheck;
    }

    public void setTotalCheck_m(Double totalCheck_m) {
        this.totalCheck_m = totalCheck_m;
    }

    public void setTotalCheck_w(Double totalCheck_w) {
        this.totalCheck_w = totalCheck_w;
    }

    public void setTotalCheck_y(Double totalCheck_y) {
        this.totalCheck_y = totalCheck_y;
    }

    public void setTotalSales(Double totalSales) {
        this.totalSales = totalSales;
    }

    public void setTotalSales_m(Double totalSales_m) {
        this.totalSales_m = totalSales_m;
    }

    public void setTotalSales_w(Double totalSales_w) {
        this.totalSales_w = totalSales_w;
    }

    public void setTotalSales_y(Double totalSales_y) {
        this.totalSales_y = totalSales_y;
    }
}
