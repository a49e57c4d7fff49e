/*
 * Loads draw ads through the FN SDK as soon as the screen is created and logs every SDK callback
 * under TAG. Only a load error is also shown in tvInfo.
 */
package com.torvolio.ad.ui

import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.fn.sdk.api.draw.FnDrawAd
import com.fn.sdk.api.draw.FnDrawAdListener
import com.fn.sdk.api.draw.FnDrawData
import com.torvolio.ad.base.BaseActivity
import com.torvolio.ad.databinding.ActivityDrawBinding

class DrawActivity : BaseActivity<ActivityDrawBinding>() {
    /**
     * Tag shared by all callbacks below; LogUtils.eTag writes them at error level.
     */
    private val TAG = "DRAW_ACTIVITY"

    override fun getViewBinding(): ActivityDrawBinding {
        return ActivityDrawBinding.inflate(layoutInflater)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Runs from BaseActivity.onCreate after setContentView, so binding is ready when the
        // callbacks write to it.
        showAd()
    }

    private fun showAd() {
        val ad = FnDrawAd()
        // The ad count is set on the request before loadAd; the list that arrives in onLoaded is
        // only logged.
        ad.adCount = 5
        // The anonymous listener captures this activity, so its callbacks reach binding through
        // it.
        ad.loadAd(this, "", object :FnDrawAdListener{
            override fun onError(code: Int, msg: String?, detail: String?) {
                LogUtils.eTag(TAG, "onError $code $msg $detail")
                // Only this callback changes the UI. The text joins code, msg and detail, and a
                // null shows as the word null.
                binding.tvInfo.text = "onError $code $msg $detail"
            }

            override fun onClick(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onClick $data ")
            }

            override fun onExposure(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onExposure $data ")
            }

            override fun onLoaded(data: MutableList<FnDrawData<Any?>>?) {
                LogUtils.eTag(TAG, "onLoaded $data ")
            }

            override fun onVideoPlayStart(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onVideoPlayStart $data ")
            }

            override fun onVideoPlayPause(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onVideoPlayPause $data ")
            }

            override fun onVideoPlayResume(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onVideoPlayResume $data ")
            }

            override fun onVideoPlayEnd(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onVideoPlayEnd $data ")
            }

            override fun onVideoPlayError(data: FnDrawData<*>?) {
                LogUtils.eTag(TAG, "onVideoPlayError $data ")
            }

            override fun onReward() {
                LogUtils.eTag(TAG, "onReward")
            }

            override fun loadConfig(type: Int, count: Int) {
                LogUtils.eTag(TAG, "loadConfig $type $count")
            }

            override fun onRequest() {
                LogUtils.eTag(TAG, "onRequest")
            }

        })
    }
}
