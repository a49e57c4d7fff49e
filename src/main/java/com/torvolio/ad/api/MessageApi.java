/*
 * Lets JavaScript show a toast: the bridge argument is cast to a JSONObject and its "content"
 * string goes to ToastUtil. There is no completion handler, so JS gets no reply.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.torvolio.ad.core.BaseApi;
import com.torvolio.ad.util.ToastUtil;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class MessageApi extends BaseApi {
    private DWebView mWebView;
    private Activity activity;

    public MessageApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
        this.activity = activity;
    }

    /**
     * Toast提示信息
     *
     */
    @JavascriptInterface
    public void Toast(Object obj) {
        JSONObject jsObj = (JSONObject) obj;
        // optString yields "" when "content" is absent, so a missing key shows an empty toast
        // instead of throwing.
        String content = jsObj.optString("content");
        ToastUtil.show(content);
    }
}
