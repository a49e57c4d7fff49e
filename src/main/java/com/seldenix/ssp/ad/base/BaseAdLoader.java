package com.seldenix.ssp.ad.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.seldenix.ssp.ad.activity.SAAllianceWebViewActivity;
import com.seldenix.ssp.ad.api.SAAdLoadListener;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.imageloader.DownLoadTask;
import com.seldenix.ssp.ad.manager.AdAllianceManager;
import com.seldenix.ssp.ad.manager.AdSerialRequestCallback;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;
import com.seldenix.ssp.ad.utils.ActivityUtil;
import com.seldenix.ssp.ad.utils.LogX;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Parent of every loader: hands the loaded ad and the errors to the load listener, opens a
 * clicked ad and sends the tracking reports. A report sends a GET to each of the ad data's
 * tracking URLs for its event, with the {@code __LEMON__*} macros filled from SAAllianceAdParams;
 * its two string arguments are empty at every call and not used.
 */
public class BaseAdLoader<L extends SAAdLoadListener> {
    /**
     * One thread serves all loaders, so report GETs run one at a time in the order they were
     * queued.
     */
    private static final ExecutorService reports = Executors.newSingleThreadExecutor();

    /**
     * Weak so that the loader does not keep a finished activity alive. Every use must handle a
     * cleared reference.
     */
    public WeakReference<Activity> mWeakActivity;
    public SAAllianceAdData mAdData;
    public SAAllianceAdParams mParams;
    public String tagCode;
    public String adPrice;
    /**
     * True once the ad's material (image or video) is ready to show.
     */
    public boolean resourcesLoaded;
    /**
     * The video ad's player, once made.
     */
    public SimpleExoPlayer simpleExoPlayer;
    /**
     * The volume from before a click took the user out of the app. The reward page restores it on
     * its return when isClickEnterBackground is set.
     */
    public float originVolume;
    public boolean isClickEnterBackground;
    protected L mListener;

    /**
     * The two strings and the serial callback serve serial loading over several platforms, which
     * no loader does; they and the SAAllianceAdImpl are not kept here.
     */
    public BaseAdLoader(WeakReference<Activity> activity, String platform, String adType, SAAllianceAdParams params, L listener,
                        AdSerialRequestCallback serialRequestCallback, SAAllianceAdImpl allianceAdImpl) {
        mWeakActivity = activity;
        mParams = params;
        mListener = listener;
        // The manager is set up only while the activity is still alive; a cleared reference skips
        // it.
        Activity current = ActivityUtil.getActivity(activity);
        if (current != null) {
            AdAllianceManager.getInstance().init(current);
        }
    }

    /**
     * Unchecked because L is used raw: the ad's type is not checked against the listener's.
     */
    @SuppressWarnings("unchecked")
    public void onLoadAd(Object ad) {
        if (mListener != null) {
            mListener.onAdLoad(ad);
        }
    }

    public void onAdError(int code, String subCode, String msg) {
        // subCode reaches only the log; the listener gets just code and message.
        LogX.e(this, "ad error " + code + "-" + subCode + ": " + msg);
        if (mListener != null) {
            mListener.onError(code, msg);
        }
    }

    public void onAdShowError(String title, int code, String subCode, String msg) {
        // The title goes in front of the message, e.g. "show" and "timeout" give "show: timeout".
        onAdError(code, subCode, title + ": " + msg);
    }

    public void onResourceLoadStart() {
        resourcesLoaded = false;
    }

    public void onResourceLoad() {
        resourcesLoaded = true;
    }

    public void onResourceLoadFail(int code, String subCode, String msg) {
        onAdError(code, subCode, msg);
    }

    /**
     * Only logs: the caller reports the failure with onAdShowError.
     */
    public void onResourceLoadTimeoutFail() {
        LogX.e(this, "material load timed out");
    }

