/*
 * Shows a splash ad and then opens MainActivity, guarded by an 8-second timer. When the SDK init
 * flag is set, the timer starts and the ad loads into the container. If the ad loads, the timer is
 * cancelled, and closing the ad opens the main screen. If the timer finishes first, it marks the
 * fetch as timed out and opens the main screen itself, so a later close does not open it again.
 * Without the flag, the activity goes straight to the main screen.
 */
package com.torvolio.ad

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import com.blankj.utilcode.util.LogUtils
import com.torvolio.ad.advertising.defaultAd.SplashAd.FnSplashAdListener
import com.torvolio.ad.advertising.defaultAd.SplashAd.SplashAd
import com.torvolio.ad.base.BaseActivity
import com.torvolio.ad.databinding.ActivitySplashBinding

class SplashActivity: BaseActivity<ActivitySplashBinding>(), FnSplashAdListener {
    private val maxTime = 8 * 1000L

    private var mTimer: CountDownTimer? = null
    private var isFetchOverTime = false

    override fun getViewBinding(): ActivitySplashBinding =
        ActivitySplashBinding.inflate(layoutInflater)

    override fun initData(savedInstanceState: Bundle?) {
        loadAd()
    }

    /**
     * 加载开屏广告
     */
    private fun loadAd() {
        val share = getSharedPreferences("FNADAPI", MODE_PRIVATE)
        val init = share.getBoolean("init", false)
        LogUtils.eTag("zvv", "sdk init:$init")
        if (init && !"YOUR_SPLASH_AD_ID".isBlank()) {
            startTimer()
            SplashAd().loadAd(binding.container, this, this)
        } else {
            toMain()
        }
    }

    private fun startTimer() {
        // Cancelling first ensures at most one timer can call toMain.
        cancelTimer()
        // onTick does nothing; only onFinish matters, and it fires after maxTime (8000 ms).
        mTimer = object : CountDownTimer(maxTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                isFetchOverTime = true
                toMain()
            }
        }
        isFetchOverTime = false
        mTimer!!.start()
    }

    private fun cancelTimer() {
        mTimer?.cancel()
        mTimer = null
    }

    override fun onDestroy() {
        // Cancelling here stops onFinish from starting MainActivity after this activity is
        // destroyed.
        cancelTimer()
        super.onDestroy()
    }

    private fun toMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // finish removes the splash, so pressing back from the main screen does not return to it.
        finish()
    }

    override fun onAdShow() {
    }

    override fun onAdClick() {
    }

    override fun onAdLoaded() {
        cancelTimer()
    }

    override fun onAdClosed() {
        // After the timeout the main screen is already open.
        if (!isFetchOverTime) {
            toMain()
        }
    }

    override fun onAdError(code: Int, message: String?) {
        // Errors are only logged. If one arrives before the ad loads, the timer is still running
        // and opens MainActivity after 8 s.
        LogUtils.e("zvv", "onAdError code:$code message:$message")
    }
}
