/*
 * Holds the content of one feed ad and the views it is bound to. A loader fills the content fields
 * through the protected setters, and callers read them through the SAUnifiedFeedAd getters.
 * bindAdToView stores the container, the clickable views and the interaction listener, which the
 * loader reads back to wire click and show callbacks. The native loader reads them right after
 * onLoadAd, so they are only wired if bindAdToView has run by then.
 */
package com.seldenix.ssp.ad.feed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAd;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdVideoListener;
import com.seldenix.ssp.ad.base.BaseAd;

import java.util.List;

/**
 * feed广告父类
 */
public abstract class BaseFeedAd extends BaseAd implements SAUnifiedFeedAd {

    private int feedAdMode;
    private String title;
    private String description;
    private List<String> imageList;
    private Bitmap adLogo;
    private List<View> adViews;
    private int feedAdInteractionType;

    /**
     * Null until bindAdToView has been called, and it holds whatever container was passed last.
     */
    protected ViewGroup getAdContainer() {
        return adContainer;
    }


    private ViewGroup adContainer;

    /**
     * Set only by bindAdToView. Readers null-check it before calling onAdClick or onAdShow.
     */
    private SAUnifiedFeedAdInteractionListener interactionListener;
    private SAUnifiedFeedAdVideoListener videoListener;

    protected void setFeedAdMode(int feedAdMode) {
        this.feedAdMode = feedAdMode;
    }

    protected void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    protected List<View> getAdViews() {
        return adViews;
    }

    protected void setFeedAdInteractionType(int feedAdInteractionType) {
        this.feedAdInteractionType = feedAdInteractionType;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUnifiedFeedAdVideoListener(SAUnifiedFeedAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }


    @Override
    public void bindAdToView(ViewGroup adContainer, List<View> adViews, SAUnifiedFeedAdInteractionListener interactionListener) {
        // Keeps the caller's references as given, and a later call replaces all three.
        this.adContainer = adContainer;
        this.adViews = adViews;
        this.interactionListener = interactionListener;
    }

    /**
     * The loader fetches this when a click or attach happens, not when it wires the views, so a
     * listener rebound later is the one called.
     */
    protected SAUnifiedFeedAdInteractionListener getInteractionListener (){
        return interactionListener;
    }

    @Override
    public Bitmap getAdLogo() {
        return adLogo;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getFeedAdInteractionType() {
        return feedAdInteractionType;
    }

    @Override
    public int getFeedAdMode() {
        return feedAdMode;
    }

    @Override
    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public void resume() {

    }

}
