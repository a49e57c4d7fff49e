package com.torvolio.ad.location;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * One location fix through the Baidu location client.
 */
public class BaiDuLoc {
    private final LocationClient client;
    private BDLocation location;

    public BaiDuLoc(Activity activity) {
        client = new LocationClient(activity);
    }

    /**
     * Takes the client's latest fix; getLocation then returns it, or null when there is none.
     */
    public void startLoc() {
        // Reads the client's cached fix only and starts no new request; getLocation returns the
        // value from the last call.
        location = client.getLastKnownLocation();
    }

    public BDLocation getLocation() {
        return location;
    }
}
