/*
 * Common load contract, where T is the callback type; the second overload adds a msg payload.
 */
package com.torvolio.ad.advertising.defaultAd;

import android.app.Activity;
import android.view.ViewGroup;

public interface AdListener<T> {
    void loadAd(Activity activity, String posId, ViewGroup group, T listener);

    void loadAd(Activity activity, Object msg,String posId, ViewGroup group, T listener);
}
