/*
 * Part of the stand-in server (see StubServer): inventory orders (document 416), inventory counts
 * and transfer documents (document 470). Documents are rows of the shared "documents" table (its
 * StoreC/StoreNm is the source store, ToStoreC/ToStoreNm the target); counts are rows of
 * "inventory_counts". Pages that other areas serve too (Erp/OpenOrders.aspx, Erp/DocList.aspx)
 * answer here only for the inventory documents and hand every other request to the handler
 * registered before this one.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndpointsInventory {

    static final int INVENTORY_ORDER = 416;
    static final int TRANSFER = 470;

    static void register(StubServer s) throws Exception {
        StubServer.Handler openOrders = s.handler("Erp/OpenOrders.aspx", "table");
        s.on("Erp/OpenOrders.aspx", "table", r -> {
            if (!String.valueOf(INVENTORY_ORDER).equals(r.get("DocType"))) {
                return pass(openOrders, r);
            }
            String date = fromClientDate(r.get("Date")), supplyDate = fromClientDate(r.get("SupplyDate"));
            r.params.put("Sort", "Doc");
            JSONObject page = r.server.list(r, r.server.table("documents"), "C", "Doc", d ->
                    isDocument(r, d, INVENTORY_ORDER)
                            && contains(d.opt("Doc"), r.get("Doc"))
                            && (date.isEmpty() || date.equals(d.optString("Date")))
                            && (supplyDate.isEmpty() || supplyDate.equals(d.optString("SupplyDate")))
                            && contains(d.opt("StoreNm"), r.get("FromStoreNm"))
                            && contains(d.opt("ToStoreNm"), r.get("StoreNm"))
                            && (!r.has("StatusKod") || StubServer.sameCode(d.opt("StatusKod"), r.get("StatusKod")))
                            && contains(d.opt("Money"), r.get("Money"))
                            && contains(d.opt("ShippDoc"), r.get("ShippDoc")));
            return rows(page, EndpointsInventory::header);
        });
        StubServer.Handler openOrderLines = s.handler("Erp/OpenOrders.aspx", "item");
        s.on("Erp/OpenOrders.aspx", "item", r -> {
            JSONObject d = document(r, r.get("OrderC"), INVENTORY_ORDER);
            return d == null ? pass(openOrderLines, r) : lines(d);
        });

        s.on("Erp/Sfira/CountsList.aspx", "table", r -> {
            // A count row has no code to page on, so every matching count comes in one page.
            JSONArray t = new JSONArray();
            for (JSONObject c : r.server.table("inventory_counts")) {
                if (c.optString("Company").equals(r.get("Company"))
                        && contains(c.opt("CountLines"), r.get("CountLines"))
                        && contains(c.opt("Page"), r.get("Page"))
                        && (!r.has("SfiraDate") || fromClientDate(r.get("SfiraDate")).equals(c.optString("SfiraDate")))
                        && contains(c.opt("SfiraRemark"), r.get("SfiraRemark"))
                        && contains(c.opt("SfiraTime"), r.get("SfiraTime"))
                        && contains(c.opt("StoreNm"), r.get("StoreNm"))) {
                    t.put(c);
                }
            }
            return new JSONObject().put("Table", t).put("HasMoreRows", false);
        });

        StubServer.Handler docList = s.handler("Erp/DocList.aspx", "table");
        s.on("Erp/DocList.aspx", "table", r -> {
            if (!String.valueOf(TRANSFER).equals(r.get("DocType"))) {
                return pass(docList, r);
            }
            String date = fromClientDate(r.get("Date"));
            r.params.put("Sort", "Doc");
            JSONObject page = r.server.list(r, r.server.table("documents"), "C", "Doc", d ->
                    isDocument(r, d, TRANSFER)
                            && contains(d.opt("Doc"), r.get("Doc"))
                            && (date.isEmpty() || date.equals(d.optString("Date")))
                            && contains(d.opt("StoreNm"), r.get("FromStoreNm"))
                            && contains(d.opt("ToStoreNm"), r.get("StoreNm"))
                            && contains(d.opt("Money"), r.get("Money")));
            return rows(page, d -> header(d).put("FromStoreKod", storeKod(r, d.opt("StoreC"))).put("ToStoreKod", storeKod(r, d.opt("ToStoreC"))));
        });
        StubServer.Handler docLines = s.handler("Erp/DocList.aspx", "item");
        s.on("Erp/DocList.aspx", "item", r -> {
            JSONObject d = document(r, r.get("DocC"), TRANSFER);
            return d == null ? pass(docLines, r) : lines(d);
        });

        s.on("Erp/Doc416/Start.aspx", "table", r -> {
            JSONObject from = store(r, r.get("FromStoreC")), to = store(r, r.get("ToStoreC"));
            if (from == null || to == null) {
                throw new StubServer.HttpError(500);
            }
            return new JSONObject().put("Params", new JSONObject()
                    .put("StoreC", from.getString("C")).put("StoreNm", from.getString("Nm"))
                    .put("ToStoreC", to.getString("C")).put("ToStoreNm", to.getString("Nm"))
                    .put("DocType", 0).put("DateDoc", r.get("DateDoc")).put("DateAsp", "")
                    .put("MhrC", "0").put("MhrSwMaam", true).put("AczMaam", "17").put("AczDis", "0"));
        });

        s.on("Erp/Doc416/Prt.aspx", "table", r -> {
            String sort = r.has("Sort") ? r.get("Sort") : "BarKod";
            r.params.put("Sort", sort.equals("BarCode") ? "BarKod" : sort);
            JSONObject store = store(r, r.get("StoreC"));
            java.util.ArrayList<JSONObject> products = new java.util.ArrayList<>();
            for (JSONObject item : r.server.table("items")) {
                // A product line of the source store: its price and stock there, the stock of all stores.
                JSONObject p = new JSONObject(item.toString());
                p.remove("Stores");
                p.put("C", item.optString("C")).put("ItemC", item.optString("C")).put("Balance", 0.0)
                        .put("TotalBalance", item.optDouble("Balance", 0)).put("OrderByCust", 0.0).put("OrderFromSupp", 0.0)
                        .put("OrderTo", 0.0).put("Quantity", 0).put("midaAmrIn_N", item.optString("MidaAmrIn_N"))
                        .put("Capacity", 0).put("SellBan", 0).put("Remarks", "");
                JSONArray stores = item.optJSONArray("Stores");
                for (int i = 0; stores != null && i < stores.length(); i++) {
                    JSONObject st = stores.getJSONObject(i);
                    if (store != null && StubServer.sameCode(st.opt("StoreC"), store.getString("C"))) {
                        p.put("Balance", st.optDouble("CmtBalance", 0)).put("Mhr", st.optDouble("Mhr", item.optDouble("Mhr", 0)));
                    }
                }
                p.put("InnerProductBalance", p.getDouble("Balance"));
                products.add(p);
            }
            return r.server.list(r, products, "C", "BarKod", p ->
                    StubServer.matches(r, p, "Nm", "Kod", "BarKod")
                            && (!r.has("DepC") || StubServer.sameCode(p.opt("DepC"), r.get("DepC"))));
        });

        s.on("Erp/Doc416/Write.aspx", "execute", r -> {
            JSONObject data = new JSONObject(r.get("Data"));
            JSONObject params = data.getJSONObject("Params");
            JSONObject from = store(r, params.optString("StoreC")), to = store(r, params.optString("ToStoreC"));
            if (from == null || to == null) {
                return new JSONObject().put("Result", false).put("Msg", "An inventory order needs a source and a target store");
            }
            return write(r, INVENTORY_ORDER, from, to, data.getJSONArray("Table"), "C",
                    fromClientDate(params.optString("DateAsp")), r.get("DocRemarks"));
        });

        s.on("Mobile/SyncMlayDoc.aspx", "execute", r -> {
            JSONObject from = store(r, r.get("Store")), to = store(r, r.get("StoreNegdi"));
            if (from == null || to == null) {
                return new JSONObject().put("Result", false).put("Msg", "A transfer needs a source and a target store");
            }
            return write(r, TRANSFER, from, to, new JSONObject(r.get("Data")).getJSONArray("Table"), "Prt", "", r.get("DocRemarks"));
        });
    }

    /** A new document of type docType from the sent lines (product code under codeKey, quantity Cmt). */
    static JSONObject write(Request r, int docType, JSONObject from, JSONObject to, JSONArray table, String codeKey,
                            String supplyDate, String remarks) throws Exception {
        JSONArray lines = new JSONArray();
        double money = 0, quantity = 0;
        for (int i = 0; i < table.length(); i++) {
            JSONObject l = table.getJSONObject(i);
            String code = l.has(codeKey) ? l.optString(codeKey) : l.optString("C");
            JSONObject item = StubServer.find(r.server.table("items"), "C", code);
            double cmt = l.optDouble("Cmt", 0), mhr = l.optDouble("Mhr", item == null ? 0 : item.optDouble("Mhr", 0));
            double dis = l.optDouble("AczDis", 0);
            double sum = Math.round(cmt * mhr * (1 - (Double.isNaN(dis) ? 0 : dis) / 100) * 100) / 100.0;
            lines.put(new JSONObject().put("C", code).put("ItemC", code).put("Nm", item == null ? code : item.optString("Nm"))
                    .put("Kod", item == null ? code : item.optString("Kod")).put("BarKod", item == null ? 0 : item.opt("BarKod"))
                    .put("Quantity", cmt).put("Cmt", cmt).put("Mhr", mhr).put("AczDis", Double.isNaN(dis) ? 0 : dis)
                    .put("Money", sum).put("Line", String.valueOf(i + 1)).put("Remark", l.optString("Remark")));
            money += sum;
            quantity += cmt;
        }
        if (lines.length() == 0) {
            return new JSONObject().put("Result", false).put("Msg", "The document has no lines");
        }
        List<JSONObject> docs = r.server.table("documents");
        long c = 0, doc = 0;
        for (JSONObject d : docs) {
            c = Math.max(c, d.optLong("C"));
            if (d.optInt("DocType") == docType) {
                doc = Math.max(doc, d.optLong("Doc"));
            }
        }
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        JSONObject d = new JSONObject().put("C", c + 1).put("Doc", doc + 1).put("DocType", docType).put("Company", r.get("Company"))
                .put("Date", today).put("SupplyDate", supplyDate.isEmpty() ? today : supplyDate)
                .put("StoreC", from.opt("C")).put("StoreNm", from.opt("Nm")).put("ToStoreC", to.opt("C")).put("ToStoreNm", to.opt("Nm"))
                .put("Status", "Open").put("StatusKod", 1).put("SwOpen", 1).put("Money", Math.round(money * 100) / 100.0)
                .put("Quantity", quantity).put("Remarks", remarks == null ? "" : remarks).put("InvoiceNo", 0).put("ShippDoc", 0)
                .put("Lines", lines);
        docs.add(d);
        return new JSONObject().put("Result", true).put("Doc", String.valueOf(doc + 1)).put("Msg", "ok");
    }

    /** The list row of a document header: the row without its lines, its source store as FromStoreNm. */
    static JSONObject header(JSONObject d) throws Exception {
        JSONObject h = new JSONObject(d.toString());
        h.remove("Lines");
        return h.put("FromStoreNm", d.optString("StoreNm"));
    }

    interface RowMap {
        JSONObject map(JSONObject row) throws Exception;
    }

    static JSONObject rows(JSONObject page, RowMap map) throws Exception {
        JSONArray t = page.getJSONArray("Table"), out = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            out.put(map.map(t.getJSONObject(i)));
        }
        return page.put("Table", out);
    }

    static JSONObject lines(JSONObject d) throws Exception {
        return new JSONObject().put("Table", d.optJSONArray("Lines") == null ? new JSONArray() : d.getJSONArray("Lines")).put("HasMoreRows", false);
    }

    static Object pass(StubServer.Handler other, Request r) throws Exception {
        if (other == null) {
            throw new StubServer.HttpError(404);
        }
        return other.handle(r);
    }

    static boolean isDocument(Request r, JSONObject d, int docType) {
        return d.optInt("DocType") == docType && d.optString("Company").equals(r.get("Company"));
    }

    static JSONObject document(Request r, String c, int docType) {
        for (JSONObject d : r.server.table("documents")) {
            if (isDocument(r, d, docType) && StubServer.sameCode(d.opt("C"), c)) {
                return d;
            }
        }
        return null;
    }

    static JSONObject store(Request r, String c) {
        return c == null || c.isEmpty() ? null : StubServer.find(r.server.table("stores"), "C", c);
    }

    static Object storeKod(Request r, Object c) {
        JSONObject st = c == null ? null : StubServer.find(r.server.table("stores"), "C", String.valueOf(c));
        return st == null ? 0 : st.opt("Kod");
    }

    /** True when the filter is empty or the value's text contains it (case-insensitive; whole numbers without ".0"). */
    static boolean contains(Object value, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        String v = value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
        return v.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    /** The app sends dates as MM/dd/yyyy; rows keep dd/MM/yyyy. Empty or null gives "". */
    static String fromClientDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return "";
        }
        String[] p = date.trim().split("/");
        return p.length == 3 ? p[1] + "/" + p[0] + "/" + p[2] : date.trim();
    }
}
