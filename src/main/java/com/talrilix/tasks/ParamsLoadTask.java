/*
 * Fetches the company's parameter row from the getParams endpoint and copies it into static
 * settings on BarcodeUtils, PriceUtils, InventoryShowUtil and AgentUtil, where other code reads
 * them afterwards. Task arguments are ignored; the session values come from UniRequest's static
 * fields. The first row of "Table" supplies every value, and integer flags are turned into
 * booleans where the target field is boolean. A loading dialog is shown in onPreExecute and
 * dismissed both through publishProgress after parsing and in onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.util.Log;

import com.talrilix.utils.AgentUtil;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsLoadTask extends BaseAsyncTask {

    public ParamsLoadTask(Context context) {
        super(context);
    }

    private String loadParams() {
        try {
            UniRequest uniRequest = new UniRequest(
                    "/Prt/getParams.aspx", "table");
            uniRequest.addLine("Lk", UniRequest.LkC);
            uniRequest.addLine("SwSQL", UniRequest.SwSQL);
            uniRequest.addLine("UserC", UniRequest.UserC);
            uniRequest.addLine("Company", UniRequest.branch.getC());

            Log.w("atf",UniRequest.LkC+" "+UniRequest.SwSQL+" "+UniRequest.UserC+" "+UniRequest.branch.getC());

            String res = PostRequest.executeRequestAsStringResult(uniRequest);
            postDataBackgroundHandleResult(res);
            return res;
        } catch (Exception e) {
            logAndShowError(context, e);
        }
        return null;
    }

    private void onPostExecute(String result) {
        dismissLoadingDialog();
        super.onPostExecute(result);
    }

    /**
     * Reached from loadParams and also through handleResultObject. A JSONException, such as one
     * from a missing key, is only printed and no error dialog appears. Fields assigned before the
     * failing key keep their new values, while the rest keep their old ones.
     */
    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);

        JSONObject jsonObject = null;
        try {
            if (result != null) {
                jsonObject = new JSONObject(result);
                JSONArray params_array = jsonObject
                        .getJSONArray("Table");
                if (params_array.length() > 0) {
                    JSONObject mainObj = params_array.getJSONObject(0);
                    // A value of 0 maps to false and any other number maps to true; for example, 2
                    // gives true.
                    BarcodeUtils.SwViewItemCode = mainObj.getInt("SwViewItemCode") != 0;
                    PriceUtils.ipad_SwDisKatalogMhr = mainObj.getInt("Ipad_SwDisKatalogMhr") != 0;
                    PriceUtils.isShowGraph = mainObj.getInt("SwNotDisMhrAndPay") != 0;
                    PriceUtils.Ipad_SwHzmAmara_Only = mainObj.getInt("Ipad_SwHzmAmara_Only") != 0;
                    // These targets are stored as raw integers or, for Ipad_Mishtach, a double,
                    // not converted to booleans.
                    InventoryShowUtil.showItratMlay = mainObj.getInt("SwChkMlay");
                    InventoryShowUtil.MhrMinSwBlock = mainObj.getInt("Mesofon_MhrMinSwBlock");
                    InventoryShowUtil.Ipad_SwHzmCursor = mainObj.getInt("Ipad_SwHzmCursor");
                    InventoryShowUtil.Ipad_Mishtach = mainObj.getDouble("Ipad_Mishtach");
                    InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen = mainObj.getInt("Ipad_SwRemarkJump_HzmOpen");

                    AgentUtil.swAgentToUser =  mainObj.getInt("Ipad_SwSochenFromUsr");
                    AgentUtil.swChasShowSpk =  mainObj.getInt("Ipad_SwChasShowSpk");
                    AgentUtil.swHideKbPrtDetails=  mainObj.getInt("Ipad_SwHideKbPrtDetails");
                } else {
                    BarcodeUtils.SwViewItemCode = false;
                    PriceUtils.ipad_SwDisKatalogMhr = false;
                    PriceUtils.isShowGraph = false;
                    InventoryShowUtil.Ipad_Mishtach = 0.0;
                    InventoryShowUtil.Ipad_SwHzmCursor = 0;
                }

                System.out.println("AgentUtil.swHideKbPrtDetails "+AgentUtil.swHideKbPrtDetails);
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            } else {
                // Unlike the JSON failure path, a null response does show the error dialog.
                showErrorDialog(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void handleResultObject(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadParams();
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    @Override
    protected void onPreExecute() {
        showLoadingDialog();
    }
}
