/*
 * Bridges WeChat payment, mini-program launch, login, install check and sharing from JavaScript to
 * the FnWeChatApi wrapper. It also opens payment URLs through a VIEW intent. Most bridge methods
 * pass the JS argument on with a listener whose result maps go back to JS through getMsg. For
 * login and share, a success only parks the JS handler in the static completionHandler field.
 * After each wrapper call, handlerMsg replaces the static Handler with one tied to that call's JS
 * handler. regToWx must run before anything reads the static api field.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fn.wechat.open.FnWeChatApi;
import com.fn.wechat.open.IFnWeChatListener;
import com.torvolio.ad.core.BaseApi;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class WxApi extends BaseApi {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信ID

    private DWebView mWebView;
    private Activity activity;

    public static IWXAPI api;

    /**
     * Static, so it holds just the latest login or share handler; a second successful call
     * overwrites the first.
     */
    public static CompletionHandler completionHandler;

    /**
     * Shared by all instances. Each handlerMsg call replaces it, and handling a message or calling
     * cancelHandle sets it back to null.
     */
    public static Handler handler = null;

    // 向微信注册
    public static void regToWx(Context mContext) {
        // Until this runs, the static api field stays null.
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
    }

    public WxApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
        this.activity = activity;
        // Initializes the wrapper with this activity and APP_ID; the returned instance is not
        // kept.
        FnWeChatApi.getInstance(activity, APP_ID);
    }

    /**
     * 打开支付链接
     */
    @JavascriptInterface
    public void Adapay(Object obj, CompletionHandler<String> handler) {

        try {
            JSONObject jsObj = ((JSONObject) obj);
            // Every failure reply is a map with type "-1" and a message. The TreeMap orders keys
            // alphabetically, so "msg" comes before "type".
            if (jsObj == null) {
                Map<String, String> map = new TreeMap<>();
                map.put("type", String.valueOf(-1));
                map.put("msg", "参数不能为空");
                getMsg(map, handler);
                return;
            }

            // getString throws JSONException when "url" is missing; the catch below replies with
            // the exception text as msg.
            String url = jsObj.getString("url");

            if (TextUtils.isEmpty(url)) {
                Map<String, String> map = new TreeMap<>();
                map.put("type", String.valueOf(-1));
                map.put("msg", "url不能为空");
                getMsg(map, handler);
                return;
            }

            // A plain VIEW intent in the browsable category, with component and selector cleared,
            // so the target app is resolved from action, category and URI.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            intent.setData(Uri.parse(url));
            // A successful launch sends nothing back to the handler; only failures reply.
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Map<String, String> map = new TreeMap<>();
            map.put("type", String.valueOf(-1));
            map.put("msg", e.toString());
            getMsg(map, handler);
        } catch (ActivityNotFoundException e) {
            Map<String, String> map = new TreeMap<>();
            map.put("type", String.valueOf(-1));
            map.put("msg", "用户未安装");
            getMsg(map, handler);
        }
    }

    /**
     * 获取微信支付
     */
    @JavascriptInterface
    public void WeChatPay(Object obj, CompletionHandler<String> handler) {

        // Success and error maps both go back to JS unchanged.
        FnWeChatApi.WeChatPay(activity, obj, new IFnWeChatListener() {
            @Override
            public void error(Map<String, String> map) {
                getMsg(map, handler);
            }

            @Override
            public void success(Map<String, String> map) {
                getMsg(map, handler);
            }
        });
        handlerMsg(handler);
    }

    private void handlerMsg(CompletionHandler<String> jsHandler) {

        // Each call replaces the static Handler, so messages answer only the JS call that last ran
        // handlerMsg. Cases 0 and 1 behave alike, other what values are ignored, and returning
        // false lets the Handler's own handleMessage also run.
        handler = new Handler(msg -> {

            switch (msg.what) {
                case 0:
                    getMsg((Map) msg.obj, jsHandler);
                    // Clearing the static field after the first message drops this Handler from
                    // WxApi.handler.
                    if (handler != null) {
                        handler = null;
                    }
                    break;
                case 1:
                    getMsg((Map) msg.obj, jsHandler);
                    if (handler != null) {
                        handler = null;
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * 跳转到小程序
     */
    @JavascriptInterface
    public void openMini(Object obj, CompletionHandler<String> handler) {
        JSONObject jsObj = (JSONObject) obj;
        if (jsObj == null) {
            Map<String, String> map = FnWeChatApi.toMap("参数错错误", "-1");
            getMsg(map, handler);
            return;
        }
        // A missing or empty "type" is set to "0" on the same object that is passed on as obj, so
        // the wrapper sees the default.
        String type = jsObj.optString("type");
        if (TextUtils.isEmpty(type)) {
            try {
                jsObj.put("type", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FnWeChatApi.openMini(obj, new IFnWeChatListener() {
            @Override
            public void error(Map<String, String> map) {
                getMsg(map, handler);
            }

            @Override
            public void success(Map<String, String> map) {
                getMsg(map, handler);
            }
        });
        handlerMsg(handler);
    }

    /**
     * 微信登录授权
     */
    @JavascriptInterface
    public void login(Object obj, CompletionHandler<String> handler) {

        // Debug log written on every login call.
        Log.e("xxx", "22222");

        FnWeChatApi.WeChatLogin(activity, obj, new IFnWeChatListener() {
            @Override
            public void error(Map<String, String> map) {
                getMsg(map, handler);
            }

            @Override
            public void success(Map<String, String> map) {
                // On success login does not reply yet; the handler is stored in completionHandler.
                // Errors reply at once.
                setHandler(handler);
            }
        });
        handlerMsg(handler);
    }

    @JavascriptInterface
    public void onCheckInstallWeChat(Object obj, CompletionHandler<String> handler) {
        FnWeChatApi.onCheckInstallWeChat(activity, obj, new IFnWeChatListener() {
            @Override
            public void error(Map<String, String> map) {
                getMsg(map, handler);
            }

            @Override
            public void success(Map<String, String> map) {
                getMsg(map, handler);
            }
        });
        handlerMsg(handler);
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public void share(Object obj, CompletionHandler<String> handler) {

        // Logs the raw bridge argument serialized with Gson before sharing.
        Log.d("分享", new Gson().toJson(obj));

        FnWeChatApi.Share(activity, obj, new IFnWeChatListener() {
            @Override
            public void error(Map<String, String> map) {
                getMsg(map, handler);
            }

            @Override
            public void success(Map<String, String> map) {
                // As with login, a successful share stores the handler instead of replying.
                setHandler(handler);
            }
        });
        handlerMsg(handler);
    }

    /**
     * Releases the static Handler reference so no later message lookup through the field finds it.
     */
    public static void cancelHandle() {
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Overwrites the single static slot that login and share successes use.
     */
    public static void setHandler(CompletionHandler completionHandler) {//得到js后调用js方法的句柄
        WxApi.completionHandler = completionHandler;
    }

}
