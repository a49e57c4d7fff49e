/*
 * Lets JavaScript in the DWebView read device identifiers and system details through bridge
 * methods. Each method logs its name and reads one value, mostly through the DevicesHelper made in
 * the constructor. It wraps the value as {"data": value} and completes the JS handler with that
 * JSON string. A JSONException is only printed, and the handler is still completed, possibly with
 * "{}". The OAID, IMSI and FnId lookups try a second source when the first result is empty.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.torvolio.ad.core.BaseApi;
import com.torvolio.ad.util.CommonUtil;
import com.torvolio.ad.util.DevicesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class FnDevicesApi extends BaseApi {
    private static final String TAG = FnDevicesApi.class.getName();
    private DWebView mWebView;
    private Activity activity;
    private DevicesHelper devicesHelper;

    public FnDevicesApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
        this.activity = activity;
        // One helper instance serves every bridge method for the life of this object.
        devicesHelper = new DevicesHelper();
    }

    /**
     * 获取安卓OaId
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getOaid(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getOaid");

        // First read; its result is kept only if it is non-empty.
        String oaid = devicesHelper.getOaId(activity);

        JSONObject jObj = new JSONObject();
        try {
            // After a 50 ms pause, an empty first read is replaced by a second read, whatever that
            // returns. An interrupt during the pause skips the put, so JS receives "{}". A null
            // value also leaves "data" out, because JSONObject.put with null removes the key.
            Thread.sleep(50);
            jObj.put("data", TextUtils.isEmpty(oaid) ? devicesHelper.getOaId(activity) : oaid);
        } catch (JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        // The handler is completed on every path, so the JS call never waits forever.
        handler.complete(jObj.toString());
    }

    /**
     * 获取安卓AndroidId
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getAndroidId(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getAndroidId");

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("data", devicesHelper.getAndroidId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取IMEI
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getIMei(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getIMei");

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("data", devicesHelper.getIMei(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取IMSI
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getIMsi(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getIMsi");

        JSONObject jObj = new JSONObject();
        try {
            // Argument 0 is tried first. Argument 1 is used only when that result is null or
            // empty; for example, "" from the first call means the second call's value is sent.
            String imsi = devicesHelper.getIMsi(activity, 0);
            jObj.put("data", TextUtils.isEmpty(imsi) ? devicesHelper.getIMsi(activity, 1) : imsi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取FnId
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getFnId(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getFnId");

        JSONObject jObj = new JSONObject();
        try {
            // A value stored under "umeng_id" wins. The helper computes one only when the stored
            // value is null or empty.
            String fnid = CommonUtil.ReadInfo(activity.getApplicationContext(), "umeng_id");
            if (TextUtils.isEmpty(fnid)) {
                jObj.put("data", devicesHelper.getFnId(activity));
            } else {
                jObj.put("data", fnid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取设备品牌
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getBrand(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getBrand");
        JSONObject jObj = new JSONObject();
        try {
            // Brand, model and system version need no Activity, unlike the identifier lookups
            // above.
            jObj.put("data", devicesHelper.getDeviceBrand());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取设备型号
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getModel(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getModel");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("data", devicesHelper.getSystemModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

    /**
     * 获取系统版本
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getSystemVersion(Object obj, CompletionHandler<String> handler) {
        Log.e(TAG, "getSystemVersion");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("data", devicesHelper.getSystemVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(jObj.toString());
    }

}
