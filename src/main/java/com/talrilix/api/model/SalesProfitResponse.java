/*
 * Bundles one set of sales-profit results: a Table of SalesProfit rows, a Params object of totals,
 * a TotalRows count and a HasMoreRows flag. The constructor sets all four at once, and the getters
 * and setters read or replace them without checks.
 */
package com.talrilix.api.model;

import java.util.List;

public class SalesProfitResponse {
    private Boolean HasMoreRows;
    private Integer TotalRows;
    private Params Params;
    /**
     * The list is kept by reference, so later changes to it by the caller show up here.
     */
    private List<SalesProfit> Table;

    /**
     * The fully qualified type keeps the parameter's type apart from the field that is also named
     * Params.
     */
    public SalesProfitResponse(Boolean hasMoreRows, Integer totalRows, com.talrilix.api.model.Params params, List<SalesProfit> table) {
        HasMoreRows = hasMoreRows;
        TotalRows = totalRows;
        Params = params;
        Table = table;
    }

    public Boolean getHasMoreRows() {
        return HasMoreRows;
    }

    public com.talrilix.api.model.Params getParams() {
        return Params;
    }

    public List<SalesProfit> getTable() {
        return Table;
    }

    public Integer getTotalRows() {
        return TotalRows;
    }

    public void setHasMoreRows(Boolean hasMoreRows) {
        HasMoreRows = hasMoreRows;
    }

    public void setParams(com.talrilix.api.model.Params params) {
        Params = params;
    }

    public void setTable(List<SalesProfit> table) {
        Table = table;
    }

    public void setTotajydlRows(Integer totalRows) {
        TotalRows = totalRows;
    }

    @Override
    public String toString() {
        return "SalesProfitResponse{" +
                "HasMoreRows=" + HasMoreRows +
                ", TotalRows=" + TotalRows +
                ", Params=" + Params +
                ", Table=" + Table +
                '}';
    }
}
