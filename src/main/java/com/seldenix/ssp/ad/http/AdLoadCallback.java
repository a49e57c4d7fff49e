package com.seldenix.ssp.ad.http;

/**
 * The result of an AdLoadRequest, on the main thread.
 */
public interface AdLoadCallback<T> {

    /**
     * Each request calls exactly one of onSuccess and onFailed.
     */
    void onSuccess(T data);

    /**
     * code is the HTTP status, or -1 when no answer was read.
     */
    void onFailed(int code, String msg);
}
