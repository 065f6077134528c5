/*
 * Part of the stand-in server (see StubServer): existing documents (table documents). Lists of
 * orders and proposals (Erp/OpenOrders.aspx) and of issued documents (Erp/DocList.aspx) with the
 * lines of one document, the print data of a document or a receipt
 * (Erp/Doc616/getInfoForPrint.aspx), e-mailing a document (Erp/DocMail/DocMail.aspx), and the
 * supply of an open order as a delivery note or an invoice (Erp/Doc670|Doc650/Write.aspx lines
 * that carry MlayHzm_LinesC), and the order statuses (Server/Combo/StatusHzm.aspx, table
 * order_statuses). Requests this area does not serve go on to the handler registered before it,
 * when there is one.
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EndpointsExisting {

    /** The document types whose lists and lines this area serves. */
    static final List<String> TYPES = Arrays.asList("616", "612", "650", "651", "652", "654", "670", "671");

    static void register(StubServer s) throws Exception {
        StubServer.Handler openOrdersTable = s.handler("Erp/OpenOrders.aspx", "table");
        s.on("Erp/OpenOrders.aspx", "table", r -> {
            // Customer orders (across customers) send no DocType: they are orders.
            String type = r.has("DocType") ? r.get("DocType") : "616";
            return TYPES.contains(type) || openOrdersTable == null ? documents(r, type, "C") : openOrdersTable.handle(r);
        });
        StubServer.Handler openOrdersItem = s.handler("Erp/OpenOrders.aspx", "item");
        s.on("Erp/OpenOrders.aspx", "item", r -> lines(r, r.get("OrderC"), openOrdersItem));

        StubServer.Handler docListTable = s.handler("Erp/DocList.aspx", "table");
        s.on("Erp/DocList.aspx", "table", r ->
                TYPES.contains(r.get("DocType")) || docListTable == null ? documents(r, r.get("DocType"), "C") : docListTable.handle(r));
        StubServer.Handler docListItem = s.handler("Erp/DocList.aspx", "item");
        s.on("Erp/DocList.aspx", "item", r -> lines(r, r.get("DocC"), docListItem));

        s.on("Erp/Doc616/getInfoForPrint.aspx", "item", EndpointsExisting::infoForPrint);
        if (s.handler("Server/Combo/StatusHzm.aspx", "table") == null) {
            s.on("Server/Combo/StatusHzm.aspx", "table", r -> r.server.list(r, r.server.table("order_statuses"), "Kod", "Nm",
                    row -> StubServer.matches(r, row, "Nm", "Kod")));
        }

        StubServer.Handler mail = s.handler("Erp/DocMail/DocMail.aspx", "execute");
        s.on("Erp/DocMail/DocMail.aspx", "execute", r -> {
            if (!TYPES.contains(r.get("DocType")) && mail != null) {
                return mail.handle(r);
            }
            JSONObject doc = StubServer.find(r.server.table("documents"), "C", r.get("MlayDocC"));
            if (doc == null || !StubServer.sameCode(doc.opt("DocType"), r.get("DocType"))) {
                return new JSONObject().put("Result", "false");
            }
            JSONObject customer = StubServer.find(r.server.table("customers"), "C", doc.optString("CustomerC"));
            String to = customer == null ? "" : customer.optString("Email");
            if (to.isEmpty()) {
                return new JSONObject().put("Result", "false");
            }
            JSONArray sent = doc.optJSONArray("MailedTo");
            doc.put("MailedTo", (sent == null ? new JSONArray() : sent).put(to));
            return new JSONObject().put("Result", "true");
        });

        for (String type : new String[]{"670", "650"}) {
            String page = "Erp/Doc" + type + "/Write.aspx";
            StubServer.Handler write = s.handler(page, "execute");
            if (write != null) {
                s.on(page, "execute", r -> supply(r, type, write));
            }
        }
    }

    // ------------------------------------------------------------------ lists

    /** The documents of one type that the request's filters let through, paged. */
    static JSONObject documents(Request r, String type, String codeKey) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : r.server.table("documents")) {
            if (StubServer.sameCode(d.opt("DocType"), type) && passes(r, d)) {
                rows.add(view(r, d));
            }
        }
        if (!r.has("lastC") && r.has("SortValue")) {
            // Lists that page by the last row's date alone: the page goes on after the last row
            // of that date, in the list's order.
            List<JSONObject> sorted = new ArrayList<>(rows);
            String sort = r.has("Sort") ? r.get("Sort") : "Doc";
            sorted.sort((a, b) -> StubServer.compareValues(a.opt(sort), b.opt(sort)));
            String lastC = null;
            for (JSONObject d : sorted) {
                if (d.optString("Date").equals(r.get("SortValue"))) {
                    lastC = d.optString(codeKey);
                }
            }
            r.params.put("lastC", lastC == null ? "-1" : lastC);
            if (lastC == null) {
                return new JSONObject().put("Table", new JSONArray()).put("HasMoreRows", false);
            }
        }
        return r.server.list(r, rows, codeKey, "Doc", null);
    }

    static boolean passes(Request r, JSONObject d) throws Exception {
        if (r.has("Company") && d.has("Company") && !StubServer.sameCode(d.opt("Company"), r.get("Company"))) {
            return false;
        }
        if (r.has("idxC") && !StubServer.sameCode(d.opt("CustomerC"), r.get("idxC"))) {
            return false;
        }
        if (r.has("SwOpen") && !StubServer.sameCode(d.opt("SwOpen"), r.get("SwOpen"))) {
            return false;
        }
        if (r.has("StatusKod") && !StubServer.sameCode(d.opt("StatusKod"), r.get("StatusKod"))) {
            return false;
        }
        if (r.has("StoreC") && !StubServer.sameCode(d.opt("StoreC"), r.get("StoreC"))) {
            return false;
        }
        if (!dateFrom(d.optString("Date"), r.get("Date")) || !dateFrom(d.optString("SupplyDate"), r.get("SupplyDate"))) {
            return false;
        }
        return contains(number(d.opt("Doc")), r.get("Doc")) && contains(d.optString("CustomerNm"), r.get("CustomerNm"))
                && contains(d.optString("CustomerKod"), r.get("CustomerKod"))
                && contains(number(d.opt("InvoiceNo")), r.get("InvoiceNo")) && contains(number(d.opt("Money")), r.get("Money"))
                && contains(d.optString("StoreNm"), r.get("Store")) && contains(d.optString("Remarks"), r.get("Remarks"));
    }

    /** A list row: the header without its lines, with the names the row classes of each list read. */
    static JSONObject view(Request r, JSONObject d) throws Exception {
        JSONObject v = new JSONObject(d.toString());
        v.remove("Lines");
        v.remove("Payments");
        String date = d.optString("Date");
        JSONObject store = StubServer.find(r.server.table("stores"), "C", d.optString("StoreC"));
        v.put("DocY", date.length() >= 10 ? date.substring(6) : "")
                .put("IdxC", d.optString("CustomerC")).put("IdxNm", d.optString("CustomerNm"))
                .put("StoreKod", store == null ? d.opt("StoreC") : store.opt("Kod"));
        return v;
    }

    /** The lines of the document whose C is code: order lines carry what is left to supply (CmtH). */
    static Object lines(Request r, String code, StubServer.Handler other) throws Exception {
        JSONObject d = StubServer.find(r.server.table("documents"), "C", code);
        if ((d == null || !TYPES.contains(d.optString("DocType"))) && other != null) {
            return other.handle(r);
        }
        JSONArray t = new JSONArray();
        if (d != null && d.optJSONArray("Lines") != null) {
            JSONArray lines = d.getJSONArray("Lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
                double quantity = line.optDouble("Quantity", line.optDouble("Cmt", 0));
                if (!line.has("CmtH")) {
                    line.put("CmtH", quantity - line.optDouble("Supplied", 0));
                }
                line.put("Price", line.opt("Mhr")).put("Discount", line.opt("AczDis")).put("Bonos", line.optString("Bonos", "0"));
                // The item's own keys (units, packing, capacity...) complete the line, as the product lists give them.
                JSONObject item = StubServer.find(r.server.table("items"), "C", line.optString("ItemC", line.optString("C")));
                for (Iterator<String> keys = item == null ? Collections.emptyIterator() : item.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    if (!line.has(k) && !k.equals("Stores")) {
                        line.put(k, item.get(k));
                    }
                }
                line.put("Capacity", line.optInt("Capacity", 0));
                if (!line.has("AlternateId") || d.optInt("DocType") == 654) {
                    // Tax invoice return lines (TaxReturnInvoiceSingleItem) read it as a number.
                    line.put("AlternateId", d.optInt("DocType") == 654 ? num(line.opt("Kod")) : line.opt("Kod"));
                }
                t.put(line);
            }
        }
        return new JSONObject().put("Table", t).put("HasMoreRows", false);
    }

    // ------------------------------------------------------------------ print

    /** Print data of a document (its lines, totals and payments) or, for DocType 680, of a receipt. */
    static Object infoForPrint(Request r) throws Exception {
        boolean receipt = "680".equals(r.get("DocType"));
        List<JSONObject> rows = r.server.table(receipt ? "receipts" : "documents");
        JSONObject d = null;
        for (JSONObject row : rows) {
            if (StubServer.sameCode(row.opt("Doc"), r.get("Doc")) && (receipt || StubServer.sameCode(row.opt("DocType"), r.get("DocType")))
                    && (d == null || row.optString("Date").endsWith("/" + r.get("DocY")))) {
                d = row;
            }
        }
        if (d == null) {
            throw new StubServer.HttpError(500);
        }
        JSONObject customer = StubServer.find(r.server.table("customers"), "C", d.optString(receipt ? "IdxC" : "CustomerC"));
        JSONObject store = StubServer.find(r.server.table("stores"), "C", d.optString("StoreC"));
        JSONArray lines = receipt ? new JSONArray() : d.optJSONArray("Lines");
        double beforeDis = 0;
        for (int i = 0; lines != null && i < lines.length(); i++) {
            beforeDis += lines.getJSONObject(i).optDouble("Money", 0);
        }
        if (receipt) {
            beforeDis = d.optDouble("Money", 0);
        }
        double aczDis = num(d.opt("AczDis")), aczMaam = receipt ? 0 : d.optString("AczMaam").isEmpty() ? EndpointsDocuments.VAT : num(d.opt("AczMaam"));
        double dis = round(beforeDis * aczDis / 100), beforeMaam = round(beforeDis - dis), maam = round(beforeMaam * aczMaam / 100);
        JSONObject details = new JSONObject()
                .put("Doc", d.opt("Doc")).put("ScmBeforeDis", round(beforeDis)).put("AczDis", aczDis).put("Scm_Dis", dis)
                .put("ScmBeforeMaam", beforeMaam).put("AczMaam", aczMaam).put("Scm_Maam", maam).put("Scm", round(beforeMaam + maam))
                .put("StoreKod", store == null ? d.optDouble("StoreC", 0) : store.optDouble("Kod", 0))
                .put("StoreNm", store == null ? d.optString("StoreNm") : store.optString("Nm"))
                .put("IdxNm", d.optString(receipt ? "IdxNm" : "CustomerNm")).put("IdxKod", d.optDouble(receipt ? "IdxKod" : "CustomerKod", 0))
                .put("TaxID", customer == null ? 0 : customer.optDouble("Osek", 0))
                .put("IdxAddress", customer == null ? "" : (customer.optString("Address") + " " + customer.optString("City")).trim())
                .put("DateDoc", d.optString("Date")).put("TimeDoc", d.optString("Time", "12:00"))
                .put("PrintCounter", d.optString("PrintCounter")).put("Remarks", d.optString("Remarks"));
        JSONArray payments = new JSONArray();
        if (receipt && d.optDouble("Cash", 0) != 0) {
            payments.put(payment(r, new JSONObject().put("PayType", 1).put("Money", d.optDouble("Cash"))));
        }
        JSONArray stored = d.optJSONArray("Payments");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            payments.put(payment(r, stored.getJSONObject(i)));
        }
        JSONObject params = new JSONObject().put("IgulAfterMaam", 0).put("DocDedtails", new JSONArray().put(details))
                .put("DocTagmul", payments);
        return new JSONObject().put("Table", lines == null ? new JSONArray() : lines).put("Params", params.toString());
    }

    /** One payment as the print data gives it: every key present, numbers as numbers, with the names of its codes. */
    static JSONObject payment(Request r, JSONObject p) throws Exception {
        JSONObject company = StubServer.find(r.server.table("card_companies"), "C", p.optString("CreditCompany"));
        JSONObject type = StubServer.find(r.server.table("transaction_types"), "Kod", p.optString("TransactionType"));
        JSONObject bank = StubServer.find(r.server.table("banks"), "C", p.optString("Bank"));
        JSONObject branch = StubServer.find(r.server.table("bank_branches"), "C", p.optString("BankBranch"));
        return new JSONObject().put("PayType", (int) num(p.opt("PayType"))).put("Money", num(p.opt("Money")))
                .put("CreditCompany", (int) num(p.opt("CreditCompany"))).put("CreditCompanyNm", company == null ? "" : company.optString("Nm"))
                .put("TransactionType", (int) num(p.opt("TransactionType"))).put("TransactionTypeNm", type == null ? "" : type.optString("Nm"))
                .put("CardNumber", p.optString("CardNumber")).put("ConfirmNumber", (int) num(p.opt("ConfirmNumber")))
                .put("ValidDate", p.optString("ValidDate")).put("FirstPayment", num(p.opt("FirstPayment")))
                .put("EachPayment", num(p.opt("EachPayment"))).put("PaymenNum", (int) num(p.opt("PaymenNum")))
                .put("Bank", (int) num(p.opt("Bank"))).put("BankNm", bank == null ? "" : bank.optString("Nm"))
                .put("BankBranch", (int) num(p.opt("BankBranch"))).put("BankBranchNm", branch == null ? "" : branch.optString("Nm"))
                .put("BankAccount", (long) num(p.opt("BankAccount"))).put("BankCheck", p.optString("BankCheck"))
                .put("PaymentDate", p.optString("PaymentDate"));
    }

    // ------------------------------------------------------------------ supply

    /**
     * A delivery note (670) or an invoice (650), written by the documents' writer. When its lines
     * carry MlayHzm_LinesC it supplies an open order: the order of that customer and date holding
     * those lines gets the supplied quantities and the new document's number, and closes once
     * every line is supplied in full.
     */
    static Object supply(Request r, String type, StubServer.Handler write) throws Exception {
        JSONObject data = new JSONObject(r.get("Data"));
        JSONObject params = data.optJSONObject("Params");
        JSONArray table = data.optJSONArray("Table");
        boolean isSupply = false;
        for (int i = 0; table != null && i < table.length(); i++) {
            isSupply |= table.getJSONObject(i).has("MlayHzm_LinesC");
        }
        if (!isSupply) {
            return write.handle(r);
        }
        JSONObject order = null;
        for (JSONObject d : r.server.table("documents")) {
            if (order == null && StubServer.sameCode(d.opt("DocType"), "616") && d.optInt("SwOpen") == 1
                    && StubServer.sameCode(d.opt("CustomerC"), params.optString("IdxC"))
                    && d.optString("Date").equals(fromClientDate(params.optString("DateDoc"))) && holdsLines(d, table)) {
                order = d;
            }
        }
        if (order == null) {
            return new JSONObject().put("Result", false).put("Msg", "No open order of this customer holds these lines");
        }
        Object reply = write.handle(r);
        JSONObject answer = new JSONObject(String.valueOf(reply));
        if (!answer.optBoolean("Result")) {
            return reply;
        }
        JSONArray lines = order.getJSONArray("Lines");
        boolean all = true;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            for (int j = 0; j < table.length(); j++) {
                JSONObject sent = table.getJSONObject(j);
                if (sent.has("MlayHzm_LinesC") && StubServer.sameCode(line.opt("C"), sent.optString("MlayHzm_LinesC"))) {
                    line.put("Supplied", line.optDouble("Supplied", 0) + num(sent.opt("Cmt")));
                }
            }
            all &= line.optDouble("Supplied", 0) >= line.optDouble("Quantity", line.optDouble("Cmt", 0));
        }
        for (JSONObject d : r.server.table("documents")) {
            if (StubServer.sameCode(d.opt("DocType"), type) && StubServer.sameCode(d.opt("Doc"), answer.optString("Doc"))) {
                d.put("OrderC", order.opt("C"));
            }
        }
        order.put("InvoiceNo", num(answer.opt("Doc")));
        if (all) {
            order.put("SwOpen", 0).put("Status", "Closed").put("StatusKod", 3);
        }
        return reply;
    }

    static boolean holdsLines(JSONObject order, JSONArray table) throws Exception {
        JSONArray lines = order.optJSONArray("Lines");
        for (int j = 0; j < table.length(); j++) {
            JSONObject sent = table.getJSONObject(j);
            if (!sent.has("MlayHzm_LinesC")) {
                continue;
            }
            boolean found = false;
            for (int i = 0; lines != null && i < lines.length(); i++) {
                found |= StubServer.sameCode(lines.getJSONObject(i).opt("C"), sent.optString("MlayHzm_LinesC"));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ helpers

    /** True when the filter is absent or blank, or the value holds it (case-insensitive). */
    static boolean contains(String value, String filter) {
        return filter == null || filter.trim().isEmpty()
                || value.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    /** True when the filter date (dd/MM/yyyy, as the date fields write it) is absent or not after the row's date. */
    static boolean dateFrom(String rowDate, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        return !rowDate.isEmpty() && StubServer.compareValues(rowDate, filter.trim()) >= 0;
    }

    /** A number as the lists show it: whole numbers without ".0". */
    static String number(Object v) {
        double d = num(v);
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** MM/dd/yyyy (as the app sends dates) to dd/MM/yyyy (as rows hold them). */
    static String fromClientDate(String s) {
        if (s == null || !s.matches("\\d{1,2}/\\d{1,2}/\\d{4}.*")) {
            return s == null ? "" : s;
        }
        String[] p = s.split("[/ ]");
        return String.format(Locale.ROOT, "%02d/%02d/%s", Integer.parseInt(p[1]), Integer.parseInt(p[0]), p[2]);
    }
}
