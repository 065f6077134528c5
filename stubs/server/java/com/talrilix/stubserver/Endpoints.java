/*
 * Part of the stand-in server (see StubServer): log-in, organisation and start-up pages.
 * Other areas register their pages from the Endpoints* classes listed in registerAll.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Endpoints {

    /** The area classes; each has {@code static void register(StubServer)}. */
    private static final String[] AREAS = {"EndpointsCustomers", "EndpointsClub", "EndpointsMeetings", "EndpointsCatalog",
            "EndpointsInventory", "EndpointsProcurement", "EndpointsDocuments", "EndpointsExisting", "EndpointsReceipts",
            "EndpointsService", "EndpointsSales", "EndpointsSystem"};

    static void registerAll(StubServer s) throws Exception {
        register(s);
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName(Endpoints.class.getPackage().getName() + "." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            c.getDeclaredMethod("register", StubServer.class).invoke(null, s);
        }
    }

    static void register(StubServer s) throws JSONException {
        s.on("Organization/Login.aspx", "login", r -> login(r, find(r, r.get("org"), r.get("username")), r.get("password")));
        s.on("Organization/Login.aspx", "FreeTrial", r -> {
            for (JSONObject u : r.server.table("users")) {
                if (u.optBoolean("FreeTrial")) {
                    return login(r, u, u.getString("password"));
                }
            }
            return loginError("Wrong input");
        });
        s.on("Organization/Menu.aspx", "getMenuAccess", r -> {
            JSONObject u = r.user();
            return new JSONObject().put("Table", u == null ? new JSONArray() : u.getJSONArray("Menu"));
        });
        s.on("Organization/PasswordRecovery.aspx", "getpwd", r -> {
            for (JSONObject u : r.server.table("users")) {
                if (u.getString("org").equalsIgnoreCase(r.get("Organization")) && u.optString("Mail").equalsIgnoreCase(r.get("Mail"))) {
                    return new JSONObject().put("Result", "The password of " + u.getString("username") + " was sent to " + u.getString("Mail"));
                }
            }
            return new JSONObject().put("Result", "No user of " + r.get("Organization") + " has the mail " + r.get("Mail"));
        });
        s.on("Organization/ContactUs.aspx", "execute", r -> {
            if (find(r, r.get("Company"), r.get("Username")) != null) {
                return new JSONObject().put("Result", "The user " + r.get("Username") + " already exists in " + r.get("Company"));
            }
            JSONObject template = r.server.table("users").get(0);
            long lastKey = 0; // login keys are "L" + a number; a new user gets the next free one
            for (JSONObject x : r.server.table("users")) {
                lastKey = Math.max(lastKey, Long.parseLong(x.getString("LkC").substring(1)));
            }
            JSONObject u = new JSONObject(template.toString())
                    .put("org", r.get("Company")).put("username", r.get("Username")).put("password", r.get("Password"))
                    .put("Mail", r.get("Email")).put("UserName", r.get("FirstName") + " " + r.get("LastName"))
                    .put("FreeTrial", false).put("LkC", "L" + (lastKey + 1))
                    .put("UserC", String.valueOf(r.server.table("users").size() + 500));
            r.server.table("users").add(u);
            return new JSONObject().put("Result", "Thank you, " + r.get("FirstName") + ": " + r.get("Company") + " is registered");
        });
        s.on("Organization/UserLoginKeepAlive.aspx", "execute", r -> {
            JSONObject u = r.user();
            if (u != null) {
                u.put("LastKeepAlive", System.currentTimeMillis());
            }
            return new JSONObject().put("Result", u != null);
        });
        s.on("Organization/Companies.aspx", "table", r -> {
            JSONObject u = r.user();
            JSONArray allowed = u == null ? new JSONArray() : u.getJSONArray("Companies");
            JSONObject page = r.server.list(r, r.server.table("companies"), "C", "Kod",
                    c -> contains(allowed, c.getString("C")) && StubServer.matches(r, c, "Nm", "Kod", "CityNm"));
            page.put("HasMoreRows", false);
            return page;
        });
        s.on("Prt/getParams.aspx", "table", r -> {
            JSONArray t = new JSONArray();
            for (JSONObject p : r.server.table("params")) {
                if (p.getString("Company").equals(r.get("Company"))) {
                    t.put(p);
                }
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Mobile/GetDate.aspx", "execute", r ->
                new JSONObject().put("Date", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date())));
    }

    static JSONObject find(Request r, String org, String username) throws JSONException {
        for (JSONObject u : r.server.table("users")) {
            if (u.getString("org").equalsIgnoreCase(String.valueOf(org)) && u.getString("username").equalsIgnoreCase(String.valueOf(username))) {
                return u;
            }
        }
        return null;
    }

    static JSONObject login(Request r, JSONObject u, String password) throws JSONException {
        if (u == null || !u.getString("password").equals(password)) {
            return loginError("Wrong input");
        }
        if (!u.optBoolean("ComputerAllowed", true)) {
            return loginError("Computer not allowed for access");
        }
        if (!u.optBoolean("DeviceAllowed", true)) {
            return loginError("There is no permission to enter from this device");
        }
        JSONObject o = new JSONObject().put("ErrMessage", "");
        for (String k : new String[]{"LkC", "SwSQL", "UserC", "LogC", "SessionID", "UserName", "UserCode", "SwLoMhrUpdate",
                "SochenNm", "SochenC", "SwBlockToSalePrices"}) {
            o.put(k, u.get(k));
        }
        return o;
    }

    static JSONObject loginError(String message) throws JSONException {
        return new JSONObject().put("ErrMessage", message);
    }

    static boolean contains(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(v)) {
                return true;
            }
        }
        return false;
    }
}
