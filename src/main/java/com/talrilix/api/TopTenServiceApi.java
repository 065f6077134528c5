/*
 * Declares the remote calls as a Retrofit interface, implemented by the proxy from
 * TopTanServiceFactory. Every method is a POST to a path under the base URL, with all of its
 * arguments sent as query string parameters and no request body. Each returns a Call that the
 * caller must execute or enqueue.
 */
package com.talrilix.api;

import com.talrilix.api.model.SalesProfitResponse;
import com.talrilix.api.model.SalesRecommendationResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit API functions
 */

public interface TopTenServiceApi {
    /**
     * Arguments map to query parameters by position, so callers must keep this order; Retrofit
     * leaves out any parameter passed as null.
     */
    @POST("Sales/Sales_Profitability.aspx")
    public Call<SalesProfitResponse> getSaleProfits(
            @Query("cmd") String cmd,
            @Query("Lk") String Lk,
            @Query("SwSQL") String swSQL,
            @Query("Company") String company,
            @Query("UserC") String userC,
            @Query("DateFrom") String dateFrom,
            @Query("DateTo") String dateTo,
            @Query("ViewType") String viewType,
            @Query("Sort") String sort,
            @Query("IsSortDesc") String isSortDesc,
            @Query("Ind_DepC") String indDepC,
            @Query("SwForm") String swForm,
            @Query("SwMaam") String swMaam,
            @Query("wDay") String wDay,
            @Query("SwPchat") String swPchat,
            @Query("strPrt") String strPrt,
            @Query("strSpk") String strSpk,
            @Query("strDep") String strDep,
            @Query("strGrp") String strGrp,
            @Query("strGrpTt") String strGrpTt,
            @Query("strStore") String strStore,
            @Query("Search") String searchWord
    );

    /**
     * Shares its first five parameters with the other calls; the response is parsed into
     * SalesRecommendationResponse by the Gson converter.
     */
    @POST("Procurement/Recommendation_by_Selling.aspx")
    public Call<SalesRecommendationResponse> getSaleRecommendation(
            @Query("cmd") String cmd,
            @Query("Lk") String Lk,
            @Query("SwSQL") String swSQL,
            @Query("Company") String company,
            @Query("UserC") String userC,
            @Query("wSpk") String wSpk,
            @Query("SBarKod") String sBarKod,
            @Query("Prt_Store") String prtStore,
            @Query("NewSort") String newSort,
            @Query("Week2No2") String week2No2,
            @Query("ItratDaysSpkDate2") String itartDaysSpkDate2,
            @Query("IsSortDesc") String isSortDesc,
            @Query("wDep") String wDep,
            @Query("SKod") String sKod,
            @Query("SNm") String sNm,
            @Query("SwDelCmtHzm") String delCmtHzm
    );

    /**
     * The result is typed as String, so the response is read through Gson's String adapter; the
     * order itself is described entirely by query parameters.
     */
    @POST("Erp/Doc216/Write.aspx")
    public Call<String> saveNewOrder(
            @Query("cmd") String cmd,
            @Query("Lk") String Lk,
            @Query("SwSQL") String swSQL,
            @Query("Company") String company,
            @Query("UserC") String userC,
            @Query("SpkC") String SpkC,
            @Query("StoreC") String  StoreC,
            @Query("Remarks") String Remarks,
            @Query("SwUpdateDoc") String SwUpdateDoc,
            @Query("SwOneStoreOnly") String SwOneStoreOnly,
            @Query("SpkS") String SpkS,
            @Query("wDep") String wDep,
            @Query("SKod") String SKod,
            @Query("SNm") String SNm,
            @Query("SwDelCmtHzm") String SwDelCmtHzm
    );

}
