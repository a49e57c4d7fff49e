/*
 * Shows a content alliance ad and relays its events to the listener held by the DrawRewardVideoAds
 * singleton. BaseActivity.onCreate inflates the layout and calls initData, which starts the load.
 * When the SDK delivers a view, its Fragment is placed in R.id.container. Video events are
 * forwarded one to one, completion also grants the reward, and finishing the screen reports
 * onClosed.
 */
package com.torvolio.ad.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fn.sdk.api.contentalliance.AllianceListener
import com.fn.sdk.api.contentalliance.FnContentAllianceAd
import com.fn.sdk.api.contentalliance.FnContentAllianceData
import com.torvolio.ad.R
import com.torvolio.ad.advertising.defaultAd.DrawRewardAd.DrawRewardVideoAds
import com.torvolio.ad.base.BaseActivity
import com.torvolio.ad.databinding.ActivityVideoBinding

// 内容联盟广告展示
class VideoActivity : BaseActivity<ActivityVideoBinding>() {

    override fun getViewBinding(): ActivityVideoBinding {
        return ActivityVideoBinding.inflate(layoutInflater)
    }

    override fun initData(savedInstanceState: Bundle?) {
        showAd()
    }

    /** The caller's listener, set by DrawRewardVideoAds when it started this screen. */
    private val drawAdListener get() = DrawRewardVideoAds.getInstance().drawAdListener

    /**
     * Loads the content alliance ad given by the "drawId" extra and hands its events on to the
     * caller's DrawAdListener.
     */
    private fun showAd() {
        val allianceAd = FnContentAllianceAd()
        // A missing drawId extra passes null as the placement. Every relay below reads the
        // listener anew and skips it when it is null.
        allianceAd.loadAd(this@VideoActivity, intent.getStringExtra("drawId"), object : AllianceListener {
            override fun onError(code: Int, msg: String?, detail: String?) {
                drawAdListener?.onError(code, msg, detail)
            }

            override fun onLoadView(data: FnContentAllianceData<*>?) {
                // The cast needs data.item to be a Fragment. commitAllowingStateLoss lets the swap
                // run even if the callback arrives after the state was saved, and onLoaded follows
                // once the fragment is placed.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, data?.item as Fragment).commitAllowingStateLoss()
                drawAdListener?.onLoaded()
            }

            // Timeout and page events are not passed on to the caller.
            override fun onTimeOut(placement: String?, code: Int, msg: String?) {}

            override fun onPageEnter(item: FnContentAllianceData.ContentItem?) {}

            override fun onPageResume(item: FnContentAllianceData.ContentItem?) {}

            override fun onPagePause(item: FnContentAllianceData.ContentItem?) {}

            override fun onPageLeave(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayStart(item: FnContentAllianceData.ContentItem?) {
                drawAdListener?.onVideoPlayStart()
            }

            override fun onVideoPlayPaused(item: FnContentAllianceData.ContentItem?) {
                drawAdListener?.onVideoPlayPause()
            }

            override fun onVideoPlayResume(item: FnContentAllianceData.ContentItem?) {
                drawAdListener?.onVideoPlayResume()
            }

            override fun onVideoPlayError(item: FnContentAllianceData.ContentItem?) {
                drawAdListener?.onVideoPlayError()
            }

            override fun onVideoPlayCompleted(item: FnContentAllianceData.ContentItem?) {
                // Completion reports the end first and then grants the reward, so onReward follows
                // onVideoPlayEnd.
                drawAdListener?.onVideoPlayEnd()
                drawAdListener?.onReward()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // onClosed fires only when the screen really leaves.
        if (isFinishing) {
            drawAdListener?.onClosed()
        }
    }
}
