/*
 * Fetches a saved document's header, lines and payments and assembles a PrintDocument for
 * printing. doInBackground posts the document key and parses the reply. A second, synchronous
 * request to the order-start endpoint supplies the customer's balance. The finished document goes
 * to the callback inside a Runnable passed to publishProgress. Failures show an ExceptionDialog
 * through the same route.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.PaymentDetails;
import com.talrilix.objects.PrintDocument;
import com.talrilix.objects.Product;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoForPrintTask extends BaseAsyncTask<String> {

    /**
     * Receives the fully built document; invoked only when parsing succeeds.
     */
    public interface InfoForPrintTaskCallBack {
        void onPrindDocument(PrintDocument printDocument);
    }

    private String docType;

    InfoForPrintTaskCallBack callback;

    private PrintYesNoDialog parent;

    private ExistingOrderDetailsDialog parentOrder;

    public InfoForPrintTask(Context context,InfoForPrintTaskCallBack callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Expects params[0] as the document number, params[1] as the document type and params[2] as
     * the document year.
     */
    protected String doInBackground(String... params) {
        UniRequest req = new UniRequest("/Erp/Doc616/getInfoForPrint.aspx", "item");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL",UniRequest.SwSQL);
        req.addLine("UserC",UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        req.addLine("DocY",params[2]);
        req.addLine("Doc",params[0]);
        req.addLine("DocType",params[1]);

        String result;

        try {
            result = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
            // The document type is kept only when the request throws.
            docType = params[1];
            return null;
        }
    }

    /**
     * Builds a zero-padded month/day/year string; for day 5 of month 3 the result begins "03/05/"
     * followed by the four-digit year.
     */
    private String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = (c.get(Calendar.MONTH)+1);//January is 0!
        int year = c.get(Calendar.YEAR);
        String date =  (month < 10 ? "0" : "")+month+"/"+(day < 10 ? "0" : "")+day+"/"+year ;
        return date;
    }

    /**
     * Sends a second request for document type 616 with today's date and the current customer's
     * code, or "0" when no customer is set. It returns OrderDetailParams built from the reply's
     * "Params" object. It returns null on a null reply, on a parse failure or on any exception, so
     * callers must treat the balance as optional.
     */
    private OrderDetailParams loadOrderParams()
    {
        OrderDetailParams order = null;
        String params = null;
        UniRequest req = new UniRequest("/Erp/Doc616/Start.aspx", "table");
        req.addLine("Lk",UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC",UniRequest.UserC);
        req.addLine("DocType", "616");
        req.addLine("Company", UniRequest.branch.getC());
        req.addLine("SwChgObligo", "2");
        req.addLine("idxC",UniRequest.customer == null ? "0" : UniRequest.customer.getCode());
        String currentDate = getCurrentDate();
        req.addLine("DateDoc", currentDate);
        String opendate = currentDate +" "+UniRequest.customer;
        try {
            params = PostRequest.executeRequestAsStringResult(req);
            if (null != params) {
                JSONObject obj = new JSONObject(params);
                JSONObject objParams = obj.getJSONObject("Params");
                order = new OrderDetailParams(objParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissLoadingDialog();
    }

    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    /**
     * A null result shows the server error dialog; otherwise the reply is converted into a
     * PrintDocument. loadOrderParams is called first, so an extra network round trip happens
     * before parsing.
     */
    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);
        if (result == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    new ExceptionDialog(context, context.getResources().getString(R.string.exception_error_title), context.getString(R.string.exception_error_server)).show();
                }
            };
            publishProgress(runnable);
        } else {
            try {
                // The order parameters are used only for the customer balance further down.
                OrderDetailParams params = loadOrderParams();
                final PrintDocument document = new PrintDocument();
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("Table");
                ArrayList<Product> productsList = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    Product product = new Product(object);
                    productsList.add(product);
                }
                // add the list to the document
                document.setProductsList(productsList);


                // "Params" is read as a string and parsed again, so the server sends it as JSON
                // text nested inside the outer object.
                String str = obj.getString("Params");
                JSONObject paramsObj = new JSONObject(str);
                int before = paramsObj.getInt("IgulAfterMaam");
                document.setIgulAfterMaam(before);
                JSONArray arr2 = null;
                // Header fields come from the first entry of "DocDedtails". A missing or empty
                // array raises JSONException and shows the data-handling dialog.
                JSONObject docsDetailsObj = paramsObj.getJSONArray("DocDedtails").getJSONObject(0);
                // optJSONArray gives null when "DocTagmul" is missing, which leaves the payment
                // list empty rather than failing.
                arr2 = paramsObj.optJSONArray("DocTagmul");

                document.setDocumentNumber(docsDetailsObj.getDouble("Doc"));
                document.setDiscount(docsDetailsObj.getDouble("Scm_Dis"));
                document.setBeforeVat(docsDetailsObj.getDouble("ScmBeforeMaam"));
                document.setVat(docsDetailsObj.getDouble("Scm_Maam"));
                document.setTotal(docsDetailsObj.getDouble("Scm"));
                document.setBeforeDiscount(docsDetailsObj.getDouble("ScmBeforeDis"));
                document.setCompanyStoreId(docsDetailsObj.getDouble("StoreKod"));
                document.setCompanyStoreName(docsDetailsObj.getString("StoreNm"));
                document.setCustomerName(docsDetailsObj.getString("IdxNm"));
                document.setCustomerId(docsDetailsObj.getDouble("IdxKod"));
                document.setTaxId(docsDetailsObj.getDouble("TaxID"));
                document.setDateDoc(docsDetailsObj.getString("DateDoc"));
                document.setTimeDoc(docsDetailsObj.getString("TimeDoc"));
                document.setVatPercent(docsDetailsObj.getDouble("AczMaam"));
                document.setDiscountPercent(docsDetailsObj.getDouble("AczDis"));
                document.setPrintCounter(docsDetailsObj.getString("PrintCounter"));
                // The balance stays unset when the order-start request failed.
                if (params != null)
                    document.setCustomerBalance(params.getObligo());
                document.setCustomerAddress(docsDetailsObj.getString("IdxAddress"));
                document.setRemark(docsDetailsObj.getString("Remarks"));
                // These two keys are optional, defaulting to an empty string and to terminal 0.
                document.setPrmDoc_Remark(docsDetailsObj.optString("PrmDoc_Remark"));
                document.setTerminal(docsDetailsObj.optInt("Msf", 0));


                List<PaymentDetails> paymentObjs = new ArrayList<>();
                if (arr2 != null) {
                    // Each payment entry must carry every key below; one missing key aborts the
                    // whole document with the data-handling dialog.
                    for (int i = 0; i < arr2.length(); i++) {
                        PaymentDetails paymentObj = new PaymentDetails();
                        JSONObject paymentItem = arr2.getJSONObject(i);
                        paymentObj.setPayType(paymentItem.getInt("PayType"));
                        paymentObj.setMoney(paymentItem.getDouble("Money"));
                        paymentObj.setCreditCompany(paymentItem.getInt("CreditCompany"));
                        paymentObj.setCreditCompanyNm(paymentItem.getString("CreditCompanyNm"));
                        paymentObj.setTransactionType(paymentItem.getInt("TransactionType"));
                        paymentObj.setTransactionTypeNm(paymentItem.getString("TransactionTypeNm"));
                        paymentObj.setCardNumber(paymentItem.getString("CardNumber"));
                        paymentObj.setConfirmNumber(paymentItem.getInt("ConfirmNumber"));
                        paymentObj.setValidDate(paymentItem.getString("ValidDate"));
                        paymentObj.setFirstPayment(paymentItem.getDouble("FirstPayment"));
                        paymentObj.setEachPayment(paymentItem.getDouble("EachPayment"));
                        paymentObj.setPaymenNum(paymentItem.getInt("PaymenNum"));
                        paymentObj.setBank(paymentItem.getInt("Bank"));
                        paymentObj.setBankNm(paymentItem.getString("BankNm"));
                        paymentObj.setBankBranch(paymentItem.getInt("BankBranch"));
                        paymentObj.setBankBranchNm(paymentItem.getString("BankBranchNm"));
                        paymentObj.setBankAccount(paymentItem.getLong("BankAccount"));
                        paymentObj.setBankCheck(paymentItem.getString("BankCheck"));
                        paymentObj.setPaymentDate(paymentItem.getString("PaymentDate"));

                        paymentObjs.add(paymentObj);
                    }
                }
                document.setPaymentDetails(paymentObjs);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null callback silently drops the built document.
                        if (callback != null)
                            callback.onPrindDocument(document);
                    }
                };
                publishProgress(runnable);
            } catch (JSONException e) {
                e.printStackTrace();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Parse errors use the data-handling title and text, not the server error
                        // strings used for a null result.
                        new ExceptionDialog(context, context.getString(R.string.data_handling_error_title), context.getString(R.string.data_handling_error_text)).show();
                    }
                };
                publishProgress(runnable);

            }
        }
    }

    @Override
    protected void onPreExecute() {
        showLoadingDialog();
    }
}
