/*
 * Derives integer document ids from the current session, so each combination of user, branch and
 * customer (or supplier) maps to one stored document. Each id is the String.hashCode of the codes
 * joined with colons, read from shared static state, with any missing value taken as an empty
 * string.
 */
package com.talrilix.database;

import com.talrilix.ComaxApplication;
import com.talrilix.utils.UniRequest;

public class DAOHelper {

    /**
     * 
     * @return hash of user, branch and, except for shipping documents, customer
     */
    public static int getContextualOrderId(int documentType) {
        String u = UniRequest.UserC != null ? UniRequest.UserC : "";
        String b = UniRequest.branch != null ? UniRequest.branch.getC() : "";
        // Shipping documents leave the customer out: with user "7" and branch "2", every customer
        // hashes "7:2:" to the same id.
        if (documentType == Document.TYPE_SHIPPING_DOCUMENT) {
            return (u + ":" + b + ":").hashCode();
        } else {
            String c = UniRequest.customer != null ? UniRequest.customer.getCode(): "";
            return (u + ":" + b + ":" + c).hashCode();
        }
    }

    public static int getContextualProcurementOrderId(int documentType) {
        String u = UniRequest.UserC != null ? UniRequest.UserC : "";
        // UniRequest.params must be non-null here, because it is dereferenced directly.
        String b = UniRequest.params.getStoreC() != null ? UniRequest.params.getStoreC() : "";
        String c = ComaxApplication.getInstance().getSupplier() != null ? String.valueOf(ComaxApplication.getInstance().getSupplier().getKod()) : "";
        return (u + ":" + b + ":" + c).hashCode();
    }

}
