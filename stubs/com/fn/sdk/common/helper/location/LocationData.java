// Stand-in for the ad SDK's LocationData: the values of an Android Location.
package com.fn.sdk.common.helper.location;

import android.location.Location;

public class LocationData {
    private final double longitude;
    private final double latitude;
    private final double altitude;
    private final long time;

    public LocationData(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        altitude = location.getAltitude();
        time = location.getTime();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getTime() {
        return time;
    }
}
