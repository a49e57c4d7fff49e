/*
 * Stand-in for the Baidu location SDK's client (not served): hands on to Android's LocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
    private final LocationManager locationManager;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last GPS fix (locType 61), else the last network fix (161); null without a fix or without
     * the location permission.
     */
    public BDLocation getLastKnownLocation() {
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(gps, BDLocation.TypeGpsLocation);
            }
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return network == null ? null : new BDLocation(network, BDLocation.TypeNetWorkLocation);
        } catch (SecurityException e) {
            return null;
        }
    }
}
