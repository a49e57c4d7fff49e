package com.torvolio.ad.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fn.sdk.api.contentalliance.AllianceListener
import com.fn.sdk.api.contentalliance.FnContentAllianceAd
import com.fn.sdk.api.contentalliance.FnContentAllianceData
import com.torvolio.ad.R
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

    /**
     * Loads content alliance ads, and only the loaded view is used; every other callback is a
     * no-op.
     */
    private fun showAd() {
        val allianceAd = FnContentAllianceAd()
        allianceAd.loadAd(this@VideoActivity, "", object : AllianceListener {
            override fun onError(code: Int, msg: String?, detail: String?) {}

            override fun onLoadView(data: FnContentAllianceData<*>?) {
                // The loaded item is put into R.id.container and is expected to be a Fragment; a
                // null data or item, or any other type, fails the cast.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, data?.item as Fragment).commitAllowingStateLoss()
            }

            override fun onTimeOut(placement: String?, code: Int, msg: String?) {}

            override fun onPageEnter(item: FnContentAllianceData.ContentItem?) {}

            override fun onPageResume(item: FnContentAllianceData.ContentItem?) {}

            override fun onPagePause(item: FnContentAllianceData.ContentItem?) {}

            override fun onPageLeave(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayStart(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayPaused(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayResume(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayError(item: FnContentAllianceData.ContentItem?) {}

            override fun onVideoPlayCompleted(item: FnContentAllianceData.ContentItem?) {}
        })
    }
}
