/*
 * Shows ITEM_COUNT numbered rows, then asks the flow-ad SDK for AD_COUNT ads and inserts them into
 * the same list. Each ad goes to the adapter with its position, and when an ad closes, the
 * adapter's getAdViewPosition finds its row to remove. Exposure, click and error events are only
 * logged.
 */
package com.torvolio.ad

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.fn.sdk.api.flow.FnFlowAd
import com.fn.sdk.api.flow.FnFlowAdListener
import com.fn.sdk.api.flow.model.FnFlowData
import com.torvolio.ad.adapter.CustomAdapter
import com.torvolio.ad.adapter.FlowDataBean
import com.torvolio.ad.base.BaseActivity
import com.torvolio.ad.databinding.ActivityFlowBinding

/**
 * A list of plain rows with flow ads put in between; an ad's row is removed when the ad is closed.
 */
class FlowActivity : BaseActivity<ActivityFlowBinding>() {
    private val TAG = "FLOW_ACTIVITY"
    /**
     * Holds both FlowDataBean rows and ads, hence Any; the adapter is built on this same list.
     */
    private val mData = ArrayList<Any>()
    private lateinit var mAdapter: CustomAdapter

    override fun getViewBinding(): ActivityFlowBinding = ActivityFlowBinding.inflate(layoutInflater)

    override fun initData(savedInstanceState: Bundle?) {
        // The rows are titled No.1 to No.20.
        for (i in 1..ITEM_COUNT) {
            mData.add(FlowDataBean().apply { title = "No.$i" })
        }
        mAdapter = CustomAdapter(mData)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = mAdapter
        // Ads are requested only once the adapter holds the rows, since onLoaded inserts into it.
        loadAd()
    }

    private fun loadAd() {
        FnFlowAd().loadAd(this, "", AD_COUNT, object : FnFlowAdListener {
            override fun onLoaded(list: List<FnFlowData>?) {
                list?.forEachIndexed { i, ad ->
                    // One ad every AD_INTERVAL rows, counting the ads already put in.
                    val position = FIRST_AD_POSITION + i * (AD_INTERVAL + 1)
                    // With FIRST_AD_POSITION 1 and AD_INTERVAL 5, ads go to 1, 7 and 13. Each
                    // earlier insert has shifted the list by one, so five plain rows stay between
                    // ads.
                    mAdapter.addADViewToPosition(position, ad)
                    mAdapter.putAdData(position, ad)
                }
                // There is one full refresh after all the inserts; a null list inserts nothing but
                // still refreshes.
                mAdapter.notifyDataSetChanged()
            }

            override fun onExposure(data: FnFlowData?) {
                LogUtils.eTag(TAG, "onExposure $data")
            }

            override fun onClick(data: FnFlowData?) {
                LogUtils.eTag(TAG, "onClick $data")
            }

            override fun onClose(data: FnFlowData?) {
                // Nothing happens when the adapter has no position for the closed ad.
                mAdapter.getAdViewPosition(data)?.let { mAdapter.removeADView(it) }
            }

            override fun onError(code: Int, msg: String?, detail: String?) {
                LogUtils.eTag(TAG, "onError $code $msg $detail")
            }
        })
    }

    companion object {
        private const val ITEM_COUNT = 20
        private const val AD_COUNT = 3
        private const val FIRST_AD_POSITION = 1
        private const val AD_INTERVAL = 5
    }
}
