/*
 * Bridge API object that keeps the DWebView and Activity passed to it, alongside a log tag and a
 * request URL constant. It declares no bridge methods of its own.
 */
package com.torvolio.ad.api;

import android.app.Activity;

import com.torvolio.ad.core.BaseApi;

import wendu.dsbridge.DWebView;

public class RealNameAuthApi extends BaseApi {
    private static final String TAG = RealNameAuthApi.class.getName();
    private static final String REQUEST_URL = "https://verify.service.example/faceVerify";
    private DWebView mWebView;
    private Activity activity;

    public RealNameAuthApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
        this.activity = activity;
    }

}
