package com.talrilix.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current location for the time clock, taken from the platform LocationManager.
 */
public class BSLocationManager {

    public interface LocationCallback {
        /**
         * location is null when the device knows none.
         */
        void onLocationResult(Location location);
    }

    private final LocationManager locationManager;

    public BSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Answers at once, on the calling thread, with the newest last known location of the enabled
     * providers (GPS, network, passive), or null when there is none or location access is not
     * granted.
     */
    public void getCurrentLocation(LocationCallback callback) {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Location permission refused at run time: no location.
            e.printStackTrace();
            best = null;
        }
        callback.onLocationResult(best);
    }
}
