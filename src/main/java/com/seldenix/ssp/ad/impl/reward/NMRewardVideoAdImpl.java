/*
 * Loads one reward video ad and drives it through display. The constructor requests ad data at
 * once; on success each returned ad becomes the current mAdData, is wrapped in a new
 * NMRewardVideoAdView handed to onLoadAd, and has its video prepared in an ExoPlayer whose
 * listener reports readiness or failure. ShowReward later polls on the main thread until the
 * resources are loaded, then starts NMRewardVideoActivity, which reaches this instance through a
 * static field and calls back through INMRewardVideoControlCallback. Those callbacks forward show,
 * click, close, completion, error and reward events to the listener set on the view, and send
 * monitor reports with the current ad data.
 */
package com.seldenix.ssp.ad.impl.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.seldenix.ssp.ad.activity.NMRewardVideoActivity;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.http.AdLoadCallback;
import com.seldenix.ssp.ad.http.action.AdLoadRequest;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;
import com.seldenix.ssp.ad.utils.ActivityUtil;
import com.seldenix.ssp.ad.utils.DeviceUtil;
import com.seldenix.ssp.ad.utils.LogX;
import com.seldenix.ssp.ad.utils.SharedHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拉取广告素材操作在此类
 */
public class NMRewardVideoAdImpl extends BaseRewardVideoAdImpl implements INMRewardVideoControlCallback {

    /**
     * Set by ShowNMRewardVideoAd; the poll handler uses it as the context that starts the playback
     * activity, so it must be set before the first message runs.
     */
    Activity mActivity;    //页面跳转使用到的
    private NMRewardVideoAdView mNMRewardVideoAdView = null;
    /**
     * Makes onVideoComplete reach the listener at most once per load; cleared again when a new
     * request starts.
     */
    private boolean isOnVideoComplete = false;

    /**
     * Shared by every instance: maps a video URL to the player that reached the ready state for
     * it. Entries are only added, on STATE_READY.
     */
    public static Map<String, SimpleExoPlayer> videoMap = new HashMap<String, SimpleExoPlayer>();

    public NMRewardVideoAdImpl(int localAdType ,WeakReference<Activity> weakActivity, SAAllianceAdParams adParams, SARewardVideoAdLoadListener rewardVideoAdListener, SAAllianceAdImpl mAllianceAdImpl) {
        // No app id, no entry id and no serial-request callback are passed for this ad source.
        super(localAdType ,weakActivity, "", "", adParams, rewardVideoAdListener, null, mAllianceAdImpl);
        // Registers this object as the alliance impl's reward ad before the load request is
        // issued.
        mAllianceAdImpl.rewardAdImpl = this;
        loadNMSplashAdRequest(adParams);

    }


