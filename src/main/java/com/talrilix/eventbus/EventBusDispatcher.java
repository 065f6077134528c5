package com.talrilix.eventbus;

import android.content.Intent;

import com.talrilix.ComaxApplication;
import com.talrilix.eventbus.event.UpdateDraftOrderEvent;

/**
 * Sends the app's events. An event goes out as an app-local broadcast whose action is the event's
 * class name, so a screen receives it by registering a receiver for that action.
 */
public class EventBusDispatcher {

    /**
     * Called by the document writers after they deleted the draft of the current order: sends an
     * UpdateDraftOrderEvent.
     */
    public static void notifyCleanDraftOrder() {
        ComaxApplication application = ComaxApplication.getInstance();
        Intent intent = new Intent(UpdateDraftOrderEvent.class.getName());
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
    }
}
