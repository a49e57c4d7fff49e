package com.seldenix.ssp.ad.api;

/**
 * The callbacks that every load listener shares; BaseAdLoader calls them on the main thread.
 */
public interface SAAdLoadListener<T> {

    /**
     * An ad is filled. A response with several ads calls this once per ad.
     */
    void onAdLoad(T ad);

    /**
     * Loading or showing failed, with the SDK's error code (100005 no fill or network, 100006
     * material, 100013 server message).
     */
    void onError(int code, String message);
}
