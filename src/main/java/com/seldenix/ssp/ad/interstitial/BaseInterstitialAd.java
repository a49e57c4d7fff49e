package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.imageloader.DbHelper;
import com.seldenix.ssp.ad.imageloader.DownLoaderManger;
import com.seldenix.ssp.ad.imageloader.FileInfo;
import com.seldenix.ssp.ad.imageloader.OnProgressListener;
import com.seldenix.ssp.ad.manager.AdSerialRequestCallback;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;
import com.seldenix.ssp.ad.utils.ActivityUtil;
import com.seldenix.ssp.ad.utils.DeviceUtil;

import java.lang.ref.WeakReference;

/**
 * Base of the interstitial ad: the host activity's stop and resume while the ad shows, the APK
 * download behind the ad's download button, and the video tracking reports.
 */
public class BaseInterstitialAd extends BaseAdLoader<SAInterstitialAdLoadListener> {
    public WeakReference<Activity> activityRef;
    /**
     * The ad's image once loaded.
     */
    public Bitmap mBitmap;
    /**
     * Takes the download progress of an APK ad in percent, and -100 when the download finished.
     */
    public Handler down_handler;
    /**
     * 0 not started, 1 downloading, 2 downloaded.
     */
    public int downloadstate = 0;
    public boolean isDownloadPause = false;
    /**
     * The APK's file name, set when the ad shows.
     */
    public String apkName;
    public boolean clickBtn = false;
    /**
     * Kept so onAdClosed unregisters the same object; stays null when no activity was alive to
     * register for.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * The int and the two strings are not used by the interstitial.
     */
    public BaseInterstitialAd(int adType, WeakReference<Activity> activity, String platform, String type, SAAllianceAdParams params,
                              SAInterstitialAdLoadListener listener, AdSerialRequestCallback serialRequestCallback, SAAllianceAdImpl allianceAdImpl) {
        super(activity, platform, type, params, listener, serialRequestCallback, allianceAdImpl);
        activityRef = activity;
    }

    /**
     * Nothing to do here; the subclass shows the ad in the activity.
     */
    public void onActivityReady(Activity activity) {
    }

    /**
     * The activity that shows the ad went to the background.
     */
    public void onActivityStop() {
    }

    /**
     * The activity that shows the ad is back in front.
     */
    public void onActivityResume() {
    }

    /**
     * Tells onActivityStop and onActivityResume of the activity that shows the ad, until the ad
     * closes.
     */
    public void registerCurrentActivityLifeCycle() {
        // Without a live activity nothing is registered, and onAdClosed has nothing to remove.
        final Activity shown = ActivityUtil.getActivity(mWeakActivity);
        if (shown == null) {
            return;
        }
        // Application callbacks hear every activity of the app, so each callback checks for the
        // shown activity.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == shown) {
                    onActivityResume();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == shown) {
                    onActivityStop();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        // Registered on the Application, which outlives the activity. onAdClosed must unregister
        // it, or the callbacks keep this ad reachable.
        shown.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Unregistering needs the shown activity still alive to reach its Application.
     */
    public void onAdClosed() {
        Activity shown = ActivityUtil.getActivity(mWeakActivity);
        if (shown != null && lifecycleCallbacks != null) {
            shown.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * An APK ad that shows (apkName set) downloads here, with its progress on the ad's download
     * button; other ads open as BaseAdLoader opens them.
     */
    @Override
    public boolean dealAdClick(Material material, SAAllianceAdData adData) {
        // Only material with ldptype 1 and a set apkName is handled here. A null material also
        // goes to BaseAdLoader.
        if (material == null || material.getLdptype() != 1 || apkName == null) {
            return super.dealAdClick(material, adData);
        }
        // The download starts before the click report, and this path always returns true.
        startDownloadTask();
        reportCAMonitor("", "", adData);
        return true;
    }

    /**
     * Starts the APK download of the shown ad (its deeplink is the APK's URL), or resumes it from
     * where it stopped.
     */
    public void startDownloadTask() {
        // The activity must still be alive, because downloadDir reads the context.
        Context context = ActivityUtil.getActivity(mWeakActivity);
        // mAdData must be set. The deeplink is the APK's URL, and the same URL keys the task, the
        // database row and stopDownloadTask.
        String url = mAdData.getMaterial().getDeeplink();
        DownLoaderManger manager = DownLoaderManger.getInstance(new DbHelper(context), this, new OnProgressListener() {
            @Override
            public void updateProgress(int max, int progress, BaseAdLoader adImpl) {
                // Multiplying by 100L works in long, so large byte counts do not overflow; e.g.
                // 3,000,000 of 12,000,000 bytes sends 25. max must be above 0, and down_handler
                // must be set before the first progress.
                down_handler.sendEmptyMessage((int) (progress * 100L / max));
            }

            @Override
            public void downloadFinish(BaseAdLoader adImpl) {
                // -100 is never a percent, so the handler can tell the end apart from progress.
                down_handler.sendEmptyMessage(-100);
            }
        });
        // The task is added before start is called with the same URL.
        manager.addTask(new FileInfo(apkName, url));
        manager.start(url, downloadDir(context));
    }

    public void stopDownloadTask() {
        DownLoaderManger.getInstance().stop(mAdData.getMaterial().getDeeplink());
    }

    public void installApk() {
        Context context = ActivityUtil.getActivity(mWeakActivity);
        // apkName must be the same name the download wrote to.
        DeviceUtil.installApk(context, downloadDir(context), apkName);
    }

    private static String downloadDir(Context context) {
        // The download and installApk share this folder, so the installer finds the APK under
        // apkName.
        return context.getExternalCacheDir() + "/nmssp_download/";
    }

    /**
     * event and extra are not sent by these reports; only the fixed event name and adData go to
     * report.
     */
    public void reportLogMidPoint(String event, String extra, SAAllianceAdData adData) {
        report("lemidpoint", adData);
    }

    public void reportLeunmuteMonitor(String event, String extra, SAAllianceAdData adData) {
        report("leunmute", adData);
    }

    public void reportLemuteMonitor(String event, String extra, SAAllianceAdData adData) {
        report("lemute", adData);
    }

    public void reportLepauseMonitor(String event, String extra, SAAllianceAdData adData) {
        report("lepause", adData);
    }

    public void reportLevideostartMonitor(String event, String extra, SAAllianceAdData adData) {
        report("levideostart", adData);
    }

    public void reportLevideoendMonitor(String event, String extra, SAAllianceAdData adData) {
        report("levideoend", adData);
    }
}
