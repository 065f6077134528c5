/*
 * Part of the stand-in server (see StubServer): club (marketing) customers, Lk/Lk.aspx with
 * Type 900 (table club_customers), and their business opportunities, Server/Combo/PipeLine.aspx
 * (table opportunities) with the statuses of Server/Combo/PipeLine_Status.aspx (table
 * statuses_pipeline). Lk/Lk.aspx requests of another Type go on to the handler registered before.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndpointsClub {

    static final String CLUB = "900";

    static void register(StubServer s) throws Exception {
        club(s, "table", EndpointsClub::table);
        club(s, "item", r -> {
            JSONArray t = new JSONArray();
            JSONObject row = StubServer.find(r.server.table("club_customers"), "C", r.get("C"));
            if (row != null) {
                t.put(row);
            }
            return new JSONObject().put("Table", t);
        });
        club(s, "add_record", r -> {
            List<JSONObject> rows = r.server.table("club_customers");
            JSONObject row = new JSONObject().put("C", String.valueOf(nextCode(rows, "C", 5001)));
            write(r, row);
            rows.add(row);
            return new JSONObject().put("Counter", row.getString("C"));
        });
        club(s, "update_record", r -> {
            JSONObject row = StubServer.find(r.server.table("club_customers"), "C", r.get("idxC"));
            if (row == null) {
                throw new StubServer.HttpError(500);
            }
            write(r, row);
            return new JSONObject().put("Counter", row.getString("C"));
        });

        s.on("Server/Combo/PipeLine_Status.aspx", "table", r -> {
            JSONArray t = new JSONArray();
            for (JSONObject row : r.server.table("statuses_pipeline")) {
                t.put(row);
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Server/Combo/PipeLine.aspx", "table", r -> {
            String date = fromClientDate(r.get("Date"));
            return r.server.list(r, r.server.table("opportunities"), "C", "OpenDate", row ->
                    StubServer.sameCode(row.opt("IdxC"), r.get("idxC"))
                            && (date.isEmpty() || date.equals(row.optString("OpenDate")))
                            // the spinner's blank status (no C) comes as "null": no status filter
                            && (!r.has("TypeName") || "null".equals(r.get("TypeName")) || StubServer.sameCode(row.opt("StatusC"), r.get("TypeName")))
                            && (!r.has("Remark") || row.optString("Teur").toLowerCase(Locale.ROOT)
                            .contains(r.get("Remark").trim().toLowerCase(Locale.ROOT))));
        });
        s.on("Server/Combo/PipeLine.aspx", "execute", r -> {
            JSONObject data = new JSONArray(r.get("Data")).getJSONObject(0);
            List<JSONObject> rows = r.server.table("opportunities");
            JSONObject customer = StubServer.find(r.server.table("club_customers"), "C", data.optString("IdxC"));
            if (customer == null) {
                return new JSONObject().put("Msg", "No club customer " + data.optString("IdxC"));
            }
            JSONObject row = new JSONObject().put("C", nextCode(rows, "C", 7001)).put("IdxC", customer.getString("C"))
                    .put("IdxNm", customer.optString("Nm")).put("OpenDate", today());
            String msg = opportunity(r, data, row);
            if (msg.equals("OK")) {
                rows.add(row);
            }
            return new JSONObject().put("Msg", msg);
        });
        s.on("Server/Combo/PipeLine.aspx", "update_record", r -> {
            JSONObject row = StubServer.find(r.server.table("opportunities"), "C", r.get("COUNTER"));
            if (row == null) {
                return new JSONObject().put("Msg", "No opportunity " + r.get("COUNTER"));
            }
            JSONObject copy = new JSONObject(row.toString());
            String msg = opportunity(r, new JSONArray(r.get("Data")).getJSONObject(0), copy);
            if (msg.equals("OK")) {
                for (String k : new String[]{"User", "UserNm", "Teur", "Cmt", "Mhr", "Scm", "ScmHadPehami", "StatusC", "DateClose"}) {
                    row.put(k, copy.get(k));
                }
            }
            return new JSONObject().put("Msg", msg);
        });
    }

    /** Serves page Lk/Lk.aspx cmd for Type 900; other Types go to the handler registered before, if any. */
    static void club(StubServer s, String cmd, StubServer.Handler h) {
        StubServer.Handler other = s.handler("Lk/Lk.aspx", cmd);
        s.on("Lk/Lk.aspx", cmd, r -> {
            if (CLUB.equals(r.get("Type"))) {
                return h.handle(r);
            }
            if (other == null) {
                throw new StubServer.HttpError(404);
            }
            return other.handle(r);
        });
    }

    static Object table(Request r) throws Exception {
        String city = r.get("CityNm") == null ? "" : r.get("CityNm").trim().toLowerCase(Locale.ROOT);
        return r.server.list(r, r.server.table("club_customers"), "C", "Nm", row ->
                StubServer.matches(r, row, "Nm", "Kod", "Tel", "Pelefon", "TeudatZeut", "Email")
                        && row.optString("City").toLowerCase(Locale.ROOT).contains(city)
                        && (!r.has("GroupC") || StubServer.sameCode(row.opt("IdxGrp"), r.get("GroupC"))));
    }

    /** The fields of a club-customer write (names as ClubCustomerUpdateTask sends them) into row, under the row keys. */
    static void write(Request r, JSONObject row) throws Exception {
        if (!r.has("Nm")) {
            throw new StubServer.HttpError(500);
        }
        row.put("Kod", number(r.get("Kod"))).put("Osek", number(r.get("CompanyId"))).put("Nm", r.get("Nm"))
                .put("Tel", text(r, "Phone")).put("Pelefon", text(r, "Mobile")).put("Address", text(r, "Street"))
                .put("Street_No", text(r, "Street_No")).put("Idx_Kuma", text(r, "Idx_Kuma")).put("Idx_Dira", text(r, "Idx_Dira"))
                .put("Mikod", text(r, "Mikod")).put("PostBox", text(r, "PostBox")).put("TeudatZeut", text(r, "TeudatZeut"))
                .put("Sex", r.has("Sex") ? r.get("Sex") : "0").put("BirthD", fromClientDate(r.get("BirthD")))
                .put("Email", text(r, "Email")).put("RemIdx", text(r, "Remarks"));
        if (r.has("Group")) {
            JSONObject g = StubServer.find(r.server.table("customer_groups"), "C", r.get("Group"));
            row.put("IdxGrp", number(r.get("Group"))).put("Group_Nm", g == null ? "" : g.optString("Nm"));
        }
        if (r.has("City")) {
            JSONObject c = StubServer.find(r.server.table("cities"), "C", r.get("City"));
            row.put("CityC", number(r.get("City"))).put("City", c == null ? "" : c.optString("Nm"));
        }
        if (r.has("Agent") && !"null".equals(r.get("Agent"))) {
            row.put("Sochen", number(r.get("Agent")));
        }
    }

    /** The opportunity's fields from a Data object into row; "OK" or what is wrong. */
    static String opportunity(Request r, JSONObject data, JSONObject row) throws Exception {
        if (data.optString("Teur").trim().isEmpty()) {
            return "Description is required";
        }
        JSONObject user = null;
        for (JSONObject u : r.server.table("users")) {
            if (u.optString("UserC").equals(data.optString("User"))) {
                user = u;
            }
        }
        row.put("User", data.optString("User")).put("UserNm", user == null ? data.optString("User") : user.optString("UserName"))
                .put("Teur", data.optString("Teur")).put("Cmt", number(data.optString("Cmt"))).put("Mhr", number(data.optString("Mhr")))
                .put("Scm", number(data.optString("Scm"))).put("ScmHadPehami", data.optString("ScmHadPehami"))
                .put("StatusC", number(data.optString("StatusC"))).put("DateClose", fromClientDate(data.optString("DateClose")));
        return "OK";
    }

    static long nextCode(List<JSONObject> rows, String key, long first) {
        long next = first;
        for (JSONObject row : rows) {
            next = Math.max(next, row.optLong(key) + 1);
        }
        return next;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String text(Request r, String name) {
        return r.get(name) == null ? "" : r.get(name);
    }

    /** A date the app sends as MM/dd/yyyy, as rows keep it (dd/MM/yyyy); "" for none. */
    static String fromClientDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return "";
        }
        String[] p = s.trim().split("/");
        return p.length < 3 ? s : p[1] + "/" + p[0] + "/" + p[2];
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
    }
}
