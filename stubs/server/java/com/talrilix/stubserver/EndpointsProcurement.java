/*
 * Part of the stand-in server (see StubServer): suppliers (table suppliers), their account
 * movements (supplier_ledger) and monthly graph, the purchase recommendation by sales
 * (Procurement/Recommendation_by_Selling.aspx, reached through Retrofit: encrypted query values,
 * encrypted reply), the procurement drafts saved on the server (procurement_drafts) and the
 * purchase order to a supplier (document 216 in the shared documents table) with its e-mail.
 * A recommendation row is an item of the supplier or department with its balance in the chosen
 * store, its sales of the last 30 days in that store (item_sales), what open purchase orders
 * still bring (OnAzmama) and the quantity to order to cover the asked days (Supak).
 * Pages other areas serve too hand what is not a supplier's to the handler registered before.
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

public class EndpointsProcurement {

    static final String RECOMMENDATION = "Procurement/Recommendation_by_Selling.aspx";
    static final int PURCHASE_ORDER = 216;

    static void register(StubServer s) throws Exception {
        s.on("Spk/Spk.aspx", "table", r -> {
            if (r.has("IsTop")) {
                // The procurement pickers take every supplier in one answer, by code.
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject sp : r.server.table("suppliers")) {
                    if (StubServer.matches(r, sp, "Nm", "Kod")) {
                        all.add(sp);
                    }
                }
                all.sort((a, b) -> StubServer.compareValues(a.opt("Kod"), b.opt("Kod")));
                return new JSONObject().put("Table", new JSONArray(all)).put("HasMoreRows", false);
            }
            return r.server.list(r, r.server.table("suppliers"), "C", "Nm", sp -> StubServer.matches(r, sp, "Nm", "Kod", "City", "Tel"));
        });
        for (String cmd : new String[]{"item", "next_item", "prev_item"}) {
            s.on("Spk/Spk.aspx", cmd, r -> {
                List<JSONObject> byName = new ArrayList<>(r.server.table("suppliers"));
                byName.sort((a, b) -> StubServer.compareValues(a.opt("Nm"), b.opt("Nm")) != 0
                        ? StubServer.compareValues(a.opt("Nm"), b.opt("Nm")) : StubServer.compareValues(a.opt("C"), b.opt("C")));
                int at = -1;
                for (int i = 0; i < byName.size(); i++) {
                    if (StubServer.sameCode(byName.get(i).opt("C"), r.get("C"))) {
                        at = i;
                    }
                }
                // Next and previous in name order; at either end the card stays on the same supplier.
                int step = cmd.equals("next_item") ? 1 : cmd.equals("prev_item") ? -1 : 0;
                JSONArray t = new JSONArray();
                if (at >= 0) {
                    t.put(byName.get(Math.max(0, Math.min(byName.size() - 1, at + step))));
                }
                return new JSONObject().put("Table", t).put("HasMoreRows", false);
            });
        }

        StubServer.Handler monthly = s.handler("Idx/MonthlyAccountMovements.aspx", "table");
        s.on("Idx/MonthlyAccountMovements.aspx", "table", r -> {
            if (supplier(r, r.get("idxC")) == null) {
                return EndpointsInventory.pass(monthly, r);
            }
            // Scm2_m: the supplier's movements of month m this year, Scm1_m: of last year.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            double[][] sums = new double[2][13];
            for (JSONObject m : r.server.table("supplier_ledger")) {
                String[] date = m.optString("DateDoc").split("/");
                if (StubServer.sameCode(m.opt("SpkC"), r.get("idxC")) && date.length == 3) {
                    int y = Integer.parseInt(date[2]);
                    if (y == year || y == year - 1) {
                        sums[y == year ? 1 : 0][Integer.parseInt(date[1])] += m.optDouble("Money", 0);
                    }
                }
            }
            JSONObject row = new JSONObject();
            for (int month = 1; month <= 12; month++) {
                row.put("Scm1_" + month, Math.round(sums[0][month])).put("Scm2_" + month, Math.round(sums[1][month]));
            }
            return new JSONObject().put("Table", new JSONArray().put(row));
        });

        s.on("Spk/OpenInv.aspx", "table", r -> {
            List<JSONObject> rows = new ArrayList<>();
            double total = 0;
            for (JSONObject m : r.server.table("supplier_ledger")) {
                if (StubServer.sameCode(m.opt("SpkC"), r.get("idxC")) && m.optString("Company").equals(r.get("Company"))
                        && EndpointsInventory.contains(m.opt("Doc"), r.get("Doc"))) {
                    rows.add(m);
                    total += m.optDouble("Balance", 0);
                }
            }
            JSONObject page = r.server.list(r, rows, "C", "DateDoc", null);
            if (page.getJSONArray("Table").length() > 0) {
                double money = 0;
                for (JSONObject m : rows) {
                    money += m.optDouble("Money", 0);
                }
                page.put("Params", new JSONObject().put("Total", Math.round(total * 100) / 100.0).put("TotalScm", Math.round(money * 100) / 100.0));
            }
            return page;
        });
        s.on("Spk/OpenInv.aspx", "item", r -> {
            JSONArray t = new JSONArray();
            JSONObject m = StubServer.find(r.server.table("supplier_ledger"), "C", r.get("Counter"));
            if (m != null) {
                t.put(m);
            }
            return new JSONObject().put("Table", t);
        });

        s.on(RECOMMENDATION, "table", EndpointsProcurement::recommendation);
        s.on(RECOMMENDATION, "CheckCmtHzm", r -> new JSONObject().put("Params", new JSONObject()
                .put("SwCmtHzm", draft(r, r.get("wSpk"), r.get("Prt_Store")) != null)));
        s.on(RECOMMENDATION, "SaveCmtHzm", r -> {
            JSONArray lines = new JSONObject(r.get("Data")).getJSONArray("Table");
            if (lines.length() == 0) {
                return new JSONObject().put("Params", new JSONObject().put("res", 0)).put("Msg", "Nothing to save");
            }
            JSONObject d = draft(r, r.get("wSpk"), r.get("Prt_Store"));
            if (d == null) {
                d = new JSONObject().put("Company", r.get("Company")).put("SpkC", r.has("wSpk") ? r.get("wSpk") : "")
                        .put("StoreC", r.get("Prt_Store"));
                r.server.table("procurement_drafts").add(d);
            }
            d.put("Lines", lines).put("Saved", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date()));
            return new JSONObject().put("Params", new JSONObject().put("res", 1)).put("Msg", "ok");
        });

        s.on("Erp/Doc216/Write.aspx", "execute", EndpointsProcurement::purchaseOrder);

        StubServer.Handler mail = s.handler("Erp/DocMail/DocMail.aspx", "execute");
        s.on("Erp/DocMail/DocMail.aspx", "execute", r -> {
            if (!String.valueOf(PURCHASE_ORDER).equals(r.get("DocType"))) {
                return EndpointsInventory.pass(mail, r);
            }
            // The purchase orders of that number (one per supplier): mailed to the supplier of code IdxKod.
            JSONObject sp = StubServer.find(r.server.table("suppliers"), "Kod", r.get("IdxKod"));
            boolean sent = false;
            for (JSONObject d : r.server.table("documents")) {
                if (sp != null && d.optInt("DocType") == PURCHASE_ORDER && StubServer.sameCode(d.opt("Doc"), r.get("MlayDoc").replace(",", ""))
                        && StubServer.sameCode(d.opt("CustomerC"), sp.optString("C"))) {
                    String to = d.optString("MailTo").isEmpty() ? sp.optString("Email") : d.optString("MailTo");
                    if (!to.isEmpty()) {
                        d.put("MailedTo", (d.optJSONArray("MailedTo") == null ? new JSONArray() : d.getJSONArray("MailedTo")).put(to));
                        sent = true;
                    }
                }
            }
            return new JSONObject().put("Result", String.valueOf(sent));
        });
    }

    /** The recommendation rows, one per item of the supplier (wSpk) or department (wDep). */
    static Object recommendation(Request r) throws Exception {
        JSONObject sp = supplier(r, r.get("wSpk"));
        boolean chosen = sp != null || r.has("wDep");
        String store = r.get("Prt_Store");
        int days = number(r.get("Week2No2"), 14);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, days);
        Date asked = date(r.get("ItratDaysSpkDate2"));
        if (asked != null && asked.after(from.getTime())) {
            to.setTime(asked);
            days = (int) Math.max(1, (to.getTimeInMillis() - from.getTimeInMillis() + 86399999L) / 86400000L);
        }
        JSONObject saved = draft(r, r.get("wSpk"), store);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : r.server.table("items")) {
            JSONObject itemSupplier = StubServer.find(r.server.table("suppliers"), "Kod", item.optString("SuppKod"));
            if (!chosen || (sp != null && !StubServer.sameCode(item.opt("SuppKod"), sp.optString("Kod")))
                    || (r.has("wDep") && !StubServer.sameCode(item.opt("DepC"), r.get("wDep")))
                    || item.optInt("SwBlockProcurement") == 1
                    || (r.has("SKod") && !EndpointsInventory.contains(item.opt("Kod"), r.get("SKod")) && !EndpointsInventory.contains(item.opt("BarKod"), r.get("SKod")))
                    || (r.has("SNm") && !EndpointsInventory.contains(item.opt("Nm"), r.get("SNm")))
                    || (r.has("SBarKod") && !EndpointsInventory.contains(item.opt("BarKod"), r.get("SBarKod")))) {
                continue;
            }
            double balance = 0;
            JSONArray stores = item.optJSONArray("Stores");
            for (int i = 0; stores != null && i < stores.length(); i++) {
                if (StubServer.sameCode(stores.getJSONObject(i).opt("StoreC"), store)) {
                    balance = stores.getJSONObject(i).optDouble("CmtBalance", 0);
                }
            }
            JSONObject sales = StubServer.find(r.server.table("item_sales"), "C", item.optString("C"));
            double month = sales == null || sales.optJSONObject("Stores") == null ? 0 : sales.getJSONObject("Stores").optDouble(store, 0);
            double daily = month / 30, onOrder = onOrder(r, item.optString("C"), store);
            double need = Math.max(0, Math.ceil(daily * days) - balance - onOrder);
            double savedQty = savedQuantity(saved, item.optString("C"));
            JSONObject row = new JSONObject();
            for (String k : new String[]{"SwEndMivza", "Onot", "SwNew", "SwMhrUp", "SwShakil", "CmtAmr", "MivzaType", "ItratMivza",
                    "SellYomiMivzaKodem", "MekdemGidolMechira", "AczGibuyMivzaMhr", "MhrKnia_Next", "AczMadafMin", "Q1234",
                    "SwAmlazaByDayOfTheWeek", "Sw216CalcAmlaza", "MivzaSell", "Z", "ZefiMchrMivza", "ZefiMchrMivzaMechashzv",
                    "KizuzBama", "AczMekademMivzaBuy", "DifDate", "MlayMadaf", "SellMivza"}) {
                row.put(k, 0);
            }
            String supplierC = itemSupplier == null ? "" : itemSupplier.optString("C");
            row.put("C", item.getInt("C")).put("Kod", item.optDouble("Kod")).put("Nm", item.optString("Nm"))
                    .put("SLine", "").put("MidaNm", item.optString("Mida")).put("SColumn", "").put("SHeight", "")
                    .put("Spk", supplierC).put("SpkNm", itemSupplier == null ? "" : itemSupplier.optString("Nm"))
                    .put("FromDateMivzaKodem", "").put("ToDateMivzaKodem", "").put("KodRikuz", JSONObject.NULL).put("NmRikuz", "")
                    .put("PicSrc", item.optString("PicSrc")).put("CmtAmr", item.optDouble("CmtAmr", 1))
                    .put("ItraV", balance).put("WeekSell", Math.round(month * 7 / 30)).put("MonthSell", month)
                    .put("OnAzmama", onOrder).put("Mumlaz", need).put("Supak", savedQty > 0 ? savedQty : need)
                    .put("CmtViewTmp", savedQty).put("DaysForCalcAmlazaRcs", days).put("Sell", month)
                    .put("SellYomi", Math.round(daily * 100) / 100.0).put("ZefiMchr", Math.round(daily * days * 100) / 100.0)
                    .put("MhrKnia_Now", item.optDouble("Cost", 0)).put("BarKod", item.opt("BarKod")).put("DepKod", item.opt("DepKod"));
            rows.add(row);
        }
        sort(rows, r.get("NewSort"), "true".equals(r.get("IsSortDesc")));
        String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
        JSONObject params = new JSONObject().put("CntPrt", rows.size()).put("CntEndMivza", 0).put("CntMivza", 0)
                .put("ItratDaysSpk1", String.valueOf(days)).put("ItratDaysSpkDay1", dayNames[from.get(Calendar.DAY_OF_WEEK) - 1])
                .put("ItratDaysSpkDate1", dateFormat.format(from.getTime()))
                .put("ItratDaysSpkDay2", dayNames[to.get(Calendar.DAY_OF_WEEK) - 1])
                .put("ItratDaysSpkDate2", dateFormat.format(to.getTime()))
                .put("ItratDaysSpkDate2_Save", saved == null ? "" : saved.optString("Saved"))
                .put("ItratDaysSpk2", String.valueOf(days)).put("SwRikuz", "");
        return new JSONObject().put("HasMoreRows", false).put("TotalRows", rows.size()).put("Params", params).put("Table", new JSONArray(rows));
    }

    /** NewSort as the sort menu sends it: 0/1 item code, 2 name, 3 barcode, 5 supplier, 9 department, 12 weekly sales, 13 quantity to order. */
    static void sort(List<JSONObject> rows, String sort, boolean desc) {
        String key;
        switch (sort == null ? "0" : sort) {
            case "2": key = "Nm"; break;
            case "3": key = "BarKod"; break;
            case "5": key = "SpkNm"; break;
            case "9": key = "DepKod"; break;
            case "12": key = "WeekSell"; break;
            case "13": key = "Supak"; break;
            default: key = "Kod";
        }
        rows.sort((a, b) -> (desc ? -1 : 1) * StubServer.compareValues(a.opt(key), b.opt(key)));
    }

    /** Quantity of the item that open purchase orders (216) of the store still bring. */
    static double onOrder(Request r, String item, String store) {
        double q = 0;
        for (JSONObject d : r.server.table("documents")) {
            if (d.optInt("DocType") == PURCHASE_ORDER && d.optInt("SwOpen") == 1 && StubServer.sameCode(d.opt("StoreC"), store)) {
                JSONArray lines = d.optJSONArray("Lines");
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    if (StubServer.sameCode(lines.optJSONObject(i).opt("C"), item)) {
                        q += lines.optJSONObject(i).optDouble("Cmt", 0);
                    }
                }
            }
        }
        return q;
    }

    static double savedQuantity(JSONObject draft, String item) {
        JSONArray lines = draft == null ? null : draft.optJSONArray("Lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            if (StubServer.sameCode(lines.optJSONObject(i).opt("C"), item)) {
                return lines.optJSONObject(i).optDouble("Cmt", 0);
            }
        }
        return 0;
    }

    static JSONObject draft(Request r, String supplierC, String store) {
        for (JSONObject d : r.server.table("procurement_drafts")) {
            if (d.optString("Company").equals(r.get("Company")) && StubServer.sameCode(d.opt("StoreC"), store)
                    && d.optString("SpkC").equals(supplierC == null ? "" : supplierC)) {
                return d;
            }
        }
        return null;
    }

    /** Writes one purchase order (216) per supplier of the sent lines; SDoc is the first number. */
    static Object purchaseOrder(Request r) throws Exception {
        JSONObject data = new JSONObject(r.get("Data"));
        JSONArray table = data.getJSONArray("Table");
        JSONObject store = EndpointsInventory.store(r, r.get("StoreC"));
        if (table.length() == 0 || store == null) {
            return new JSONObject().put("Result", false);
        }
        List<JSONObject> docs = r.server.table("documents");
        long c = 0, doc = 1000;
        for (JSONObject d : docs) {
            c = Math.max(c, d.optLong("C"));
            if (d.optInt("DocType") == PURCHASE_ORDER) {
                doc = Math.max(doc, d.optLong("Doc"));
            }
        }
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        String supply = EndpointsInventory.fromClientDate(data.optJSONObject("Params") == null ? "" : data.getJSONObject("Params").optString("DateAsp"));
        List<String> written = new ArrayList<>();
        long first = doc + 1;
        for (int i = 0; i < table.length(); i++) {
            JSONObject l = table.getJSONObject(i);
            JSONObject sp = supplier(r, l.optString("Spk"));
            JSONObject item = StubServer.find(r.server.table("items"), "C", l.optString("C"));
            if (sp == null || item == null) {
                return new JSONObject().put("Result", false);
            }
            JSONObject d = null;
            for (JSONObject x : docs) {
                if (x.optInt("DocType") == PURCHASE_ORDER && x.optLong("Doc") >= first && StubServer.sameCode(x.opt("CustomerC"), sp.optString("C"))) {
                    d = x;
                }
            }
            if (d == null) {
                doc++;
                d = new JSONObject().put("C", ++c).put("Doc", doc).put("DocType", PURCHASE_ORDER).put("Company", r.get("Company"))
                        .put("Date", today).put("SupplyDate", supply.matches("\\d\\d/\\d\\d/\\d{4}") ? supply : today)
                        .put("CustomerC", sp.optLong("C")).put("CustomerKod", sp.optString("Kod")).put("CustomerNm", sp.optString("Nm"))
                        .put("StoreC", store.opt("C")).put("StoreNm", store.opt("Nm")).put("ToStoreC", store.opt("C")).put("ToStoreNm", store.opt("Nm"))
                        .put("Status", "Open").put("StatusKod", 1).put("SwOpen", 1).put("Money", 0.0).put("Quantity", 0.0)
                        .put("Remarks", r.has("Remarks") ? r.get("Remarks") : "").put("InvoiceNo", 0)
                        .put("SwOneStoreOnly", r.get("SwOneStoreOnly")).put("MailTo", r.has("MailTo") ? r.get("MailTo") : "")
                        .put("Lines", new JSONArray());
                docs.add(d);
                written.add(sp.optString("C"));
            }
            double cmt = l.optDouble("Cmt", 0), cost = item.optDouble("Cost", 0);
            JSONArray lines = d.getJSONArray("Lines");
            lines.put(new JSONObject().put("C", item.optString("C")).put("ItemC", item.optString("C")).put("Nm", item.optString("Nm"))
                    .put("Kod", item.optString("Kod")).put("BarKod", item.opt("BarKod")).put("Quantity", cmt).put("Cmt", cmt)
                    .put("Mhr", cost).put("AczDis", 0).put("Money", Math.round(cmt * cost * 100) / 100.0).put("Line", String.valueOf(lines.length() + 1)));
            d.put("Quantity", d.optDouble("Quantity") + cmt).put("Money", Math.round((d.optDouble("Money") + cmt * cost) * 100) / 100.0);
        }
        // The order is placed: the drafts saved on the server for these suppliers in this store are done.
        r.server.table("procurement_drafts").removeIf(d -> StubServer.sameCode(d.opt("StoreC"), r.get("StoreC"))
                && (written.contains(d.optString("SpkC")) || d.optString("SpkC").isEmpty()));
        return new JSONObject().put("Result", true).put("SDoc", String.format(Locale.US, "%,d", first));
    }

    static JSONObject supplier(Request r, String c) {
        return c == null || c.isEmpty() ? null : StubServer.find(r.server.table("suppliers"), "C", c);
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static Date date(String text) {
        try {
            return text == null || !text.trim().matches("\\d{1,2}/\\d{1,2}/\\d{4}") ? null
                    : new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
