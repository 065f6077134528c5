/*
 * Handles any delivered broadcast by closing the timer of the application's current service: if
 * one exists with a non-zero code, its code and formatted duration are sent with open flag "0"
 * through TimerServiceTask.
 */
package com.talrilix.tasks.reciever;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrilix.ComaxApplication;
import com.talrilix.objects.Service;
import com.talrilix.tasks.TimerServiceTask;

public class TurnOffReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Service currentService = ComaxApplication.getInstance().getCurrentService();
        if (currentService != null && currentService.getCode() != 0) {
            new TimerServiceTask(null).execute(String.valueOf(currentService.getCode()), currentService.getFormattedDurationTime(), "0");
        }
    }
}
