/*
 * On click, logs every available charset, then prints a test with two fixed Cyrillic strings if
 * the printer check passes, or shows an error dialog otherwise.
 */
package com.talrilix.fragments;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.printer.MiniPrinterFunctions;

import java.nio.charset.Charset;
import java.util.Map;

class PrintTestClickListener implements View.OnClickListener {

    private ParamsFragment fragment;

    PrintTestClickListener(ParamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Map<String, Charset> charsetMap = Charset.availableCharsets();
        for (String s : charsetMap.keySet()) {
            // Writes one warning-level entry per charset under the "atf" tag.
            Log.w("atf", "Charset: " + charsetMap.get(s));
        }
        // Below KitKat no printing is tried and a dialog titled from printing_ver is shown
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MiniPrinterFunctions.CheckPrinterStatus(fragment.context)) {
                MiniPrinterFunctions.TestEncodingPrint(fragment.context, "работает", "нормально");
            } else {
                new ExceptionDialog(fragment.context, fragment.context.getString(R.string.print_service_not_found_title), fragment.context.getString(R.string.print_service_not_found)).show();
            }
        } else {
            new ExceptionDialog(fragment.context, fragment.context.getString(R.string.printing_ver), fragment.context.getString(R.string.print_service_not_found)).show();
        }
    }
}
