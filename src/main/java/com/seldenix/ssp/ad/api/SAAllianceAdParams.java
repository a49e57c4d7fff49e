package com.seldenix.ssp.ad.api;

/**
 * What the app asks the ad server for: the ad position id and whether video starts muted. The
 * statics are the values of the {@code __LEMON__*} macros that tracking URLs carry (see
 * BaseAdLoader); the loaders update them while an ad shows.
 */
public class SAAllianceAdParams {
    /**
     * These are strings because they are put as text into tracking URLs. They stay "0" until a
     * loader sets them.
     */
    public static String __LEMON__WIDTH__VALUE = "0";
    public static String __LEMON__HEIGHT__VALUE = "0";
    public static String __LEMON__AD__X__VALUE = "0";
    public static String __LEMON__AD__Y__VALUE = "0";
    /**
     * Milliseconds since the epoch, set by BaseAdLoader.showAdStart. It is 0 before any show.
     */
    public static long __LEMON__Start_TIMESTAMP__VALUE = 0;
    /**
     * Screen size in dp, set by AdAllianceManager when the first loader is created.
     */
    public static int Screen_Width = 0;
    public static int Screen_Height = 0;

    private final String posId;
    /**
     * False unless set; it is sent as "mute" in the load request.
     */
    private boolean mute;

    public SAAllianceAdParams(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public String toString() {
        return "SAAllianceAdParams{posId=" + posId + ", mute=" + mute + "}";
    }
}
