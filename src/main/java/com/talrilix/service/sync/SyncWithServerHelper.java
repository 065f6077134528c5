/*
 * Uploads the locally saved cart items to the server as one document per store and deletes the
 * local copies once the server accepts them. performSync loads every item, groups the items by
 * store code through updateList, and for each store runs calculate, execute and
 * postDataBackgroundHandleResult in that order. calculate writes the order totals into the shared
 * UniRequest.params, and execute copies them into the request's Params object, so the two calls
 * must stay paired for the same store. execute leaves the raw response in the result field for
 * postDataBackgroundHandleResult. Any failure is recorded in error and prevents the final wipe of
 * the three local tables.
 */
package com.talrilix.service.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.fragments.SummaryOrdersFragment;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;
import com.talrilix.objects.daoObjects.ItemCatalogEntityDao;
import com.talrilix.utils.BitmapUtils;
import com.talrilix.utils.Callback;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncWithServerHelper {
    private static final String TAG = SyncWithServerHelper.class.getSimpleName();
    private Context mContext;
    private Callback mCallback;
    /**
     * Raw response text of the latest execute call. It is overwritten for each store and read
     * right afterwards by performSync.
     */
    private String result;
    /**
     * Items sorted by store code, with a header entity flagged as a store line inserted before
     * each store's run of items. Filled by updateList.
     */
    private List<ItemCatalogEntity> list = new ArrayList<>();
    /**
     * Only the header entities from list, so each store code appears once and is uploaded once.
     */
    private List<ItemCatalogEntity> storeList = new ArrayList<>();
    private List<ItemCatalogEntity> itemsList;
    /**
     * Customer code sent as IdxC in every document. performSync takes it from the first saved
     * customer row.
     */
    private String IdxC = "";
    /**
     * Empty until a store fails, then holds the message of the last failure. While it is
     * non-empty, performSync does not wipe the local tables.
     */
    private String error = "";

    SyncWithServerHelper(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Removes the given store's item rows and its store row, each list in one deleteInTx batch. It
     * is called only after the server has accepted that store's document.
     */
    private void deleteItems(Long storeCode){
        ItemCatalogDataSource.getInstance().deleteInTx(ItemCatalogDataSource.getInstance().queryBuilder()
                .where(ItemCatalogEntityDao.Properties.StoreCode.eq(storeCode)).list());
        CatalogStoreDataSource.getInstance().deleteInTx(CatalogStoreDataSource.getInstance().queryBuilder()
                .where(CatalogStoreEntityDao.Properties.Code.eq(storeCode)).list());
    }

    /**
     * Posts one document of type 616 for a store: Params carries the totals that calculate has
     * already written, and Table has one row per saved item of that store. Returns false if an
     * exception is thrown while building or sending, for example when AczMaam is null or not a
     * number. A true result only means the request completed without throwing, not that the server
     * accepted it.
     */
    private boolean execute(Long storeCode) {
        UniRequest uniRequest = new UniRequest("Erp/Doc616/Write.aspx", "execute");
        uniRequest.addLine("Lk", UniRequest.LkC);
        uniRequest.addLine("SwSQL", UniRequest.SwSQL);
        uniRequest.addLine("UserC", UniRequest.UserC);
        uniRequest.addLine("Company", UniRequest.branch.getC());
        uniRequest.addLine("DocType",  "616");
        try {
            JsonObject jsonObject = new JsonObject();
            JsonObject params = new JsonObject();
            JsonArray data = new JsonArray();
            List<ItemCatalogEntity> itemCatalogEntities = ItemCatalogDataSource.getInstance().queryBuilder()
                    .where(ItemCatalogEntityDao.Properties.StoreCode.eq(storeCode)).list();

            for (ItemCatalogEntity item :
                    itemCatalogEntities) {
                JsonObject jsonItemObject = new JsonObject();
                jsonItemObject.addProperty("C", "" + item.getCode());
                jsonItemObject.addProperty("Mhr", item.getStorePrice());
                jsonItemObject.addProperty("Cmt", item.getQuantity());
                jsonItemObject.addProperty("Remark", "");
                // A null item discount is sent as "0.0" rather than left out.
                jsonItemObject.addProperty("AczDis", item.getDiscount_precent() != null
                        ? String.valueOf(item.getDiscount_precent()) : "0.0");
                jsonItemObject.addProperty("SwBonus", 0);
                data.add(jsonItemObject);
            }


            params.addProperty("IdxC", IdxC);
            params.addProperty("StoreC", "" + storeCode);
            // Falls back to "0" when the code is null or holds the text "null".
            params.addProperty("MhrC", !"null".equals(UniRequest.params.getMhrC()) && null != UniRequest.params.getMhrC() ?  UniRequest.params.getMhrC() : "0");
            params.addProperty("Reference", "");
            params.addProperty("DateDoc", UniRequest.params.getDateDoc());
            params.addProperty("DateAsp", UniRequest.params.getDateAsp() != null ? UniRequest.params.getDateAsp() : "");
            params.addProperty("ScmBeforeDis", UniRequest.params.getScmBeforeDis());
            params.addProperty("ScmNeto", "0");
            params.addProperty("ScmNoNeto", UniRequest.params.getScmBeforeDis());
            params.addProperty("AczDis", UniRequest.params.getAczDis());
            params.addProperty("Scm_Dis", UniRequest.params.getScm_Dis());
            params.addProperty("ScmBeforeMaam", UniRequest.params.getScmBeforeMaam());
            // Formatted with no decimals and rounded half up, so a rate of "17.5" is sent as "18".
            params.addProperty("AczMaam", String.format("%.0f", Float.valueOf(UniRequest.params.getAczMaam())));
            params.addProperty("Scm_Maam", UniRequest.params.getScm_Maam());
            params.addProperty("Scm", UniRequest.params.getScm());
            params.addProperty("Details", UniRequest.params.getDetails());
            params.addProperty("Remarks", "");


            String base64Sign = null;
            // A signature bitmap is JPEG-compressed at quality 50, Base64-encoded and passed
            // through BitmapUtils.resizeBase64Image. Without a signature, ImgSign is sent empty.
            if (UniRequest.params.getSignature() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                UniRequest.params.getSignature().compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();
                Base64.encodeToString(b, Base64.DEFAULT);
                base64Sign = Base64.encodeToString(b, Base64.DEFAULT);
                base64Sign = BitmapUtils.resizeBase64Image(base64Sign);
                params.addProperty("ImgSign", base64Sign);
            } else {
                params.addProperty("ImgSign", "");
            }

            jsonObject.add("Params", params);
            jsonObject.add("Table", data);

            // The whole document goes as a single JSON string in the Data line, next to the login
            // and company lines added above.
            uniRequest.addLine("Data", jsonObject.toString());
            result = PostRequest.executeRequestAsStringResult(uniRequest);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the response parses as JSON and its Result flag is true, and in that
     * case deletes the store's local rows first. A null response, text that does not parse, a
     * missing Result key or a false Result all return false, so the store's rows stay for a later
     * sync.
     */
    private boolean postDataBackgroundHandleResult(String result, Long storeCode) {
        String strError;

        if (result == null) return false;

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("Result")) {
                deleteItems(storeCode);
            } else {
                try {
                    strError = jsonObject.getString("Msg");
                } catch (Exception e) {
                            strError = ComaxApplication.getInstance().getCurrentActivity().
                                     getString(R.string.save_cart_in_pending_save_error);
                    return false;
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sorts itemsList by store code, then copies it into list, adding a header before the first
     * item and before each item whose store code differs from the last entry added. That last
     * entry is either a header or an item of the current store, so comparing with it detects the
     * change of store. Every item needs a non-null store code, or the comparator throws. For store
     * codes 5, 3, 5 the result is header 3, item 3, header 5, item 5, item 5.
     */
    private void updateList() {
        boolean firstItem = true;
        Collections.sort(itemsList, new Comparator<ItemCatalogEntity>() {
            @Override
            public int compare(ItemCatalogEntity fCatalogEntity1, ItemCatalogEntity fCatalogEntity2) {
                return fCatalogEntity1.getStoreCode().compareTo(fCatalogEntity2.getStoreCode());
            }
        });
        for (int i = 0; i < itemsList.size(); i++) {
            if (firstItem) {
                ItemCatalogEntity catalogEntity = new ItemCatalogEntity();
                catalogEntity.setStoreName(itemsList.get(i).getStoreName());
                catalogEntity.setStoreCode(itemsList.get(i).getStoreCode());
                catalogEntity.setIsStoreLine(true);
                list.add(catalogEntity);
                list.add(itemsList.get(i));
                firstItem = false;
            } else {
                if (!itemsList.get(i).getStoreCode().equals(
                        list.get(list.size() - 1).getStoreCode())) {
                    ItemCatalogEntity catalogEntity = new ItemCatalogEntity();
                    catalogEntity.setStoreName(itemsList.get(i).getStoreName());
                    catalogEntity.setStoreCode(itemsList.get(i).getStoreCode());
                    catalogEntity.setIsStoreLine(true);
                    list.add(catalogEntity);
                }
                list.add(itemsList.get(i));
            }
        }

    }

    /**
     * Runs synchronously on the caller's thread and needs at least one saved customer row, because
     * IdxC is read from element 0. A failed store does not stop the loop: later stores are still
     * tried, and stores that succeeded earlier have already been deleted.
     */
    final void performSync() {
        List<CatalogCustomerEntity> fCatalogCustomerEntities = CatalogCustomerDataSource.getInstance().loadAll();
        IdxC = String.valueOf(fCatalogCustomerEntities.get(0).getCustomerC());
        itemsList = ItemCatalogDataSource.getInstance().loadAll();
        updateList();
        // Keeps only the headers, one per store code.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsStoreLine())
                storeList.add(list.get(i));
        }
        for (int i = 0; i < storeList.size(); i++) {
            if (calculate(storeList.get(i).getStoreCode())) {
                if (execute(storeList.get(i).getStoreCode())) {
                    if (postDataBackgroundHandleResult(result, storeList.get(i).getStoreCode())) {
                        // After each accepted store, the menu's indicator count is refreshed on
                        // the UI thread, because this loop runs off it.
                        ComaxApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();
                            }
                        });

                    } else {
                        error = "error response";
                    }
                } else {
                    error = "error uploading";
                }
            } else {
                error = "error calculating";
            }
        }

        // The tables are cleared only when no store failed. Otherwise the rows of the failed
        // stores remain for the next sync.
        if (error.equals("")) {
            CatalogCustomerDataSource.getInstance().deleteAll();
            CatalogStoreDataSource.getInstance().deleteAll();
            ItemCatalogDataSource.getInstance().deleteAll();
        }

        // Re-enabled whether or not the sync succeeded.
        ComaxApplication.getInstance().getMainMenuFragment().setCartClickable(true);
    }

    /**
     * Totals one store's saved items and writes the results as strings into UniRequest.params for
     * execute to send. Returns false only for a null code. The store must have at least one saved
     * item, because the order discount is read from the first one. This holds in performSync,
     * since every header is built from an item.
     */
    public boolean calculate(Long code) {

        if (code != null) {
            double maamPrecent = Utils.parseDouble(UniRequest.params.getAczMaam());

            List<ItemCatalogEntity> list = ItemCatalogDataSource.getInstance().queryBuilder()
                    .where(ItemCatalogEntityDao.Properties.StoreCode.eq(code)).list();

            double totalOrder = 0;
            double withoutVAT = 0;
            for (ItemCatalogEntity itemCatalogEntity : list) {

                // Each line is quantity times price, less the line's own discount percent. Lines
                // flagged no-VAT are also summed into withoutVAT so that VAT can skip them.
                // Example: 2 at 50 with 10% off gives 90, and a no-VAT line of 1 at 20 gives 20,
                // so totalOrder is 110 and withoutVAT is 20.
                totalOrder += (itemCatalogEntity.getQuantity() *
                        Utils.parseDouble(String.valueOf(itemCatalogEntity.getStorePrice())))
                        * (1 - Utils.parseDouble(itemCatalogEntity.getDiscount_precent())/100);

                if (itemCatalogEntity.getNoVat()) {
                    withoutVAT += (itemCatalogEntity.getQuantity()
                            * Utils.parseDouble(String.valueOf(itemCatalogEntity.getStorePrice())))
                            * (1 - Utils.parseDouble(itemCatalogEntity.getDiscount_precent())/100);
                }
            }

            double orderDiscount = list.get(0).getTotal_orderDiscount();
            double beforeVAT = 0;
            double VAT = 0;
            double AfterVAT = 0;
            double beforeMaamWithoutDiscount = 0;
            double discount;


            if (UniRequest.params != null) {
                // In this branch prices include VAT. With the example, 17% VAT and a 10% order
                // discount: AfterVAT is 110 times 0.9, which is 99. The taxable part, 99 minus 18,
                // is 81; divided by 1.17 it gives 69.23, and adding back 18 gives beforeVAT 87.23.
                // VAT is 69.23 times 0.17, which is 11.77, so beforeVAT plus VAT returns to 99.
                // With a 100% order discount, undoing the discount would divide by zero, so
                // totalOrder is used instead.
                if (UniRequest.params.isMhrSwMaam()) {
                    AfterVAT = totalOrder * (1 - orderDiscount/100);
                    beforeVAT = (AfterVAT - (withoutVAT * (1 - orderDiscount/100))) * 100 / (100 + maamPrecent);
                    beforeVAT += (withoutVAT * (1 - orderDiscount/100));
                    beforeMaamWithoutDiscount = orderDiscount == 100 ? totalOrder : beforeVAT / (1 - orderDiscount/100);
                    discount = beforeMaamWithoutDiscount * orderDiscount / 100; // discount is calculated over the price before VAT
                    VAT = (beforeVAT - (withoutVAT * (1 - orderDiscount / 100))) * maamPrecent / 100; // VAT excludes the no-VAT items
                } else {
                    // In this branch prices exclude VAT. With the same example: discount is 11,
                    // beforeVAT is 99, and VAT is 17% of 99 minus 18, that is 13.77, so AfterVAT
                    // is 112.77.
                    discount = totalOrder * orderDiscount / 100;
                    beforeVAT = totalOrder - discount;
                    VAT = maamPrecent * (beforeVAT - (withoutVAT * (1 - orderDiscount / 100))) / 100;
                    AfterVAT = beforeVAT + VAT;
                }
            } else {
                discount = 0;
            }

            Log.w("atf", "total money - " + totalOrder + " pdis " + discount);


            UniRequest.params.setRemark("");

            // Values are stored through String.valueOf without rounding, so execute sends, for
            // example, 87.23076923076923.
            UniRequest.params.setScmBeforeDis(String.valueOf(totalOrder));
            UniRequest.params.setScmNetto("0");
            UniRequest.params.setScmNoNetto(String.valueOf(totalOrder));
            UniRequest.params.setAczDis(String.valueOf(orderDiscount));
            UniRequest.params.setScm_Dis(String.valueOf(discount));
            UniRequest.params.setScmBeforeMaam(String.valueOf(beforeVAT));
            UniRequest.params.setScm_Maam(String.valueOf(VAT));
            UniRequest.params.setScm(String.valueOf(AfterVAT));
            // The signature comes from the static SummaryOrdersFragment.sign. When it is null,
            // execute sends ImgSign empty.
            UniRequest.params.setSignature(SummaryOrdersFragment.sign);

            return true;
        }
        return false;
    }
}
