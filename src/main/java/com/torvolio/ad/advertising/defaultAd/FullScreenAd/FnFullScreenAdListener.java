/*
 * Caller-facing full-screen video callback; FullScreenAd forwards load, skip, click, close and
 * error.
 */
package com.torvolio.ad.advertising.defaultAd.FullScreenAd;

public interface FnFullScreenAdListener {


    void onLoad();

    void onSkipped();

    void onClick();

    void onClose();

    void onError(int code, String msg, String detail);

    void onPlayEnd();

    void onPlayStart();
}
