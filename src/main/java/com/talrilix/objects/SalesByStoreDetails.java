package com.talrilix.objects;

import java.util.List;

/**
 * One page of sales by store: the totals of all stores (Params) and a row per store (Table). The
 * field names are the JSON keys, so Gson can fill the class from a response.
 */
public class SalesByStoreDetails {
    private boolean HasMoreRows;
    private SalesInfo Params;
    private List<StoreInfo> Table;

    public boolean getHasMoreRows() {
        return HasMoreRows;
    }

    public SalesInfo getSalesInfo() {
        return Params;
    }

    public List<StoreInfo> getStoreListInfo() {
        return Table;
    }

    /**
     * Sales totals by means of payment; any of them may be null.
     */
    public static class SalesInfo {
        public Double TotalSales;
        public Double TotalCash;
        public Double TotalAshrai;
        public Double TotalOther;
    }

    /**
     * Sales of one store.
     */
    public static class StoreInfo {
        public Long StoreC;
        public String StoreNm;
        public Double Scm;
    }
}
