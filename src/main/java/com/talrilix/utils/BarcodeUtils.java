package com.talrilix.utils;

/**
 * Barcode display setting of the company, loaded by ParamsLoadTask.
 */
public class BarcodeUtils {

    /**
     * True when the company parameter SwViewItemCode is set: items are shown and sent by their
     * item code (alternate id) instead of their bar code.
     */
    public static boolean SwViewItemCode = false;
}
