/*
 * Holds one procurement order in memory: its id, detail parameters, supplier name and code, a
 * branch and a list of SalesRecommendation lines. The full constructor also places the line list
 * in UniRequest.procurementProducts, so that static field and this order share one list object and
 * a change made through either is seen by both. The no-argument constructor and setProducts leave
 * that field alone. getProductsJSON builds the array that DocumentDAO saves.
 */
package com.talrilix.database.ProcurementDAO;

import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.objects.Category;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProcurementOrderPOJO {
    /**
     * Boxed so that an unset id can be null; getId throws NullPointerException on unboxing until
     * an id is set.
     */
    private Integer id = null;
    private OrderDetailParams parameters = null;
    private String supplierName;
    private String supplierCode;
    private Category branch;
    private List<SalesRecommendation> products = null;

    public ProcurementOrderPOJO() {

    }

    /**
     * The user argument is ignored.
     */
    public ProcurementOrderPOJO(String user, Integer id, String supplierName, String supplierCode, OrderDetailParams params, ArrayList<SalesRecommendation> products) {
        this(id, supplierName, supplierCode, params, products);
    }

    public ProcurementOrderPOJO(Integer id, String supplierName, String supplierCode, OrderDetailParams params, List<SalesRecommendation> products) {
        this.id = id;
        this.parameters = params;
        this.products = products;
        this.supplierName = supplierName;
        this.supplierCode = supplierCode;
        // Stores the list reference itself, so a later setProducts leaves the static field
        // pointing at the earlier list.
        UniRequest.procurementProducts = this.products;
    }


    public Category getBranch() {
        return branch;
    }

    public void setBranc(Category branch) {
        this.branch = branch;
    }

    public int getId() {
        return id;
    }

    public OrderDetailParams getParameters() {
        return parameters;
    }

    public List<SalesRecommendation> getProducts() {
        return products;
    }

    /**
     * A null list yields an empty array, so a saved order reads back with an empty list instead of
     * null.
     */
    public JSONArray getProductsJSON() throws JSONException {
        JSONArray a = new JSONArray();
        if(products != null) for (SalesRecommendation p : products) {
            a.put(p.toJSON());
        }
        return a;
    }

    public String getSupplier() {
        return supplierName;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParameters(OrderDetailParams parameters) {
        this.parameters = parameters;
    }

    public void setProducts(List<SalesRecommendation> products) {
        this.products = products;
    }

    public void setSupplier(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    @Override
    public String toString() {
        return "OrderPOJO{" +
                "id=" + id +
                ", parameters=" + parameters +
                ", products=" + products +
                ", supplier=" + supplierName +
                ", supplierCode=" + supplierCode +
                '}';
    }
}
