/*
 * Wraps the FnRewardAd reward video SDK in one shared object that keeps the caller's activity,
 * position id and RewardListener, and passes SDK callbacks on to that listener. There are two
 * paths. loadAd reports onLoad and then calls the SDK's loadAd. loadOnlyAd calls the SDK's
 * loadOnly and, once that ad reports loaded, marks it as a ready preload. Both paths move to the
 * UI thread, read an optional JSON msg for a user id and extra info, and build a new FnRewardAd.
 * showOnly plays the preload only after loadOnlyAd has succeeded and while the preload is still
 * fresh.
 */
package com.torvolio.ad.advertising.defaultAd.RewardVideoAd;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.fn.sdk.api.reward.FnRewardAd;
import com.fn.sdk.api.reward.FnRewardAdListener;
import com.torvolio.ad.advertising.defaultAd.AdListener;
import com.torvolio.ad.util.Md5Encrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoAds implements AdListener<RewardListener> {

    /**
     * Single instance handed out by getInstance, so every caller shares the fields below, and the
     * latest load's activity, position id and listener replace earlier ones.
     */
    private static RewardVideoAds instance;
    private static final String TAG = RewardVideoAds.class.getName();
    /**
     * Set by each load before its null check on the activity, so a call with a null activity still
     * replaces the stored listener.
     */
    Activity mContext;
    String posId;
    RewardListener rewardListener;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RewardVideoAds getInstance() {
        if (instance == null) {
            instance = new RewardVideoAds();
        }
        return instance;
    }

    private RewardVideoAds() {
    }

    private FnRewardAd fnRewardAd;

    @Override
    public void loadAd(Activity mContext, String posId, ViewGroup adContainer, RewardListener rewardListener) {
    }

    @Override
    public void loadAd(Activity mContext, Object msg, String posId, ViewGroup adContainer, RewardListener rewardListener) {
        this.posId = posId;
        this.mContext = mContext;
        this.rewardListener = rewardListener;
        // With a null activity nothing is scheduled: the listener gets no onLoad and no SDK
        // request is made.
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // createAd reports onLoad before the SDK request starts, so the listener
                    // always hears onLoad before any SDK callback from this request.
                    createAd(msg);
                }
            });
        }
    }

    private void createAd(Object msg) {
        if (rewardListener != null) {
            rewardListener.onLoad();
        }
        loadAd(msg);
    }

    private void loadAd(Object msg) {
        // A fresh FnRewardAd replaces any earlier one, and clearing fnLoadOnly stops showOnly from
        // acting on the replaced preload.
        fnRewardAd = new FnRewardAd();
        fnLoadOnly = false;
        // msg is a JSON object string with "userId" and "extraInfo"; a missing key reads as empty
        // and is not set on the ad.
        if (msg != null && !TextUtils.isEmpty(msg.toString())) {
            try {
                JSONObject jsonObject = new JSONObject(msg.toString());
                String userId = jsonObject.optString("userId");
                cacheUserId = userId;
                String taskId = jsonObject.optString("extraInfo");
                // Only the upper-cased Md5Encrypt.md5 result is cached for extraInfo, while the
                // raw value is what goes to the SDK.
                cacheExtraInfo = Md5Encrypt.md5(taskId).toUpperCase();
                if (!TextUtils.isEmpty(userId)) {
                    fnRewardAd.setUserId(userId);
                }
                if (!TextUtils.isEmpty(taskId)) {
                    fnRewardAd.setExtraInfo(taskId);
                }

            } catch (JSONException e) {
                // Invalid JSON is only logged, and the request still goes out without a user id or
                // extra info.
                e.printStackTrace();
            }
        }
        // The callbacks read the rewardListener field at the moment they fire, so a later loadAd
        // or loadOnlyAd sends this request's events to the newer listener.
        fnRewardAd.loadAd(mContext, posId, new FnRewardAdListener() {
            @Override
            public void onLoaded() {
                if (rewardListener != null) {
                    rewardListener.onLoaded();
                }
            }

            @Override
            public void onExpose() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onClose() {
                if (rewardListener != null) {
                    rewardListener.onClosed();
                }

                Log.d("xxxxxx", "onClose: ");
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onError(int code, String message, String detail) {
                String errorInfo = String.format("error [%d - %s]", code, message, detail);
                Log.e(TAG, errorInfo + "- detail:" + detail);
                if (rewardListener != null) {
                    rewardListener.onError(code, message, detail);
                }
            }

            @Override
            public void onCached() {

            }

            @Override
            public void onReward(final String code) {
                // The SDK's reward string is only logged, because the listener's onReward takes no
                // argument.
                Log.d("orderidxxxxxx", "onReward: " + code);
                if (rewardListener != null) {
                    rewardListener.onReward();
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * fnLoadOnly tells whether fnRewardAd is a finished preload; it and topAdsLoadTime are read by
     * showOnly.
     */
    boolean fnLoadOnly = false;
    /**
     * Epoch seconds of the last preload's onLoaded. It starts at construction time but has no
     * effect until fnLoadOnly is set.
     */
    private long topAdsLoadTime = System.currentTimeMillis() / 1000;
    private static final long eTime = 20 * 60 * 1000;

    /**
     * Does the same setup as loadAd but ends in the SDK's loadOnly, which prepares an ad for
     * showOnly. Unlike loadAd, this path never reports onLoad.
     */
    public void loadOnlyAd(Activity mContext, Object msg, String posId, ViewGroup adContainer, RewardListener rewardListener) {
        this.posId = posId;
        this.mContext = mContext;
        this.rewardListener = rewardListener;

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadOnly(msg);
                }
            });
        }
    }

    private void loadOnly(Object msg) {
        fnRewardAd = new FnRewardAd();
        fnLoadOnly = false;
        if (msg != null && !TextUtils.isEmpty(msg.toString())) {
            try {
                JSONObject jsonObject = new JSONObject(msg.toString());
                String userId = jsonObject.optString("userId");
                cacheUserId = userId;
                String taskId = jsonObject.optString("extraInfo");
                cacheExtraInfo = Md5Encrypt.md5(taskId).toUpperCase();
                if (!TextUtils.isEmpty(userId)) {
                    fnRewardAd.setUserId(userId);
                }
                if (!TextUtils.isEmpty(taskId)) {
                    fnRewardAd.setExtraInfo(taskId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fnRewardAd.loadOnly(mContext, posId, new FnRewardAdListener() {
            @Override
            public void onLoaded() {
                // Marks the preload as ready and stamps its load time in whole seconds, the value
                // showOnly measures its window from.
                fnLoadOnly = true;
                topAdsLoadTime = System.currentTimeMillis() / 1000;

                if (rewardListener != null) {
                    rewardListener.onLoaded();
                }
            }

            @Override
            public void onExpose() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                if (rewardListener != null) {
                    rewardListener.onClosed();
                }
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onError(int code, String message, String detail) {
                String errorInfo = String.format("error [%d - %s]", code, message, detail);
                Log.e(TAG, errorInfo + "---detail:" + detail);

                if (rewardListener != null) {
                    rewardListener.onError(code, message, detail);
                }
                // Clearing the flag after the error has been passed on keeps showOnly from trying
                // a failed preload.
                fnLoadOnly = false;
            }

            @Override
            public void onCached() {
            }

            @Override
            public void onReward(String msg) {
                Log.e("xxx", "onReward:" + msg);
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void showOnly() {
        // Whole seconds, the same unit as topAdsLoadTime. For example, loaded at 1000 and called
        // at 1400 gives 400, so the ad is shown; at 1480 the gap is 480, which is not less, so
        // nothing happens. The flag stays set after showing, and only a new load or a preload
        // error clears it.
        long topAdsNowLoadTime = System.currentTimeMillis() / 1000;
        // Only show a preloaded ad that was loaded less than 480 seconds ago
        if (fnLoadOnly && (topAdsNowLoadTime - topAdsLoadTime) < 480) {
            // A null activity or a null fnRewardAd makes the call do nothing, and the listener
            // gets no callback.
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fnRewardAd != null) {
                            fnRewardAd.showOnly();
                        }
                    }
                });

            }
        }
    }

    @Deprecated
    private boolean getIsNewUserOrTaskId(Object msg) {
        if (msg != null && !TextUtils.isEmpty(msg.toString())) {
            String userId = "";
            String taskId = "";
            try {
                JSONObject jsonObject = new JSONObject(msg.toString());
                userId = jsonObject.getString("userId");
                taskId = jsonObject.getString("extraInfo");
                if (TextUtils.isEmpty(cacheUserId)) {
                    return true;
                }
                if (TextUtils.isEmpty(cacheExtraInfo)) {
                    return true;
                }
                if (cacheUserId.equals(userId) && cacheExtraInfo.equals(Md5Encrypt.md5(taskId).toUpperCase())) {
                    return false;
                } else {
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Set by both load paths from the last msg that parsed, and read only by getIsNewUserOrTaskId.
     */
    private String cacheUserId;
    private String cacheExtraInfo;
}
