/*
 * Reports whether a process with the given name is among the running app processes, and only while
 * UniRequest.LkC is non-empty.
 */
package com.talrilix.tasks;

import android.app.ActivityManager;
import android.content.Context;

import com.talrilix.utils.UniRequest;

import java.util.List;

class Helper {
    public static boolean isAppRunning(Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A null process list, or LkC equal to the empty string, falls through to false without
        // scanning.
        if(!UniRequest.LkC.equals("") && procInfos != null)
        {
            for(final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if(processInfo.processName.equals(packageName))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
