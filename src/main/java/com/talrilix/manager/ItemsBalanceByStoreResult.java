package com.talrilix.manager;

import com.talrilix.objects.StoreItemBalance;

import java.util.List;

/**
 * One page of an item's balance per store (ComaxApiManager.requestItemsBalanceByStore), read by
 * Gson: {"Table":[{"C":…,"Kod":…,"Nm":…,"Cmt":…}],"HasMoreRows":…,"TotalBalance":…}. TotalBalance
 * is the sum of Cmt over this page's rows; the dialog adds the pages up.
 */
public class ItemsBalanceByStoreResult {
    private List<StoreItemBalance> Table;
    private boolean HasMoreRows;
    private Double TotalBalance;

    public boolean getHasMoreRows() {
        return HasMoreRows;
    }

    public List<StoreItemBalance> getTable() {
        return Table;
    }

    public Double getTotalBalance() {
        return TotalBalance;
    }
}
