// Stand-in for the ad SDK's LocationConfig: hands on to Android's LocationManager.
package com.fn.sdk.config;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fn.sdk.common.helper.location.LocationData;

public class LocationConfig {
    private static LocationConfig instance;
    private Context context;

    public static LocationConfig getInstance() {
        if (instance == null) {
            instance = new LocationConfig();
        }
        return instance;
    }

    public LocationConfig buildContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /** The last known GPS location, else the network one; null if none or not permitted. */
    public LocationData getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location == null ? null : new LocationData(location);
        } catch (SecurityException e) {
            return null;
        }
    }
}
