/*
 * Gives JavaScript the device position from one of two sources: getLoc reads the LocationConfig
 * singleton, and getBaiDuLoc creates a BaiDuLoc on each call. When a usable location exists,
 * either method completes the handler with a JSON string of coordinates, time and, for the second
 * source, address, radius and speed. Otherwise it completes with no value.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;
import com.fn.sdk.common.helper.location.LocationData;
import com.fn.sdk.config.LocationConfig;
import com.torvolio.ad.core.BaseApi;
import com.torvolio.ad.location.BaiDuLoc;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class LocationApi extends BaseApi {
    private DWebView mWebView;
    private LocationConfig locConfig;
    private BaiDuLoc baiDuLoc;

    public LocationApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
    }

    /**
     * 获取当前坐标
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getLoc(Object obj, CompletionHandler<String> handler) {
        // The config is rebuilt with the activity on every call and stored in locConfig. The
        // location is then read synchronously.
        locConfig = LocationConfig.getInstance().buildContext(activity);
        LocationData loc = locConfig.getLocation();
        if (loc != null) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("longitude", loc.getLongitude());
                jObj.put("latitude", loc.getLatitude());
                jObj.put("altitude", loc.getAltitude());
                jObj.put("time", loc.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException leaves some fields out but still replies with whatever was added.
            handler.complete(jObj.toString());
        } else {
            // With no location, an empty completion still ends the JS call instead of leaving it
            // pending.
            handler.complete();
        }
    }

    /**
     * 获取百度坐标
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getBaiDuLoc(Object obj, CompletionHandler<String> handler) {
        // A fresh BaiDuLoc is created each call. getLocation is read straight after startLoc on
        // the same thread, with no wait between them.
        baiDuLoc = new BaiDuLoc(activity);
        baiDuLoc.startLoc();
        BDLocation loc = baiDuLoc.getLocation();

        // A null location maps to type 0. That matches neither accepted type, so it takes the
        // empty-completion branch.
        int locType = loc != null ? loc.getLocType() : 0;

        // 61: GPS定位结果，161: 网络定位结果
        if (loc != null && (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation)) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("longitude", loc.getLongitude());
                jObj.put("latitude", loc.getLatitude());
                jObj.put("altitude", loc.getAltitude());
                jObj.put("address", loc.getAddrStr());
                jObj.put("radius", loc.getRadius());
                jObj.put("speed", loc.getSpeed());
                jObj.put("time", loc.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(jObj.toString());
        } else {
            handler.complete();
        }
    }
}
