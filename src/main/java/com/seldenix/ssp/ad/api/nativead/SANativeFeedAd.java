/*
 * Contract for a native feed ad laid out in the app's own views. registerView binds the ad into a
 * container using an LMViewBinder, and the video and interaction listeners are set through their
 * own methods.
 */
package com.seldenix.ssp.ad.api.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.impl.nativefeed.LMViewBinder;

import java.util.List;

/**
 * A native feed ad drawn into the app's layout described by an LMViewBinder.
 */
public interface SANativeFeedAd {

    int getAdInteractionType();

    void registerView(Activity activity, ViewGroup mAdContainer, List<View> clickViews, LMViewBinder viewBinder);

    int getAdMode();

    void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener expressFeedAdVideoListener);

    void setNativeFeedInteractionListener(View viewGroup, SANativeFeedAdInteractionListener listener);
}
