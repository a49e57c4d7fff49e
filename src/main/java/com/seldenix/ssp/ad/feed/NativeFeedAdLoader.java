/*
 * Requests feed ads as soon as it is built, and turns each returned entry into the one
 * NativeFeedAd it owns. The request callback hands every entry to fillAdData. fillAdData copies
 * the material into feedAd, maps the template id to a mode and the landing-page type to an
 * interaction type, passes the ad to onLoadAd, and then wires the click handlers and the attach
 * handler that reports the show. With several entries, each pass overwrites the same feedAd and
 * calls onLoadAd again. The handlers read the adData field when they fire, so they see the last
 * entry.
 */
package com.seldenix.ssp.ad.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.common.AdDisplayUtil;
import com.seldenix.ssp.ad.http.AdLoadCallback;
import com.seldenix.ssp.ad.http.action.AdLoadRequest;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;
import com.seldenix.ssp.ad.utils.ActivityUtil;
import com.seldenix.ssp.ad.utils.BitmapDecodeUtil;
import com.seldenix.ssp.ad.utils.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeFeedAdLoader extends FeedAdLoader {
    /**
     * One instance is reused for every entry of a response.
     */
    private NativeFeedAd feedAd = new NativeFeedAd();
    /**
     * The entry being filled. The loop sets it before each fillAdData call.
     */
    SAAllianceAdData adData = null;


    public NativeFeedAdLoader(int position, WeakReference<Activity> activity, SAAllianceAdParams allianceAdParams, SAUnifiedFeedAdLoadListener mListener, SAAllianceAdImpl mAllianceAdImpl) {
        // No platform, ad type or serial callback is passed. The request starts inside the
        // constructor, before the caller holds the loader.
        super(position, activity, "", "", allianceAdParams, mListener, null, mAllianceAdImpl);
        loadAds(allianceAdParams);
    }

    private void loadAds(SAAllianceAdParams params) {
        AdLoadRequest adLoadRequest = new AdLoadRequest(params, position, 0, new AdLoadCallback() {
            @Override
            public void onSuccess(Object data) {
                onDataLoaded((SAAllianceEngineData) data);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Request failures use error code 100005 with sub-code "001" and pass the server
                // message on.
                onAdError(100005,"001",msg);
            }

            public void onDataLoaded(SAAllianceEngineData engineData) {
                try {
                    List<SAAllianceAdData> list = engineData.getData();
                    // A null list throws here and is reported as an error by the catch below.
                    if (!list.isEmpty()) {
                        // Every entry is filled in turn into the same feedAd.
                        for (SAAllianceAdData pojo : list) {
                            adData = pojo;
                            fillAdData(params);//加载成功后开始填充广告数据
                        }
                    } else {
                        // An empty list is reported with sub-code "002". Failures and exceptions
                        // use "001".
                        onAdError(100005,"002","无填充");
                    }
                } catch (Exception e) {
                    // Also catches anything thrown inside fillAdData, such as a null material, so
                    // those cases reach the listener as an error.
                    onAdError(100005,"001","无填充");
                }
            }
        });
        adLoadRequest.execute();
    }


    //加载nm的广告
    private void fillAdData(SAAllianceAdParams params) {
        LogX.d(this, "load nm unified feed ad, params: " + params + "; third pos id: " + thirdPosId);

        //判null
        if (params == null) {
            // The request has already been sent with these params by the time this check runs.
            onAdError(100005,"001","无填充");
            return;
        }
        int restype = adData.getRestype();
        final Material material = adData.getMaterial();
        String tempid = material.getTempid();
        List<String> imgurl = material.getImgurl();
        String videourl = material.getVideourl();

        // The title comes from the material's apkname field.
        feedAd.setDescription(material.getDesc());
        feedAd.setTitle(material.getApkname());
        try {
            // A failed decode is only printed, and the ad is still delivered. A restype that is
            // neither text nor logo leaves the logo as it was.
            Context context = ActivityUtil.getActivity(mWeakActivity);
            if (AdDisplayUtil.isTextAd(restype)) {
                feedAd.setAdLogo(BitmapDecodeUtil.decodeBitmap(context, R.drawable.nmadssp_text_ad));
            } else if (AdDisplayUtil.isLogoAd(restype)) {
                feedAd.setAdLogo(BitmapDecodeUtil.decodeBitmap(context, R.drawable.nmadssp_logo_ad));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedAd.setImageList(imgurl);//图片信息

        int feedAdMode;
        // For example, tempid "6" or "7" gives 20 without a video URL and 40 with one. "8", "9",
        // any other value and null all give 10, because equalsIgnoreCase is called on the literal.
        if ("8".equalsIgnoreCase(tempid) || "9".equalsIgnoreCase(tempid)) {
            feedAdMode = 10;
        } else if ("6".equalsIgnoreCase(tempid) || "7".equalsIgnoreCase(tempid)) {
            if (TextUtils.isEmpty(videourl)) {
                feedAdMode = 20;
            } else {
                feedAdMode = 40;
            }
        } else {
            feedAdMode = 10;
        }
        feedAd.setFeedAdMode(feedAdMode);

        int feedAdInteractionType;
        int ldptype = material.getLdptype();
        // ldptype 0 maps to 3 and 1 maps to 4. Any other value gives -1.
        if (ldptype == 0) {
            feedAdInteractionType = 3;
        } else if (ldptype == 1) {
            feedAdInteractionType = 4;
        } else {
            feedAdInteractionType = -1;
        }
        feedAd.setFeedAdInteractionType(feedAdInteractionType);

        // The ad is handed out before the listeners below are wired. Any container or views bound
        // later are never wired by this method.
        onLoadAd(feedAd);

        ViewGroup adContainer = feedAd.getAdContainer();
        //监听点击
        List<View> adViews = feedAd.getAdViews();
        // With no clickable views given, the whole container takes clicks. Otherwise only the
        // non-null views do, and the container gets no listener.
        if (adViews == null || adViews.isEmpty()) {
            if (adContainer != null) {
                // setOnClickListener replaces any earlier listener, so rebinding the same view
                // keeps only the newest ad's handler.
                adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dealAdClick runs on every click. The app callback fires only if it
                        // returns true and a listener is bound.
                        if (dealAdClick(material, adData) && feedAd != null && feedAd.getInteractionListener() != null) {
                            feedAd.getInteractionListener().onAdClick();
                        }
                    }
                });//点击事件
            }
        } else {
            for (View view : adViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dealAdClick(material, adData) && feedAd != null && feedAd.getInteractionListener() != null) {
                                feedAd.getInteractionListener().onAdClick();
                            }
                        }
                    });
                }
            }
        }

        if (adContainer != null) {
            // Show is reported on every attach, so scrolling a view away and back reports it
            // again. The container keeps the listener of the ad bound last only, and one already
            // on screen reports the show at once.
            adContainer.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) adContainer.getTag(R.id.nmadssp_attach_listener));
            View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (feedAd != null && feedAd.getInteractionListener() != null) {
                        // reportPAMonitor below runs even when no interaction listener is bound.
                        feedAd.getInteractionListener().onAdShow();
                    }
                    //pa监测
                    reportPAMonitor("", "", adData);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            };
            adContainer.addOnAttachStateChangeListener(attachListener);
            // Stored under this tag so the next binding to the same container can find it and
            // remove it.
            adContainer.setTag(R.id.nmadssp_attach_listener, attachListener);
            if (adContainer.isAttachedToWindow()) {
                attachListener.onViewAttachedToWindow(adContainer);
            }
        }
    }

}
