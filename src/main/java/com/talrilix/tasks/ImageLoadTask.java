/*
 * Uploads a picture for a product: it loads a bitmap, encodes it as JPEG and then Base64, and
 * wraps it in a JSON "Params" object sent with the request. The picture is read first from the
 * app's external pictures directory and then, as a fallback, from the optional content Uri. The
 * server's boolean "Result" decides between a success toast and the error dialog. The running flag
 * is set in onPreExecute and cleared in onPostExecute.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.talrilix.R;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.utils.BitmapUtils;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoadTask extends SimpleAsync<String> {

    private CatalogDetailsDialog parent;
    private CatalogItemsFragmentDialog fragmentDialog;
    private File file;
    private boolean running = false;
    /**
     * Only set by the five-argument constructor; stays null otherwise, so the MediaStore fallback
     * has no source.
     */
    private Uri uri;

    public ImageLoadTask(Context context, CatalogDetailsDialog parent, File file, CatalogItemsFragmentDialog fragmentDialog) {
        super(context);
        this.parent = parent;
        this.file = file;
        this.fragmentDialog = fragmentDialog;
    }

    public ImageLoadTask(Context context, CatalogDetailsDialog parent, File file, CatalogItemsFragmentDialog fragmentDialog,
                         Uri data) {
        super(context);
        this.parent = parent;
        this.file = file;
        this.fragmentDialog = fragmentDialog;
        this.uri = data;
    }


    /**
     * params[0] is the product code sent as PrtC.
     */
    protected String doInBackground(String... params) {
        UniRequest req = new UniRequest("Prt/PicUpload.aspx", "execute");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("Company", UniRequest.branch.getC());
        req.addLine("PrtC", params[0]);
        req.addLine("SwDegem","0");

        // Only the third path segment is kept as the file name: a path "/x/y.jpg" splits into "",
        // "x", "y.jpg", so "y.jpg" is looked up in the app's pictures directory.
        String[] fullpath = file.getPath().split("/");

        JsonObject jsonObject = new JsonObject();
        JsonObject jo = new JsonObject();

        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        Bitmap bitmap = BitmapFactory.decodeFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" +fullpath[2]);

        // Any failure of the Uri fallback, including a null Uri, is swallowed and leaves bitmap
        // null.
        if(bitmap == null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } catch (Exception ex) {
            }
        }
        if(bitmap != null) {
            // Quality 100 keeps the full JPEG; the Base64 text (flags 0) is then passed through
            // resizeBase64Image before being sent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            jo.addProperty("ImgSign", BitmapUtils.resizeBase64Image(Base64.encodeToString(bao.toByteArray(), 0)));
        } else {
            // With no bitmap the request is still sent, carrying an empty ImgSign.
            jo.addProperty("ImgSign", "");
        }
        jsonObject.add("Params", jo);
        // The payload has the shape {"Params":{"ImgSign":...}} and travels as the "Data" line.
        req.addLine("Data", jsonObject.toString());

        String result;
        try {
            result = PostRequest.executeRequestAsStringResult(req);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        dismissLoadingDialog();
        running = false;
    }

    @Override
    protected final void handleResult(String result) {
        postDataBackgroundHandleResult(result);
    }

    private void postDataBackgroundHandleResult(final String result) {
        super.handleResult(result);
        if (result == null) {
            showErrorDialog(context);
            return;
        } else {
            try {
                JSONObject object = new JSONObject(result);
                // A boolean Result must be present and true; otherwise the error dialog is shown
                // instead of the toast.
                if (!object.getBoolean("Result")) {
                    showErrorDialog(context);
                    return;
                }
                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessToast(context);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorDialog(context);
            }
        }
    }

    /**
     * Uses the application context for the toast.
     */
    private void showSuccessToast(Context context) {
        FancyToast.makeText(context.getApplicationContext(), context.getString(R.string.success), 1, FancyToast.SUCCESS, false).show();
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }
}
