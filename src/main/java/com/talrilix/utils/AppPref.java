/*
 * Keeps session, customer and display settings as typed key-value pairs in one private
 * SharedPreferences file, reached through the application instance. Each setter opens a fresh
 * editor, writes one key and calls apply(); each getter reads the same key back with a fixed
 * default. Setters and getters are paired only by their key strings, which do not always match the
 * method names. Keys are typed, so reading a key with a getter of another type, such as getBoolean
 * on a key written by putString, throws ClassCastException.
 */
package com.talrilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrilix.ComaxApplication;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * All members are static and the class holds no state of its own; every value lives in the
 * preferences file.
 */
public class AppPref {

    // setter methods
    public static void setUserCode(String userCode) {
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value, and writes to disk in the background without reporting failure.
        AppPref.getPrefsEditor()
                .putString("UserCode", userCode).apply();
    }

    public static void setUserName(String userName) {
        AppPref.getPrefsEditor()
                .putString("UserName", userName).apply();
    }

    public static void setUserC(String userC) {
        AppPref.getPrefsEditor()
                .putString("UserC", userC).apply();
    }

    public static void setLogC(String logC) {
        AppPref.getPrefsEditor()
                .putString("LogC", logC).apply();
    }

    public static void setLkC(String LkC) {
        AppPref.getPrefsEditor()
                .putString("LkC", LkC).apply();
    }

    /**
     * Stores a JSON object with one entry keyed by sortNumber and replaces any earlier value:
     * setSort("name", 2) saves {"2":"name"}, and a later setSort("date", 5) leaves only
     * {"5":"date"}.
     */
    public static void setSort(String sort, int sortNumber) {

        HashMap<Integer, String> sortHashMap = new HashMap<>();
        sortHashMap.put(sortNumber, sort);

        // Gson writes the Integer key as a JSON string, so a reader of getSort() gets the number
        // back as text.
        Gson gson = new Gson();
        String sortJson = gson.toJson(sortHashMap);

        AppPref.getPrefsEditor()
                .putString("sort", sortJson).apply();
    }

    public static void setAgentName(String agentName) {
        AppPref.getPrefsEditor()
                .putString("agentName", agentName).apply();
    }

    public static void setAgentC(String agentC) {
        AppPref.getPrefsEditor()
                .putString("agentC", agentC).apply();
    }

    public static void setCategoryRegisteredBusiness(String registeredBusiness) {
        AppPref.getPrefsEditor()
                .putString("register_business", registeredBusiness).apply();
    }

    public static void setCategoryStreet(String street) {
        AppPref.getPrefsEditor()
                .putString("street", street).apply();
    }

    public static void setCategoryStreetNo(String streetNo) {
        AppPref.getPrefsEditor()
                .putString("streetNo", streetNo).apply();
    }

    public static void setCategoryCityNm(String cityNm) {
        AppPref.getPrefsEditor()
                .putString("cityNm", cityNm).apply();
    }

    public static void setCategoryPrt_company(String categoryPrt_company) {
        AppPref.getPrefsEditor()
                .putString("prt_company", categoryPrt_company).apply();
    }

    public static void setCategoryTel(String categoryTel) {
        AppPref.getPrefsEditor()
                .putString("telephone", categoryTel).apply();
    }

    public static void setCategoryName(String categoryName) {
        AppPref.getPrefsEditor()
                .putString("categoryName", categoryName).apply();
    }

    public static void setCategoryCode(String categoryCode) {
        // Stored under the short key "code", and setCategoryC below uses "C"; any other writer to
        // this file with the same key replaces these values.
        AppPref.getPrefsEditor()
                .putString("code", categoryCode).apply();
    }

    public static void setCategoryC(String C) {
        AppPref.getPrefsEditor()
                .putString("C", C).apply();
    }

    public static void setSwSQL(String swSQL) {
        AppPref.getPrefsEditor()
                .putString("SwSQL", swSQL).apply();
    }

    public static void setNewView(boolean isNewView) {
        AppPref.getPrefsEditor()
                .putBoolean("newView", isNewView).apply();
    }

    /**
     * Paired with getIsWorkWithModels through the key "workWithModels".
     */
    public static void setIsWorkWithMdels(boolean isworkWithModels) {
        AppPref.getPrefsEditor()
                .putBoolean("workWithModels", isworkWithModels).apply();
    }

    public static void setPrintSize(boolean printSize) {
        AppPref.getPrefsEditor()
                .putBoolean("printSize", printSize).apply();
    }

    public static void setCustomKeyboard(boolean customKeyboard) {
        // Stored under "custom"; the getter treats a missing key as true, so the custom keyboard
        // counts as on until it is explicitly set to false.
        AppPref.getPrefsEditor()
                .putBoolean("custom", customKeyboard).apply();
    }

