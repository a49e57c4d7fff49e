/*
 * Loads an FN SDK full-screen video ad through a shared singleton. loadAd stores the position id,
 * activity and listener, then posts the SDK request to the UI thread, and the request reads those
 * fields when it runs. Load, skip, click, close and error events reach the caller's listener; play
 * start and end go no further.
 */
package com.torvolio.ad.advertising.defaultAd.FullScreenAd;

import android.app.Activity;
import android.view.ViewGroup;

import com.fn.sdk.api.fullScreenVideo.FnFullScreenVideoAd;
import com.torvolio.ad.advertising.defaultAd.AdListener;

public class FullScreenAd implements AdListener<FnFullScreenAdListener> {


    private static final String TAG = FullScreenAd.class.getName();
    String posId;
    Activity mContext;
    FnFullScreenAdListener fullScreenAdListener;

    private static FullScreenAd instance;

    /**
     * 获取广告实例
     */
    public static FullScreenAd getInstance() {
        // Lazily creates the shared instance, so every load writes to the same fields.
        if (instance == null) {
            instance = new FullScreenAd();
        }
        return instance;
    }

    @Override
    public void loadAd(Activity activity, String posId, ViewGroup group, FnFullScreenAdListener fullScreenAdListener) {
        this.posId = posId;
        mContext = activity;
        this.fullScreenAdListener = fullScreenAdListener;
        // A null activity skips the request entirely.
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAd();
                }
            });
        }
    }

    private void createAd() {
        loadAd4_3();
    }

    private void loadAd4_3() {
        FnFullScreenVideoAd fnFullScreenVideoAd=new FnFullScreenVideoAd();
        // mContext and posId are read when this runs, so two loads made before the first post runs
        // both use the second call's values.
        fnFullScreenVideoAd.loadFullAd(mContext, posId, new com.fn.sdk.api.fullScreenVideo.FnFullScreenAdListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onLoad() {
                // The field is read when the event arrives, so after a newer loadAd, events from
                // an earlier ad reach the newer listener.
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onLoad();
                }
            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onSkipped() {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onSkipped();
                }
            }

            @Override
            public void onClick() {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onClick();
                }
            }

            @Override
            public void onClose() {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onClose();
                }

            }

            @Override
            public void onError(int code, String msg, String detail) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onError(code, msg, detail);
                }

            }
        });
    }

    @Override
    public void loadAd(Activity activity, Object msg, String posId, ViewGroup group, FnFullScreenAdListener fullScreenAdListener) {

    }
}
