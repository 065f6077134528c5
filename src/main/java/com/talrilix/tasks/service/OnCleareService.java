/*
 * Service used only to notice the app's task being removed from recents. It then closes the
 * current service's timer the same way the broadcast receiver does, sending its code, duration and
 * open flag "0", and stops itself.
 */
package com.talrilix.tasks.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talrilix.ComaxApplication;
import com.talrilix.tasks.TimerServiceTask;

public class OnCleareService extends Service {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("ClearFromRecentService", "END");
        com.talrilix.objects.Service currentService = ComaxApplication.getInstance().getCurrentService();
        if (currentService != null && currentService.getCode() != 0) {
            new TimerServiceTask(null).execute(String.valueOf(currentService.getCode()), currentService.getFormattedDurationTime(), "0");
        }
        stopSelf();
    }
}
