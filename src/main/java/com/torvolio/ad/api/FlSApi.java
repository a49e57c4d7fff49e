/*
 * Exposes a JavaScript "load" method that reads userId from the page's JSON and starts the shared
 * FuLiSheSdk page with a listener. Each init or share callback is turned into a JSON string tagged
 * with "event", "code" and "message". A share event also carries the SDK's object under "data".
 * Every event is pushed through setProgressData, so one JavaScript call can receive several
 * updates without being completed.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.torvolio.ad.advertising.flsAd.FuLiSheSdk;
import com.torvolio.ad.core.BaseApi;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class FlSApi extends BaseApi{

    private static final String TAG = FlSApi.class.getName();
    private DWebView mWebView;
    private Activity activity;


    public FlSApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
        this.activity = activity;
    }

    @JavascriptInterface
    public void load(Object web, final CompletionHandler<String> handler){
        Log.e(TAG, "load");
        JSONObject jsonObject = (JSONObject) web;
        // optString gives "" when userId is absent, and that empty string is still passed to
        // startPage.
        String userId = jsonObject.optString("userId");
        FuLiSheSdk.getInstance().startPage(userId, new FuLiSheSdk.OnFuLiSheSdkListener() {

            @Override
            public void OnInit(int code, String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event","init");
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example, OnInit(0, "ok") sends {"event":"init","code":0,"message":"ok"}.
                handler.setProgressData(jsonObject.toString());

            }

            @Override
            public void OnShare(int code, String message, JSONObject jsonObject) {
                JSONObject data = new JSONObject();
                try {
                    // Calling toString on the SDK's object here assumes it is non-null.
                    Log.e(TAG, jsonObject.toString());
                    data.put("event","share");
                    data.put("code", code);
                    data.put("message", message);
                    data.put("data", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(data.toString());
            }
        });


    }
}
