/*
 * Loads a splash ad into the caller's container through the FnSplashAd SDK and passes its
 * callbacks on to the caller's FnSplashAdListener. The shared instance keeps no state between
 * calls, so each loadAd builds a fresh FnSplashAd with its own adapter listener. The SDK's
 * exposure event is reported as onAdShow.
 */
package com.torvolio.ad.advertising.defaultAd.SplashAd;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.fn.sdk.api.splash.FnSplashAd;

public class SplashAd {

    private static SplashAd instance;
    private static final String TAG = SplashAd.class.getName();

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SplashAd getInstance() {
        if (instance == null) {
            instance = new SplashAd();
        }
        return instance;
    }

    /**
     * Hands adContainer and mContext unchanged to loadAd4_3, which passes them to the SDK.
     */
    public void loadAd(final ViewGroup adContainer, final Activity mContext, final FnSplashAdListener fnSplashAdListener) {
        loadAd4_3(adContainer, mContext, fnSplashAdListener);
    }


    private void loadAd4_3(final ViewGroup adContainer, Activity mContext, final FnSplashAdListener fnSplashAdListener) {
        // The position id is fixed here rather than taken from the caller. Every callback checks
        // the listener for null, so the caller may pass none.
        new FnSplashAd().loadAd(mContext, adContainer, "YOUR_SPLASH_POS_ID", new com.fn.sdk.api.splash.FnSplashAdListener() {

            @Override
            public void onLoaded() {
                Log.e(TAG, "onSplashAdSuccessLoad");
                if (fnSplashAdListener != null) {
                    fnSplashAdListener.onAdLoaded();
                }
            }

            @Override
            public void onClick() {
                if (fnSplashAdListener != null) {
                    fnSplashAdListener.onAdClick();
                }
            }

            @Override
            public void onExposure() {
                if (fnSplashAdListener != null) {
                    fnSplashAdListener.onAdShow();
                }
            }

            @Override
            public void onClose() {
                Log.e(TAG, "onSplashClosed");
                if (fnSplashAdListener != null) {
                    fnSplashAdListener.onAdClosed();
                }
            }

            @Override
            public void onError(int code, String msg, String detail) {
                // detail is only logged, because FnSplashAdListener.onAdError accepts just a code
                // and a message.
                Log.e(TAG, "onSplashAdFailToLoad" + msg + detail);
                if (fnSplashAdListener != null) {
                    fnSplashAdListener.onAdError(code, msg);
                }
            }

        });
    }

    private void loadAd2_0(final ViewGroup adContainer, Activity mContext, final FnSplashAdListener fnSplashAdListener) {
    }
}
