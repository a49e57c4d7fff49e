/*
 * Loads an FN SDK banner into a container that it creates and attaches to a caller-supplied
 * parent. loadAd stores the activity, parent and listener in the shared singleton and posts
 * createView to the UI thread. createView builds a RelativeLayout at the top or bottom of the
 * parent with margins, requests the ad into it, and then drops its activity, view and listener
 * references. Position and margins set beforehand persist across loads. SDK callbacks are mapped
 * onto the narrower BannerAdListener.
 */
package com.torvolio.ad.advertising.defaultAd.BannerAd;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fn.sdk.api.banner.FnBannerAd;
import com.fn.sdk.api.banner.FnBannerAdListener;
import com.torvolio.ad.advertising.defaultAd.AdListener;

public class BannerAd implements AdListener<BannerAdListener> {


    private static final String TAG = BannerAd.class.getName();
    String posId;
    Activity mContext;
    BannerAdListener bannerAdListener;
    RelativeLayout bannerContainer;
    MarginData marginData;
    ViewGroup parentContainer;
    /**
     * Holds only POSITION_TOP or POSITION_BOTTOM, as enforced by setPosition, and is read when the
     * container is built.
     */
    int position = POSITION_TOP;

    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;


    public static final String POSITION_STRING_TOP = "top";
    public static final String POSITION_STRING_BOTTOM = "bottom";

    private static BannerAd instance;

    /**
     * 获取广告实例
     */
    public static BannerAd getInstance() {
        // Lazily creates one shared instance; every caller shares its fields, so a new load
        // overwrites those of a pending one.
        if (instance == null) {
            instance = new BannerAd();
        }
        return instance;
    }

    private BannerAd() {

    }

    @Override
    public void loadAd(Activity activity, String posId, ViewGroup group, BannerAdListener bannerAdListener) {
        this.parentContainer = group;
        this.bannerAdListener = bannerAdListener;
        this.posId = posId;
        mContext = activity;
        if (mContext != null) {
            // Posted because createView adds views, which must happen on the UI thread.
            mContext.runOnUiThread(() -> {
                createView();
            });
        }


    }

    private void createView() {
        // A second load posted before the first ran was already served by the first.
        if (mContext == null) {
            return;
        }

        if (parentContainer != null) {
            int gravity = Gravity.TOP;
            if (position == POSITION_BOTTOM) {
                gravity = Gravity.BOTTOM;
            }
            bannerContainer = new RelativeLayout(mContext);
            // Full width, content height, and top gravity unless position is POSITION_BOTTOM.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity);
            if (marginData == null) {
                marginData = new MarginData();
            }
            layoutParams.setMargins(marginData.getLeft(), marginData.getTop(), marginData.getRight(), marginData.getBottom());

            try {
                // A failed attach is ignored, and the ad is still requested into the detached
                // container.
                parentContainer.addView(bannerContainer, layoutParams);
            } catch (Exception e) {
            }
        }


        // This still runs when the parent is null, so the ad is then requested with a null
        // container.
        createAd();
        // The singleton keeps no activity, view or listener once the request is made.
        mContext = null;
        parentContainer = null;
        bannerContainer = null;
        bannerAdListener = null;
    }

    private void createAd() {
        // Reads the fields before createView clears them, so the order in createView matters.
        loadAd4_3(bannerContainer, mContext, bannerAdListener);

    }

    private void loadAd4_3(ViewGroup bannerContainer, Activity activity, BannerAdListener bannerAdListener) {
        // Each load creates a new FnBannerAd.
        FnBannerAd fnBannerAd = new FnBannerAd();
        fnBannerAd.loadAd(activity, bannerContainer, posId, new FnBannerAdListener() {
            @Override
            public void onExposure() {
                // This is the captured parameter, not the field, so callbacks still arrive after
                // createView nulls the field.
                if (bannerAdListener != null) {
                    // Exposure, not receipt, is reported to the caller as onLoaded. onReceive is
                    // not passed on.
                    bannerAdListener.onLoaded();
                }
            }

            @Override
            public void onClosed() {
                if (bannerAdListener != null) {
                    bannerAdListener.onClosed();
                }
            }

            @Override
            public void onClicked() {
                if (bannerAdListener != null) {
                    bannerAdListener.onClick();
                }
            }

            @Override
            public void onReceive() {

            }

            @Override
            public void onError(int code, String msg, String detail) {
                Log.e("xxx", "code:" + code + ",s:" + msg + ",detail" + detail);
                if (bannerAdListener != null) {
                    bannerAdListener.onError(code, msg, detail);
                }
            }
        });
    }

    @Override
    public void loadAd(Activity activity, Object msg, String posId, ViewGroup group, BannerAdListener bannerAdListener) {

    }

    /**
     * Margins in pixels, as LayoutParams.setMargins takes them; each defaults to 0 when setMargin
     * was never called.
     */
    public static class MarginData {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }

    public void setMargin(MarginData marginData) {
        this.marginData = marginData;
    }

    public void setPosition(int position) {
        // Any other value, such as 3, becomes POSITION_TOP.
        if (position != POSITION_TOP && position != POSITION_BOTTOM) {
            position = POSITION_TOP;
        }
        this.position = position;
    }
}
