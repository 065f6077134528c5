/*
 * Holds a subgroup's numeric code and kod plus its name, read from a JSON object whose keys C and
 * Kod are fetched as longs and Nm as a string.
 */
package com.talrilix.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SubGroup {

    private Long code = null;
    private Long kod = null;
    private String name = null;

    /**
     * Any missing key throws JSONException out of the constructor.
     */
    public SubGroup(JSONObject subGroup) throws JSONException {
        this.setCode(subGroup.getLong("C"));
        this.setKod(subGroup.getLong("Kod"));
        this.setName(subGroup.getString("Nm"));
    }

    public Long getCode() {
        return code;
    }

    public Long getKod() {
        return kod;
    }

    public String getName() {
        return name;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setKod(Long kod) {
        this.kod = kod;
    }

    public void setName(String name) {
        this.name = name;
    }
}
