/*
 * Part of the stand-in server (see StubServer): receipts, Reciept/Receipt.aspx (table receipts),
 * and the lists a receipt's payments are picked from: credit card companies
 * (Server/Combo/AshraiCardCompany.aspx, table card_companies), their transaction types
 * (Server/Combo/AshraiIskaType.aspx, table transaction_types, each row listing the companies it
 * serves), banks (Server/Combo/Bank.aspx, table banks) and bank branches
 * (Server/Combo/BankBranch.aspx, table bank_branches). Receipt print data is served with the
 * documents' (EndpointsExisting, DocType 680).
 */
package com.talrilix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class EndpointsReceipts {

    static void register(StubServer s) throws Exception {
        s.on("Reciept/Receipt.aspx", "table", r -> r.server.list(r, r.server.table("receipts"), "Doc", "Doc", row ->
                (!r.has("Company") || StubServer.sameCode(row.opt("Company"), r.get("Company")))
                        && EndpointsExisting.contains(EndpointsExisting.number(row.opt("Doc")), r.get("Doc"))
                        && EndpointsExisting.dateFrom(row.optString("Date"), r.get("FDate"))
                        && EndpointsExisting.contains(EndpointsExisting.number(row.opt("IdxKod")), r.get("IdxKod"))
                        && EndpointsExisting.contains(row.optString("IdxNm"), r.get("IdxNm"))));
        s.on("Reciept/Receipt.aspx", "execute", EndpointsReceipts::write);

        s.on("Server/Combo/AshraiCardCompany.aspx", "table", r ->
                r.server.list(r, r.server.table("card_companies"), "C", "Nm", row -> StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Server/Combo/AshraiIskaType.aspx", "table", r ->
                r.server.list(r, r.server.table("transaction_types"), "Kod", "Nm", row ->
                        Endpoints.contains(row.getJSONArray("CreditCompanies"), r.get("CreditCompanyC"))
                                && StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Server/Combo/Bank.aspx", "table", r ->
                r.server.list(r, r.server.table("banks"), "C", "Kod", row -> StubServer.matches(r, row, "Nm", "Kod")));
        s.on("Server/Combo/BankBranch.aspx", "table", r ->
                r.server.list(r, r.server.table("bank_branches"), "C", "Kod", row ->
                        (!r.has("BankC") || StubServer.sameCode(row.opt("BankC"), r.get("BankC"))) && StubServer.matches(r, row, "Nm", "Kod")));
    }

    /**
     * Issues a receipt from the posted Data (Params: IdxC, Scm, ScmMezuman, Reference, Remarks,
     * DateDoc; Table: card and cheque payments). Answers {"Msg":"ok","Doc":n}, or the reason in Msg.
     */
    static Object write(Request r) throws Exception {
        JSONObject data = new JSONObject(r.get("Data"));
        JSONObject params = data.getJSONObject("Params");
        JSONArray payments = data.optJSONArray("Table");
        if (params.optString("IdxC").isEmpty()) {
            return new JSONObject().put("Msg", "A receipt needs a customer");
        }
        if (EndpointsExisting.num(params.opt("Scm")) <= 0) {
            return new JSONObject().put("Msg", "A receipt needs a sum above zero");
        }
        for (int i = 0; payments != null && i < payments.length(); i++) {
            JSONObject p = payments.getJSONObject(i);
            if ("3".equals(p.optString("PayType")) && EndpointsExisting.num(p.opt("IdxKupa_Ashrai")) == 0) {
                JSONObject company = StubServer.find(r.server.table("card_companies"), "C", p.optString("CreditCompany"));
                return new JSONObject().put("Msg", "No cash register (IdxKupa) is set for the card company "
                        + (company == null ? p.optString("CreditCompany") : company.optString("Nm")));
            }
        }
        List<JSONObject> rows = r.server.table("receipts");
        long c = 0, doc = 0;
        for (JSONObject row : rows) {
            c = Math.max(c, row.optLong("C"));
            doc = Math.max(doc, row.optLong("Doc"));
        }
        JSONObject customer = StubServer.find(r.server.table("customers"), "C", params.optString("IdxC"));
        JSONObject row = new JSONObject().put("C", c + 1).put("Doc", doc + 1).put("Company", r.get("Company"))
                .put("Date", params.optString("DateDoc")).put("IdxC", params.optString("IdxC"))
                .put("IdxKod", customer == null ? params.opt("IdxC") : customer.opt("Kod"))
                .put("IdxNm", customer == null ? "" : customer.optString("Nm"))
                .put("Money", EndpointsExisting.num(params.opt("Scm"))).put("Cash", EndpointsExisting.num(params.opt("ScmMezuman")))
                .put("Reference", params.optString("Reference")).put("Remarks", params.optString("Remarks"))
                .put("SochenC", r.get("SochenC")).put("Payments", payments == null ? new JSONArray() : payments);
        rows.add(row);
        return new JSONObject().put("Msg", "ok").put("Doc", String.valueOf(row.getLong("Doc")));
    }
}
