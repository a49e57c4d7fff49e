/*
 * Bridges a JavaScript page in a DSBridge DWebView to the host Activity, so the page can set up
 * the FnAdSDK, request runtime permissions and show banner, interstitial, reward-video and
 * draw-reward ads. Each @JavascriptInterface method gets a message object and a CompletionHandler.
 * Most ad methods first stop when OsUtil.isWifiProxy reports true. Otherwise they configure a
 * singleton ad wrapper and pass it an anonymous listener, which sends lifecycle events back
 * through getMsg, getMsgObject or handler.setProgressData, so one JavaScript call can receive
 * several events. initAD does the SDK setup only once, guarded by a SharedPreferences flag.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fn.sdk.FnAdSDK;
import com.fn.sdk.config.FnConfig;
import com.torvolio.ad.BuildConfig;
import com.torvolio.ad.FlowActivity;
import com.torvolio.ad.R;
import com.torvolio.ad.SplashActivity;
import com.torvolio.ad.advertising.defaultAd.BannerAd.BannerAd;
import com.torvolio.ad.advertising.defaultAd.BannerAd.BannerAdListener;
import com.torvolio.ad.advertising.defaultAd.DrawRewardAd.DrawAdListener;
import com.torvolio.ad.advertising.defaultAd.DrawRewardAd.DrawRewardVideoAds;
import com.torvolio.ad.advertising.defaultAd.RewardVideoAd.RewardListener;
import com.torvolio.ad.advertising.defaultAd.RewardVideoAd.RewardVideoAds;
import com.torvolio.ad.advertising.defaultAd.interstitialAd.InterstitialAd;
import com.torvolio.ad.advertising.defaultAd.interstitialAd.InterstitialAdListener;
import com.torvolio.ad.core.BaseApi;
import com.torvolio.ad.util.OsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * getMsg and getMsgObject are called without a qualifier and are not defined in this class, so
 * they come from BaseApi. Every listener below uses them with the handler of the JavaScript call
 * that started it.
 */
public class FnAdApi extends BaseApi {

    private static final String TAG = FnAdApi.class.getName();

    private static Map<String, RelativeLayout> mBannerAdContainers = new HashMap<>(1);

    private DWebView mWebView;
    private Activity activity;

    /**
     * The Activity goes both to BaseApi and to a field here. Every bridge method uses it to look
     * up views, show alerts, request permissions and start activities.
     */
    public FnAdApi(DWebView webView, Activity activity) {
        super(activity);
        this.mWebView = webView;
        this.activity = activity;
    }


    /**
     * Closes the hosting Activity at once. The handler is never completed, so the JavaScript side
     * gets no reply value.
     */
    @JavascriptInterface
    public void finish(Object msg, final CompletionHandler<String> handler) {
        activity.finish();
    }

    // 初始化adsdk
    @JavascriptInterface
    public void initAD(Object msg, final CompletionHandler<String> handler) {

        // The "init" flag lives in private preferences named "FNADAPI", so it survives process
        // restarts. Once it is true, later initAD calls, in this launch or any later one, skip
        // both SDK setup and the permission prompt.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("FNADAPI", Context.MODE_PRIVATE);
        boolean isInit = sharedPreferences.getBoolean("init", false);

        if (!isInit) {

            // The debug and test switches both follow BuildConfig.AD_DEBUG, so test ads and SDK
            // logging are on or off together for a build.
            FnConfig config = new FnConfig.Builder()
                    .appId("YOUR_APP_ID")
                    .debug(BuildConfig.AD_DEBUG)
                    .test(BuildConfig.AD_DEBUG)
                    .build();

            // The application Context is passed rather than the Activity, so the SDK does not hold
            // on to this screen after it is finished.
            FnAdSDK.initFnSDK(activity.getApplicationContext(), config);

            // apply() writes the flag asynchronously. It is set after initFnSDK returns, so if
            // initFnSDK throws, the flag stays false and the next call tries again.
            sharedPreferences.edit().putBoolean("init", true).apply();

            // The permission prompt is asynchronous. Its boolean result is not checked here, and
            // the JavaScript side gets its answer before the user responds.
            this.checkAndRequestPermission();
        }

        // Completes with the same string whether or not setup ran in this call, so JavaScript
        // cannot tell a first initialisation from a repeat.
        handler.complete("init success");
    }

