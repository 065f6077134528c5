/*
 * Extends Sale with a year, month, target, orders, shipping-document total and status, all read
 * from the same JSON object that the superclass constructor receives.
 */
package com.talrilix.objects;

import org.json.JSONObject;

/**
 * A month's target and performance of a store; as a Sale (C, Nm, Kod of the store) its row opens
 * that store's sale details.
 */
public class TargetPerformance extends Sale {

    private Long year = null;
    private Long month = null;
    private Double target = null;
    private Double orders = null;
    private Double shipDocs = null;
    private String status = null;

    public TargetPerformance(JSONObject objTarget) {
        super(objTarget);
        // The six reads run in order inside one try with an empty catch, so the first missing or
        // mistyped key silently stops the rest. For example, if Month is absent, year is set but
        // month, target, orders, shipDocs and status stay null. Keys target, orders and
        // shippingDocument are lower-case, unlike Year, Month and Status.
        try {
            this.year = objTarget.getLong("Year");
            this.month = objTarget.getLong("Month");
            this.target = objTarget.getDouble("target");
            this.orders = objTarget.getDouble("orders");
            this.shipDocs = objTarget.getDouble("shippingDocument");
            this.status = objTarget.getString("Status");
        } catch (Exception e) {
        }
    }

    public Long getMonth() {
        return this.month;
    }

    public Double getOrders() {
        return this.orders;
    }

    public Double getShipDocs() {
        return this.shipDocs;
    }

    public String getStatus() {
        return this.status;
    }

    public Double getTarget() {
        return this.target;
    }

    public Long getYear() {
        return this.year;
    }

    public void setMonth(Long month) {
        this.month = month;
    }

    public void setOrders(Double orders) {
        this.orders = orders;
    }

    public void setShipDocs(Double shipDocs) {
        this.shipDocs = shipDocs;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTarget(Double target) {
        this.target = target;
    }

    public void setYear(Long year) {
        this.year = year;
    }
}
