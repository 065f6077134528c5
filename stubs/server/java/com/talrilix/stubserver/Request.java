/*
 * Part of the stand-in server (see StubServer): one decoded request.
 */
package com.talrilix.stubserver;

import org.json.JSONObject;

import java.util.Map;

public class Request {
    public final StubServer server;
    public final String page;
    public final Map<String, String> params;

    Request(StubServer server, String page, Map<String, String> params) {
        this.server = server;
        this.page = page;
        this.params = params;
    }

    public String cmd() {
        String c = params.get("cmd");
        return c == null ? null : c.trim();
    }

    /** The field's value; null when absent or sent without a value. */
    public String get(String name) {
        return params.get(name);
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    /** The logged-in user that the request's login key (Lk) belongs to, or null. */
    public JSONObject user() {
        String lk = get("Lk");
        for (JSONObject u : server.table("users")) {
            if (lk != null && lk.equals(u.optString("LkC"))) {
                return u;
            }
        }
        return null;
    }
}
