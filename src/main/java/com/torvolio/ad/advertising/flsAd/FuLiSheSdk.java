/*
 * Holds one lazily created shared instance of an SDK entry point, reached through getInstance,
 * along with its debug flag, channel id and user id. The nested listener interface declares the
 * two callbacks, init and share, that report a numeric code and a message. Callers such as the web
 * bridge pass that listener to startPage.
 */
package com.torvolio.ad.advertising.flsAd;

import android.content.Context;

import org.json.JSONObject;

public class FuLiSheSdk {

    private static final String TAG = FuLiSheSdk.class.getName();
    private static FuLiSheSdk fuLiSheSdk;
    private boolean isDebug;
    private String channelId;
    private String userId;

    private FuLiSheSdk(){}

    private FuLiSheSdk(boolean isDebug, String channelId, String userId, OnFuLiSheSdkListener onFuLiSheSdkListener){
        this.channelId = channelId;
        this.userId = userId;
        this.isDebug = isDebug;
    }


    /**
     * The first call builds the instance with the no-argument constructor, so isDebug stays false
     * and channelId and userId stay null. Later calls return the same object.
     */
    public static FuLiSheSdk getInstance() {
        if (fuLiSheSdk == null){
            fuLiSheSdk = new FuLiSheSdk();
        }
        return fuLiSheSdk;
    }

    public void newInitApplication(Context context, String channel){

    }

    private void init(Context context){

    }

    public void startPage(String userId, OnFuLiSheSdkListener onFuLiSheSdkListener){

    }

    /**
     * FlSApi implements this interface to forward each event to the web page as JSON.
     */
    public interface OnFuLiSheSdkListener {
        void OnInit(int code, String message);
        void OnShare(int code, String message, JSONObject jsonObject);
    }
}
