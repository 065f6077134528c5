/*
 * Holds a code, a name and a numeric value "C". It can be built directly or leniently from JSON,
 * where any missing key simply leaves its field null.
 */
package com.talrilix.objects;

import org.json.JSONObject;

public class Type {
    private Long c = null;
    private Long kod = null;
    private String name = null;

    public Type(Long c, Long kod, String name) {
        this.c = c;
        this.kod = kod;
        this.name = name;
    }

    /**
     * Each key is read in its own try block, so a missing or unreadable key only leaves that field
     * null while the others are still read. For example, {"Kod":5} gives kod=5 with name and c
     * null, and the constructor never throws.
     */
    public Type(JSONObject object) {
        try {
            this.kod = object.getLong("Kod");
        }catch (Exception ex){}
        try {
            this.name = object.getString("Nm");
        }catch (Exception ex){}
        try {
            this.c = object.getLong("C");
        }catch (Exception ex){}
    }

    public Long getC() {
        return c;
    }

    public Long getKod() {
        return kod;
    }

    public String getName() {
        return name;
    }

    public void setC(Long c) {
        this.c = c;
    }

    public void setKod(Long kod) {
        this.kod = kod;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints all three fields, with null fields shown as "null", which makes partly filled JSON
     * results easy to spot.
     */
    @Override
    public String toString() {
        return "Type{" +
                "c=" + c +
                ", kod=" + kod +
                ", name='" + name + '\'' +
                '}';
    }
}
