package com.talrilix.manager.response;

import com.talrilix.objects.Bank;

import java.util.List;

/**
 * Reply of ComaxApiManager.requestLoadBanks, read by Gson: {"Table":[{"C":…,"Kod":…,"Nm":…}]}.
 */
public class BanksResult {
    private List<Bank> Table;

    public List<Bank> getTable() {
        return Table;
    }
}
