/*
 * Part of the stand-in server (see StubServer): writing sales documents. The document start
 * parameters (Erp/Doc616/Start.aspx), the customer remark, the customer and project pickers of the
 * order header, the order screen's products (Erp/Prt.aspx, Erp/Models_Doc.aspx), the item insight
 * pages (price history, sales history, balance by store) and the write pages Erp/Doc6xx/Write.aspx.
 * Documents are rows of the table documents (header + Lines); products are rows of items (prices
 * and stock per store in Stores), customers of customers, projects of projects.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndpointsDocuments {

    /** VAT percent of the documents. */
    static final int VAT = 17;

    static void register(StubServer s) throws Exception {
        s.on("Erp/Doc616/Start.aspx", "table", EndpointsDocuments::start);
        s.on("Idx/IdxRemarks.aspx", "table", r -> {
            JSONObject c = customer(r, r.get("IdxC"));
            JSONArray t = new JSONArray();
            if (c != null) {
                t.put(new JSONObject().put("Remarks", c.optString("RemIdx")));
            }
            return new JSONObject().put("Table", t);
        });
        s.on("Server/Combo/Idx_Lk.aspx", "table", r -> r.server.list(r, r.server.table("customers"), "C", "Nm",
                c -> c.optInt("Type", 1) != 900 && StubServer.matches(r, c, "Nm", "Kod", "C", "Tel", "Pelefon")));
        s.on("Server/Combo/Projects.aspx", "table", r -> r.server.list(r, r.server.table("projects"), "C", "Nm",
                p -> (!r.has("idxC") || "0".equals(r.get("idxC")) || StubServer.sameCode(p.opt("IdxC"), r.get("idxC")))
                        && StubServer.matches(r, p, "Nm", "Teur", "C")));
        s.on("Erp/Prt.aspx", "table", r -> products(r, false));
        s.on("Erp/Models_Doc.aspx", "table", r -> products(r, true));
        s.on("Erp/Prt.aspx", "item", EndpointsDocuments::lastOrder);
        s.on("Erp/Prt.aspx", "TableStore", EndpointsDocuments::openOrders);
        s.on("Erp/Prt.aspx", "tableStore", EndpointsDocuments::openOrders);
        s.on("Erp/Models_Doc.aspx", "item", EndpointsDocuments::modelItems);
        s.on("Prt/Mhr_Prt_His.aspx", "table", EndpointsDocuments::priceHistory);
        s.on("Sales/SummarizedByIdxPrt.aspx", "table", EndpointsDocuments::salesHistory);
        if (s.handler("Prt/ItemBalanceByStore.aspx", "table") == null) {
            s.on("Prt/ItemBalanceByStore.aspx", "table", EndpointsDocuments::balanceByStore);
        }
        for (String type : new String[]{"612", "616", "650", "651", "670", "671", "652"}) {
            s.on("Erp/Doc" + type + "/Write.aspx", "execute", r -> write(r, Integer.parseInt(type)));
        }
    }

    // ---------------------------------------------------------------- header

    /** The parameters a new document of the request's DocType starts from, for its customer. */
    static Object start(Request r) throws Exception {
        JSONObject c = customer(r, r.get("idxC"));
        JSONObject store = null;
        for (JSONObject st : r.server.table("stores")) {
            if (c != null && StubServer.sameCode(st.opt("C"), c.optString("StoreC", "-"))) {
                store = st;
                break;
            }
            if (store == null && st.optString("Company").equals(r.get("Company"))) {
                store = st;
            }
        }
        String date = r.has("DateDoc") ? r.get("DateDoc") : new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT).format(new Date());
        JSONObject p = new JSONObject()
                .put("StoreC", store == null ? JSONObject.NULL : String.valueOf(store.opt("C")))
                .put("StoreNm", store == null ? JSONObject.NULL : store.optString("Nm"))
                .put("MhrC", c == null ? "0" : c.optString("MhrC", "0"))
                .put("MhrSwMaam", false).put("MhrComp", r.get("Company"))
                .put("DocType", 0).put("DateDoc", date).put("DateAsp", date)
                .put("AczMaam", String.valueOf(VAT)).put("AczDis", c == null ? "0" : c.optString("AczDis", "0"))
                .put("SwShowRechesh", 1).put("BlockChangePrice", false).put("MaxDocLines", 100);
        // SwLinkedItems is left out: the order dialog and the products tab read a "0" in opposite
        // ways, and both start with all items (request SwLinkedItems 0) when it is absent.
        if (c != null && c.has("Obligo")) {
            // The credit left: the customer's credit limit less its open debt and open orders.
            double left = c.optDouble("Obligo") - openMoney(r, c.optString("C"));
            p.put("Obligo", left).put("ObligoSwBlockCustomer", c.optInt("ObligoSwBlockCustomer", 0) != 0);
            if (left <= 0) {
                p.put("ObligoMessageToDisplay", "The credit of " + c.optString("Nm") + " is used up (" + String.format(Locale.ROOT, "%.2f", left) + ")");
            }
        }
        return new JSONObject().put("Params", p);
    }

    /** The money of the customer's open orders and its open documents. */
    static double openMoney(Request r, String customerC) {
        double sum = 0;
        for (JSONObject d : r.server.table("documents")) {
            if (StubServer.sameCode(d.opt("CustomerC"), customerC) && d.optInt("SwOpen") == 1 && d.optInt("DocType") == 616) {
                sum += d.optDouble("Money", 0);
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- products

    /** One page of the products of a document: items (or models) with the store's price and stock. */
    static Object products(Request r, boolean models) throws Exception {
        String storeC = r.get("StoreC");
        String customerC = r.get("idxC");
        List<JSONObject> rows = new ArrayList<>();
        if (models) {
            for (JSONObject m : r.server.table("models")) {
                JSONObject row = null;
                for (JSONObject it : r.server.table("items")) {
                    if (StubServer.sameCode(it.opt("ModelC"), m.optString("C")) && it.optInt("SwArchive") == 0) {
                        if (row == null) {
                            row = product(r, it, storeC, customerC).put("C", m.optString("C")).put("Nm", m.optString("Nm"))
                                    .put("Kod", m.optString("Kod")).put("Balance", 0.0).put("TotalBalance", 0.0);
                        }
                        row.put("Balance", row.getDouble("Balance") + storeBalance(it, storeC));
                        row.put("TotalBalance", row.getDouble("TotalBalance") + it.optDouble("Balance", 0));
                    }
                }
                if (row != null && keep(r, row, null)) {
                    rows.add(row);
                }
            }
        } else {
            List<String> linked = "1".equals(r.get("SwLinkedItems")) ? boughtBy(r, customerC) : null;
            JSONObject supplier = r.has("SupplierC") ? StubServer.find(r.server.table("suppliers"), "C", r.get("SupplierC")) : null;
            for (JSONObject it : r.server.table("items")) {
                if (it.optInt("SwArchive") != 0 || (linked != null && !linked.contains(it.optString("C")))) {
                    continue;
                }
                JSONObject row = product(r, it, storeC, customerC);
                if (keep(r, row, supplier)) {
                    rows.add(row);
                }
            }
        }
        String sort = r.has("Sort") ? r.get("Sort").trim() : "BarKod";
        String key = "BarCode".equalsIgnoreCase(sort) ? "BarKod" : sort;
        boolean desc = "1".equals(r.get("IsSortDesc"));
        Comparator<JSONObject> cmp = (a, b) -> StubServer.compareValues(a.opt(key), b.opt(key));
        cmp = cmp.thenComparing((a, b) -> StubServer.compareValues(a.opt("C"), b.opt("C")));
        rows.sort(desc ? cmp.reversed() : cmp);
        int from = 0;
        if (r.has("lastC")) {
            for (int i = 0; i < rows.size(); i++) {
                if (StubServer.sameCode(rows.get(i).opt("C"), r.get("lastC"))) {
                    from = i + 1;
                    break;
                }
            }
        }
        int size = r.has("TableRows") ? Integer.parseInt(r.get("TableRows")) : StubServer.PAGE_SIZE;
        int to = Math.min(rows.size(), from + size);
        JSONArray t = new JSONArray();
        for (int i = from; i < to; i++) {
            t.put(rows.get(i));
        }
        JSONObject page = new JSONObject().put("Table", t).put("HasMoreRows", to < rows.size());
        if (!models) {
            JSONObject company = StubServer.find(r.server.table("params"), "Company", r.get("Company"));
            company = company == null ? new JSONObject() : company;
            page.put("Params", new JSONObject().put("SwHasum_AllItems", company.optInt("SwHasum_AllItems", 0))
                    .put("MaxDocLinesStore", company.optInt("MaxDocLinesStore", 100)));
        }
        return page;
    }

    /** The department, group, sub-group, supplier (the row of SupplierC) and search limits of a products request. */
    static boolean keep(Request r, JSONObject row, JSONObject supplier) {
        return (!r.has("DepC") || StubServer.sameCode(row.opt("DepC"), r.get("DepC")))
                && (!r.has("Prt_GrpC") || "null".equals(r.get("Prt_GrpC")) || StubServer.sameCode(row.opt("GrpC"), r.get("Prt_GrpC")))
                && (!r.has("Prt_GrpTtC") || "null".equals(r.get("Prt_GrpTtC")) || StubServer.sameCode(row.opt("GrpTtC"), r.get("Prt_GrpTtC")))
                && (!r.has("SupplierC") || r.get("SupplierC").isEmpty() || (supplier != null && StubServer.sameCode(row.opt("SuppKod"), supplier.optString("Kod"))))
                && StubServer.matches(r, row, "Nm", "BarKod", "Kod", "C", "AlternateId");
    }

    /** An item as a product line of the order screen: the store's price, the customer's discount, stock. */
    static JSONObject product(Request r, JSONObject it, String storeC, String customerC) throws Exception {
        JSONObject p = new JSONObject(it.toString());
        p.remove("Stores");
        p.put("C", it.optString("C")).put("ItemC", it.optString("C")).put("Mhr", price(it, storeC))
                .put("AczDis", it.optDouble("AczDis", 0))
                .put("Balance", storeBalance(it, storeC)).put("TotalBalance", it.optDouble("Balance", 0))
                .put("InnerProductBalance", storeBalance(it, storeC)).put("OrderByCust", ordered(r, it.optString("C"), customerC))
                .put("OrderFromSupp", it.optDouble("OrderFromSupp", 0)).put("OrderTo", 0).put("Quantity", 0)
                .put("midaAmrIn_N", it.optString("MidaAmrIn_N")).put("Capacity", it.optInt("Capacity", 0)).put("SellBan", it.optInt("SellBan", 0));
        if (!p.has("Remarks")) {
            p.put("Remarks", "");
        }
        return p;
    }

    static double price(JSONObject it, String storeC) {
        JSONArray stores = it.optJSONArray("Stores");
        for (int i = 0; stores != null && i < stores.length(); i++) {
            if (StubServer.sameCode(stores.optJSONObject(i).opt("StoreC"), storeC)) {
                return stores.optJSONObject(i).optDouble("Mhr", it.optDouble("Mhr", 0));
            }
        }
        return it.optDouble("Mhr", 0);
    }

    static double storeBalance(JSONObject it, String storeC) {
        JSONArray stores = it.optJSONArray("Stores");
        for (int i = 0; stores != null && i < stores.length(); i++) {
            if (StubServer.sameCode(stores.optJSONObject(i).opt("StoreC"), storeC)) {
                return stores.optJSONObject(i).optDouble("CmtBalance", 0);
            }
        }
        return 0;
    }

    /** The quantity of the item on the customer's open orders. */
    static double ordered(Request r, String itemC, String customerC) {
        double sum = 0;
        for (JSONObject[] dl : lines(r, customerC, itemC)) {
            if (dl[0].optInt("DocType") == 616 && dl[0].optInt("SwOpen") == 1) {
                sum += dl[1].optDouble("Quantity", 0);
            }
        }
        return sum;
    }

    /** Codes of the items the customer has on any document. */
    static List<String> boughtBy(Request r, String customerC) {
        List<String> codes = new ArrayList<>();
        for (JSONObject[] dl : lines(r, customerC, null)) {
            codes.add(dl[1].optString("C"));
        }
        return codes;
    }

    /** Pairs {document, line} of the customer's documents (of any customer when null/"0"), for one item or all. */
    static List<JSONObject[]> lines(Request r, String customerC, String itemC) {
        List<JSONObject[]> out = new ArrayList<>();
        boolean anyCustomer = customerC == null || customerC.isEmpty() || "0".equals(customerC);
        for (JSONObject d : r.server.table("documents")) {
            if (!d.has("CustomerC") || (!anyCustomer && !StubServer.sameCode(d.opt("CustomerC"), customerC))) {
                continue;
            }
            JSONArray ls = d.optJSONArray("Lines");
            for (int i = 0; ls != null && i < ls.length(); i++) {
                JSONObject l = ls.optJSONObject(i);
                if (itemC == null || StubServer.sameCode(l.opt("C"), itemC)) {
                    out.add(new JSONObject[]{d, l});
                }
            }
        }
        return out;
    }

    /** The customer's last order of the item (Erp/Prt.aspx item): empty when it never ordered it. */
    static Object lastOrder(Request r) throws Exception {
        JSONObject[] last = null;
        for (JSONObject[] dl : lines(r, r.get("idxC"), r.get("PrtC"))) {
            if (dl[0].optInt("DocType") == 616 && !"0".equals(r.get("idxC"))
                    && (last == null || day(dl[0].optString("Date")) >= day(last[0].optString("Date")))) {
                last = dl;
            }
        }
        JSONArray t = new JSONArray();
        JSONObject it = StubServer.find(r.server.table("items"), "C", r.get("PrtC"));
        if (last != null) {
            JSONObject row = new JSONObject().put("LastOrder", last[0].optLong("Doc")).put("LastOrderCmt", last[1].optDouble("Quantity", 0))
                    .put("LastOrderDate", last[0].optString("Date"));
            if (it != null) {
                for (String k : new String[]{"Mida", "MidaAmr", "MidaAmrIn", "CmtAmr", "CmtAmr_N", "MidaAmrIn_N", "Amara2_N"}) {
                    row.put(k, it.optString(k));
                }
                row.put("Remarks", it.optString("Remarks")).put("Balance", storeBalance(it, r.get("StoreC")))
                        .put("OrderFromSupp", 0).put("OrderByCust", ordered(r, r.get("PrtC"), r.get("idxC")));
            }
            t.put(row);
        }
        return new JSONObject().put("Table", t);
    }

    /** The customer's open orders that hold the item (Erp/Prt.aspx TableStore). */
    static Object openOrders(Request r) throws Exception {
        JSONArray t = new JSONArray();
        if (!"0".equals(r.get("idxC"))) {
            for (JSONObject[] dl : lines(r, r.get("idxC"), r.get("PrtC"))) {
                if (dl[0].optInt("DocType") == 616 && dl[0].optInt("SwOpen") == 1) {
                    t.put(new JSONObject().put("Doc", dl[0].optLong("Doc")).put("Store", dl[0].optString("StoreNm"))
                            .put("DateDoc", dl[0].optString("Date")).put("Cmt", dl[1].optDouble("Quantity", 0)));
                }
            }
        }
        return new JSONObject().put("Table", t);
    }

    /** The items (size and colour) of one model with the store's price (Erp/Models_Doc.aspx item). */
    static Object modelItems(Request r) throws Exception {
        JSONArray t = new JSONArray();
        for (JSONObject it : r.server.table("items")) {
            if (StubServer.sameCode(it.opt("ModelC"), r.get("ModelC")) && it.optInt("SwArchive") == 0) {
                t.put(new JSONObject().put("PrtC", it.optLong("C")).put("SizeC", it.optLong("SizeC", it.optLong("C")))
                        .put("SizeKod", it.optString("SizeKod", it.optString("Nm"))).put("ColorC", it.optLong("ColorC", 0))
                        .put("ColorNm", it.optString("ColorNm", "-")).put("Mhr", price(it, r.get("StoreC")))
                        .put("AczDis", it.optDouble("AczDis", 0)));
            }
        }
        return new JSONObject().put("Table", t);
    }

    // ---------------------------------------------------------------- item insight

    /** The prices the item was sold at to customers of the request's price list (MhrC), newest first. */
    static Object priceHistory(Request r) throws Exception {
        List<JSONObject[]> ls = lines(r, null, r.get("PrtC"));
        ls.sort((a, b) -> Long.compare(day(b[0].optString("Date")), day(a[0].optString("Date"))));
        JSONArray t = new JSONArray();
        for (JSONObject[] dl : ls) {
            JSONObject c = customer(r, dl[0].optString("CustomerC"));
            if (dl[0].optInt("DocType") != 612 && c != null && StubServer.sameCode(c.opt("MhrC"), r.get("MhrC"))) {
                t.put(new JSONObject().put("Date", dl[0].optString("Date")).put("Price", String.valueOf(dl[1].optDouble("Mhr", 0)))
                        .put("Discount", String.valueOf(dl[1].optDouble("AczDis", 0))));
            }
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false);
    }

    /** The item's sales lines (to the request's customer, if any) of the last MonthsOfViewNumber months. */
    static Object salesHistory(Request r) throws Exception {
        int months = r.has("MonthsOfViewNumber") ? Integer.parseInt(r.get("MonthsOfViewNumber")) : 12;
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -months);
        List<JSONObject[]> ls = lines(r, r.has("idxC") ? r.get("idxC") : r.get("IdxC"), r.get("PrtC"));
        ls.sort((a, b) -> Long.compare(day(b[0].optString("Date")), day(a[0].optString("Date"))));
        JSONArray t = new JSONArray();
        for (JSONObject[] dl : ls) {
            int type = dl[0].optInt("DocType");
            if (type == 612 || day(dl[0].optString("Date")) < from.getTimeInMillis()) {
                continue;
            }
            double sign = type == 651 || type == 671 || type == 654 ? -1 : 1;
            t.put(new JSONObject().put("ByDate", dl[0].optString("Date")).put("Type", typeName(type))
                    .put("Document", dl[0].optString("Doc")).put("Line", dl[1].optString("Line", "1"))
                    .put("Quantity", sign * dl[1].optDouble("Quantity", 0)).put("Price", String.valueOf(dl[1].optDouble("Mhr", 0)))
                    .put("Discount", String.valueOf(dl[1].optDouble("AczDis", 0))).put("Money", sign * dl[1].optDouble("Money", 0)));
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false);
    }

    /** The item's stock in each store (Prt/ItemBalanceByStore.aspx), sorted by store code. */
    static Object balanceByStore(Request r) throws Exception {
        JSONObject it = StubServer.find(r.server.table("items"), "C", r.get("PrtC"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject st : r.server.table("stores")) {
            if (it != null) {
                rows.add(new JSONObject().put("C", st.optLong("C")).put("Kod", st.optString("Kod")).put("Nm", st.optString("Nm"))
                        .put("Cmt", storeBalance(it, st.optString("C"))));
            }
        }
        JSONObject page = r.server.list(r, rows, "C", "Kod", null);
        double total = 0;
        JSONArray t = page.getJSONArray("Table");
        for (int i = 0; i < t.length(); i++) {
            total += t.getJSONObject(i).getDouble("Cmt");
        }
        return page.put("TotalBalance", total);
    }

    // ---------------------------------------------------------------- write

    /** Writes a document of the given type from the request's Data (and DataLines for 652). */
    static Object write(Request r, int type) throws Exception {
        JSONObject data = new JSONObject(r.get("Data"));
        JSONObject params = data.optJSONObject("Params");
        JSONArray table = type == 652 ? new JSONObject(r.get("DataLines")).getJSONArray("Table") : data.getJSONArray("Table");
        if (params == null) {
            return fail("No document parameters");
        }
        JSONObject c = customer(r, params.optString("IdxC", null));
        if (c == null) {
            return fail("No customer");
        }
        JSONObject store = StubServer.find(r.server.table("stores"), "C", params.optString("StoreC"));
        if (store == null) {
            return fail("No store " + params.optString("StoreC"));
        }
        if (table.length() == 0) {
            return fail("The document has no lines");
        }
        if (type == 616 && c.has("Obligo") && c.optInt("ObligoSwBlockCustomer", 0) != 0
                && c.optDouble("Obligo") - openMoney(r, c.optString("C")) <= 0) {
            return fail("The customer " + c.optString("Nm") + " is blocked: no credit left");
        }
        JSONArray lines = new JSONArray();
        double money = 0, quantity = 0;
        for (int i = 0; i < table.length(); i++) {
            JSONObject in = table.getJSONObject(i);
            JSONObject it = StubServer.find(r.server.table("items"), "C", in.optString("C"));
            if (it == null) {
                return fail("No item " + in.optString("C"));
            }
            double q = in.optDouble("Cmt", 0), mhr = in.optDouble("Mhr", 0), dis = in.optDouble("AczDis", 0);
            if (Double.isNaN(dis)) {
                dis = 0;
            }
            double m = Math.round(q * mhr * (1 - dis / 100) * 100) / 100.0;
            lines.put(new JSONObject().put("C", it.optString("C")).put("ItemC", it.optString("C")).put("Nm", it.optString("Nm"))
                    .put("Kod", it.optString("Kod")).put("BarKod", it.opt("BarKod")).put("Quantity", q).put("Cmt", q)
                    .put("Mhr", mhr).put("AczDis", dis).put("Money", m).put("Remark", in.optString("Remark"))
                    .put("SwBonus", in.optInt("SwBonus")).put("Line", String.valueOf(i + 1)));
            money += m;
            quantity += q;
            int sign = type == 650 || type == 670 || type == 652 ? -1 : type == 651 || type == 671 ? 1 : 0;
            JSONArray stores = it.optJSONArray("Stores");
            for (int k = 0; sign != 0 && stores != null && k < stores.length(); k++) {
                JSONObject st = stores.getJSONObject(k);
                if (StubServer.sameCode(st.opt("StoreC"), store.optString("C"))) {
                    st.put("CmtBalance", st.optDouble("CmtBalance", 0) + sign * q);
                    it.put("Balance", it.optDouble("Balance", 0) + sign * q);
                }
            }
        }
        List<JSONObject> docs = r.server.table("documents");
        long c2 = 5001, doc = 0;
        for (JSONObject d : docs) {
            c2 = Math.max(c2, d.optLong("C") + 1);
            if (d.optInt("DocType") == type) {
                doc = Math.max(doc, d.optLong("Doc"));
            }
        }
        doc = doc == 0 ? type * 10L + 1 : doc + 1;
        boolean open = type == 616 || type == 612;
        double scm = params.has("Scm") && !params.isNull("Scm") ? params.optDouble("Scm", money) : money;
        JSONObject row = new JSONObject().put("C", c2).put("Doc", doc).put("DocType", type).put("Company", r.get("Company"))
                .put("Date", clientDate(params.optString("DateDoc"))).put("SupplyDate", clientDate(params.optString("DateAsp", params.optString("DateDoc"))))
                .put("CustomerC", c.optLong("C")).put("CustomerKod", c.optString("Kod")).put("CustomerNm", c.optString("Nm"))
                .put("StoreC", store.optLong("C")).put("StoreNm", store.optString("Nm")).put("ToStoreC", store.optLong("C"))
                .put("ToStoreNm", store.optString("Nm")).put("ToStoreKod", store.optLong("Kod"))
                .put("Status", open ? "Open" : "Closed").put("StatusKod", open ? 1 : 3).put("SwOpen", open ? 1 : 0)
                .put("Money", Math.round((Double.isNaN(scm) ? money : scm) * 100) / 100.0).put("Quantity", quantity)
                .put("Remarks", str(params, "Remarks")).put("Details", str(params, "Details")).put("Reference", str(params, "Reference"))
                .put("AczDis", params.optDouble("AczDis", 0)).put("AczMaam", str(params, "AczMaam"))
                .put("IdxProj", r.has("IdxProj") ? r.get("IdxProj") : "").put("InvoiceNo", 0)
                .put("UserC", r.get("UserC")).put("Lines", lines);
        if (params.has("DocTime")) {
            row.put("Time", params.optString("DocTime"));
        }
        if (!str(params, "ImgSign").isEmpty()) {
            row.put("ImgSign", str(params, "ImgSign"));
        }
        if (type == 652) {
            // The cash part comes only as a total (ScmMezuman, a JSON text such as "\"80.00\"").
            row.put("Payments", data.optJSONArray("Table") == null ? new JSONArray() : data.getJSONArray("Table"))
                    .put("Cash", Double.parseDouble("0" + str(params, "ScmMezuman").replace("\"", "").replace("null", "")));
        }
        docs.add(row);
        return new JSONObject().put("Result", true).put("Doc", String.valueOf(doc)).put("Msg", "ok");
    }

    /** A text value of the app's JSON; "" for a missing or null one. */
    static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("Result", false).put("Msg", message);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject customer(Request r, String code) {
        if (code == null || code.isEmpty() || "0".equals(code)) {
            return null;
        }
        return StubServer.find(r.server.table("customers"), "C", code);
    }

    static String typeName(int type) {
        switch (type) {
            case 616: return "Order";
            case 650: return "Invoice";
            case 651: return "Return invoice";
            case 652: return "Tax invoice";
            case 670: return "Delivery note";
            case 671: return "Refund certificate";
            default: return String.valueOf(type);
        }
    }

    /** A date the app sent (MM/dd/yyyy) as the server keeps it (dd/MM/yyyy); today when empty. */
    static String clientDate(String d) {
        String[] p = d == null ? new String[0] : d.split("/");
        if (p.length != 3) {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        }
        return String.format(Locale.ROOT, "%02d/%02d/%s", Integer.parseInt(p[1].trim()), Integer.parseInt(p[0].trim()), p[2].trim());
    }

    static long day(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(ddMMyyyy).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
