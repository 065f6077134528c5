package com.talrilix.utils;

import android.view.View;

/**
 * Ids for views created in code.
 */
public class ViewIdGenerator {

    /**
     * Returns an id no other generated view has and that cannot clash with the aapt ids.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
