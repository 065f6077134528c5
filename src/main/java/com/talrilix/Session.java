package com.talrilix;

import android.os.Bundle;

import com.talrilix.utils.UniRequest;

/**
 * Holds the session data that is saved to and restored from a bundle when the app restarts after a crash.
 */
public class Session {

    public static boolean SESSION_CLEARED = false;
    private static int crashCounter = 0;

    public static void fromBundle(Bundle bundle){
        bundle.getString("COMPANY_NAME");

        // Restores the counter, using 0 when the key is absent. Later crashes keep counting from
        // the restored value.
        crashCounter = bundle.getInt("CRASH_COUNTER", 0);
        SESSION_CLEARED = false;

    }
    static Bundle createRecoveryBundle(){
        Bundle bundle = new Bundle();

        bundle.putBoolean("IS_RECOVERING", true);
        // Pre-increments, so the first crash stores 1. A restored 1 gives 2 next time.
        bundle.putInt("CRASH_COUNTER", ++crashCounter);
        bundle.putString("COMPANY_ID", UniRequest.LkC);
        bundle.putString("USER_ID", UniRequest.UserCode);
        // UniRequest.branch must be set here, or getName throws.
        bundle.putString("COMPANY_NAME", UniRequest.branch.getName());

        return bundle;
    }

}
