package com.talrilix.tasks;

import android.util.Log;

/**
 * Trace lines about requests, replies and dialog state, written to the device log under one tag.
 * Nothing is kept in the app.
 */
public class LogTracker {

	private static final String TAG = "LogTracker";

	public static void logMessage(String message) {
		Log.d(TAG, message);
	}
}
