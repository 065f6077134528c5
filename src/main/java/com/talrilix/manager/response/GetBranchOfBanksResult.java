/*
 * One page of a bank's branches; HasMoreRows says whether another page follows.
 */
package com.talrilix.manager.response;

import com.talrilix.objects.BankBranch;

import java.util.List;

/**
 * Reply of ComaxApiManager.loadBankBranches, read by Gson:
 * {"Table":[{"C":…,"Kod":…,"Nm":…}],"HasMoreRows":…}.
 */
public class GetBranchOfBanksResult {
    private List<BankBranch> Table;
    /**
     * Stays false when the reply lacks the key, since Gson leaves primitives at their default.
     */
    private boolean HasMoreRows;

    public boolean getHasMoreRows() {
        return HasMoreRows;
    }

    public List<BankBranch> getTable() {
        return Table;
    }
}