    private void loadNMSplashAdRequest(SAAllianceAdParams adParams) {
        Log.e("ADallianceLog", "NMRewardVideoAdImpl  loadNMSplashAdRequest " + System.currentTimeMillis());
        // Start time of the request; turned into a load duration when the player becomes ready.
        loadStartTime = System.currentTimeMillis();
        LogX.i(this, "LocalAdType:" + mLocalAdType + " appId:" + DeviceUtil.getSSPAppId() + " posId: " + adParams.getPosId());
        SharedHelper.getInstance().clearPreferences();
        isOnVideoComplete = false;
        // Screen size is copied into the shared fields as text, e.g. a width of 1080 becomes
        // "1080".
        SAAllianceAdParams.__LEMON__WIDTH__VALUE = SAAllianceAdParams.Screen_Width + "";
        SAAllianceAdParams.__LEMON__HEIGHT__VALUE = SAAllianceAdParams.Screen_Height + "";
        // isMute holds "1" or "0"; loadVideo mutes the player when it is "1".
        if (mParams.getMute()) {
            isMute = "1";
        } else {
            isMute = "0";
        }
        // Outcomes: null data gives 100005/"002"; a null list gives 100013/"001" with the server's
        // message; an empty list gives 100005/"002"; any exception or a failed request gives
        // 100005/"001".
        new AdLoadRequest(adParams, mLocalAdType, 0, new AdLoadCallback<SAAllianceEngineData>() {
            @Override
            public void onSuccess(final SAAllianceEngineData data) {
                try {
                    //data为空
                    if (null == data) {
                        LogX.e(NMRewardVideoAdImpl.this, "data:");
                        onAdError(100005, "002", "无填充");
                        return;
                    } else {
                        List<SAAllianceAdData> dataList = data.getData();
                        if (null != dataList) {//填充内容不为空
                            if (!dataList.isEmpty()) {
                                // Each entry overwrites mAdData, the price and the view and starts
                                // its own video load, so with several entries the last one is the
                                // ad that gets shown.
                                for (SAAllianceAdData adData : dataList) {
                                    mAdData = adData;
                                    String tagCode = mAdData.getTagCode();
                                    // A null or empty tag code keeps the previous value.
                                    if (null != tagCode && tagCode.length() > 0) {
                                        NMRewardVideoAdImpl.this.tagCode = tagCode;
                                    }
                                    adPrice = mAdData.getPrice();
                                    // A missing price is stored as "-1", so the view's eCPM and
                                    // getRewardPriceECPM get "-1" rather than null for this ad.
                                    if (adPrice == null){
                                        adPrice = "-1";
                                    }
                                    mNMRewardVideoAdView = new NMRewardVideoAdView();
                                    mNMRewardVideoAdView.setECPM(adPrice);
                                    // The view is handed on before its video is ready; showing
                                    // waits separately for the resources.
                                    onLoadAd(mNMRewardVideoAdView);
                                    Log.e("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 新填充耗时： " + (System.currentTimeMillis()- loadStartTime));

                                    String videourl = mAdData.getMaterial().getVideourl();
                                    initview(videourl);
                                }

                            } else {
                                LogX.e(NMRewardVideoAdImpl.this, "data is null:");
                                onAdError(100005, "002", "无填充");
                            }
                        } else {
                            //请求ServerData为空
                            String message = data.getMessage();
                            onAdError(100013, "001", message);
                        }
                    }
                } catch (Exception e) {
                    LogX.e(NMRewardVideoAdImpl.this, "e:" + e);
                    onAdError(100005, "001", "无填充");
                }
            }

            @Override
            public void onFailed(int error, String message) {
                LogX.e(NMRewardVideoAdImpl.this, "没填充或广告加载失败: code:" + error + " message:" + message);
                onAdError(100005, "001", message);
            }
        }).load();
    }

    /**
     * The first check runs 50 ms later on the main looper; everything after that is done by
     * mWaitResLoadHandler.
     */
    public void ShowNMRewardVideoAd(Activity activity) {
        mActivity = activity;
        mWaitResLoadHandler.sendEmptyMessageDelayed(0, 50);
    }


