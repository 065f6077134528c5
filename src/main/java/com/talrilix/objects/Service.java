/*
 * Represents one service record built from a JSON object: display names, date and time strings,
 * remarks, numeric codes and a duration derived from the Mesheh value times 60. Some keys are
 * required and make the constructor throw JSONException when they are missing; the rest are read
 * inside try blocks that swallow failures and leave those fields null. A second constructor sets
 * only the code, and the setters let callers fill the rest. formattedDurationTime is only ever set
 * through its setter.
 */
package com.talrilix.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Service implements Serializable {

    /**
     * code and serviceC both come from the ServiceC key in the JSON constructor; the Long-only
     * constructor sets code and leaves serviceC null.
     */
    private Long code = null;
    private String idxcName = null;
    private String attributeName = null;
    private String statusName = null;
    private String careByName = null;
    private String date = null;
    private String time = null;
    private String until = null;
    private String remark = null;
    private Long serviceC = null;
    private Long idxC = null;
    private Long careByC = null;
    private Long attC = null;
    private Long statusC = null;
    private Long serviceKod = null;
    private String description = null;
    private Long typeC = null;
    private String typeName = null;
    private Long timeDuration = null;
    private String formattedDurationTime = null;

    public Service(Long code) {
        this.code = code;
    }

    /**
     * Keys IdxNm, AttNm, StatusNm, CareByNm, Type, ServiceC and Remarks are read outside any try,
     * so a missing one throws JSONException out of the constructor and no object is made.
     */
    public Service(JSONObject serviceObj) throws JSONException {
        this.idxcName = serviceObj.getString("IdxNm");
        this.attributeName = serviceObj.getString("AttNm");
        this.statusName = serviceObj.getString("StatusNm");
        this.careByName = serviceObj.getString("CareByNm");
        this.typeName = serviceObj.getString("Type");
        // Date and Time share one try: if Date fails, Time is not read and both stay null; if only
        // Time fails, date keeps its value.
        try {
            this.date = serviceObj.getString("Date");
            this.time = serviceObj.getString("Time");
        } catch (Exception e) {
        }
        try {
            this.until = serviceObj.getString("FixUntil");
        } catch (Exception e) {
        }
        this.code = serviceObj.getLong("ServiceC");
        this.remark = serviceObj.getString("Remarks");
        // The seven codes are read in this order inside one try, and the empty catch hides any
        // failure. For example, a missing AttC leaves attC, serviceC, serviceKod, statusC and
        // typeC null, while idxC and careByC keep their values.
        try {
            this.idxC = serviceObj.getLong("IdxC");
            this.careByC = serviceObj.getLong("CareByC");
            this.attC = serviceObj.getLong("AttC");
            this.serviceC = serviceObj.getLong("ServiceC");
            this.serviceKod = serviceObj.getLong("ServiceKod");
            this.statusC = serviceObj.getLong("StatusC");
            this.typeC = serviceObj.getLong("TypeC");
        } catch (Exception e) {
        }
        try {
            this.description = serviceObj.getString("Description");
        } catch (Exception e) {
        }

        // The Mesheh value is multiplied by 60 and cast to long, which truncates toward zero: 1.5
        // gives 90, 0.75 gives 45 and 0.01 gives 0. A missing or non-numeric value gives 0 rather
        // than null.
        try {
            this.timeDuration = (long)(serviceObj.getDouble("Mesheh")*60);
        } catch (Exception e) {
            this.timeDuration = 0l;
        }
        setTimeDuration(this.timeDuration);

    }

    public Long getAttC() {
        return this.attC;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public Long getCareByC() {
        return this.careByC;
    }

    public String getCareByName() {
        return this.careByName;
    }

    public Long getCode() {
        return this.code;
    }

    public String getDate() {
        return this.date;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Null unless a caller has set it; neither constructor computes it from timeDuration.
     */
    public String getFormattedDurationTime() {
        return formattedDurationTime;
    }

    public Long getIdxC() {
        return this.idxC;
    }

    public String getIdxcName() {
        return this.idxcName;
    }

    public String getRemark() {
        return this.remark;
    }

    public Long getServiceC() {
        return this.serviceC;
    }

    public Long getServiceKod() {
        return this.serviceKod;
    }

    public Long getStatusC() {
        return this.statusC;
    }

    public String getStatusName() {
        return this.statusName;
    }

    public String getTime() {
        return this.time;
    }

    public Long getTimeDuration() {
        return this.timeDuration;
    }

    public Long getTypeC() {
        return this.typeC;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public String getUntil() {
        return this.until;
    }

    public void setAttC(Long attC) {
        this.attC = attC;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setCareByC(Long careByC) {
        this.careByC = careByC;
    }

    public void setCareByName(String careByName) {
        this.careByName = careByName;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setFormattedDurationTime(String formattedDurationTime) {
        this.formattedDurationTime = formattedDurationTime;
    }

    public void setIdxC(Long idxC) {
        this.idxC = idxC;
    }

    public void setIdxcName(String idxcName) {
        this.idxcName = idxcName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setServiceC(Long serviceC) {
        this.serviceC = serviceC;
    }

    public void setServiceKod(Long serviceKod) {
        this.serviceKod = serviceKod;
    }

    public void setStatusC(Long statusC) {
        this.statusC = statusC;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeDuration(Long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setTypeC(Long typeC) {
        this.typeC = typeC;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUntil(String until) {
        this.until = until;
    }
}
