/*
 * Background service that sends a keep-alive to "Organization/UserLoginKeepAlive.aspx" each time
 * it is started while Helper.isAppRunning reports true, then schedules itself again 90 seconds
 * later through AlarmManager. sync gathers the device's ANDROID_ID and a local IP address, fills
 * the request from the static UniRequest login fields, and posts it on a new thread, discarding
 * the response. Once the running check fails, no new alarm is set, so the cycle stops until
 * something starts the service again.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DLLUpdateService extends Service {
    /**
     * Milliseconds between keep-alives: 90000 ms is 1.5 minutes.
     */
    private static final int DELAY = 90000;
    /**
     * Set as a side effect of getLocalIpAddress. It keeps its previous value, null at first, when
     * no address is found.
     */
    private String ip;
    private String deviceID;
    public DLLUpdateService() {
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so each
     * new alarm replaces the pending one instead of adding another.
     */
    public static PendingIntent getPendingIntent(@NonNull Context context) {
        return PendingIntent.getService(context, 0,
                new Intent(context, DLLUpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Helper.isAppRunning(getApplicationContext(),this.getPackageName())) {
            sync();
            scheduleNextStart(DELAY);
        }

        // START_STICKY is returned even when no sync ran.
        return START_STICKY;
    }

    @SuppressLint("HardwareIds")
    private void sync() {
        this.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Called for its side effect on ip; the return value is not used.
        getLocalIpAddress();
        Log.wtf("SERAAAA", "sync start every 1.5 minutes");
        final UniRequest request = new UniRequest(
                "Organization/UserLoginKeepAlive.aspx", "execute");
        request.addLine("LogC", UniRequest.LogC);
        request.addLine("Session_Id", "0");
        request.addLine("IP", this.ip);
        request.addLine("Device_Id", deviceID);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwVisit", "AT");
        request.addLine("Super", String.valueOf(UniRequest.Super));
        request.addLine("UserName", UniRequest.UserName);
        request.addLine("UserCode", UniRequest.UserCode);
        try {
            // Keeps the network call off the main thread, where onStartCommand runs. Failures are
            // only printed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String res = PostRequest
                                .executeRequestAsStringResult(request);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("","");
    }
    public String getLocalIpAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address found, which may be IPv6 depending on
                    // interface order.
                    if (!inetAddress.isLoopbackAddress())
                    {
                        String ipAddress=inetAddress.getHostAddress();
                        this.ip = ipAddress;
                        return ipAddress;
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.e("ContentValues", ex.toString());
        }
        return null;
    }
    public void scheduleNextStart(long delay) {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the next start can
        // slip while it sleeps.
        alarm.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delay,
                getPendingIntent(this));
    }
}
