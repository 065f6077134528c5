/*
 * Holds one row of sales figures built from a JSONObject that may carry either of two key sets:
 * line keys (ByDate, Type, Document, Line, Quantity, Price, Discount, Money) or summary keys (C,
 * Nm, Kod, Scm, AczRev, AczScmY, AczScmLW), plus a few single keys. The constructor reads these in
 * order, and later reads overwrite earlier ones when both are present: Scm replaces Money, Cmt
 * replaces Quantity and CntUsr replaces CntWorkers. The object is Serializable, and every other
 * method is a plain accessor.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONObject;

public class Sale implements Serializable {

    private Long code = null;
    private String name = null;
    private Long kod = null;
    private Long workers = null;
    private Long hour = null;
    /**
     * profit, yesterday, lastWeek and money start at 0, so they read 0 when their keys are absent;
     * the other fields, apart from hour, stay null.
     */
    private Double profit = 0D;
    private Double yesterday = 0D;
    private Double lastWeek = 0D;


    private String date = null;
    private String type = null;
    private String document = null;
    private String line = null;
    private Double quantity = null;
    private String price = null;
    private String discount = null;
    private Double money = 0D;
    private Double profitMoney = null;


    /**
     * Each try block stops at its first failing key, but setters already called keep their values.
     * For example, with ByDate and Type present and Document missing, date and type are set, while
     * line, quantity, price, discount and money are not.
     */
    public Sale(JSONObject jobj) {

        try {
            setDate(jobj.getString("ByDate"));
            setType(jobj.getString("Type"));
            setDocument(jobj.getString("Document"));
            setLine(jobj.getString("Line"));
            setQuantity(jobj.getDouble("Quantity"));
            setPrice(jobj.getString("Price"));
            setDiscount(jobj.getString("Discount"));
            setMoney(jobj.getDouble("Money"));
        } catch (Exception e) {

        }
        try {

            setCode(jobj.getLong("C"));
            setName(jobj.getString("Nm"));
            setKod(jobj.getLong("Kod"));
            // Runs only if C, Nm and Kod were read, and then replaces any Money value from the
            // block above.
            setMoney(jobj.getDouble("Scm"));
            setProfit(jobj.getDouble("AczRev"));
            setYesterday(jobj.getDouble("AczScmY"));
            setLastWeek(jobj.getDouble("AczScmLW"));

        } catch (Exception e) {

        }
        try {
            setWorkers(jobj.getLong("CntWorkers"));
        } catch (Exception e) {

        }
        try {
            // Read after CntWorkers, so CntUsr wins when both keys exist.
            setWorkers(jobj.getLong("CntUsr"));
        } catch (Exception e) {

        }

        try {
            setHour(jobj.getLong("LastEskaH"));

        } catch (Exception e) {

        }

        try {
            // Cmt overwrites the Quantity read in the first block.
            setQuantity(jobj.getDouble("Cmt"));
        } catch (Exception e) {

        }
        try {
            setProfitMoney(jobj.getDouble("Revach"));
        } catch (Exception e) {

        }
        // Leaves hour at 0 instead of null when LastEskaH is missing or unreadable.
        if (hour == null)
            hour = new Long(0);

    }

    public Long getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDocument() {
        return document;
    }

    public Long getHour() {
        return hour;
    }

    public Long getKod() {
        return kod;
    }

    public Double getLastWeek() {
        return lastWeek;
    }

    public String getLine() {
        return line;
    }

    public Double getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Double getProfit() {
        return profit;
    }

    public Double getProfitMoney() {
        return profitMoney;
    }

    public Double getQuantity() {
        return quantity;
    }

    public String getType() {
        return type;
    }

    public Long getWorkers() {
        return workers;
    }

    public Double getYesterday() {
        return yesterday;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setHour(Long hour) {
        this.hour = hour;
    }

    public void setKod(Long kod) {
        this.kod = kod;
    }

    public void setLastWeek(Double lastWeek) {
        this.lastWeek = lastWeek;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

    public void setProfitMoney(Double profitMoney) {
        this.profitMoney = profitMoney;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkers(Long workers) {
        this.workers = workers;
    }

    public void setYesterday(Double yesterday) {
        this.yesterday = yesterday;
    }
}
