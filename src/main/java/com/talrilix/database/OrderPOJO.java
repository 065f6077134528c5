/*
 * Holds one sales document in memory: its id, an optional customer, detail parameters and a
 * product list. getProductsJSON turns the products into the JSON array that DocumentDAO stores.
 */
package com.talrilix.database;

import com.talrilix.objects.Customer;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderPOJO {	    
    /**
     * Boxed so that an unset id can be null; getId unboxes it and throws NullPointerException if
     * called before an id is set.
     */
    private Integer id = null;
    private Customer customer;
    private OrderDetailParams parameters = null;
    private ArrayList<Product> products = null;

    public OrderPOJO() {

    }

    /**
     * The user argument is ignored and the customer is set to null.
     */
    public OrderPOJO(String user, Integer id, OrderDetailParams params, ArrayList<Product> products) {
        this(id, null, params, products);
    }

    public OrderPOJO(Integer id, Customer customer, OrderDetailParams params, ArrayList<Product> products) {
        this.id = id;
        this.parameters = params;
        this.products = products;
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    public int getId() {
        return id;
    }

    public OrderDetailParams getParameters() {
        return parameters;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * A null product list gives "[]", which is not empty for TextUtils, so the saved row reads
     * back with an empty list rather than null.
     */
    public JSONArray getProductsJSON() throws JSONException {
        JSONArray a = new JSONArray();
        if(products != null) for (Product p : products) {
            a.put(p.toJSON());
        }
        return a;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParameters(OrderDetailParams parameters) {
        this.parameters = parameters;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "OrderPOJO{" +
                "id=" + id +
                ", parameters=" + parameters +
                ", products=" + products +
                ", customer=" + customer +
                '}';
    }
}
