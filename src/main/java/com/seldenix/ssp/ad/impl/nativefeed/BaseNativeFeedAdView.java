/*
 * Holds the state of a native feed ad. This covers the view binder, container and click views from
 * registerView, the interaction and video listeners, and the interaction type and ad mode. The
 * class stores these values but does not act on them. Its protected getters and setters expose
 * them to subclasses, and the public getters expose the container and click views to other
 * callers.
 */
package com.seldenix.ssp.ad.impl.nativefeed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAd;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdInteractionListener;
import com.seldenix.ssp.ad.base.BaseAd;

import java.util.List;

public class BaseNativeFeedAdView extends BaseAd implements SANativeFeedAd {
    /**
     * Both this and mAdMode read as -1 until a setter assigns them.
     */
    private int mAdInteractionType = -1;
    private int mAdMode = -1;
    private LMViewBinder mlmViewBinder;
    private ViewGroup viewGroup;
    private List<View> clickViewList;
    private SANativeFeedAdInteractionListener mNativeFeedAdLoadListener = null;
    private SAExpressFeedAdVideoListener mExpressFeedAdVideoListener = null;

    @Override
    protected String currentAdPlatformType() {
        // Returns null, so no platform type is given at this level.
        return null;
    }

    @Override
    public int getAdInteractionType() {
        return mAdInteractionType;
    }

    /**
     * The activity argument is not kept. A second call overwrites the binder, the container and
     * the click views.
     */
    @Override
    public void registerView(Activity activity, ViewGroup mAdContainer,
                             List<View> clickViews, LMViewBinder viewBinder) {
        setMlmViewBinder(viewBinder);
        setViewGroup(mAdContainer);
        setClickViewList(clickViews);
    }

    @Override
    public int getAdMode() {
        return mAdMode;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    protected SAExpressFeedAdVideoListener getExpressFeedAdVideoListener() {
        return mExpressFeedAdVideoListener;
    }

    protected LMViewBinder getMlmViewBinder() {
        return mlmViewBinder;
    }

    protected SANativeFeedAdInteractionListener getNativeFeedAdInteractionListener() {
        return mNativeFeedAdLoadListener;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    protected void setAdInteractionType(int adInteractionType) {
        this.mAdInteractionType = adInteractionType;
    }

    protected void setAdMode(int adMode) {
        this.mAdMode = adMode;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }

    @Override
    public void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener expressFeedAdVideoListener) {
        this.mExpressFeedAdVideoListener = expressFeedAdVideoListener;
    }

    protected void setMlmViewBinder(LMViewBinder mlmViewBinder) {
        this.mlmViewBinder = mlmViewBinder;
    }

    /**
     * The view argument is ignored, and only the listener is stored, replacing any earlier one.
     */
    @Override
    public void setNativeFeedInteractionListener(View viewGroup, SANativeFeedAdInteractionListener listener) {
        this.mNativeFeedAdLoadListener = listener;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }
}