    @JavascriptInterface
    public void requestPermission(Object msg, final CompletionHandler<String> handler) {
        // 请求权限
        this.checkAndRequestPermission();
        // Answers "ok" right after the system dialog is requested. The user's choice arrives later
        // in the Activity's onRequestPermissionsResult, not through this handler.
        handler.complete("ok");
    }


    // 请求权限
    private boolean checkAndRequestPermission() {
        // 如果是android6.0以下的机器，默认在安装时获得了所有权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // android6.0以后
            // 创建需要申请的权限集合
            List<String> needRequestPermissionList = new ArrayList<String>();
            // 检测需要的权限
            if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add("android.permission.READ_PHONE_STATE");
            }
            if (activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add("android.permission.ACCESS_FINE_LOCATION");
            }
            // From Android 11 background location is refused when asked together with foreground
            // location, so it is asked only once fine location is granted.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                    && activity.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                // Example on an Android 11 device where fine location is not yet granted: the
                // first part of the condition is false, so background location is left out of this
                // prompt. It is added on a later call, once fine location has been granted.
                needRequestPermissionList.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
            if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // 若集合为空，代表所有权限已经申请过了
            if (needRequestPermissionList.isEmpty()) {
                return true;
            } else {
                // 权限没有完全打开，需要弹出框申请权限
                String[] permissions = new String[needRequestPermissionList.size()];
                needRequestPermissionList.toArray(permissions);
                // The request code is 1024. The result is delivered to the Activity's
                // onRequestPermissionsResult, so any handling has to match that code there.
                // Returning false means a prompt was requested, not that anything was denied.
                activity.requestPermissions(permissions, 1024);
                return false;
            }
        }
    }

    /*
    *
    * banner
    *
    * */
    @JavascriptInterface
    public void onShowBannerAD(Object msg, final CompletionHandler<String> handler) {

        // When a proxy is detected, the method returns without completing the handler, so the
        // JavaScript callback gets no event at all.
        if (OsUtil.isWifiProxy(this.activity)) {
            // The alert is shown only when the Activity is still alive. Showing a dialog on a
            // finishing Activity can fail with a window token error.
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }

        // The banner is placed into the view with id container, looked up from the window's decor
        // view, so it can be found in whatever layout the Activity has inflated.
        FrameLayout containerFrameLayout = activity.getWindow().getDecorView().findViewById(R.id.container);

        BannerAd bannerAd = BannerAd.getInstance();
        BannerAd.MarginData marginData = new BannerAd.MarginData();
        // The message must be a JSONObject. Any other type fails this cast before the banner is
        // loaded.
        JSONObject jsonObjectMsg = (JSONObject) msg;
        try {
            // Only the exact string "top" selects the top position. Any other value goes to the
            // bottom, and a missing "position" key makes getString throw, which the catch also
            // treats as bottom.
            if (jsonObjectMsg.getString("position").equals("top")) {
                bannerAd.setPosition(BannerAd.POSITION_TOP);
            } else {
                bannerAd.setPosition(BannerAd.POSITION_BOTTOM);
            }

        } catch (JSONException e) {
            bannerAd.setPosition(BannerAd.POSITION_BOTTOM);

        }

        // "margins" is read as left, top, right, bottom. optInt gives 0 for a missing or
        // non-numeric entry, so [8, 16] becomes left 8, top 16, right 0, bottom 0. A missing array
        // gives all zeros.
        JSONArray margins = jsonObjectMsg.optJSONArray("margins");
        if (margins != null) {
            marginData.setLeft(margins.optInt(0));
            marginData.setTop(margins.optInt(1));
            marginData.setRight(margins.optInt(2));
            marginData.setBottom(margins.optInt(3));
        } else {
            marginData.setLeft(0);
            marginData.setTop(0);
            marginData.setRight(0);
            marginData.setBottom(0);
        }
        bannerAd.setMargin(marginData);

        // The ad id is an empty string. The BannerAd singleton is shared by every banner call, so
        // position and margin set just above apply to this load.
        bannerAd.loadAd(this.activity, "", containerFrameLayout, new BannerAdListener() {
            @Override
            public void onLoaded() {
                Log.i(TAG, "onLoaded");
                // Loads and closes are reported under the tag "ad_ms_1". A close is sent with the
                // same second argument as a load and is told apart only by the "onClosed" event
                // value.
                getMsg("ad_ms_1", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onError(int codeId, String msg, String type) {
                // Errors go out as a map holding event, code and the listener's type argument
                // under "message". getMsgObject is used here, not getMsg.
                Map<String, Object> map = new HashMap<>();
                map.put("event", "onError");
                map.put("code", codeId);
                map.put("message", type);
                getMsgObject(map, handler);
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_1", "onAdLoaded", "event", "onClosed", handler);
            }

            @Override
            public void onClick() {

            }
        });

    }

    /*
    *
    * 插屏
    *
    * */
    @JavascriptInterface
    public void onShowInterstitialAD(Object msg, final CompletionHandler<String> handler) {

        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }

        // Interstitial loads use the shared singleton with an empty ad id and a null third
        // argument. Events are tagged "ad_ms_2".
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.loadAd(activity, "", null, new InterstitialAdListener() {
            @Override
            public void onLoad() {
                getMsg("ad_ms_2", "onLoad", "event", "onLoad", handler);
            }

            @Override
            public void onLoaded() {
                getMsg("ad_ms_2", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_2", "onClosed", "event", "onClosed", handler);
            }

            @Override
            public void onError(Integer codeId, String msg, String type) {
                // Same map-based error reply as the banner path. The numeric code is a boxed
                // Integer here.
                Map<String, Object> map = new HashMap<>();
                map.put("event", "onError");
                map.put("code", codeId);
                map.put("message", type);
                getMsgObject(map, handler);
            }

            @Override
            public void onClick() {

            }
        });
    }

    /*
    *
    * 激励视频
    *
    * */
    @JavascriptInterface
    public void onShowRewardVideoAD(Object msg, final CompletionHandler<String> handler) {
        // Same proxy gate as the banner path: on a proxy, the reward ad is never requested and the
        // handler gets nothing.
        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }
        RewardVideoAds rewardVideoAds = RewardVideoAds.getInstance();
        // The raw JavaScript message is passed on to the reward wrapper, together with a fixed
        // reward ad id. Events are tagged "ad_ms_3".
        rewardVideoAds.loadAd(activity, msg, "YOUR_REWARD_AD_ID", null, new RewardListener() {

            @Override
            public void onLoad() {
                Log.d("xxx", "onLoad: ");
                getMsg("ad_ms_3", "onLoad", "event", "onLoad", handler);
            }

            @Override
            public void onLoaded() {
                Log.d("xxx", "onLoaded: ");
                getMsg("ad_ms_3", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onReward() {
                Log.d("xxx", "onReward: ");
                // The reward event is built and sent straight through setProgressData as a one-key
                // JSON string, {"event":"onReward"}, not through getMsg.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", "onReward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jsonObject.toString());
            }

            @Override
            public void onClosed() {
                Log.d("xxx", "onClosed: ");
                getMsg("ad_ms_3", "onAdLoaded", "event", "onClosed", handler);
            }

            @Override
            public void onError(int code, String msg, String type) {
                Log.e("111xxx", code + "-" + msg + "-" + type);
                // The error code and both text arguments are folded into one string passed as
                // getMsg's second argument, while the event value stays "onError".
                getMsg("ad_ms_3", "onError(type:" + msg + ",code:" + code + ",msg:" + type + ")", "event", "onError", handler);
            }
        });
    }

    /**
     * Same flow as onShowBannerAD: proxy gate, "top" or bottom position, four margins from the
     * message, then a load into the container view.
     */
    @JavascriptInterface
    public void showBannerAd(Object msg, final CompletionHandler<String> handler) {

        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }

        FrameLayout containerFrameLayout = activity.getWindow().getDecorView().findViewById(R.id.container);

        BannerAd.MarginData marginData = new BannerAd.MarginData();
        BannerAd bannerAd = BannerAd.getInstance();

        // The same JSONObject precondition and defaults apply as in onShowBannerAD. A missing
        // position gives bottom, and missing margins give zeros.
        JSONObject jsonObjectMsg = (JSONObject) msg;
        try {
            if (jsonObjectMsg.getString("position").equals("top")) {
                bannerAd.setPosition(BannerAd.POSITION_TOP);
            } else {
                bannerAd.setPosition(BannerAd.POSITION_BOTTOM);
            }

        } catch (JSONException e) {
            bannerAd.setPosition(BannerAd.POSITION_BOTTOM);

        }

        JSONArray margins = jsonObjectMsg.optJSONArray("margins");
        if (margins != null) {
            marginData.setLeft(margins.optInt(0));
            marginData.setTop(margins.optInt(1));
            marginData.setRight(margins.optInt(2));
            marginData.setBottom(margins.optInt(3));
        } else {
            marginData.setLeft(0);
            marginData.setTop(0);
            marginData.setRight(0);
            marginData.setBottom(0);
        }
        bannerAd.setMargin(marginData);

        bannerAd.loadAd(this.activity, "", containerFrameLayout, new BannerAdListener() {


            @Override
            public void onLoaded() {
                Log.i(TAG, " onLoaded");
                getMsg("ad_ms_1", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onError(int codeId, String msg, String type) {
                Map<String, Object> map = new HashMap<>();
                map.put("event", "onError");
                map.put("code", codeId);
                map.put("message", type);
                getMsgObject(map, handler);
            }


            @Override
            public void onClosed() {
                // The log text names onShowBannerAD, but this listener belongs to showBannerAd.
                Log.i(TAG, "xxxxxxxxxxxxxxxxxxxxxx onShowBannerAD onClosed");
                getMsg("ad_ms_1", "onAdLoaded", "event", "onClosed", handler);
            }

            @Override
            public void onClick() {

            }
        });

    }

    @JavascriptInterface
    public void showInterstitialAd(Object msg, final CompletionHandler<String> handler) {

        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }

        // Same interstitial load as onShowInterstitialAD. The only difference is the error
        // reporting below.
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.loadAd(activity, "", null, new InterstitialAdListener() {
            @Override
            public void onLoad() {
                getMsg("ad_ms_2", "onLoad", "event", "onLoad", handler);
            }


            @Override
            public void onLoaded() {
                getMsg("ad_ms_2", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_2", "onClosed", "event", "onClosed", handler);
            }

            @Override
            public void onError(Integer codeId, String msg, String type) {
                // Errors here are a formatted string through getMsg, not a map through
                // getMsgObject, so JavaScript receives a different shape than from
                // onShowInterstitialAD.
                getMsg("ad_ms_2", "onError(type:" + msg + ",code:" + codeId + ",msg:" + type + ")", "event", "onError", handler);
            }

            @Override
            public void onClick() {

            }
        });
    }


    @JavascriptInterface
    public void showRewardVideoAd(Object msg, final CompletionHandler<String> handler) {
        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }
        // Same reward-video flow as onShowRewardVideoAD, without the debug logging.
        RewardVideoAds rewardVideoAds = RewardVideoAds.getInstance();
        rewardVideoAds.loadAd(activity, msg, "YOUR_REWARD_AD_ID", null, new RewardListener() {

            @Override
            public void onLoad() {
                getMsg("ad_ms_3", "onLoad", "event", "onLoad", handler);
            }

            @Override
            public void onLoaded() {
                getMsg("ad_ms_3", "onAdLoaded", "event", "onLoaded", handler);
            }

            // As in onShowRewardVideoAD, the reward is sent with setProgressData and not
            // completed, so the close event can still follow on the same handler.
            @Override
            public void onReward() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", "onReward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jsonObject.toString());
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_3", "onAdLoaded", "event", "onClosed", handler);
            }

            @Override
            public void onError(int code, String msg, String type) {
                getMsg("ad_ms_3", "onError(type:" + msg + ",code:" + code + ",msg:" + type + ")", "event", "onError", handler);
            }
        });
    }


    @JavascriptInterface
    public void showInAppAd(Object msg, final CompletionHandler<String> handler) {

        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }

    }


    @JavascriptInterface
    public void showDrawRewardAd(Object msg, final CompletionHandler<String> handler) {

        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }
        // The shared draw-reward singleton has its flow id reset to an empty string before each
        // load, so a value left by an earlier caller does not carry over.
        DrawRewardVideoAds.getInstance().setFlowId("");
        // Every event here, including the reward, goes through getMsg under the tag "ad_ms_3".
        // That is the same tag the reward-video methods use, so JavaScript tells the two apart
        // only by which call it made.
        DrawRewardVideoAds.getInstance().loadAd(activity, msg, "", null, new DrawAdListener() {
            @Override
            public void onClick() {
                getMsg("ad_ms_3", "onClicked", "event", "onClicked", handler);
            }

            @Override
            public void onExposure() {
                getMsg("ad_ms_3", "onExposure", "event", "onExposure", handler);
            }

            @Override
            public void onLoaded() {
                getMsg("ad_ms_3", "onLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onReward() {
                getMsg("ad_ms_3", "onReward", "event", "onReward", handler);
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_3", "onClosed", "event", "onClosed", handler);

            }

            @Override
            public void onError(int code, String msg, String type) {
                getMsg("ad_ms_3", "onError(type:" + msg + ",code:" + code + ",msg:" + type + ")", "event", "onError", handler);

            }

            // The video playback callbacks, start, end, error, pause and resume, are empty, so
            // JavaScript hears nothing about playback progress.
            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayEnd() {

            }

            @Override
            public void onVideoPlayError() {

            }

            @Override
            public void onVideoPlayPause() {

            }

            @Override
            public void onVideoPlayResume() {

            }
        });
    }


    @JavascriptInterface
    public void loadOnlyRewardVideoAd(Object msg, final CompletionHandler<String> handler) {
        if (OsUtil.isWifiProxy(this.activity)) {
            if (this.activity != null && !this.activity.isFinishing()) {
                OsUtil.alertShow("禁止代理网络使用，请更换网络", this.activity);
            }
            return;
        }
        RewardVideoAds rewardVideoAds = RewardVideoAds.getInstance();
        // loadOnlyAd prepares the reward ad without showing it. Loaded, reward, close and error
        // events for this handler are set up here.
        rewardVideoAds.loadOnlyAd(activity, msg, "YOUR_REWARD_AD_ID", null, new RewardListener() {

            // The start-of-load event is ignored on this path, so the first event JavaScript can
            // see is onLoaded or onError.
            @Override
            public void onLoad() {

            }

            @Override
            public void onLoaded() {
                getMsg("ad_ms_3", "onAdLoaded", "event", "onLoaded", handler);
            }

            @Override
            public void onReward() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", "onReward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jsonObject.toString());
            }

            @Override
            public void onClosed() {
                getMsg("ad_ms_3", "onAdLoaded", "event", "onClosed", handler);
            }

            @Override
            public void onError(int code, String msg, String type) {
                getMsg("ad_ms_3", "onError(type:" + msg + ",code:" + code + ",msg:" + type + ")", "event", "onError", handler);
            }
        });
    }


    /**
     * Pairs with loadOnlyRewardVideoAd, which registers the listener and handler that report
     * events. This call only triggers showOnly, with no proxy check and no listener of its own,
     * and it never answers its own handler.
     */
    @JavascriptInterface
    public void showOnlyRewardVideoAd(Object msg, final CompletionHandler<String> handler) {

        RewardVideoAds.getInstance().showOnly();

    }


    @JavascriptInterface
    public void showFlowAD(Object msg, final CompletionHandler<String> handler) {

        // The reply is fixed to {"onAdLoaded":"onAdLoaded"} and does not depend on any ad actually
        // loading.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onAdLoaded", "onAdLoaded");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JavascriptInterface methods run off the main thread, so the Activity start is posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, FlowActivity.class);
                activity.startActivity(intent);
            }
        });

        // setProgressData runs right after posting, so JavaScript may get the reply before
        // FlowActivity is on screen.
        handler.setProgressData(jsonObject.toString());

    }

    /**
     * Delegates to showBannerAd with the same message and handler, so the banner is loaded and
     * shown in one step, with the same proxy gate and parsing.
     */
    @JavascriptInterface
    public void loadBannerAd(Object msg, final CompletionHandler<String> handler) {
        showBannerAd(msg, handler);
    }

    @JavascriptInterface
    public void showSplashAD(Object msg, final CompletionHandler<String> handler) {

        // Same pattern as showFlowAD: a fixed reply plus an Activity start on the UI thread, here
        // for SplashActivity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onAdLoaded", "onAdLoaded");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The splash screen is started as a new Activity on top of this one, and this Activity is
        // not finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
            }
        });

        // The progress reply is sent without waiting for SplashActivity to load or show an ad.
        handler.setProgressData(jsonObject.toString());
    }
}
