/*
 * Stand-in for the Baidu location SDK's BDLocation (not served): a fix from Android's
 * LocationManager.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location location;
    private final int locType;

    BDLocation(Location location, int locType) {
        this.location = location;
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    /** Android's LocationManager gives no address; null, as for a fix without one. */
    public String getAddrStr() {
        return null;
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    /** The fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }
}