    /**
     * Polls every 100 ms for resourcesLoaded. Each miss adds 100 to elapsedMs, so from 0 the 43rd
     * miss reaches 4300, about 50 + 42 × 100 = 4250 ms after the first post, and reports a load
     * error, a resource timeout and a show error instead of opening the activity.
     */
    private Handler mWaitResLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            super.handleMessage(msg);
            if (resourcesLoaded) {
                // The activity gets this instance through this static field rather than through
                // the Intent, and calls back into it through INMRewardVideoControlCallback.
                NMRewardVideoActivity.rewardAdImpl = NMRewardVideoAdImpl.this;
                // The load-time listener is detached so later state changes during playback do not
                // rerun the ready reporting or the resource-failure path.
                simpleExoPlayer.removeListener(listener);

                Intent intent = new Intent(mActivity, NMRewardVideoActivity.class);

                // renderId keeps its default of "1" when the ad carries none.
                if (mAdData.getRenderId() != null) {
                    renderId = mAdData.getRenderId();
                }
                intent.putExtra("extra_name_land_page_ad_data", mAdData);
                mActivity.startActivity(intent);
            } else {
                elapsedMs = elapsedMs + 100;
                if (elapsedMs >= 4300) {
                    reportLevideoloaderrorMonitor("", "", mAdData);
                    onResourceLoadTimeoutFail();
                    onAdShowError("素材加载超时", 100006, "1", "加载超时导致素材不可用");

                } else {
                    mWaitResLoadHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    /**
     * Resets the shared X and Y values to "0" and stamps the show start time in the shared params
     * before reporting the exposure with the current ad data.
     */
    @Override
    public void onNMRewardVideoAdShow() {
        if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
            mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onAdShow();
        }
        SharedHelper.getInstance().clearPreferences();
        SAAllianceAdParams.__LEMON__AD__X__VALUE = "0";
        SAAllianceAdParams.__LEMON__AD__Y__VALUE = "0";
        SAAllianceAdParams.__LEMON__Start_TIMESTAMP__VALUE = System.currentTimeMillis();
        Log.e("myGestureListenerAdPara", SAAllianceAdParams.__LEMON__WIDTH__VALUE + "   " + SAAllianceAdParams.__LEMON__HEIGHT__VALUE);
        Log.e("myGestureListenerAdPara", SAAllianceAdParams.__LEMON__AD__X__VALUE + "   " + SAAllianceAdParams.__LEMON__AD__Y__VALUE);

        reportPAMonitor("", "", mAdData);
    }

    /**
     * Returns true only when dealAdClick accepted the click and a listener exists to be told. The
     * player is muted during handling; a rejected click restores the saved volume, while an
     * accepted one leaves it muted and sets isClickEnterBackground.
     */
    @Override
    public boolean onNMRewardVideoAdClick(Activity activity) {
        // Replaced before dealAdClick runs, so any use of mWeakActivity during the click refers to
        // the activity now showing the ad.
        mWeakActivity = new WeakReference<Activity>(activity);
        boolean ret = dealAdClick(mAdData.getMaterial(), mAdData);
        originVolume = simpleExoPlayer.getVolume();
        simpleExoPlayer.setVolume(0);
        if(ret){
            isClickEnterBackground = true;
        }else {
            simpleExoPlayer.setVolume(originVolume);
            return  false;
        }
        if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
            mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onAdClick();
            return true;
        }else {
            Log.e("ADallianceLog","onNMRewardVideoAdClick no mNMRewardVideoAdView or listener!!!!!!");
        }
        return false;

    }

