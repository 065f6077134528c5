/*
 * Part of the stand-in server (see StubServer): customers, Lk/Lk.aspx (table customers; Type 900
 * is the club area's), their pickers (customer_groups, cities, price_lists, agents), and what a
 * customer's card shows: the card index (customer_ledger) with its monthly revenue and payments,
 * the open invoices (customer_invoices) with their aging, and the customer's prices of the
 * catalog's items under his price list.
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
import java.util.concurrent.TimeUnit;

public class EndpointsCustomers {

    static void register(StubServer s) throws Exception {
        s.on("Lk/Lk.aspx", "table", r -> {
            String city = r.get("CityNm") == null ? "" : r.get("CityNm").trim().toLowerCase(Locale.ROOT);
            return r.server.list(r, r.server.table("customers"), "C", "Nm", row ->
                    StubServer.matches(r, row, "Nm", "Kod", "Tel", "Pelefon", "Email")
                            && row.optString("City").toLowerCase(Locale.ROOT).contains(city)
                            && (!r.has("GroupC") || StubServer.sameCode(row.opt("IdxGrp"), r.get("GroupC"))));
        });
        s.on("Lk/Lk.aspx", "item", r -> {
            JSONArray t = new JSONArray();
            JSONObject row = StubServer.find(r.server.table("customers"), "C", r.get("C"));
            if (row != null) {
                t.put(row);
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Lk/Lk.aspx", "add_record", r -> {
            List<JSONObject> rows = r.server.table("customers");
            JSONObject row = new JSONObject().put("C", String.valueOf(next(rows, "C", 101))).put("MhrC", 0).put("AczDis", 0).put("SwDocType", 0);
            write(r, row);
            if (row.getLong("Kod") == 0) {
                row.put("Kod", next(rows, "Kod", 1001));
            }
            rows.add(row);
            return new JSONObject().put("Counter", row.getString("C"));
        });
        s.on("Lk/Lk.aspx", "update_record", r -> {
            JSONObject row = StubServer.find(r.server.table("customers"), "C", r.get("idxC"));
            if (row == null) {
                throw new StubServer.HttpError(500);
            }
            write(r, row);
            return new JSONObject().put("Counter", row.getString("C"));
        });

        s.on("Server/Combo/Idx_Grp.aspx", "table", r -> {
            String type = r.has("Type") ? r.get("Type") : "1";
            return r.server.list(r, r.server.table("customer_groups"), "C", "Nm",
                    row -> type.equals(row.optString("Type", "1")) && StubServer.matches(r, row, "Nm", "Kod"));
        });
        s.on("Server/Combo/City.aspx", "table", r ->
                r.server.list(r, r.server.table("cities"), "C", "Nm", row -> StubServer.matches(r, row, "Nm")));
        s.on("Server/Combo/Sochen.aspx", "table", r ->
                r.server.list(r, r.server.table("agents"), "C", "Nm", row -> StubServer.matches(r, row, "Nm")));
        s.on("Server/Combo/Mhr.aspx", "table", r ->
                r.server.list(r, r.server.table("price_lists"), "C", "Nm", row -> StubServer.matches(r, row, "Nm", "Kod")));

        s.on("Idx/CardIndex.aspx", "table", r -> {
            double total = 0;
            for (JSONObject row : ledger(r)) {
                total += row.getInt("Horz") == 2 ? -row.getDouble("Money") : row.getDouble("Money");
            }
            return r.server.list(r, ledger(r), "C", "DateDoc", null).put("Params", new JSONObject().put("Total", round(total)));
        });
        // The revenue (table: debit lines) and the payments (item: credit lines) of each month of
        // last year (Scm1_m) and this year (Scm2_m).
        s.on("Idx/MonthlyAccountMovements.aspx", "table", r -> monthly(r, 1));
        s.on("Idx/MonthlyAccountMovements.aspx", "item", r -> monthly(r, 2));

        s.on("Lk/OpenInv.aspx", "table", r -> {
            double total = 0, totalScm = 0;
            List<JSONObject> open = invoices(r);
            for (JSONObject row : open) {
                total += row.getDouble("Balance");
                totalScm += row.getDouble("Money");
            }
            return r.server.list(r, open, "C", "DateDoc", null)
                    .put("Params", new JSONObject().put("Total", round(total)).put("TotalScm", round(totalScm)));
        });
        // One open invoice: a sales document (650-656) as its lines, any other entry as itself.
        s.on("Lk/OpenInv.aspx", "item", r -> {
            JSONArray t = new JSONArray();
            for (JSONObject row : invoices(r)) {
                if (StubServer.sameCode(row.opt("C"), r.get("Counter"))) {
                    int type = row.getInt("Type");
                    if (type >= 650 && type <= 656) {
                        t = row.getJSONArray("Lines");
                    } else {
                        JSONObject copy = new JSONObject(row.toString());
                        copy.remove("Lines");
                        t.put(copy);
                    }
                }
            }
            return new JSONObject().put("Table", t);
        });
        // Type 1 ages the open balances by the document date, Type 2 by the value (payment) date.
        s.on("Idx/AgingDebts.aspx", "table", r -> {
            String[] names = {"Not due", "0-30", "31-60", "61-90", "91-120", "121+"};
            double[] sums = new double[names.length];
            double total = 0;
            String key = "2".equals(r.get("Type")) ? "PaymentDate" : "DateDoc";
            long today = day(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date()));
            for (JSONObject row : invoices(r)) {
                long age = today - day(row.getString(key));
                int bucket = age < 0 ? 0 : age <= 30 ? 1 : age <= 60 ? 2 : age <= 90 ? 3 : age <= 120 ? 4 : 5;
                sums[bucket] += row.getDouble("Balance");
                total += row.getDouble("Balance");
            }
            JSONArray t = new JSONArray();
            for (int i = 0; i < names.length; i++) {
                t.put(new JSONObject().put("Nm", names[i]).put("Scm", round(sums[i])));
            }
            t.put(new JSONObject().put("Nm", "Total").put("Scm", round(total)));
            return new JSONObject().put("Table", t);
        });

        // The catalog's items at the customer's price list: the list's discount, or the
        // customer's own when that is higher.
        s.on("Prt/Mhr_Prt.aspx", "table", r -> {
            JSONObject list = StubServer.find(r.server.table("price_lists"), "C", r.get("MhrC"));
            double discount = Math.max(list == null ? 0 : list.optDouble("Discount", 0), number(r.get("AczDis")));
            String group = "null".equals(r.get("Prt_GrpC")) ? null : r.get("Prt_GrpC");
            List<JSONObject> prices = new ArrayList<>();
            for (JSONObject item : r.server.table("items")) {
                if (StubServer.matches(r, item, "Nm", "BarKod", "Kod")
                        && (!r.has("DepC") || StubServer.sameCode(item.opt("DepC"), r.get("DepC")))
                        && (group == null || group.isEmpty() || StubServer.sameCode(item.opt("GrpC"), group))) {
                    double price = item.optDouble("Mhr", 0);
                    prices.add(new JSONObject().put("C", item.get("C")).put("Kod", item.opt("BarKod")).put("BarKod", item.opt("BarKod"))
                            .put("Nm", item.optString("Nm")).put("Price", price).put("Discount", discount)
                            .put("NetoPrice", round(price * (1 - discount / 100))));
                }
            }
            return r.server.list(r, prices, "C", "BarKod", null);
        });
    }

    /** The customer fields of a write (names as CustomerUpdateTask sends them) into row, under the row keys. */
    static void write(Request r, JSONObject row) throws Exception {
        if (!r.has("Nm")) {
            throw new StubServer.HttpError(500);
        }
        long kod = (long) number(r.get("Kod"));
        for (JSONObject other : r.server.table("customers")) {
            if (kod != 0 && other != row && other.optLong("Kod") == kod) {
                throw new StubServer.HttpError(500); // the customer number is taken
            }
        }
        row.put("Kod", kod).put("Osek", (long) number(r.get("CompanyId"))).put("Nm", r.get("Nm"))
                .put("Tel", text(r, "Phone")).put("Pelefon", text(r, "Mobile")).put("Address", text(r, "Street"))
                .put("RemIdx", text(r, "Remarks")).put("Email", text(r, "Email"));
        named(r, row, "Group", "customer_groups", "IdxGrp", "Group_Nm");
        named(r, row, "City", "cities", "CityC", "City");
        named(r, row, "PriceList", "price_lists", "MhrC", "MhrNm");
        named(r, row, "Agent", "agents", "Sochen", "SochenNm");
    }

    /** A picked code (field) into row's codeKey, with its name from table into nameKey; rows without one get empty ones. */
    static void named(Request r, JSONObject row, String field, String table, String codeKey, String nameKey) throws Exception {
        if (r.has(field)) {
            JSONObject picked = StubServer.find(r.server.table(table), "C", r.get(field));
            row.put(codeKey, (long) number(r.get(field))).put(nameKey, picked == null ? "" : picked.optString("Nm"));
        } else if (!row.has(nameKey)) {
            row.put(nameKey, "");
        }
    }

    static List<JSONObject> ledger(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : r.server.table("customer_ledger")) {
            if (StubServer.sameCode(row.opt("IdxC"), r.get("idxC"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The customer's invoices that are still open, searched by document number (Doc). */
    static List<JSONObject> invoices(Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        String doc = r.get("Doc") == null ? "" : r.get("Doc").trim();
        for (JSONObject row : r.server.table("customer_invoices")) {
            if (StubServer.sameCode(row.opt("IdxC"), r.get("idxC")) && row.getDouble("Balance") != 0
                    && row.optString("Doc").contains(doc)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static JSONObject monthly(Request r, int horz) throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        double[][] sums = new double[2][12];
        for (JSONObject row : ledger(r)) {
            String[] d = row.getString("DateDoc").split("/");
            int y = Integer.parseInt(d[2]);
            if (row.getInt("Horz") == horz && !row.optString("Details").equals("Opening balance") && (y == year || y == year - 1)) {
                sums[y == year ? 1 : 0][Integer.parseInt(d[1]) - 1] += row.getDouble("Money");
            }
        }
        JSONObject months = new JSONObject();
        for (int m = 0; m < 12; m++) {
            months.put("Scm1_" + (m + 1), round(sums[0][m])).put("Scm2_" + (m + 1), round(sums[1][m]));
        }
        return new JSONObject().put("Table", new JSONArray().put(months));
    }

    static long day(String ddMMyyyy) throws Exception {
        return TimeUnit.MILLISECONDS.toDays(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(ddMMyyyy).getTime());
    }

    static long next(List<JSONObject> rows, String key, long first) {
        long next = first;
        for (JSONObject row : rows) {
            next = Math.max(next, (long) number(row.optString(key)) + 1);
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

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
