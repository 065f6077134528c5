/*
 * Stretches or shrinks a Base64 image to a fixed 960x600 PNG and returns it as single-line Base64.
 */
package com.talrilix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static String resizeBase64Image(String base64image){
        byte [] encodeByte = Base64.decode(base64image.getBytes(), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        // The target size ignores the source's aspect ratio: a 600x600 square comes out as
        // 960x600, stretched sideways.
        int width = 960;
        int height = 600;

        // Bytes that are not a decodable image give null here, and createScaledBitmap then throws.
        Bitmap image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);
        Bitmap bitmap = Bitmap.createScaledBitmap(image, width, height, false);

        bitmap.setDensity(500);
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        System.gc();

        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