    /**
     * Opens a clicked ad of ldptype 0: its deeplink, or the landing page in
     * SAAllianceWebViewActivity when it has none or no app takes it. For ldptype 1 the deeplink is
     * the APK's URL: it is downloaded with a notification, then the installer opens. Sends the
     * click report when it opened one.
     *
     * @return true when the click was handled
     */
    public boolean dealAdClick(Material material, SAAllianceAdData adData) {
        Activity activity = ActivityUtil.getActivity(mWeakActivity);
        if (activity == null || material == null) {
            return false;
        }
        boolean handled = false;
        // The deeplink is tried first. The landing page opens only when the deeplink is empty or
        // no app takes it.
        if (material.getLdptype() == 0) {
            handled = openDeeplink(activity, material.getDeeplink()) || openLandingPage(activity, adData);
        } else if (material.getLdptype() == 1 && !TextUtils.isEmpty(material.getDeeplink())) {
            DownLoadTask.newdownloadFile(material.getDeeplink(), material.getApkname(), material.getApkname(), null, activity);
            handled = true;
        }
        // The click report is sent only when something opened. ldptype 1 without a deeplink, or
        // any other ldptype, reports nothing and returns false.
        if (handled) {
            reportCAMonitor("", "", adData);
        }
        return handled;
    }

    private boolean openDeeplink(Activity activity, String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private boolean openLandingPage(Activity activity, SAAllianceAdData adData) {
        if (adData == null || adData.material == null || TextUtils.isEmpty(adData.material.getLdp())) {
            return false;
        }
        Intent intent = new Intent(activity, SAAllianceWebViewActivity.class);
        // The ad data travels as a Serializable extra under the key that the web page reads.
        intent.putExtra("extra_name_land_page_ad_data", adData);
        activity.startActivity(intent);
        return true;
    }

    /**
     * The show starts now: the start time macro is taken from here.
     */
    public void showAdStart() {
        // Every later report uses this time until the next show.
        SAAllianceAdParams.__LEMON__Start_TIMESTAMP__VALUE = System.currentTimeMillis();
    }

    public void rewardVideoVerify() {
        report("reward", mAdData);
    }

    public void reportPAMonitor(String event, String extra, SAAllianceAdData adData) {
        report("pa", adData);
    }

    public void reportCAMonitor(String event, String extra, SAAllianceAdData adData) {
        report("ca", adData);
    }

    public void reportLereadyMonitor(String event, String extra, SAAllianceAdData adData) {
        report("leready", adData);
    }

    public void reportLevideoloaderrorMonitor(String event, String extra, SAAllianceAdData adData) {
        report("levideoloaderror", adData);
    }

    /**
     * Sends the GETs of one tracking event, in order, off the main thread.
     */
    protected void report(String event, SAAllianceAdData adData) {
        if (adData == null) {
            return;
        }
        for (String url : adData.getMonitor(event)) {
            // Macros are filled when the report is queued, so later changes to the statics do not
            // alter queued reports. For example, with width "320", "w=__LEMON__WIDTH__" becomes
            // "w=320".
            final String filled = url.replace("__LEMON__WIDTH__", SAAllianceAdParams.__LEMON__WIDTH__VALUE)
                    .replace("__LEMON__HEIGHT__", SAAllianceAdParams.__LEMON__HEIGHT__VALUE)
                    .replace("__LEMON__AD__X__", SAAllianceAdParams.__LEMON__AD__X__VALUE)
                    .replace("__LEMON__AD__Y__", SAAllianceAdParams.__LEMON__AD__Y__VALUE)
                    .replace("__LEMON__Start_TIMESTAMP__", String.valueOf(SAAllianceAdParams.__LEMON__Start_TIMESTAMP__VALUE));
            // Each URL is its own task, so a failing URL does not stop the others.
            reports.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(filled).openConnection();
                        // Connecting and each read are each limited to 5 s, so one slow URL holds
                        // up the whole queue while it waits.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // getResponseCode sends the request; the response body is never read.
                        LogX.d("BaseAdLoader", "report " + conn.getResponseCode() + " " + filled);
                        conn.disconnect();
                    } catch (Exception e) {
                        LogX.e("BaseAdLoader", "report failed: " + filled + " " + e);
                    }
                }
            });
        }
    }
}
