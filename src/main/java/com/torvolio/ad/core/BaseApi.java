package com.torvolio.ad.core;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Base of the bridge objects that the web view exposes to the page; results go back to the page as
 * JSON text through the call's CompletionHandler, and a null handler is skipped.
 */
public class BaseApi {

    protected Activity activity;

    public BaseApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends {key: value, key2: value2} as progress data, since ad events arrive several times on one
     * handler.
     */
    public void getMsg(String key, String value, String key2, String value2, CompletionHandler<String> handler) {
        // Without a handler nothing is built or sent.
        if (handler == null) {
            return;
        }
        JSONObject json = new JSONObject();
        // If a put fails, the error is logged and the fields set so far are still sent.
        try {
            json.put(key, value);
            json.put(key2, value2);
        } catch (JSONException e) {
            Log.e("BaseApi", "getMsg", e);
        }
        // Progress data leaves the call open for later events; complete would end it.
        handler.setProgressData(json.toString());
    }

    /**
     * Completes the call with the map as a JSON object.
     */
    public void getMsg(Map<String, String> map, CompletionHandler<String> handler) {
        if (handler != null) {
            handler.complete(new JSONObject(map).toString());
        }
    }

    /**
     * Completes the call with the map, whose values may be numbers or booleans, as a JSON object.
     */
    public void getMsgObject(Map<String, Object> map, CompletionHandler<String> handler) {
        // Values go in as they are, so numbers and booleans stay unquoted in the JSON.
        if (handler != null) {
            handler.complete(new JSONObject(map).toString());
        }
    }
}