    @Override
    public void onNMRewardVideoAdClose(Activity activity) {
        if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
            mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onAdClose();
        }
        // The activity is finished whether or not a listener was set.
        activity.finish();
    }

    @Override
    public void onNMRewardVideoComplete(Activity activity) {
        if (!isOnVideoComplete) {
            isOnVideoComplete = true;
            if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
                mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onVideoComplete();
            }
        }
    }

    @Override
    public void onNMRewardVideoError(Activity activity) {
        if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
            mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onVideoError();
        }
        // As with close, the activity is finished even when no listener is set.
        activity.finish();
    }

    @Override
    public void onNMRewardVideoVerify() {
        if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
            mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onRewardVerify();
            // rewardVideoVerify runs only when a listener exists to receive onRewardVerify.
            rewardVideoVerify();
        }
    }


    /**
     * The polling show is queued first, then showAdStart is called; the activity itself opens
     * later, once the handler finds the resources loaded.
     */
    @Override
    public void ShowReward(Activity mActivity) {
        super.ShowReward(mActivity);
        ShowNMRewardVideoAd(mActivity);
        showAdStart();// 设置是否触发曝光
    }

    /**
     * Price of the last parsed ad, or "-1" if it carried none.
     */
    public String getRewardPriceECPM(){
        return adPrice;
    }

    /**
     * Holds the request start time until the player is ready, then the load duration in ms.
     */
    long loadStartTime = 0;
    public boolean isDownloadPause = false;
    public int downloadstate = 0;

    void initview(String url) {
        loadVideo(url);
    }

    /**
     * Any exception before prepare ends in onAdError 100005/"001"; problems during playback
     * preparation arrive later through onPlayerError instead.
     */
    private void loadVideo(String url) {
        try {
            onResourceLoadStart();
            // A null context stops the load with onAdError before any player is built.
            Context context = ActivityUtil.getActivity(mWeakActivity);
            if (context == null) {
                this.onAdError(100005, "001", "视频广告加载失败");
                return;
            }
            ExoPlayerManger exoPlayerManger = new ExoPlayerManger();
            exoPlayerManger.setBuilderContext(context);
            exoPlayerManger.setVideoUrl(url);
            // The player of an earlier ad in the same response is released first.
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
            }
            simpleExoPlayer = exoPlayerManger.create();
            if (isMute.equals("1")) {
                simpleExoPlayer.setVolume(0);
            }
            listener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.e("ADallianceLog", "playbackState = " + playbackState + " playWhenReady = " + playWhenReady);
                    if (playbackState == Player.STATE_READY) {
                        // The ready player is cached under its URL; a later ready state for the
                        // same URL replaces the entry.
                        videoMap.put(url,simpleExoPlayer);
                        onResourceLoad();
                        reportLereadyMonitor("", "", mAdData);
                        // Turns the start time into a duration, e.g. a start of 1000 and ready at
                        // 3500 leaves 2500. This runs on each STATE_READY while the listener is
                        // attached.
                        loadStartTime = System.currentTimeMillis()- loadStartTime;
                        Log.e("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 旧填充耗时： " + loadStartTime);
                    }
                }
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A player error goes both to the app's listener and to the resource-failure
                    // path with 100006/"1".
                    if (mNMRewardVideoAdView != null && mNMRewardVideoAdView.getRewardVideoAdInteractionListener() != null) {
                        mNMRewardVideoAdView.getRewardVideoAdInteractionListener().onVideoError();
                    }
                    onResourceLoadFail(100006, "1", "加载素材失败");
                }
            };
            simpleExoPlayer.addListener(listener);
            Uri playUri = Uri.parse(url);

            if (context == null) {
                this.onAdError(100005, "001", "视频广告加载失败");
                return;
            }
            MediaSource mediaSource = buildMediaSource(context, playUri);
            // ExoPlayer 2's prepare(source, resetPosition, resetState): the position is reset and
            // the state is kept.
            simpleExoPlayer.prepare(mediaSource, true, false);
        } catch (Exception ex) {
            this.onAdError(100005, "001", "视频广告加载失败");
        }

    }

    /**
     * Progressive-file source; DefaultDataSourceFactory serves http(s) and local URIs, with the
     * package name as user agent.
     */
    public static MediaSource buildMediaSource(Context context, Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "com.seldenix.ssp.ad");
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
    /**
     * Load-time player listener; kept in a field so the show handler can remove it.
     */
    Player.EventListener listener;
    @Override
    public void onNMRewardVideoAdRenderFail() {

    }

    @Override
    public void onNMRewardVideoAdRenderSuccess() {

    }

    /**
     * Counter of the show poll, raised in steps of 100.
     */
    int elapsedMs = 0;
    public String renderId = "1";
    /**
     * Rewritten from the params on every request.
     */
    public String isMute = "0";


    /**
     * Current ad data, i.e. the last entry of the latest response.
     */
    public SAAllianceAdData getmAdData(){
        return mAdData;
    }
    /**
     * Sends the CA monitor report for the ad currently held.
     */
    public void reportCaMonitor(){
        reportCAMonitor("","",mAdData);
    }


}
