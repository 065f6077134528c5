/*
 * Holds a store's code, kod and name as strings; an instance is built empty, from three strings,
 * or from a JSON object.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    private String code = null;
    private String kod = null;
    private String name = null;

    public Store() {
    }

    public Store(String code, String kod, String name) {
        this.code = code;
        this.kod = kod;
        this.name = name;
    }

    /**
     * Reads keys C, Kod and Nm as strings; a missing key throws JSONException and no Store is
     * made.
     */
    public Store(JSONObject storeObj) throws JSONException {
        this.setCode(storeObj.getString("C"));
        this.setKod(storeObj.getString("Kod"));
        this.setName(storeObj.getString("Nm"));
    }

    public String getCode() {
        return code;
    }

    public String getKod() {
        return kod;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public void setName(String name) {
        this.name = name;
    }
}
