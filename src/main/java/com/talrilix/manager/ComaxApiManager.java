package com.talrilix.manager;

import com.talrilix.ComaxApplication;
import com.talrilix.manager.response.BanksResult;
import com.talrilix.manager.response.GetBranchOfBanksResult;
import com.talrilix.objects.Sale;
import com.talrilix.objects.SalesByDayDetails;
import com.talrilix.objects.SalesByStoreDetails;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server requests of the sales summaries, the item balance per store and the bank pickers. Each
 * request goes through UniRequest/PostRequest like the tasks do (encrypted form post with the
 * session fields Lk, SwSQL, UserC and Company), runs in the background and answers the callback on
 * the main thread: onSuccess with the parsed reply, onError when there was no reply or it could not
 * be read.
 */
public class ComaxApiManager {

    /**
     * The period a sales summary covers, around the date it is asked for.
     */
    public enum DateViewType {
        VIEW_BY_DAY,
        VIEW_BY_WEEK,
        VIEW_BY_MONTH,
        VIEW_BY_YEAR
    }

    public static ComaxApiManager newInstance() {
        return new ComaxApiManager();
    }

    private static UniRequest newRequest(String page, String cmd) {
        UniRequest request = new UniRequest(page, cmd);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        return request;
    }

    /**
     * Banks, by code. query (the search text) and lastBankCode (C of the last bank shown, for the
     * next page) are sent only when not null.
     */
    public void requestLoadBanks(final String query, final String lastBankCode, Callback<BanksResult> callback) {
        new RequestTask<BanksResult>(callback) {
            @Override
            protected BanksResult request() throws Exception {
                UniRequest request = newRequest("Server/Combo/Bank.aspx", "table");
                request.addLine("Sort", "Kod");
                if (query != null) {
                    request.addLine("q", query);
                }
                if (lastBankCode != null) {
                    request.addLine("lastC", lastBankCode);
                }
                BanksResult result = PostRequest.executeRequest(request, BanksResult.class);
                if (result == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                return result;
            }
        }.execute();
    }

    /**
     * Branches of one bank (bankCode, the bank's C), by code. Each argument is sent only when not
     * null; lastBranchCode is the C of the last branch shown, for the next page.
     */
    public void loadBankBranches(final String bankCode, final String query, final String lastBranchCode,
                                 Callback<GetBranchOfBanksResult> callback) {
        new RequestTask<GetBranchOfBanksResult>(callback) {
            @Override
            protected GetBranchOfBanksResult request() throws Exception {
                UniRequest request = newRequest("Server/Combo/BankBranch.aspx", "table");
                request.addLine("Sort", "Kod");
                if (bankCode != null) {
                    request.addLine("BankC", bankCode);
                }
                if (query != null) {
                    request.addLine("q", query);
                }
                if (lastBranchCode != null) {
                    request.addLine("lastC", lastBranchCode);
                }
                GetBranchOfBanksResult result = PostRequest.executeRequest(request, GetBranchOfBanksResult.class);
                if (result == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                return result;
            }
        }.execute();
    }

    /**
     * Balance of one item in each store, by store code. lastStoreItemC is the C of the last row
     * shown (null for the first page).
     */
    public void requestItemsBalanceByStore(final String itemCode, final Long lastStoreItemC,
                                           Callback<ItemsBalanceByStoreResult> callback) {
        new RequestTask<ItemsBalanceByStoreResult>(callback) {
            @Override
            protected ItemsBalanceByStoreResult request() throws Exception {
                UniRequest request = newRequest("Prt/ItemBalanceByStore.aspx", "table");
                request.addLine("PrtC", itemCode);
                request.addLine("Sort", "Kod");
                if (lastStoreItemC != null) {
                    request.addLine("lastC", String.valueOf(lastStoreItemC));
                }
                ItemsBalanceByStoreResult result = PostRequest.executeRequest(request, ItemsBalanceByStoreResult.class);
                if (result == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                return result;
            }
        }.execute();
    }

    /**
     * Sales totals (cash, check, card, all) of the day of date and of its week, month and year.
     */
    public void requestSaleDetailsByDay(Date date, Callback<SalesByDayDetails> callback) {
        final String dateText = Formatter.dateFormat_MM_DD_YYYY.format(date);
        new RequestTask<SalesByDayDetails>(callback) {
            @Override
            protected SalesByDayDetails request() throws Exception {
                UniRequest request = newRequest("Sales/SalesByDate.aspx", "item");
                request.addLine("Date", dateText);
                String reply = PostRequest.executeRequestAsStringResult(request);
                if (reply == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                // An empty Table gives details whose totals are all null.
                return new SalesByDayDetails(new JSONObject(reply).getJSONArray("Table").optJSONObject(0));
            }
        }.execute();
    }

    /**
     * Sales totals of the period of viewType (a day when null) that holds date, with each store's
     * share. lastStoreCode is the StoreC of the last store shown (null for the first page).
     */
    public void requestSaleByStore(Date date, DateViewType viewType, final String lastStoreCode,
                                   Callback<SalesByStoreDetails> callback) {
        final String dateText = Formatter.dateFormat_MM_DD_YYYY.format(date);
        final String viewTypeText = viewTypeCode(viewType);
        new RequestTask<SalesByStoreDetails>(callback) {
            @Override
            protected SalesByStoreDetails request() throws Exception {
                UniRequest request = newRequest("Sales/SalesByStore.aspx", "table");
                request.addLine("Date", dateText);
                request.addLine("ViewType", viewTypeText);
                if (lastStoreCode != null) {
                    request.addLine("lastC", lastStoreCode);
                }
                SalesByStoreDetails result = PostRequest.executeRequest(request, SalesByStoreDetails.class);
                if (result == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                return result;
            }
        }.execute();
    }

    /**
     * Sales totals of one store (storeCode, its StoreC) on the day of date.
     */
    public void requestSaleByStoreDetails(Date date, final String storeCode, Callback<SalesByStoreDetails> callback) {
        final String dateText = Formatter.dateFormat_MM_DD_YYYY.format(date);
        new RequestTask<SalesByStoreDetails>(callback) {
            @Override
            protected SalesByStoreDetails request() throws Exception {
                UniRequest request = newRequest("Sales/SalesByStore.aspx", "item");
                request.addLine("Date", dateText);
                request.addLine("StoreC", storeCode);
                SalesByStoreDetails result = PostRequest.executeRequest(request, SalesByStoreDetails.class);
                if (result == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                return result;
            }
        }.execute();
    }

    /**
     * Each agent's sales on the day of date, as Sale rows (C, Kod and Nm of the agent, Scm the
     * amount).
     */
    public void requestSaleByAgent(Date date, Callback<ArrayList<Sale>> callback) {
        final String dateText = Formatter.dateFormat_MM_DD_YYYY.format(date);
        new RequestTask<ArrayList<Sale>>(callback) {
            @Override
            protected ArrayList<Sale> request() throws Exception {
                UniRequest request = newRequest("Sales/SalesByAgent.aspx", "table");
                request.addLine("Date", dateText);
                String reply = PostRequest.executeRequestAsStringResult(request);
                if (reply == null) {
                    throw noReply(ComaxApplication.getInstance());
                }
                JSONArray table = new JSONObject(reply).getJSONArray("Table");
                ArrayList<Sale> sales = new ArrayList<Sale>();
                for (int i = 0; i < table.length(); i++) {
                    sales.add(new Sale(table.getJSONObject(i)));
                }
                return sales;
            }
        }.execute();
    }

    /**
     * "1" day, "2" week, "3" month, "4" year; null counts as a day, as in the sales dialogs.
     */
    private static String viewTypeCode(DateViewType viewType) {
        if (viewType == null) {
            return "1";
        }
        switch (viewType) {
            case VIEW_BY_WEEK:
                return "2";
            case VIEW_BY_MONTH:
                return "3";
            case VIEW_BY_YEAR:
                return "4";
            default:
                return "1";
        }
    }
}
