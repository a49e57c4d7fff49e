/*
 * Requests interstitial ads through the FnInterstitialAd SDK from one shared object and passes SDK
 * callbacks on to an InterstitialAdListener. The four-argument loadAd stores the activity,
 * position id, container and listener in shared fields. Then, on the UI thread, it reports onLoad
 * and starts the SDK request. The SDK's onOpen is reported to the listener as onLoaded, while its
 * cache and exposure events are not passed on.
 */
package com.torvolio.ad.advertising.defaultAd.interstitialAd;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.fn.sdk.api.interstitial.FnInterstitialAd;
import com.fn.sdk.api.interstitial.FnInterstitialAdListener;
import com.torvolio.ad.advertising.defaultAd.AdListener;

public class InterstitialAd implements AdListener<InterstitialAdListener> {

    private static InterstitialAd instance;
    private static final String TAG = InterstitialAd.class.getName();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InterstitialAd getInstance() {

        if (instance == null) {
            instance = new InterstitialAd();
        }
        return instance;
    }

    private InterstitialAd() {
    }

    /**
     * Overwritten by each loadAd. The SDK callbacks read interstitialAdListener when they fire, so
     * after a second loadAd, events from the first request reach the newer listener.
     */
    Activity mContext;
    String posId;
    ViewGroup container;
    InterstitialAdListener interstitialAdListener;

    @Override

    public void loadAd(Activity mContext, Object msg, String posId, ViewGroup adContainer, InterstitialAdListener listener) {

    }

    @Override
    public void loadAd(Activity mContext, String posId, ViewGroup adContainer, InterstitialAdListener listener) {
        this.mContext = mContext;
        this.posId = posId;
        this.container = adContainer;
        this.interstitialAdListener = listener;
        // With a null activity nothing runs and the listener hears nothing, although the fields
        // have already been replaced.
        if (mContext != null) {
            // runOnUiThread runs the lambda at once when already on the UI thread, and otherwise
            // posts it to that thread.
            mContext.runOnUiThread(() -> createAd());
        }
    }

    private void createAd() {
        if (interstitialAdListener != null) {
            interstitialAdListener.onLoad();
        }
        //开始广告请求
        loadAd4_3();
    }

    private void loadAd4_3() {
        // A new FnInterstitialAd is created for each request, and it receives only the activity
        // and the position id.
        new FnInterstitialAd().loadAd(mContext, posId, new FnInterstitialAdListener() {
            @Override
            public void onCached() {

            }

            @Override
            public void onExposure() {

            }

            @Override
            public void onClick() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onClick();
                }
            }

            @Override
            public void onClose() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onClosed();
                }
            }

            @Override
            public void onOpen() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onLoaded();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                Log.e(TAG, "onError:" + message + detail);
                if (interstitialAdListener != null) {
                    // The SDK's int code is autoboxed into the listener's Integer parameter.
                    interstitialAdListener.onError(code, message, detail);
                }
            }
        });
    }

    private void loadAd2_0() {
    }


}
