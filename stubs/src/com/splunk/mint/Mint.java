// Stand-in for the Splunk MINT crash-report service (com.splunk.mint), written for this project
// from the calls its code makes; not the library's code. Sends nothing: it only records that a
// session was started, and with which API key.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    /** The API key of the session started, or null while none has been. */
    public static volatile String sessionApiKey = null;

    public static void initAndStartSession(Context context, String apiKey) {
        sessionApiKey = apiKey;
        Log.i(TAG, "crash-report session started (stand-in, nothing is sent)");
    }
}
