/*
 * Part of the stand-in server (see StubServer): meetings, Divor/IdxPgisha.aspx (table meetings).
 * A meeting belongs to the customer, club customer or supplier whose code is its IdxC.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class EndpointsMeetings {

    static final String PAGE = "Divor/IdxPgisha.aspx";

    static void register(StubServer s) throws Exception {
        s.on(PAGE, "table", r -> {
            String date = EndpointsClub.fromClientDate(r.get("Date"));
            String remark = r.has("Remark") ? r.get("Remark").trim().toLowerCase(Locale.ROOT) : "";
            r.params.put("Sort", "D");
            return r.server.list(r, r.server.table("meetings"), "PgishaC", "D", row ->
                    (!r.has("idxC") || StubServer.sameCode(row.opt("IdxC"), r.get("idxC")))
                            && (date.isEmpty() || date.equals(row.optString("D")))
                            && (!r.has("TypeName") || r.get("TypeName").equals(row.optString("SugPeilot")))
                            && (row.optString("TeurPgisha") + " " + row.optString("Cikom")).toLowerCase(Locale.ROOT).contains(remark));
        });
        s.on(PAGE, "item", r -> {
            JSONArray t = new JSONArray();
            JSONObject row = StubServer.find(r.server.table("meetings"), "PgishaC", r.get("PgishaC"));
            if (row != null) {
                t.put(row);
            }
            return new JSONObject().put("Table", t);
        });
        s.on(PAGE, "execute", r -> {
            JSONObject data = new JSONObject(r.get("Data")).getJSONArray("Table").getJSONObject(0);
            List<JSONObject> rows = r.server.table("meetings");
            JSONObject row;
            if ("ADD".equalsIgnoreCase(data.optString("Mode"))) {
                row = new JSONObject().put("PgishaC", String.valueOf(EndpointsClub.nextCode(rows, "PgishaC", 8001)));
            } else {
                row = StubServer.find(rows, "PgishaC", data.optString("PgishaC"));
                if (row == null) {
                    return "Exception: no meeting " + data.optString("PgishaC");
                }
            }
            if (data.optString("IdxC").isEmpty() || data.optString("D").isEmpty() || data.optString("Hour").isEmpty()) {
                return "Exception: a meeting needs a customer, a date and an hour";
            }
            for (String k : new String[]{"IdxC", "Hour", "Long", "SugPeilot", "SwStatusPgisha", "Mikom", "Nachecho", "TeurPgisha", "Cikom", "Hact"}) {
                row.put(k, data.optString(k));
            }
            if (data.optString("Long").trim().isEmpty()) {
                row.put("Long", JSONObject.NULL); // no duration given: read back as "null"
            }
            row.put("D", EndpointsClub.fromClientDate(data.optString("D"))).put("Dact", EndpointsClub.fromClientDate(data.optString("Dact")));
            if (!rows.contains(row)) {
                rows.add(row);
            }
            return new JSONObject().put("Result", "ok").put("PgishaC", row.getString("PgishaC"));
        });
    }
}
