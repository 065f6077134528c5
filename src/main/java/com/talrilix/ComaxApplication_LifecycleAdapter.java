/*
 * Routes process lifecycle events to ComaxApplication: ON_STOP calls onAppBackgrounded and
 * ON_START calls onAppForegrounded, and any other event does nothing.
 */
package com.talrilix;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle.Event;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ComaxApplication_LifecycleAdapter implements GeneratedAdapter {

    private ComaxApplication mReceiver;

    ComaxApplication_LifecycleAdapter(ComaxApplication receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no ON_ANY handler, so these calls return at once.
        if (onAny) {
            return;
        }
        if (event == Event.ON_STOP) {
            // When a logger is supplied, the method runs only if the logger approves the call.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                mReceiver.onAppBackgrounded();
            }
            return;
        }
        if (event == Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                mReceiver.onAppForegrounded();
            }
            return;
        }
    }
}