    public static void setIsPriceUpdate(int isPriceUpdate) {
        // Kept as an int, not a boolean; getIsPriceUpdate returns 0 until it is first written.
        AppPref.getPrefsEditor()
                .putInt("isPriceUpdate", isPriceUpdate).apply();
    }

    public static void setProductsQuantity(int productsQaantity) {
        AppPref.getPrefsEditor()
                .putInt("ProductsQuantity", productsQaantity).apply();
    }

    public static void setPickShow(boolean mIsPickShow) {
        // The key is the literal "setPickShow", which is also what getPickShow reads.
        AppPref.getPrefsEditor()
                .putBoolean("setPickShow", mIsPickShow).apply();
    }

    public static void setNoPriceUpdate(boolean mNoPriceUpdate) {
        AppPref.getPrefsEditor()
                .putBoolean("noPriceUpdate", mNoPriceUpdate).apply();
    }

    // getter methods
    public static String getUserCode() {
        // String getters return null for a key that was never written, except getSort and
        // getCategoryName, which return the empty string, so callers must test for the matching
        // case.
        return AppPref.getSharedPrefs()
                .getString("UserCode", null);
    }

    public static String getUserName() {
        return AppPref.getSharedPrefs()
                .getString("UserName", null);
    }

    public static String getUserC() {
        return AppPref.getSharedPrefs()
                .getString("UserC", null);
    }

    public static String getLogC() {
        return AppPref.getSharedPrefs()
                .getString("LogC", null);
    }

    public static String getLkC() {
        return AppPref.getSharedPrefs()
                .getString("LkC", null);
    }

    public static String getSort() {
        // Returns the raw JSON written by setSort, or "" before the first call.
        return AppPref.getSharedPrefs()
                .getString("sort", "");
    }

    public static String getAgentName() {
        return AppPref.getSharedPrefs()
                .getString("agentName", null);
    }

    public static String getAgentC() {
        return AppPref.getSharedPrefs()
                .getString("agentC", null);
    }

    public static String getCategoryRegisteredBusiness() {
        return AppPref.getSharedPrefs()
                .getString("register_business", null);
    }

    public static String getCategoryStreet() {
        return AppPref.getSharedPrefs()
                .getString("street", null);
    }

    public static String getCategoryStreetNo() {
        return AppPref.getSharedPrefs()
                .getString("streetNo", null);
    }

    public static String getCategoryCityNm() {
        return AppPref.getSharedPrefs()
                .getString("cityNm", null);
    }

    public static String getCategoryPrt_company() {
        return AppPref.getSharedPrefs()
                .getString("prt_company", null);
    }

    public static String getCategoryTel() {
        return AppPref.getSharedPrefs()
                .getString("telephone", null);
    }

    public static String getCategoryName() {
        return AppPref.getSharedPrefs()
                .getString("categoryName", "");
    }

    public static String getCategoryCode() {
        return AppPref.getSharedPrefs()
                .getString("code", null);
    }

    public static String getCategoryC() {
        return AppPref.getSharedPrefs()
                .getString("C", null);
    }

    public static String getSwSQL() {
        return AppPref.getSharedPrefs()
                .getString("SwSQL", null);
    }

    public static boolean getNewView() {
        // Boolean getters default to false when the key is missing; getCustomKeyboard is the only
        // one that defaults to true.
        return AppPref.getSharedPrefs()
                .getBoolean("newView", false);
    }

    public static boolean getIsWorkWithModels() {
        return AppPref.getSharedPrefs()
                .getBoolean("workWithModels", false);
    }

    public static boolean getPrintSize() {
        return AppPref.getSharedPrefs()
                .getBoolean("printSize", false);
    }

    public static boolean getCustomKeyboard() {
        return AppPref.getSharedPrefs()
                .getBoolean("custom", true);
    }

    public static int getIsPriceUpdate() {
        return AppPref.getSharedPrefs()
                .getInt("isPriceUpdate", 0);
    }

    public static int getProductsQuantity() {
        // Returns 100 until setProductsQuantity has been called.
        return AppPref.getSharedPrefs()
                .getInt("ProductsQuantity", 100);
    }

    public static boolean getPickShow() {
        return AppPref.getSharedPrefs()
                .getBoolean("setPickShow", false);
    }

    public static boolean getNoPriceUpdate() {
        return AppPref.getSharedPrefs()
                .getBoolean("noPriceUpdate", false);
    }


    /**
     * Opens the private file "com.talrilix.tablet1_new" through the application instance. Changing
     * the name starts from an empty store.
     */
    private static SharedPreferences getSharedPrefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return ComaxApplication.getInstance()
                .getSharedPreferences("com.talrilix.tablet1_new",
                        Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPrefsEditor() {
        // Each call creates a new editor, so several setters in a row commit as separate apply()
        // calls rather than as one batch.
        return AppPref.getSharedPrefs().edit();
    }
}
