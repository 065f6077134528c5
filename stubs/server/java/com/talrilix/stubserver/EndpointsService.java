/*
 * Part of the stand-in server (see StubServer): service calls and time management. Service calls
 * (table services; statuses, types and attributes in service_statuses, service_types,
 * service_attributes; the signature sent with a call in service_signatures) with their graphs,
 * list, add/update and the work timer; the care-by user picker (users) and the customer picker
 * of a service call (customers); the worked-hours reports
 * (time_reports) and the time clock (time_actions), whose entries and exits open and close
 * reports. Dates in rows are dd/MM/yyyy; a seed row may give "DaysAgo" instead of "Date", counted
 * back from the day the server runs.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndpointsService {

    /** The two first words of the time clock's last action text, which the app parses (LastActionState). */
    static final String LAST_ENTRY = "כניסה אחרונה", LAST_EXIT = "יציאה אחרונה";

    static void register(StubServer s) throws Exception {
        s.on("Service/CallService_Graph.aspx", "table", EndpointsService::graphs);
        s.on("Service/Service.aspx", "table", r -> newestFirst(r, services(r), "ServiceC", row -> serviceFilter(r, row)));
        s.on("Service/Service.aspx", "execute", EndpointsService::updateService);
        s.on("Service/Service.aspx", "getItemPrice", r -> {
            JSONObject item = StubServer.find(r.server.table("items"), "C", r.get("Prt"));
            if (item == null) {
                return new JSONObject().put("Result", "No item " + r.get("Prt"));
            }
            JSONObject customer = StubServer.find(r.server.table("customers"), "C", r.get("Idx"));
            double discount = customer == null ? 0 : customer.optDouble("AczDis", 0);
            return new JSONObject().put("Result", Math.round(item.optDouble("Mhr", 0) * (100 - discount)) / 100.0);
        });
        s.on("Service/ServiceUpdMesheh.aspx", "execute", r -> {
            JSONObject call = StubServer.find(r.server.table("services"), "ServiceC", r.get("ServiceC"));
            if (call == null) {
                return new JSONObject().put("Result", "No service call " + r.get("ServiceC"));
            }
            call.put("SwOpen", "1".equals(r.get("SwOpen")) ? 1 : 0);
            if (r.has("Meshech")) {
                // Sent in seconds; the list gives minutes (Mesheh).
                call.put("Mesheh", Double.parseDouble(r.get("Meshech")) / 60.0);
            }
            return new JSONObject().put("Result", "ok");
        });
        s.on("Server/Combo/Status.aspx", "table", r -> new JSONObject().put("Table", new JSONArray(r.server.table("service_statuses"))));
        s.on("Server/Combo/ServiceType.aspx", "table", r -> new JSONObject().put("Table", new JSONArray(r.server.table("service_types"))));
        s.on("Server/Combo/SeriveAttributes.aspx", "table", r -> new JSONObject().put("Table", new JSONArray(r.server.table("service_attributes"))));
        // The two pickers read other areas' tables; an area that already serves them keeps its own.
        if (s.handler("Server/Combo/UsersComp.aspx", "table") == null) {
            s.on("Server/Combo/UsersComp.aspx", "table", r -> r.server.list(r, careByUsers(r), "C", "Nm",
                    row -> StubServer.matches(r, row, "Nm", "Kod")));
        }
        if (s.handler("Server/Combo/Idx_LkShivuk.aspx", "table") == null) {
            s.on("Server/Combo/Idx_LkShivuk.aspx", "table", r -> r.server.list(r, r.server.table("customers"), "C", "C",
                    row -> serviceCustomer(r, row)));
        }
        s.on("Tasks/Tasks.aspx", "table", r -> newestFirst(r, reports(r), "C", row -> reportFilter(r, row)));
        s.on("Tasks/TimeTracker.aspx", "getLastAction", r -> {
            JSONObject last = lastAction(r);
            return new JSONObject().put("Result", last == null ? ""
                    : (last.getInt("Action") == 1 ? LAST_ENTRY : LAST_EXIT) + ": : " + last.getString("Time") + " " + last.getString("Date"));
        });
        s.on("Tasks/TimeTracker.aspx", "execute", EndpointsService::clock);
    }

    // ------------------------------------------------------------------ service calls

    static List<JSONObject> services(Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : r.server.table("services")) {
            if (row.optString("Company", r.get("Company")).equals(r.get("Company"))) {
                date(row);
                rows.add(row);
            }
        }
        return rows;
    }

    static boolean serviceFilter(Request r, JSONObject row) throws Exception {
        if (r.has("idxC") && !StubServer.sameCode(row.opt("IdxC"), r.get("idxC"))) {
            return false;
        }
        String status = r.get("StatusC");
        if (status != null && !status.isEmpty() && !"0".equals(status)
                && !("-1".equals(status) ? row.optLong("StatusC", 0) == 0 : StubServer.sameCode(row.opt("StatusC"), status))) {
            return false;
        }
        if (r.has("AttributeC") && !"0".equals(r.get("AttributeC")) && !StubServer.sameCode(row.opt("AttC"), r.get("AttributeC"))) {
            return false;
        }
        if (r.has("TypeC") && !"0".equals(r.get("TypeC")) && !StubServer.sameCode(row.opt("TypeC"), r.get("TypeC"))) {
            return false;
        }
        // FDate: calls opened on that day or later.
        Long from = r.has("FDate") ? time(r.get("FDate")) : null;
        if (from != null && time(row.getString("Date")) < from) {
            return false;
        }
        return StubServer.matches(r, row, "IdxNm", "Description", "Remarks", "ServiceKod", "CareByNm");
    }

    static JSONObject graphs(Request r) throws Exception {
        Calendar now = Calendar.getInstance();
        int[] hours = new int[25], days = new int[32], months = new int[13];
        for (JSONObject row : services(r)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time(row.getString("Date")));
            if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                continue;
            }
            months[c.get(Calendar.MONTH) + 1]++;
            if (c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                days[c.get(Calendar.DAY_OF_MONTH)]++;
                if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    int h = Integer.parseInt(row.optString("Time", "00").split(":")[0]);
                    hours[h == 0 ? 24 : h]++;
                }
            }
        }
        return new JSONObject().put("Params", new JSONObject()
                .put("CurrDay", counts("Hour", hours)).put("CurrMonth", counts("Day", days)).put("CurrYear", counts("Month", months)));
    }

    static JSONObject counts(String key, int[] counts) throws Exception {
        JSONArray t = new JSONArray();
        for (int i = 1; i < counts.length; i++) {
            if (counts[i] > 0) {
                t.put(new JSONObject().put(key, i).put("Cnt", counts[i]));
            }
        }
        return new JSONObject().put("Table", t);
    }

    static JSONObject updateService(Request r) throws Exception {
        List<JSONObject> table = r.server.table("services");
        JSONObject call;
        if ("UPDATE".equalsIgnoreCase(r.get("Mode"))) {
            call = StubServer.find(table, "ServiceC", r.get("ServiceC"));
            if (call == null) {
                return new JSONObject().put("Result", "No service call " + r.get("ServiceC"));
            }
        } else if ("ADD".equalsIgnoreCase(r.get("Mode"))) {
            long next = 0, kod = 0;
            for (JSONObject row : table) {
                next = Math.max(next, row.getLong("ServiceC"));
                kod = Math.max(kod, row.getLong("ServiceKod"));
            }
            Date now = new Date();
            call = new JSONObject().put("ServiceC", next + 1).put("ServiceKod", kod + 1).put("Company", r.get("Company"))
                    .put("Date", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now))
                    .put("Time", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now)).put("FixUntil", "").put("Mesheh", 0);
            table.add(call);
        } else {
            return new JSONObject().put("Result", "Unknown mode " + r.get("Mode"));
        }
        JSONObject user = StubServer.find(r.server.table("users"), "UserC", r.get("CareByC"));
        JSONObject customer = StubServer.find(r.server.table("customers"), "C", r.get("idxC"));
        call.put("IdxC", Long.parseLong(r.get("idxC"))).put("IdxNm", customer != null ? customer.getString("Nm") : r.get("IdxNm"))
                .put("CareByC", Long.parseLong(r.get("CareByC"))).put("CareByNm", user != null ? user.getString("UserName") : "")
                .put("StatusC", Long.parseLong(r.get("StatusC"))).put("StatusNm", name(r, "service_statuses", r.get("StatusC")))
                .put("AttC", Long.parseLong(r.get("AttC"))).put("AttNm", name(r, "service_attributes", r.get("AttC")))
                .put("TypeC", Long.parseLong(r.get("TypeC"))).put("Type", name(r, "service_types", r.get("TypeC")))
                .put("Description", r.get("Description")).put("Remarks", r.get("Remarks") == null ? "" : r.get("Remarks"));
        if (r.has("PrtC")) {
            call.put("PrtC", r.get("PrtC"));
        }
        if (r.has("ImgSign")) {
            // Kept beside the call (table service_signatures), so that lists do not carry the picture.
            r.server.table("service_signatures").add(new JSONObject().put("ServiceC", call.getLong("ServiceC")).put("ImgSign", r.get("ImgSign")));
        }
        return new JSONObject().put("Result", "ok");
    }

    static String name(Request r, String table, String code) throws Exception {
        JSONObject row = StubServer.find(r.server.table(table), "C", code);
        return row == null ? "" : row.getString("Nm");
    }

    static List<JSONObject> careByUsers(Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : r.server.table("users")) {
            if (Endpoints.contains(u.getJSONArray("Companies"), String.valueOf(r.get("Company")))) {
                rows.add(new JSONObject().put("C", u.getString("UserC")).put("Nm", u.getString("UserName")).put("Kod", u.getString("UserCode")));
            }
        }
        return rows;
    }

    /** The customer picker of a service call: q, a phone number, or the item or open date of one of the customer's calls. */
    static boolean serviceCustomer(Request r, JSONObject customer) throws Exception {
        if (!StubServer.matches(r, customer, "Nm", "Kod", "Tel", "Pelefon")) {
            return false;
        }
        if (r.has("PhoneNUmber") && !(customer.optString("Tel").contains(r.get("PhoneNUmber"))
                || customer.optString("Pelefon").contains(r.get("PhoneNUmber")))) {
            return false;
        }
        if (!r.has("SerialItem") && !r.has("OpenDate")) {
            return true;
        }
        for (JSONObject call : services(r)) {
            if (StubServer.sameCode(call.opt("IdxC"), customer.optString("C"))
                    && (!r.has("SerialItem") || StubServer.sameCode(call.opt("PrtC"), r.get("SerialItem")))
                    && (!r.has("OpenDate") || call.getString("Date").equals(r.get("OpenDate")))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ time management

    static List<JSONObject> reports(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : r.server.table("time_reports")) {
            if (row.optString("Company", r.get("Company")).equals(r.get("Company"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static boolean reportFilter(Request r, JSONObject row) {
        return (!r.has("Date") || row.optString("Date").equals(r.get("Date")))
                && contains(row, r.get("Worker"), "Worker", "WorkerKod") && contains(row, r.get("Customer"), "Customer", "CustomerKod")
                && contains(row, r.get("Project"), "Project") && contains(row, r.get("Remarks"), "Remarks");
    }

    static boolean contains(JSONObject row, String text, String... keys) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        for (String k : keys) {
            if (row.optString(k).toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject lastAction(Request r) throws Exception {
        JSONObject user = r.user(), last = null;
        for (JSONObject a : r.server.table("time_actions")) {
            if (user != null && StubServer.sameCode(a.opt("UserC"), user.getString("UserC"))
                    && (last == null || stamp(a) >= stamp(last))) {
                last = a;
            }
        }
        return last;
    }

    static long stamp(JSONObject action) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).parse(action.getString("Date") + " " + action.getString("Time")).getTime();
    }

    /** An entry opens a report of today; an exit closes the user's open report. */
    static JSONObject clock(Request r) throws Exception {
        JSONObject user = r.user();
        if (user == null) {
            return new JSONObject().put("Result", false).put("Msg", "Not logged in");
        }
        if (!r.has("Latitude") || !r.has("Longitude")) {
            return new JSONObject().put("Result", false).put("Msg", "No location was sent");
        }
        int action = Integer.parseInt(r.get("Action"));
        JSONObject last = lastAction(r);
        boolean in = last != null && last.getInt("Action") == 1;
        if (action == 1 && in) {
            return new JSONObject().put("Result", false).put("Msg", "Already clocked in since " + last.getString("Time") + " " + last.getString("Date"));
        }
        if (action == 2 && !in) {
            return new JSONObject().put("Result", false).put("Msg", "There is no entry to close");
        }
        Date now = new Date();
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now), hour = new SimpleDateFormat("HH:mm", Locale.ROOT).format(now);
        List<JSONObject> actions = r.server.table("time_actions");
        actions.add(new JSONObject().put("C", actions.size() + 1).put("UserC", Long.parseLong(user.getString("UserC"))).put("Action", action)
                .put("Date", day).put("Time", hour).put("Latitude", Double.parseDouble(r.get("Latitude")))
                .put("Longitude", Double.parseDouble(r.get("Longitude"))));
        List<JSONObject> reports = r.server.table("time_reports");
        if (action == 1) {
            long next = 0;
            for (JSONObject row : reports) {
                next = Math.max(next, row.getLong("C"));
            }
            reports.add(new JSONObject().put("C", next + 1).put("Date", day).put("UserC", Long.parseLong(user.getString("UserC")))
                    .put("Worker", user.getString("UserName")).put("WorkerKod", user.getString("UserCode")).put("From", hour)
                    .put("UntilTime", "").put("Total", 0).put("Customer", "").put("CustomerKod", "").put("Project", "")
                    .put("Remarks", "").put("Company", r.get("Company")));
        } else {
            for (JSONObject row : reports) {
                if (StubServer.sameCode(row.opt("UserC"), user.getString("UserC")) && row.optString("UntilTime").isEmpty()) {
                    long from = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).parse(row.getString("Date") + " " + row.getString("From")).getTime();
                    long to = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).parse(day + " " + hour).getTime();
                    row.put("UntilTime", hour).put("Total", Math.round((to - from) / 36000.0) / 100.0);
                }
            }
        }
        return new JSONObject().put("Result", true).put("Msg", "ok");
    }

    // ------------------------------------------------------------------ helpers

    /** Rows newest first (Date, then code, descending: a day's later rows have higher codes), 20 a page after lastC. */
    static JSONObject newestFirst(Request r, List<JSONObject> source, String codeKey, StubServer.RowFilter filter) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : source) {
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> {
            int c = Long.compare(time(b.optString("Date")), time(a.optString("Date")));
            return c != 0 ? c : Long.compare(b.optLong(codeKey), a.optLong(codeKey));
        });
        int from = 0;
        if (r.has("lastC")) {
            for (int i = 0; i < rows.size(); i++) {
                if (StubServer.sameCode(rows.get(i).opt(codeKey), r.get("lastC"))) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(rows.size(), from + StubServer.PAGE_SIZE);
        return new JSONObject().put("Table", new JSONArray(rows.subList(from, to))).put("HasMoreRows", to < rows.size());
    }

    /** The row's Date (dd/MM/yyyy), set from DaysAgo when the seed row gives that instead. */
    static String date(JSONObject row) throws Exception {
        if (!row.has("Date")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -row.optInt("DaysAgo"));
            row.put("Date", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(c.getTime()));
        }
        return row.getString("Date");
    }

    /** dd/MM/yyyy as milliseconds (0 when empty or unreadable). */
    static long time(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(ddMMyyyy).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
