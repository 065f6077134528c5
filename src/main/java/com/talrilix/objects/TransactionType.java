/*
 * Holds a transaction type's code and name, read from the JSON keys "Kod" and "Nm" or set
 * afterwards through the setters.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionType {
    private Long kod = null;
    private String name = null;

    /**
     * Both keys are required: if either is missing or cannot be read as the expected type,
     * JSONException is thrown and no object is built.
     */
    public TransactionType(JSONObject object) throws JSONException {
        this.kod = object.getLong("Kod");
        this.name = object.getString("Nm");
    }

    public Long getKod() {
        return kod;
    }

    public String getName() {
        return name;
    }

    public void setKod(Long kod) {
        this.kod = kod;
    }

    public void setName(String name) {
        this.name = name;
    }
}
