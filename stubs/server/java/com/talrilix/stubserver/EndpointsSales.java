/*
 * Part of the stand-in server (see StubServer): sales reports and the phone book. Every figure is
 * summed from table sales (one row a sale: store, agent, customer, amount Scm, cost, quantity Cmt,
 * hour and payment type Cash/Check/Ashrai/Other; "DaysAgo" places a seed sale back from the day
 * the server runs), for the stores (table stores) of the request's Company. Targets (table
 * sales_targets, per store and month, "MonthsAgo") are set against the orders (616) and delivery
 * notes (670) of table documents. The phone book is table contacts.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EndpointsSales {

    static void register(StubServer s) throws Exception {
        s.on("Sales/Sales_Info.aspx", "table", r -> {
            Calendar today = Calendar.getInstance();
            JSONArray t = new JSONArray();
            for (JSONObject store : stores(r)) {
                double day = 0, week = 0, month = 0;
                for (JSONObject sale : sales(r, store)) {
                    if (!r.has("idxC") || StubServer.sameCode(sale.opt("CustomerC"), r.get("idxC"))) {
                        Calendar c = day(sale);
                        day += in(c, today, 1) ? sale.getDouble("Scm") : 0;
                        week += in(c, today, 2) ? sale.getDouble("Scm") : 0;
                        month += in(c, today, 3) ? sale.getDouble("Scm") : 0;
                    }
                }
                t.put(new JSONObject().put("Store", store.getLong("C")).put("Nm", store.getString("Nm"))
                        .put("Today", round(day)).put("ThisWeek", round(week)).put("ThisMonth", round(month)));
            }
            return new JSONObject().put("Table", t).put("HasMoreRows", false);
        });
        s.on("Erp/Doc616/target_vs_performance.aspx", "table", EndpointsSales::targets);
        s.on("Sales/SaleOnline.aspx", "table", r -> r.server.list(r, online(r), "C", "Nm", null));
        s.on("Sales/SaleOnline.aspx", "item", r -> onlineItem(r, 0));
        s.on("Sales/SaleOnline.aspx", "next_item", r -> onlineItem(r, 1));
        s.on("Sales/SaleOnline.aspx", "prev_item", r -> onlineItem(r, -1));
        s.on("Sales/SalesByDate.aspx", "item", r -> {
            Calendar date = requestDate(r);
            JSONObject row = new JSONObject();
            String[] suffix = {"", "_W", "_M", "_Y"};
            for (int period = 1; period <= 4; period++) {
                Map<String, Double> totals = totals(r, null, date, period);
                for (Map.Entry<String, Double> e : totals.entrySet()) {
                    row.put(e.getKey() + suffix[period - 1], e.getValue());
                }
            }
            return new JSONObject().put("Table", new JSONArray().put(row));
        });
        s.on("Sales/SalesByStore.aspx", "table", r -> {
            Calendar date = requestDate(r);
            int period = r.has("ViewType") ? Integer.parseInt(r.get("ViewType")) : 1;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject store : stores(r)) {
                rows.add(new JSONObject().put("StoreC", store.getLong("C")).put("StoreNm", store.getString("Nm"))
                        .put("Scm", totals(r, store, date, period).get("TotalSales")));
            }
            JSONObject page = r.server.list(r, rows, "StoreC", "StoreNm", null);
            return page.put("Params", params(totals(r, null, date, period)));
        });
        s.on("Sales/SalesByStore.aspx", "item", r -> {
            JSONObject store = StubServer.find(stores(r), "C", r.get("StoreC"));
            if (store == null) {
                throw new StubServer.HttpError(500);
            }
            return new JSONObject().put("Params", params(totals(r, store, requestDate(r), 1))).put("Table", new JSONArray());
        });
        s.on("Sales/SalesByAgent.aspx", "table", r -> {
            Calendar date = requestDate(r);
            Map<Long, JSONObject> agents = new LinkedHashMap<>();
            for (JSONObject store : stores(r)) {
                for (JSONObject sale : sales(r, store)) {
                    if (in(day(sale), date, 1)) {
                        JSONObject a = agents.get(sale.getLong("AgentC"));
                        if (a == null) {
                            a = new JSONObject().put("C", sale.getLong("AgentC")).put("Kod", sale.getLong("AgentKod"))
                                    .put("Nm", sale.getString("AgentNm")).put("Scm", 0.0).put("Cmt", 0.0).put("Revach", 0.0);
                            agents.put(sale.getLong("AgentC"), a);
                        }
                        a.put("Scm", round(a.getDouble("Scm") + sale.getDouble("Scm"))).put("Cmt", a.getDouble("Cmt") + sale.getDouble("Cmt"))
                                .put("Revach", round(a.getDouble("Revach") + sale.getDouble("Scm") - sale.getDouble("Cost")));
                    }
                }
            }
            List<JSONObject> rows = new ArrayList<>(agents.values());
            rows.sort((a, b) -> Double.compare(b.optDouble("Scm"), a.optDouble("Scm")));
            return new JSONObject().put("Table", new JSONArray(rows)).put("HasMoreRows", false);
        });
        s.on("PhoneBook/PhoneBook.aspx", "table", EndpointsSales::phoneBook);
    }

    // ------------------------------------------------------------------ figures

    static List<JSONObject> stores(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject store : r.server.table("stores")) {
            if (store.optString("Company").equals(r.get("Company"))) {
                rows.add(store);
            }
        }
        return rows;
    }

    static List<JSONObject> sales(Request r, JSONObject store) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sale : r.server.table("sales")) {
            if (StubServer.sameCode(sale.opt("StoreC"), store.optString("C"))) {
                EndpointsService.date(sale);
                rows.add(sale);
            }
        }
        return rows;
    }

    static Calendar day(JSONObject sale) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(EndpointsService.time(EndpointsService.date(sale)));
        return c;
    }

    /** True if day lies in the period (1 day, 2 week, 3 month, 4 year) that holds date. */
    static boolean in(Calendar day, Calendar date, int period) {
        boolean year = day.get(Calendar.YEAR) == date.get(Calendar.YEAR);
        switch (period) {
            case 2:
                Calendar start = (Calendar) date.clone();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                start.add(Calendar.DAY_OF_MONTH, start.getFirstDayOfWeek() - start.get(Calendar.DAY_OF_WEEK));
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.DAY_OF_MONTH, 7);
                return !day.before(start) && day.before(end);
            case 3:
                return year && day.get(Calendar.MONTH) == date.get(Calendar.MONTH);
            case 4:
                return year;
            default:
                return year && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
        }
    }

    /** TotalSales, TotalCash, TotalCheck, TotalAshrai, TotalOther of one store (or all of the Company's) in the period. */
    static Map<String, Double> totals(Request r, JSONObject onlyStore, Calendar date, int period) throws Exception {
        Map<String, Double> t = new LinkedHashMap<>();
        for (String k : new String[]{"TotalSales", "TotalCash", "TotalCheck", "TotalAshrai", "TotalOther"}) {
            t.put(k, 0.0);
        }
        for (JSONObject store : stores(r)) {
            if (onlyStore != null && store != onlyStore) {
                continue;
            }
            for (JSONObject sale : sales(r, store)) {
                if (in(day(sale), date, period)) {
                    t.put("TotalSales", round(t.get("TotalSales") + sale.getDouble("Scm")));
                    String k = "Total" + sale.getString("PayType");
                    t.put(k, round(t.get(k) + sale.getDouble("Scm")));
                }
            }
        }
        return t;
    }

    static JSONObject params(Map<String, Double> totals) throws Exception {
        return new JSONObject().put("TotalSales", totals.get("TotalSales")).put("TotalCash", totals.get("TotalCash"))
                .put("TotalAshrai", totals.get("TotalAshrai")).put("TotalOther", totals.get("TotalOther") + totals.get("TotalCheck"));
    }

    /** The Date field (MM/dd/yyyy), or today. */
    static Calendar requestDate(Request r) throws Exception {
        Calendar c = Calendar.getInstance();
        if (r.has("Date")) {
            c.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT).parse(r.get("Date")));
        }
        return c;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------------------------------------------ online sales and targets

    /** Today's figures per store, by name. */
    static List<JSONObject> online(Request r) throws Exception {
        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance(), lastWeek = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject store : stores(r)) {
            double scm = 0, cost = 0, cmt = 0, y = 0, lw = 0;
            long last = 0;
            Set<Long> agents = new HashSet<>();
            for (JSONObject sale : sales(r, store)) {
                Calendar d = day(sale);
                if (in(d, today, 1)) {
                    scm += sale.getDouble("Scm");
                    cost += sale.getDouble("Cost");
                    cmt += sale.getDouble("Cmt");
                    agents.add(sale.getLong("AgentC"));
                    last = Math.max(last, sale.getLong("Hour"));
                }
                y += in(d, yesterday, 1) ? sale.getDouble("Scm") : 0;
                lw += in(d, lastWeek, 1) ? sale.getDouble("Scm") : 0;
            }
            rows.add(new JSONObject().put("C", store.getLong("C")).put("Nm", store.getString("Nm")).put("Kod", Long.parseLong(store.getString("Kod")))
                    .put("Scm", round(scm)).put("AczRev", scm == 0 ? 0 : round((scm - cost) * 100 / scm)).put("AczScmY", round(y))
                    .put("AczScmLW", round(lw)).put("CntWorkers", agents.size()).put("LastEskaH", last).put("Cmt", cmt)
                    .put("Revach", round(scm - cost)));
        }
        rows.sort((a, b) -> a.optString("Nm").compareToIgnoreCase(b.optString("Nm")));
        return rows;
    }

    /** The store of Kod (step 0), or the one after (1) or before (-1) it by name; none past either end. */
    static JSONObject onlineItem(Request r, int step) throws Exception {
        List<JSONObject> rows = online(r);
        JSONArray t = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            if (StubServer.sameCode(rows.get(i).opt("Kod"), r.get("Kod")) && i + step >= 0 && i + step < rows.size()) {
                t.put(rows.get(i + step));
            }
        }
        return new JSONObject().put("Table", t);
    }

    static JSONObject targets(Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject target : r.server.table("sales_targets")) {
            JSONObject store = StubServer.find(stores(r), "C", target.optString("StoreC"));
            if (store == null) {
                continue;
            }
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, -target.optInt("MonthsAgo"));
            int y = month.get(Calendar.YEAR), m = month.get(Calendar.MONTH) + 1;
            if (r.has("FYear") && !r.get("FYear").equals(String.valueOf(y))) {
                continue;
            }
            double orders = 0, shipped = 0;
            for (JSONObject doc : r.server.table("documents")) {
                String[] d = doc.optString("Date").split("/");
                if (d.length == 3 && Integer.parseInt(d[2]) == y && Integer.parseInt(d[1]) == m
                        && StubServer.sameCode(doc.opt("StoreC"), store.optString("C"))) {
                    orders += doc.optInt("DocType") == 616 ? doc.optDouble("Money", 0) : 0;
                    shipped += doc.optInt("DocType") == 670 ? doc.optDouble("Money", 0) : 0;
                }
            }
            double goal = target.getDouble("target");
            rows.add(new JSONObject().put("Year", y).put("Month", m).put("target", goal).put("orders", round(orders))
                    .put("shippingDocument", round(shipped)).put("Status", orders >= goal ? "Reached" : "Below target")
                    .put("C", store.getLong("C")).put("Kod", Long.parseLong(store.getString("Kod"))).put("Nm", store.getString("Nm")));
        }
        rows.sort((a, b) -> a.optInt("Year") != b.optInt("Year") ? b.optInt("Year") - a.optInt("Year")
                : a.optInt("Month") != b.optInt("Month") ? b.optInt("Month") - a.optInt("Month") : a.optString("Nm").compareTo(b.optString("Nm")));
        return new JSONObject().put("Table", new JSONArray(rows)).put("HasMoreRows", false);
    }

    // ------------------------------------------------------------------ phone book

    /** Contacts by name; the next page starts after the contact lastC (IdxC) of kind LastC_Sug (SwSug). */
    static JSONObject phoneBook(Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : r.server.table("contacts")) {
            if (StubServer.matches(r, c, "Nm", "Kod", "CellPhone", "Phone", "Email", "Address")) {
                rows.add(c);
            }
        }
        rows.sort((a, b) -> {
            int c = a.optString("Nm").compareToIgnoreCase(b.optString("Nm"));
            return c != 0 ? c : Long.compare(a.optLong("SwSug") * 100000 + a.optLong("IdxC"), b.optLong("SwSug") * 100000 + b.optLong("IdxC"));
        });
        int from = 0;
        for (int i = 0; r.has("lastC") && i < rows.size(); i++) {
            if (StubServer.sameCode(rows.get(i).opt("IdxC"), r.get("lastC")) && StubServer.sameCode(rows.get(i).opt("SwSug"), r.get("LastC_Sug"))) {
                from = i + 1;
            }
        }
        int to = Math.min(rows.size(), from + StubServer.PAGE_SIZE);
        return new JSONObject().put("Table", new JSONArray(rows.subList(from, to))).put("HasMoreRows", to < rows.size());
    }
}
