/*
 * Sends the chosen products to a server as one ERP document, with the endpoint picked by the
 * global UniRequest.mode, and then handles the server's JSON reply on the background thread.
 * doInBackground calls sendOrder. It builds form lines plus a JSON "Data" body, posts it, and
 * passes the reply string to postDataBackgroundHandleResult. The body holds a "Params" object of
 * header totals and a "Table" array with a row per product and an extra row per positive bonus. On
 * success the handler stores the document number, offers printing, resets the products, deletes
 * the saved draft through the DAO for the mode, and shows a dialog. Each dialog is handed over
 * through publishProgress as a Runnable.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.talrilix.R;
import com.talrilix.database.DAO;
import com.talrilix.database.InventoryOrderDAO;
import com.talrilix.database.InvoiceDAO;
import com.talrilix.database.OrderDAO;
import com.talrilix.database.RefundCertificateDAO;
import com.talrilix.database.ShippingDocDAO;
import com.talrilix.database.TransferDAO;
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.eventbus.EventBusDispatcher;
import com.talrilix.objects.Product;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CreateNewOrderTask extends ListAsyncTaskNew {
    /**
     * Dialog that is marked submitted and dismissed after a successful send, but only when
     * fragment is null.
     */
    SelectedProductsDialog parent = null;
    /**
     * True from onPreExecute until onPostExecute; read through isRunning.
     */
    private boolean running = false;
    /**
     * Products sent as table rows; after success each one's quantity, discount and money are
     * reset, and the list is cleared in the final dialog step.
     */
    ArrayList<Product> products = null;
    /**
     * Document number from the reply's "Doc" field, passed to the print dialog; it stays null in
     * mode 9, which never reads it.
     */
    String docNum = null;
    /**
     * When non-null, the parent dialog is left open after success.
     */
    Fragment fragment;

    /**
     * Only stores the references; nothing is sent until the task is executed.
     */
    public CreateNewOrderTask(Context context, ArrayList<Product> products,
                              SelectedProductsDialog activity, Fragment fragment) {
        super(context);
        parent = activity;
        this.products = products;
        this.fragment = fragment;
    }

    /**
     * Runs from doInBackground. UniRequest.mode must be one of the values handled here, since the
     * endpoint, the document type and the row shape all come from it. Returns the raw reply, or
     * null if anything throws.
     */
    private String sendOrder() {
        UniRequest request = null;
        // Mode 6 is matched by its own if before the else-if chain; no test in the chain matches
        // 6, so its request is kept.
        if (UniRequest.mode == 6) {
            request = new UniRequest("Erp/Doc612/Write.aspx", "execute");
        }
        if (UniRequest.mode == 1) {
            request = new UniRequest("Erp/Doc616/Write.aspx", "execute");
        } else if (UniRequest.mode == 2) {
            request = new UniRequest("Erp/Doc650/Write.aspx", "execute");
        } else if (UniRequest.mode == 7) {
            request = new UniRequest("Erp/Doc651/Write.aspx", "execute");
        } else if (UniRequest.mode == 2) {
            request = new UniRequest("Erp/Doc670/Write.aspx", "execute");
        } else if (UniRequest.mode == 4) {
            request = new UniRequest("Erp/Doc670/Write.aspx", "execute");
        } else if (UniRequest.mode == 5) {
            request = new UniRequest("Erp/Doc671/Write.aspx", "execute");
        } else if (UniRequest.mode == 8) {
            request = new UniRequest("Erp/Doc416/Write.aspx", "execute");
        } else if(UniRequest.mode == 9) {
            request = new UniRequest("Mobile/SyncMlayDoc.aspx", "execute");
        }


        // Login key, SQL switch, user, company and the device's ANDROID_ID go as separate form
        // lines with every request.
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("deviceOpenUDID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (UniRequest.params != null) {
            // The VAT flag is sent as the text "1" or "0".
            if (UniRequest.params.isMhrSwMaam()) {
                request.addLine("MhrSwMaam", "1");
            } else {
                request.addLine("MhrSwMaam", "0");
            }

            request.addLine("DocRemarks", UniRequest.params.getRemark());
            request.addLine("Pratim470", UniRequest.params.getDetails());
        }

        // Each mode sends its document type code. Mode 8 sends no DocType; it sends the log code
        // and partner company instead. Mode 9 sends transfer fields with a fixed "ADD" mode and an
        // empty Ref.
        if (UniRequest.mode == 6) {
            request.addLine("DocType", "612");
        } else if (UniRequest.mode == 1) {
            request.addLine("DocType", "616");
        } else if (UniRequest.mode == 2) {
            request.addLine("DocType", "650");
        } else if (UniRequest.mode == 7) {
            request.addLine("DocType", "651");
        } else if (UniRequest.mode == 4) {
            request.addLine("DocType", "670");
        } else if (UniRequest.mode == 5) {
            request.addLine("DocType", "671");
        } else if (UniRequest.mode == 8) {
            request.addLine("LogC", UniRequest.LogC);
            request.addLine("Prt_Company", UniRequest.branch.getPrt_company());
        } else if(UniRequest.mode == 9) {
            request.addLine("DocType", "470");
            request.addLine("StoreNegdi", UniRequest.params.getToStoreC());
            request.addLine("Ref", "");
            request.addLine("Store", UniRequest.params.getStoreC());
            request.addLine("Mode", "ADD");
        }

        // The project code is sent only when set and never in mode 8.
        if (UniRequest.params.getProjectCode() != null
                && UniRequest.mode != 8) {
            request.addLine("IdxProj", UniRequest.params.getProjectCode());
        }

        try {
            JsonObject myjson = new JsonObject();
            JsonObject params = new JsonObject();
            JsonArray Table = new JsonArray();

            for (Product p : products) {
                // In model mode the row code is the module item code and the quantity is sent as
                // text. Only the last item of a module carries the remark, the discount and a
                // possible bonus row; other items get empty Remark and AczDis.
                if (UniRequest.workWithModels) {
                    Log.w("atf", p.getSizeC() + "");
                    JsonObject innerJson = new JsonObject();
                    innerJson.addProperty("C", p.getPrtCmoduleItem());
                    innerJson.addProperty("Mhr", Float.valueOf(p.getMhr()));
                    innerJson.addProperty("Cmt", p.getQuantity() + "");
                    if (p.isLastModuleItem()) {
                        innerJson.addProperty("Remark", (p.getRemark() != null && !p.getRemark().isEmpty() ? p.getRemark() : ""));
                        if (p.getAcz_dis() != null && !p.getAcz_dis().isEmpty()) {
                            // An empty discount goes as an empty string instead of a number.
                            innerJson.addProperty("AczDis", Float.valueOf(p.getAcz_dis()));
                        } else {
                            innerJson.addProperty("AczDis", "");
                        }

                        innerJson.addProperty("SwBonus", 0);
                        if (UniRequest.mode == 8) {
                            innerJson.addProperty("BarKod", (BarcodeUtils.SwViewItemCode ? p.getAlternateId() : p.getBar_code()));
                            innerJson.addProperty("name", p.getName());
                        }
                        Table.add(innerJson);
                        // continue skips the shared Table.add below, so a product without a bonus
                        // is not added twice. With a bonus, that shared add appends the bonus row
                        // built next. Example: quantity 3 and bonus 2 gives a row with Cmt "3" and
                        // SwBonus 0, then a row with C = product code, Mhr 0.0, Cmt 2 and SwBonus
                        // 1.
                        if (p.getBonus() == null || p.getBonus() <= 0) {
                            continue;
                        }
                        innerJson = new JsonObject();
                        innerJson.addProperty("C", p.getCode());
                        innerJson.addProperty("Mhr", 0.0);
                        innerJson.addProperty("Cmt", p.getBonus());
                        innerJson.addProperty("AczDis", 0.0);
                        innerJson.addProperty("SwBonus", 1);
                    } else {
                        innerJson.addProperty("Remark", "");
                        innerJson.addProperty("AczDis", "");
                        if (UniRequest.mode == 8) {
                            innerJson.addProperty("BarKod", (BarcodeUtils.SwViewItemCode ? p.getAlternateId() : p.getBar_code()));
                            innerJson.addProperty("name", p.getName());
                        }
                    }
                    Table.add(innerJson);
                } else {
                    JsonObject innerJson = new JsonObject();
                    // Transfer rows (mode 9) are keyed "Prt" and carry blank return, reason and
                    // deposit fields. Other modes key rows "C" and include the price.
                    if (UniRequest.mode == 9) {
                        innerJson.addProperty("Prt", p.getCode());
                        innerJson.addProperty("Cmt", p.getQuantity());
                        innerJson.addProperty("ReturnType", "");
                        innerJson.addProperty("Siba", "");
                        innerJson.addProperty("BonosFline", "");
                        innerJson.addProperty("SwPikadon", "");
                        innerJson.addProperty("CmtAmr", "");
                    } else {
                        innerJson.addProperty("C", p.getCode());
                        innerJson.addProperty("Mhr", Float.valueOf(p.getMhr()));
                        innerJson.addProperty("Cmt", p.getQuantity());
                    }
                    innerJson.addProperty("Remark", (p.getRemark() != null && !p.getRemark().isEmpty() ? p.getRemark() : ""));
                    innerJson.addProperty("AczDis", p.getAcz_dis());
                    if (UniRequest.mode == 8) {
                        innerJson.addProperty("BarKod", (BarcodeUtils.SwViewItemCode ? p.getAlternateId() : p.getBar_code()));
                        innerJson.addProperty("name", p.getName());
                    }
                    innerJson.addProperty("SwBonus", 0);
                    Table.add(innerJson);
                    // A positive bonus adds a separate free row (price 0, no discount, SwBonus 1)
                    // right after the product row. A null or zero bonus adds nothing.
                    if (p.getBonus() != null && p.getBonus() > 0) {
                        innerJson = new JsonObject();
                        innerJson.addProperty("C", p.getCode());
                        innerJson.addProperty("Mhr", 0.0);
                        innerJson.addProperty("Cmt", p.getBonus());
                        innerJson.addProperty("AczDis", 0.0);
                        innerJson.addProperty("SwBonus", 1);
                        Table.add(innerJson);
                    }
                }
            }

            // Mode 9 sends no Params object, only the Table.
            if(UniRequest.mode != 9) {
                if (UniRequest.customer != null) {
                    params.addProperty("IdxC", UniRequest.customer.getCode());
                }

                params.addProperty("StoreC", UniRequest.params.getStoreC());
                // A MhrC of null or the literal text "null" is sent as "0".
                params.addProperty("MhrC", (!"null".equals(UniRequest.params.getMhrC())
                        && UniRequest.params.getMhrC() != null ?
                        UniRequest.params.getMhrC() : "0"));
                params.addProperty("Reference", UniRequest.params.getReference() != null ?
                        UniRequest.params.getReference() : "");
                params.addProperty("DateDoc", UniRequest.params.getDateDoc());
                params.addProperty("DateAsp", UniRequest.params.getDateAsp());
                params.addProperty("ScmBeforeDis", UniRequest.params.getScmBeforeDis());
                // ScmNeto is always "0", and ScmNoNeto repeats the before-discount sum.
                params.addProperty("ScmNeto", "0");
                params.addProperty("ScmNoNeto", UniRequest.params.getScmBeforeDis());
                params.addProperty("AczDis", UniRequest.params.getAczDis());
                params.addProperty("Scm_Dis", UniRequest.params.getScm_Dis());
                params.addProperty("ScmBeforeMaam", UniRequest.params.getScmBeforeMaam());
                // The VAT rate is formatted with no decimals, so 17.6 is sent as "18".
                params.addProperty("AczMaam", String.format("%.0f", Float.valueOf(UniRequest.params.getAczMaam())));
                params.addProperty("Scm_Maam", UniRequest.params.getScm_Maam());
                params.addProperty("Scm", UniRequest.params.getScm());
                params.addProperty("Details", UniRequest.params.getDetails());
                params.addProperty("Remarks", UniRequest.params.getRemark());

                if (UniRequest.mode == 8) {
                    // Mode 8 adds the current time as HH:mm, ToStoreC, and StoreC again as a
                    // number; addProperty replaces the earlier StoreC string. A non-numeric store
                    // code throws and ends in the catch below.
                    Calendar now = Calendar.getInstance();
                    params.addProperty("DocTime", new SimpleDateFormat
                            ("HH:mm").format(now.getTime()));
                    params.addProperty("ToStoreC", Long.valueOf(UniRequest.params.getToStoreC()));
                    params.addProperty("StoreC", Long.valueOf(UniRequest.params.getStoreC()));
                }
                if (UniRequest.params.getSignature() != null) {
                    // The signature bitmap is compressed to JPEG at quality 50 and Base64 encoded,
                    // then passed through resizeBase64Image before being sent as ImgSign.
                    Bitmap bitmap = UniRequest.params.getSignature();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                    byte[] b = outStream.toByteArray();
                    Base64.encodeToString(b, Base64.DEFAULT);
                    String value = Base64.encodeToString(b, Base64.DEFAULT);
                    String URLImg = resizeBase64Image(value);
                    params.addProperty("ImgSign", URLImg);
                } else {
                    params.addProperty("ImgSign", "");
                }

                // Mode 2 adds MhrComp. Modes 4 and 5 add MhrComp, write Scm_Dis again (same value,
                // same key) and add the current HH:mm time.
                if (UniRequest.mode == 2) {
                    params.addProperty("MhrComp", UniRequest.params.getMhrComp());
                } else if (UniRequest.mode == 4
                        || UniRequest.mode == 5) {
                    params.addProperty("MhrComp", UniRequest.params.getMhrComp());
                    params.addProperty("Scm_Dis", UniRequest.params.getScm_Dis());
                    Calendar now = Calendar.getInstance();
                    params.addProperty("DocTime", new SimpleDateFormat("HH:mm").format(now.getTime()));
                }
                myjson.add("Params", params);
            }
            myjson.add("Table", Table);
            StringBuilder sb = new StringBuilder();
            sb.append("Send Json=");
            sb.append(myjson.toString());
            // The whole JSON document travels as the single form line "Data".
            request.addLine("Data", myjson.toString());
            // The reply is handled here on the background thread, then returned so onPostExecute
            // also receives it.
            String s = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(s);
            return s;
        } catch (Exception ex) {
            logAndShowError(context, ex);
        }
        return null;
    }

    private void onPostExecute(String s) {
        super.onPostExecute(s);
        dismissLoadingDialog();
        running = false;
    }

    /**
     * Outcomes by reply: null gives a generic error dialog. Text that is not JSON gives an error
     * alert. "Result" false shows the server's Msg, or a generic error if Msg is absent, and keeps
     * the draft. Only "Result" true runs the print, reset and delete steps.
     */
    private void postDataBackgroundHandleResult(String s) {
        // The base class gets the reply first, before any parsing here.
        super.handleResult(s);
        if (s != null) {
            try {
                final JSONObject result = new JSONObject(s);
                    if (result.getBoolean("Result")) {
                        if (UniRequest.mode != 9) {
                            // getString throws when a successful reply lacks "Doc". That lands in
                            // the JSONException branch, so the products are not reset and the
                            // draft is not deleted.
                            docNum = result.getString("Doc");
                        }
                        // A missing "Msg" reads as empty text here, so a successful response
                        // without it still deletes the draft.
                        if (result.optString("Msg").compareToIgnoreCase("ok") == 0) {
                            String msg;
                            if (UniRequest.mode == 1) {
                                msg = context.getString(R.string.msg_order_sent);
                            } else if (UniRequest.mode == 2) {
                                msg = context.getString(R.string.msg_invoice_sent);
                            } else if (UniRequest.mode == 7) {
                                msg = context.getString(R.string.msg_return_invoice_sent);
                            } else if (UniRequest.mode == 4) {
                                msg = context.getString(R.string.msg_shipping_document_sent);
                            } else if (UniRequest.mode == 5) {
                                msg = context.getString(R.string.msg_document_sent);
                            } else if (UniRequest.mode == 6) {
                                msg = context.getString(R.string.msg_document_sent);
                            } else if (UniRequest.mode == 8) {
                                msg = context.getString(R.string.msg_order_sent);
                            }
                        }
                    } else {
                        String errorMessage;
                        try {
                            errorMessage = result.getString("Msg");
                        } catch (Exception e) {
                            errorMessage = context.getString(R.string.server_error_try_again);
                        }
                        final String sharedErrorMessage = errorMessage;
                        // This runs from doInBackground, so the dialog is handed over through
                        // publishProgress instead of being shown here.
                        publishProgress(new Runnable[]{new Runnable() {
                            @Override
                            public void run() {
                                new ExceptionDialog(context, sharedErrorMessage,
                                        context.getString(R.string.error_caption)).show();
                            }
                        }});
                        // Returning here leaves products and the saved draft untouched, so the
                        // user can send again.
                        return;
                    }

                // Printing is offered only when the printer check passes and the device runs API
                // 19 (KitKat) or later, and never for transfers (mode 9), which read no docNum.
                if (result.getBoolean("Result")) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (UniRequest.mode != 9 && MiniPrinterFunctions.CheckPrinterStatus(context) &&
                            sdkVersion >= Build.VERSION_CODES.KITKAT) {
                        publishProgress(new Runnable[]{new Runnable() {
                            @Override
                            public void run() {
                                // Modes not listed below keep 616.
                                String DocType = "616";
                                // Same mode-to-type mapping as the DocType lines in sendOrder,
                                // plus 416 for mode 8, whose request carries no DocType.
                                if (UniRequest.mode == 6) {
                                    DocType = "612";
                                } else if (UniRequest.mode == 1) {
                                    DocType = "616";
                                } else if (UniRequest.mode == 2) {
                                    DocType = "650";
                                } else if (UniRequest.mode == 7) {
                                    DocType = "651";
                                } else if (UniRequest.mode == 4) {
                                    DocType = "670";
                                } else if (UniRequest.mode == 5) {
                                    DocType = "671";
                                } else if (UniRequest.mode == 8) {
                                    DocType = "416";
                                }


                                // docNum was set above from the reply before this Runnable runs.
                                new PrintYesNoDialog(context, docNum, DocType,
                                        true, true, "", null).show();
                            }
                        }});
                    }
                }
                // clear order quantity
                for (Product p : products) {
                    // The quantities are reset on the background thread; the list itself is
                    // emptied later in the UI step.
                    p.setQuantity(0);
                    p.setAcz_dis("");
                    p.setMoney("");
                }
                // delete order from database

                DAO dao = null;
                // Drafts live in a different DAO per mode. Modes 1 and 6 share the order DAO, 2
                // and 7 share the invoice DAO, and the rest each have their own. The draft deleted
                // is UniRequest.CurrentOrderId.
                if (UniRequest.mode == 1
                        | UniRequest.mode == 6) {
                    dao = new OrderDAO(context);
                } else if (UniRequest.mode == 2) {
                    dao = new InvoiceDAO(context);
                } else if (UniRequest.mode == 7) {
                    dao = new InvoiceDAO(context);
                } else if (UniRequest.mode == 4) {
                    dao = new ShippingDocDAO(context);
                } else if (UniRequest.mode == 5) {
                    dao = new RefundCertificateDAO(context);
                } else if (UniRequest.mode == 8) {
                    dao = new InventoryOrderDAO(context);
                } else if (UniRequest.mode == 9) {
                    dao = new TransferDAO(context);
                }
                // The DAO must be opened before delete and is closed right after, all on this
                // thread.
                dao.open();
                dao.delete(UniRequest.CurrentOrderId);
                dao.close();
                // Lets other screens know that the current draft is gone.
                EventBusDispatcher.notifyCleanDraftOrder();
                String sharedMessage = null;
                try {
                    sharedMessage = result.getString("Msg");
                } catch (Exception e) {
                    // no message: the dialog shows null
                }
                final String message = sharedMessage;
                publishProgress(new Runnable[]{
                        new Runnable() {
                            @Override
                            public void run() {
                                // Emptying the shared list here, after the rows were sent and
                                // reset, stops a later send from repeating them.
                                products.clear();
                                if (fragment == null) {
                                    parent.setSubmited(true);
                                    parent.dismiss();
                                }
                                // The server message is shown after the saved-document prefix, in
                                // parentheses and quotes. Example: Msg "ok" gives the prefix
                                // followed by ('ok').
                                DialogUtils.showComaxAlertDialog(context.getString(R.string.message_title),
                                        String.format(context.getString(R.string.document_saved_prefix) + "('%s')", message),
                                        new ComaxAlertDialogDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                            }
                        }});
            } catch (JSONException ex) {
                // Malformed JSON or a missing required field ("Result" or "Doc") ends up here with
                // a generic server error.
                ex.printStackTrace();
                publishProgress(new Runnable[]{
                        new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showComaxAlertDialog(context.getString(R.string.error_caption),
                                        context.getString(R.string.server_error_try_again),
                                        new ComaxAlertDialogDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                            }
                        }});
            }
        } else {
            // A null reply string from the request shows the same generic server error as an
            // exception dialog.
            publishProgress(new Runnable[]{
                    new Runnable() {
                        @Override
                        public void run() {
                            new ExceptionDialog(context, context.getResources().getString(R.string.server_error_try_again), context.getString(R.string.error_caption)).show();
                        }
                    }});
        }
    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendOrder();
    }

    @Override
    public void setLastItem(Object ID) {
    }

    /**
     * True while a send is in progress, from onPreExecute until onPostExecute.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        dismissLoadingDialog();
        running = false;
    }

    @Override
    protected void onPreExecute() {
        // running is set before the loading dialog appears, so isRunning is already true while it
        // is shown.
        running = true;
        showLoadingDialog();
    }
    /**
     * Decodes the Base64 image. If neither side exceeds 400 pixels, the input string comes back
     * unchanged (JPEG, line-wrapped Base64). Otherwise the image is scaled to a fixed 300x300,
     * ignoring its aspect ratio, so an 800x400 signature becomes square. It is then re-encoded as
     * full-quality PNG in unwrapped Base64.
     */
    public String resizeBase64Image(String base64image){
        byte [] encodeByte=Base64.decode(base64image.getBytes(),Base64.DEFAULT);
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);

        if(image.getHeight() <= 400 && image.getWidth() <= 400){
            return base64image;
        }
        image = Bitmap.createScaledBitmap(image, 300, 300, false);

        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG,100, baos);

        byte [] b=baos.toByteArray();
        System.gc();
        return Base64.encodeToString(b, Base64.NO_WRAP);

    }
}
