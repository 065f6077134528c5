/*
 * Part of the stand-in server (see StubServer): the catalog. Items (table items: catalog items =
 * the products every document sells, each with its per-store price and stock in "Stores"),
 * stores, departments, groups, subgroups, models; the item card, balances, costing, the item
 * sales graph (summed from table documents) and the picture upload. The catalog cart's orders
 * go to Erp/Doc616/Start.aspx and Write.aspx of EndpointsDocuments.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndpointsCatalog {

    /** Document types whose lines count as sales in the item graph (returns count negative). */
    static final int[] SALES = {650, 652, 670}, RETURNS = {651, 654, 671};

    static void register(StubServer s) throws Exception {
        s.on("Prt/Prt.aspx", "table", r -> r.server.list(r, itemRows(r, null), "C", "BarKod", row -> itemFilter(r, row)));
        s.on("Prt/Prt.aspx", "item", r -> {
            JSONArray t = new JSONArray();
            JSONObject item = item(r, r.get("C"));
            if (item != null) {
                t.put(itemRow(r, item, null));
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Prt/Prt_ItrotMlay.aspx", "table", r -> {
            JSONObject item = item(r, r.get("PrtC"));
            if (item == null) {
                throw new StubServer.HttpError(500);
            }
            JSONArray t = new JSONArray();
            for (JSONObject store : stores(r)) {
                JSONObject st = stock(item, store.getLong("C"));
                t.put(new JSONObject().put("StoreC", store.getLong("C")).put("StoreNm", store.getString("Nm"))
                        .put("StoreKod", store.getString("Kod")).put("CmtBalance", st == null ? 0 : st.optDouble("CmtBalance", 0))
                        .put("Mhr", st == null ? item.optDouble("Mhr", 0) : st.optDouble("Mhr", item.optDouble("Mhr", 0)))
                        .put("SwNoVAT", item.optInt("SwNoVAT", 0)));
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Prt/ItemBalance.aspx", "table", r -> {
            Long store = r.has("StoreC") ? Long.valueOf(r.get("StoreC")) : null;
            return page(r, itemRows(r, store), "C", r.has("Sort") ? r.get("Sort") : "BarKod", "1".equals(r.get("IsSortDesc")),
                    row -> itemFilter(r, row) && (!r.has("ModelC") || StubServer.sameCode(row.opt("ModelC"), r.get("ModelC"))));
        });
        s.on("Prt/Model/ModelBalance.aspx", "table", r -> {
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> items = itemRows(r, null);
            for (JSONObject m : r.server.table("models")) {
                JSONObject row = new JSONObject(m.toString());
                int count = 0;
                double balance = 0;
                for (JSONObject i : items) {
                    if (StubServer.sameCode(i.opt("ModelC"), m.getString("C"))) {
                        count++;
                        balance += i.getDouble("Balance");
                    }
                }
                rows.add(row.put("Items", count).put("Balance", balance));
            }
            return r.server.list(r, rows, "C", "Kod", row -> contains(row, "Kod", r.get("ModelKod")) && contains(row, "Nm", r.get("ModelNm")));
        });
        s.on("Server/Combo/ItemModel.aspx", "table", r ->
                r.server.list(r, r.server.table("models"), "C", "Nm", row -> StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Prt/Costing.aspx", "table", r -> costing(r));
        s.on("Prt/AnalysisPrt.aspx", "table", r -> sales(r));
        s.on("Prt/PicUpload.aspx", "execute", r -> {
            JSONObject item = item(r, r.get("PrtC"));
            if (item == null) {
                return new JSONObject().put("Result", false).put("Msg", "No item " + r.get("PrtC"));
            }
            String img = new JSONObject(r.get("Data")).getJSONObject("Params").optString("ImgSign");
            item.put("SwPic", !img.isEmpty()).put("Pic", img)
                    .put("PicSrc", img.isEmpty() ? "" : "Max2000Upload/" + r.get("Lk") + "/Prt_Pic/" + r.get("Company") + "/" + item.get("C") + ".jpg");
            return new JSONObject().put("Result", true);
        });

        s.on("Server/Combo/Store.aspx", "table", r ->
                r.server.list(r, stores(r), "C", "Nm", row -> StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Erp/Dep/Ind_Dep.aspx", "table", r -> all(r.server.table("departments"), row -> StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Erp/Prt_Grp/Prt_Grp.aspx", "table", r -> all(r.server.table("groups"),
                row -> StubServer.sameCode(row.opt("DepC"), r.get("DepC")) && StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Erp/Prt_Grp/Prt_GrpTt.aspx", "table", r -> all(r.server.table("subgroups"),
                row -> StubServer.sameCode(row.opt("GrpC"), r.get("Prt_GrpC")) && StubServer.matches(r, row, "Nm", "Kod")));
    }

    // ------------------------------------------------------------------ items

    static JSONObject item(Request r, String code) {
        for (JSONObject i : r.server.table("items")) {
            if (StubServer.sameCode(i.opt("C"), code)) {
                return i;
            }
        }
        return null;
    }

    /** The stores of the request's branch (Company). */
    static List<JSONObject> stores(Request r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : r.server.table("stores")) {
            if (!r.has("Company") || r.get("Company").equals(st.optString("Company"))) {
                out.add(st);
            }
        }
        return out;
    }

    static JSONObject stock(JSONObject item, long store) throws Exception {
        JSONArray st = item.optJSONArray("Stores");
        for (int i = 0; st != null && i < st.length(); i++) {
            if (st.getJSONObject(i).getLong("StoreC") == store) {
                return st.getJSONObject(i);
            }
        }
        return null;
    }

    /** An item as a list row: its balance in one store, or over the branch's stores; no per-store array. */
    static JSONObject itemRow(Request r, JSONObject item, Long store) throws Exception {
        JSONObject row = new JSONObject(item.toString());
        row.remove("Stores");
        row.remove("Pic");
        double balance = 0;
        for (JSONObject st : stores(r)) {
            JSONObject s = stock(item, st.getLong("C"));
            if (s != null && (store == null || store == st.getLong("C"))) {
                balance += s.optDouble("CmtBalance", 0);
            }
        }
        return row.put("Balance", balance);
    }

    static List<JSONObject> itemRows(Request r, Long store) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : r.server.table("items")) {
            rows.add(itemRow(r, i, store));
        }
        return rows;
    }

    /** Department, group, archive, blocked-for-procurement and the q search of the catalog lists. */
    static boolean itemFilter(Request r, JSONObject row) {
        if (r.has("DepC") && !StubServer.sameCode(row.opt("DepC"), r.get("DepC"))) {
            return false;
        }
        if (r.has("Prt_GrpC") && !"null".equals(r.get("Prt_GrpC")) && !StubServer.sameCode(row.opt("GrpC"), r.get("Prt_GrpC"))) {
            return false;
        }
        if (row.optInt("SwArchive") == 1 && !"1".equals(r.get("SwArchive"))) {
            return false;
        }
        if (row.optInt("SwBlockProcurement") == 1 && !"1".equals(r.get("SwBlockProcurement"))) {
            return false;
        }
        return StubServer.matches(r, row, "Nm", "BarKod", "Kod", "AlternateId");
    }

    static boolean contains(JSONObject row, String key, String text) {
        return text == null || text.trim().isEmpty()
                || row.optString(key).toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /** A list envelope of all matching rows (pages that send no paging). */
    static JSONObject all(List<JSONObject> source, StubServer.RowFilter filter) throws Exception {
        JSONArray t = new JSONArray();
        for (JSONObject row : source) {
            if (filter.test(row)) {
                t.put(row);
            }
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false);
    }

    /** As StubServer.list, with a descending order when asked. */
    static JSONObject page(Request r, List<JSONObject> source, String codeKey, String sort, boolean desc,
                           StubServer.RowFilter filter) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : source) {
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> {
            int c = StubServer.compareValues(a.opt(sort), b.opt(sort));
            return c != 0 ? c : StubServer.compareValues(a.opt(codeKey), b.opt(codeKey));
        });
        if (desc) {
            Collections.reverse(rows);
        }
        int from = 0;
        if (r.has("lastC")) {
            for (int i = 0; i < rows.size(); i++) {
                if (StubServer.sameCode(rows.get(i).opt(codeKey), r.get("lastC"))) {
                    from = i + 1;
                    break;
                }
            }
        }
        int to = Math.min(rows.size(), from + StubServer.PAGE_SIZE);
        JSONArray t = new JSONArray();
        for (int i = from; i < to; i++) {
            t.put(rows.get(i));
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", to < rows.size());
    }

    // ------------------------------------------------------------------ costing and sales

    /**
     * One sale-price row per branch (the average store price of its stores, the item's discount,
     * net of VAT, profit % over the cost) and the purchase row of the item's supplier; Params
     * lists that supplier. With IdxC only the rows of that supplier are given.
     */
    static JSONObject costing(Request r) throws Exception {
        JSONObject item = item(r, r.get("PrtC"));
        if (item == null) {
            throw new StubServer.HttpError(500);
        }
        double cost = item.optDouble("Cost", 0), vat = 17;
        String year = new SimpleDateFormat("yyyy", Locale.ROOT).format(new Date());
        String range = "01/01/" + year + " - 31/12/" + year;
        JSONArray t = new JSONArray();
        if (!r.has("IdxC")) {
            for (JSONObject company : r.server.table("companies")) {
                double sum = 0;
                int n = 0;
                for (JSONObject st : r.server.table("stores")) {
                    JSONObject s = st.optString("Company").equals(company.getString("C")) ? stock(item, st.getLong("C")) : null;
                    if (s != null) {
                        sum += s.optDouble("Mhr", item.optDouble("Mhr", 0));
                        n++;
                    }
                }
                double price = n == 0 ? item.optDouble("Mhr", 0) : Math.round(sum / n * 100) / 100.0;
                double discount = item.optDouble("AczDis", 0);
                double net = Math.round(price * (1 - discount / 100) / (1 + vat / 100) * 100) / 100.0;
                t.put(new JSONObject().put("Branch", company.getString("Nm")).put("Type", "Sale").put("RangeDates", range)
                        .put("Price", price).put("Discount", discount).put("NetoPrice", net)
                        .put("Profit", net == 0 ? 0 : Math.round((net - cost) / net * 10000) / 100.0));
            }
        }
        if (!r.has("IdxC") || StubServer.sameCode(item.opt("SuppKod"), r.get("IdxC"))) {
            t.put(new JSONObject().put("Branch", item.optString("Supp")).put("Type", "Purchase").put("RangeDates", range)
                    .put("Price", cost).put("Discount", 0).put("NetoPrice", cost).put("Profit", 0));
        }
        JSONObject supplier = null;
        for (JSONObject sp : r.server.table("suppliers")) {
            if (StubServer.sameCode(sp.opt("C"), item.optString("SuppKod")) || StubServer.sameCode(sp.opt("Kod"), item.optString("SuppKod"))) {
                supplier = sp;
            }
        }
        if (supplier == null) {
            supplier = new JSONObject().put("C", item.optLong("SuppKod")).put("Kod", item.optLong("SuppKod")).put("Nm", item.optString("Supp"));
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false)
                .put("Params", new JSONObject().put("SupplierList", new JSONArray().put(supplier)));
    }

    static boolean in(int[] types, int t) {
        for (int x : types) {
            if (x == t) {
                return true;
            }
        }
        return false;
    }

    /** Amount and quantity of the item sold a month (Yy, Mm), summed over the branch's sales documents. */
    static JSONObject sales(Request r) throws Exception {
        java.util.Map<String, double[]> months = new java.util.TreeMap<>();
        for (JSONObject doc : r.server.table("documents")) {
            int type = doc.optInt("DocType");
            int sign = in(SALES, type) ? 1 : in(RETURNS, type) ? -1 : 0;
            String[] d = doc.optString("Date").split("/");
            if (sign == 0 || d.length != 3 || (r.has("Company") && !r.get("Company").equals(doc.optString("Company", r.get("Company"))))) {
                continue;
            }
            JSONArray lines = doc.optJSONArray("Lines");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                if (StubServer.sameCode(l.opt("C"), r.get("PrtC"))) {
                    double[] m = months.computeIfAbsent(Integer.parseInt(d[2]) + "/" + Integer.parseInt(d[1]), k -> new double[2]);
                    m[0] += sign * l.optDouble("Money", 0);
                    m[1] += sign * l.optDouble("Quantity", 0);
                }
            }
        }
        JSONArray t = new JSONArray();
        for (java.util.Map.Entry<String, double[]> e : months.entrySet()) {
            String[] k = e.getKey().split("/");
            t.put(new JSONObject().put("Yy", Integer.parseInt(k[0])).put("Mm", Integer.parseInt(k[1]))
                    .put("Scm", e.getValue()[0]).put("Cmt", e.getValue()[1]));
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false);
    }
}
