package com.seldenix.ssp.ad.base;

/**
 * Parent of the ad objects that loaders hand to the app.
 */
public abstract class BaseAd {
    /**
     * The ad's eCPM as text. It is null until setECPM is called.
     */
    protected String ecpm;

    /**
     * The platform that filled the ad.
     */
    protected abstract String currentAdPlatformType();

    /**
     * Holds nothing to release here; subclasses release their own resources.
     */
    public void destroy() {
    }

    public void setECPM(String ecpm) {
        this.ecpm = ecpm;
    }
}
