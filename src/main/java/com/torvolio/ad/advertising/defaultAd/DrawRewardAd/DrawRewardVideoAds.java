/*
 * Starts VideoActivity to show a draw reward video, passing the position id, flow id and optional
 * user data as extras. The five-argument loadAd stores the position id, activity and listener in
 * the shared singleton and posts the launch to the UI thread. loadAd then builds the bundle from
 * those fields and from the flow id set earlier through setFlowId.
 */
package com.torvolio.ad.advertising.defaultAd.DrawRewardAd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torvolio.ad.advertising.defaultAd.AdListener;
import com.torvolio.ad.ui.VideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawRewardVideoAds implements AdListener<DrawAdListener> {


    private static final String TAG = DrawRewardVideoAds.class.getName();

    String posId;
    Activity mContext;
    DrawAdListener drawAdListener;
    Object msg;
    String flowId;

    private static DrawRewardVideoAds instance;

    /**
     * 获取广告实例
     */
    public static DrawRewardVideoAds getInstance() {
        if (instance == null) {
            instance = new DrawRewardVideoAds();
        }
        return instance;
    }

    private DrawRewardVideoAds() {

    }

    @Override
    public void loadAd(Activity activity, String posId, ViewGroup group, DrawAdListener drawAdListener) {

    }

    @Override
    public void loadAd(Activity activity, Object msg, String posId, ViewGroup group, DrawAdListener drawAdListener) {
        this.posId = posId;
        mContext = activity;
        this.drawAdListener = drawAdListener;
        // With a null activity nothing is posted, no activity starts and no callback fires.
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAd(msg);
                }
            });
        }


    }

    private void createAd(Object msg) {
        loadAd4_3(msg);
    }

    private void loadAd4_3(Object msg) {
        this.msg = msg;
        loadAd();
    }

    private void loadAd() {
        Bundle bundle = new Bundle();
        bundle.putString("drawId", posId);
        // flowId stays the same across loads until setFlowId changes it, and it may be null.
        bundle.putString("flowId", flowId);
        // msg is read through its string form, which must parse as a JSON object.
        if(msg!=null&&!TextUtils.isEmpty(msg+"")){
            try {
                JSONObject jsonObject=new JSONObject(msg+"");
                // A missing key reads as empty and is left out of the bundle.
                String userId=jsonObject.optString("userId");
                String extraInfo=jsonObject.optString("extraInfo");
                if(!TextUtils.isEmpty(userId)){
                    bundle.putString("userId", userId);
                }
                if(!TextUtils.isEmpty(extraInfo)){
                    bundle.putString("extraInfo", extraInfo);
                }
            } catch (JSONException jsonException) {
                // A malformed msg is only logged, and the activity still starts with drawId and
                // flowId alone. For example, msg {"userId":"a"} adds userId but no extraInfo.
                jsonException.printStackTrace();
            }
        }

        Intent intent = new Intent(mContext, VideoActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public DrawAdListener getDrawAdListener() {
        // Returns the listener from the latest load; nothing here clears it.
        return drawAdListener;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }
}
